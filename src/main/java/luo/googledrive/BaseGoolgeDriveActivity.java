/*
 * Gets a Google account that holds the Drive file scope and turns it into a DriveResourceClient
 * for subclasses. signIn reuses the last signed-in account if it already has the scope. Otherwise
 * it launches the sign-in screen, whose result returns through onActivityResult. Both paths end in
 * init, which stores the client and then tells the listener. Register the listener before calling
 * signIn, because success and failure are both reported only to it.
 */
package luo.googledrive;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.tasks.Task;

import activities.BaseActivity;

/** Signs in to Google with the Drive file scope and hands a Drive client to the listener. */
public class BaseGoolgeDriveActivity extends BaseActivity {
    /**
     * These options request the email and the Drive file scope. The same scope is checked in
     * signIn, so an account signed in with fewer scopes is sent through sign-in again.
     */
    public static final GoogleSignInOptions SIGN_IN_OPTIONS = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().requestScopes(Drive.SCOPE_FILE).build();
    /**
     * onActivityResult uses this code to pick out the sign-in result. Other codes pass through to
     * the superclass untouched.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private DriveResourceClient driveResourceClient;
    private DriveClientListener listener;

    public interface DriveClientListener {
        void onDriveClientReady(GoogleSignInAccount signInAccount);

        void onSignInFailed();
    }

    public void setDriveClientListener(DriveClientListener listener) {
        this.listener = listener;
    }

    public DriveResourceClient getDriveResourceClient() {
        // This stays null until init has run.
        return driveResourceClient;
    }

    /** Uses the signed-in account when it already holds the Drive scope, otherwise asks the user to sign in. */
    public void signIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null && GoogleSignIn.hasPermissions(account, Drive.SCOPE_FILE))
            init(account);
        else
            startActivityForResult(GoogleSignIn.getClient(this, SIGN_IN_OPTIONS).getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_SIGN_IN)
            return;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        // Cancelling the sign-in screen or any failure makes the task unsuccessful, and that is
        // reported as onSignInFailed.
        if (task.isSuccessful())
            init(task.getResult());
        else
            listener.onSignInFailed();
    }

    private void init(GoogleSignInAccount account) {
        // The client is stored before the listener is told, so the callback can already call
        // getDriveResourceClient. The application context keeps the client from holding this
        // activity.
        driveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        listener.onDriveClientReady(account);
    }
}
