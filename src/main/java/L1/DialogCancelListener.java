/*
 * Resets AppPrefs.pickedLanguage to the saved id, or to 0 when none is stored, so an unconfirmed
 * choice does not carry into the next dialog.
 */
package L1;

import android.content.DialogInterface;
import luo.app.AppPrefs;

/** Language dialog cancelled: forgets the unconfirmed pick. */
public class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        AppPrefs.pickedLanguage = AppPrefs.languagePrefs.getInt("id", 0);
    }
}
