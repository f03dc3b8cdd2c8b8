/*
 * Handles a button of the save-track dialog. Kind 0 clears the shared session and shows a short
 * toast. Every other kind only closes the dialog.
 */
package a2;

import android.content.DialogInterface;
import android.widget.Toast;

import luo.speedometergps.R;

/** Save dialog: 0 discards the session, 1 (Cancel) keeps it. */
public class DialogListener implements DialogInterface.OnClickListener {
    private final ExportDialogState state;
    private final int kind;

    public DialogListener(ExportDialogState state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // reset empties the point list and zeroes every total, so the discarded session's data is
        // gone from memory.
        if (kind == 0) {
            state.track.reset();
            Toast.makeText(state.activity, R.string.track_discarded, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
