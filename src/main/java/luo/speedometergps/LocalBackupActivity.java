/*
 * Opens an activity whose whole content is the local backup fragment.
 */
package luo.speedometergps;

import android.os.Bundle;

import activities.BaseActivity;
import app.settings.dialog.BackupFragment;

/** Hosts BackupFragment, the local backup of the GPX folder. */
public class LocalBackupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so it is only added
        // on a first start. This keeps two copies from stacking.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new BackupFragment()).commit();
    }
}
