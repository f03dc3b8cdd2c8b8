package backup;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import handlers.AccountClickListener;
import luo.speedometergps.BackupActivity;
import luo.speedometergps.R;
import luo.speedometergps.fragment.SetupFragment;

/** Applies the Google sign-in result to the screen that asked for it (mode 10: BackupActivity's account row; mode 23: the setup page). */
public class AsyncBackupHelper {
    public final Object host;
    public final int mode;

    public AsyncBackupHelper(Object host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mode == 10) {
            BackupActivity a = (BackupActivity) host;
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(a);
            if (account != null) {
                a.emailView.setText(account.getEmail());
                a.emailView.setVisibility(View.VISIBLE);
                a.accountLayout.setOnClickListener(new AccountClickListener(2, a, account));
            }
        }
        if (mode == 23) {
            SetupFragment f = (SetupFragment) host;
            if (f.getView() != null) showAccount(f, GoogleSignIn.getLastSignedInAccount(f.requireContext()));
        }
    }

    public static void showAccount(SetupFragment f, GoogleSignInAccount account) {
        if (account != null) {
            f.emailText.setText(account.getEmail());
            f.emailText.setVisibility(View.VISIBLE);
            f.signInButton.setText(f.getString(R.string.sign_out_result) + "  \"" + account.getDisplayName() + "\"");
        } else {
            f.emailText.setText("");
            f.emailText.setVisibility(View.GONE);
            f.signInButton.setText(R.string.sign_in_google_drive);
        }
    }
}
