/*
 * Handles the two bottom buttons of the main screen, which share the activity's track session.
 * Kind 0 moves the track through start, pause and resume, and keeps the label and
 * AppComponents.paused in step. Any other kind stops the track and moves on to export, first
 * asking for storage permission where the platform still needs it. pendingPermissionAction records
 * which action waits on that request.
 */
package T1;

import android.os.Build;
import android.view.View;

import a2.SensorData;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** The main screen's bottom buttons: 0 starts, pauses and resumes recording; 1 stops it and opens the save dialog. */
public class ButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        SensorData track = activity.trackSession;
        if (kind == 0) {
            if (!track.recording) {
                // On Android 10 and later, background location is requested if missing, but
                // recording starts at once without waiting for the answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        && activity.permissionHelper.getMissingPermissions(MainActivity.backgroundLocationPermissions).length > 0) {
                    activity.permissionHelper.requestPermissions(MainActivity.backgroundLocationPermissions, 1);
                }
                track.start();
            } else if (track.paused) {
                track.resume();
            } else {
                track.pause();
            }
            // Read after the state change, so the label names the next action: Resume while
            // paused, Pause while running.
            activity.appSettings.paused = track.paused;
            activity.leftButton.setText(track.paused ? R.string.button_resume : R.string.button_pause);
        } else {
            track.stop();
            activity.appSettings.paused = false;
            activity.leftButton.setText(R.string.button_start);
            // Storage permission is checked only up to Android 12L; newer versions export
            // directly.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                    && activity.permissionHelper.getMissingPermissions(MainActivity.storagePermissions).length > 0) {
                // Marks export as the step waiting on the answer to request code 0.
                activity.pendingPermissionAction = 0;
                activity.permissionHelper.requestPermissions(MainActivity.storagePermissions, 0);
            } else {
                activity.performTrackExport();
            }
        }
    }
}
