/*
 * Chooses the account row's action from the account given when the listener was built. A listener
 * built with no account keeps starting sign-in until it is replaced.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import luo.googledrive.BaseGoolgeDriveActivity;
import luo.speedometergps.BackupActivity;
import luo.speedviewgps.BackupAndRestoreActivity;

/** The account row: Google sign-in while no account is signed in, otherwise the Drive backup and restore screen. */
public class AccountClickListener implements View.OnClickListener {
    private static final int REQUEST_SIGN_IN = 9001;
    public final BackupActivity host;
    public final GoogleSignInAccount account;

    public AccountClickListener(int mode, BackupActivity host, GoogleSignInAccount account) {
        this.host = host;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (account == null) {
            // Uses the sign-in options shared with the Drive screens; the result returns to host's
            // onActivityResult with request code 9001.
            Intent intent = GoogleSignIn.getClient(host, BaseGoolgeDriveActivity.SIGN_IN_OPTIONS).getSignInIntent();
            host.startActivityForResult(intent, REQUEST_SIGN_IN);
        } else {
            host.startActivity(new Intent(host, BackupAndRestoreActivity.class));
        }
    }
}
