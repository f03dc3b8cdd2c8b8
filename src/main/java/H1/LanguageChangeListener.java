/*
 * OK button of the language dialog. It compares the in-memory pick with the choice held when the
 * dialog opened and, if they differ, saves the pick and recreates the activity.
 */
package H1;

import android.content.DialogInterface;
import luo.app.AppPrefs;

import luo.speedometergps.MainActivity;

/** Language dialog's OK: saves a changed choice and redraws the screen in that language. */
public class LanguageChangeListener implements DialogInterface.OnClickListener {
    private final int previous;
    private final MainActivity activity;

    public LanguageChangeListener(int previous, MainActivity activity) {
        this.previous = previous;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unchanged choice means no write and no recreate.
        if (AppPrefs.pickedLanguage != previous) {
            // commit writes synchronously, so the stored id is already updated when recreate runs.
            AppPrefs.languagePrefs.edit().putInt("id", AppPrefs.pickedLanguage).commit();
            activity.recreate();
        }
    }
}
