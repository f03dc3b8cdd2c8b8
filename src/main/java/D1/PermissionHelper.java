/*
 * Handles runtime permissions for one host activity. getMissingPermissions filters a list down to
 * the permissions not yet granted, and requestPermissions forwards them to the system prompt.
 * showPermissionDialog explains a refusal. Its settings button either defers to a Callback or
 * opens the app's details page through openAppSettings. ButtonClickListener requests only what
 * getMissingPermissions returns.
 */
package D1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
    /**
     * Lets the caller replace the default settings action of the dialog's positive button.
     */
    public interface Callback {
        void onPermissionDialogConfirmed();
    }

    private final Activity host;

    public PermissionHelper(Activity host) {
        this.host = host;
    }

    /**
     * Returns the denied subset in input order. Empty input, or every permission granted, gives an
     * empty array and never null; duplicates in the input stay duplicated.
     */
    public String[] getMissingPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        return missing.toArray(new String[0]);
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        // The answer arrives in the host's onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(host, permissions, requestCode);
    }

    /**
     * settingsButton offers the app's settings page (through callback when one is given);
     * finishOnCancel closes activity when the user declines.
     */
    public void showPermissionDialog(final Activity activity, boolean settingsButton, int icon,
                                     final boolean finishOnCancel, final Callback callback) {
        // activity may differ from host; the dialog, the finish and the settings launch all use
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_text)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without finishOnCancel, cancel only dismisses and the activity stays
                        // open.
                        if (finishOnCancel) activity.finish();
                    }
                });
        // Without settingsButton the dialog has only the cancel button, so callback is never used.
        if (settingsButton) {
            builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onPermissionDialogConfirmed();
                    else openAppSettings(activity);
                }
            });
        }
        builder.show();
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system details screen for this app, addressed by a package: URI built from the
        // package name.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
