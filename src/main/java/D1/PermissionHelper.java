package D1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import luo.speedometergps.R;

/** Checks and requests runtime permissions and explains a refused one. */
public class PermissionHelper {
    public interface Callback {
        void onPermissionDialogConfirmed();
    }

    private final Activity host;

    public PermissionHelper(Activity host) {
        this.host = host;
    }

    public String[] getMissingPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(host, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing.toArray(new String[0]);
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(host, permissions, requestCode);
    }

    /**
     * settingsButton offers the app's settings page (through callback when one is given);
     * finishOnCancel closes activity when the user declines.
     */
    public void showPermissionDialog(final Activity activity, boolean settingsButton, int icon,
                                     final boolean finishOnCancel, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_text)
                .setNegativeButton(R.string.cancel, (d, w) -> {
                    if (finishOnCancel) activity.finish();
                });
        if (settingsButton) {
            builder.setPositiveButton(R.string.permission_settings, (d, w) -> {
                if (callback != null) callback.onPermissionDialogConfirmed();
                else openAppSettings(activity);
            });
        }
        builder.show();
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
