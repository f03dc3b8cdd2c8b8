package H1;

import android.content.DialogInterface;
import android.support.v4.media.session.a_2;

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
        if (a_2.h != previous) {
            a_2.g.edit().putInt("id", a_2.h).commit();
            activity.recreate();
        }
    }
}
