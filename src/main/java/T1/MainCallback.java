/*
 * Gathers the main screen's reactions to three sources in one object. A refused licence opens one
 * non-cancellable dialog offering the store page or exit. A heading updates the heading module's
 * value and compass-point unit, and turns the speed panel's dial. Confirming the permission dialog
 * opens the app's settings page.
 */
package T1;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import D1.PermissionHelper;
import M1.LicenseManager;
import R1.SensorListener;
import a.AppLog;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** MainActivity's callback for the licence answer, the compass heading and the permission dialog. */
public class MainCallback implements LicenseManager.Callback, SensorListener.Callback, PermissionHelper.Callback {
    private final MainActivity activity;
    /**
     * The last licence dialog built, kept to detect one that is still showing.
     */
    private AlertDialog dialog;

    public MainCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLicenseResult(boolean licensed, int reason) {
        // Skips when licensed, when the activity is finishing or when a licence dialog is already
        // visible, so repeated refusals never stack dialogs.
        if (licensed || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.license_title)
                .setMessage(R.string.license_text)
                .setCancelable(false)
                .setPositiveButton(R.string.license_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.license_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        MainActivity.exitApp(activity);
                    }
                })
                .show();
    }

    @Override
    public void onHeading(float degrees) {
        activity.headingModule.setTextValue(activity.integerFormat.format(degrees) + "\u00b0");
        // Example: 92.4 degrees gives the unit " E", because 92.4 / 45 rounds to index 2.
        activity.headingModule.setTextUnit(" " + AppLog.getDirectionName(degrees, activity.resources));
        activity.speedPanel.setBearing(degrees);
        activity.speedPanel.updateSpeed();
    }

    @Override
    public void onPermissionDialogConfirmed() {
        PermissionHelper.openAppSettings(activity);
    }
}
