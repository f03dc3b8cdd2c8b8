package L1;

import android.content.DialogInterface;
import android.support.v4.media.session.a_2;

/** Language dialog cancelled: forgets the unconfirmed pick. */
public class DialogCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public void onCancel(DialogInterface dialog) {
        a_2.h = a_2.g.getInt("id", 0);
    }
}
