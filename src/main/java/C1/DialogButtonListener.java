/*
 * Dialog listener whose behaviour is fixed by kind: 0 dismisses the dialog, and any other value
 * stores the clicked index without saving it.
 */
package C1;

import android.content.DialogInterface;
import luo.app.AppPrefs;

/** kind 0 closes the dialog; kind 1 remembers the language picked in the list. */
public class DialogButtonListener implements DialogInterface.OnClickListener {
    private final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            dialog.dismiss();
        } else {
            // Only held in memory; the language dialog's OK listener saves it, and its cancel
            // listener resets it.
            AppPrefs.pickedLanguage = which;
        }
    }
}
