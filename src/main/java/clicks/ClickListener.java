/*
 * One listener class for two rows: which 0 closes the host screen, and any other value opens
 * LocalBackupActivity from it.
 */
package clicks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import luo.speedometergps.LocalBackupActivity;

/** BackupActivity's rows: 0 = back arrow, 1 = local backup. */
public class ClickListener implements View.OnClickListener {
    public final Activity host;
    public final int which;

    public ClickListener(Activity host, int which) {
        this.host = host;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0)
            host.finish();
        else
            host.startActivity(new Intent(host, LocalBackupActivity.class));
    }
}
