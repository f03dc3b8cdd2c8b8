/*
 * ShareDialog callback that only writes the pressed button's code to the debug log; kind is
 * ignored.
 */
package I1;

import Q1.ShareDialog;

import android.util.Log;

/** Logs the answer given to the rate/share prompt. */
public class DialogCallback implements ShareDialog.Callback {
    public DialogCallback(int kind) {
    }

    @Override
    public void onResult(int which) {
        Log.d("ShareDialog", "answer " + which);
    }
}
