package T1;

import android.os.Build;
import android.view.View;

import a2.SensorData;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** The main screen's bottom buttons: 0 starts, pauses and resumes recording; 1 stops it and opens the save dialog. */
public class ButtonClickListener implements View.OnClickListener {
    private final MainActivity a;
    private final int kind;

    public ButtonClickListener(MainActivity a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        SensorData track = a.trackSession;
        if (kind == 0) {
            if (!track.recording) {
                if (Build.VERSION.SDK_INT >= 29
                        && a.permissionHelper.getMissingPermissions(MainActivity.backgroundLocationPermissions).length > 0) {
                    a.permissionHelper.requestPermissions(MainActivity.backgroundLocationPermissions, 1);
                }
                track.start();
            } else if (track.paused) {
                track.resume();
            } else {
                track.pause();
            }
            a.appSettings.paused = track.paused;
            a.leftButton.setText(track.paused ? R.string.button_resume : R.string.button_pause);
        } else {
            track.stop();
            a.appSettings.paused = false;
            a.leftButton.setText(R.string.button_start);
            if (Build.VERSION.SDK_INT <= 32
                    && a.permissionHelper.getMissingPermissions(MainActivity.storagePermissions).length > 0) {
                a.pendingPermissionAction = 0;
                a.permissionHelper.requestPermissions(MainActivity.storagePermissions, 0);
            } else {
                a.performTrackExport();
            }
        }
    }
}
