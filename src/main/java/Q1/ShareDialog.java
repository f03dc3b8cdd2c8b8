/*
 * Decides when to show a rate-or-share prompt, and shows it, keeping its state in the private
 * share_dialog preferences. isDone counts launches and reports whether the prompt is due. Rating
 * or sharing marks the prompt answered, so isDone returns true from then on. The later button
 * resets the counter instead. Each button reports its DialogInterface code to the optional
 * callback.
 */
package Q1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import luo.speedometergps.R;

/** Asks every few launches to rate or share the app, until the user has done one of them. */
public class ShareDialog {
    public interface Callback {
        void onResult(int which);
    }

    /**
     * The prompt becomes due on the fifth counted launch.
     */
    static final int LAUNCHES = 5;

    private final Activity activity;
    private final SharedPreferences prefs;
    public Callback callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("share_dialog", Context.MODE_PRIVATE);
    }

    /** Counts this launch; true when the prompt is not due. */
    public boolean isDone() {
        // Once the prompt is answered, launches are no longer counted.
        if (prefs.getBoolean("answered", false)) return true;
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        // Example: a stored 3 becomes 4, and 4 < 5 gives true; a stored 4 becomes 5, which gives
        // false. Each call counts one launch, so call it once per launch.
        return launches < LAUNCHES;
    }

    public void show() {
        String storeLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_text)
                .setPositiveButton(R.string.rate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marked answered before the store page opens, so the prompt does not
                        // return even if the user never rates.
                        answer(which);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                    }
                })
                .setNeutralButton(R.string.rate_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(which);
                        // Shares the share_text string followed by the store link as plain text,
                        // through a chooser.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + "\n" + storeLink);
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share)));
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting to 0 makes the prompt due again after five more counted
                        // launches.
                        prefs.edit().putInt("launches", 0).apply();
                        if (callback != null) callback.onResult(which);
                    }
                })
                .show();
    }

    /**
     * Shared by the rate and share buttons, where which is BUTTON_POSITIVE or BUTTON_NEUTRAL.
     */
    private void answer(int which) {
        prefs.edit().putBoolean("answered", true).apply();
        if (callback != null) callback.onResult(which);
    }
}
