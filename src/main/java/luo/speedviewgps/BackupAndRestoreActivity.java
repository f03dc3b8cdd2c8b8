/*
 * Shows the Drive backup and restore fragment as the whole content of an activity that inherits
 * Google Drive sign-in.
 */
package luo.speedviewgps;

import android.os.Bundle;

import luo.googledrive.BackupAndRestoreGoogleDriveFragment;
import luo.googledrive.BaseGoolgeDriveActivity;

/** Hosts the Google Drive backup and restore screen. */
public class BackupAndRestoreActivity extends BaseGoolgeDriveActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after recreation is not replaced, so its state survives rotation.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BackupAndRestoreGoogleDriveFragment()).commit();
    }
}
