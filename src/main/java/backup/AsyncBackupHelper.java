/*
 * Holds the screen that started a Google sign-in. When the activity result arrives, it reads the
 * last signed-in account and updates that screen. host is cast by mode, so mode 10 needs a
 * BackupActivity and mode 23 a SetupFragment; other modes do nothing. The result codes are not
 * inspected, so the account shown is whatever GoogleSignIn last stored.
 */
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
            BackupActivity activity = (BackupActivity) host;
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                activity.emailView.setText(account.getEmail());
                activity.emailView.setVisibility(View.VISIBLE);
                // The account row's click listener is replaced with one built for this account.
                activity.accountLayout.setOnClickListener(new AccountClickListener(2, activity, account));
            }
        }
        if (mode == 23) {
            SetupFragment fragment = (SetupFragment) host;
            // The view check skips a fragment that has no view when the result arrives.
            if (fragment.getView() != null) showAccount(fragment, GoogleSignIn.getLastSignedInAccount(fragment.requireContext()));
        }
    }

    public static void showAccount(SetupFragment fragment, GoogleSignInAccount account) {
        if (account != null) {
            fragment.emailText.setText(account.getEmail());
            fragment.emailText.setVisibility(View.VISIBLE);
            fragment.signInButton.setText(fragment.getString(R.string.sign_out_result) + "  \"" + account.getDisplayName() + "\"");
        } else {
            fragment.emailText.setText("");
            fragment.emailText.setVisibility(View.GONE);
            fragment.signInButton.setText(R.string.sign_in_google_drive);
        }
    }
}
