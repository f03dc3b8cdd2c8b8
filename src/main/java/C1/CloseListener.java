/*
 * Dialog button that dismisses its dialog and then hands the stored activity to
 * MainActivity.exitApp; kind is not kept.
 */
package C1;

import android.content.DialogInterface;

import luo.speedometergps.MainActivity;

/** About dialog's exit button: leaves the app. */
public class CloseListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public CloseListener(MainActivity activity, int kind) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainActivity.exitApp(activity);
    }
}
