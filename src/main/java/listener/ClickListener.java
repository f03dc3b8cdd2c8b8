/*
 * Acts only when which is 6, opening the range sheet as a child dialog of the setup fragment under
 * the tag range; any other which does nothing.
 */
package listener;

import android.view.View;

import app.settings.dialog.SpeedRangeDialog;
import luo.speedometergps.fragment.SetupFragment;

/** Click handlers of the setup page; 6 opens the dial range sheet. */
public class ClickListener implements View.OnClickListener {
    public final int which;
    public final SetupFragment fragment;

    public ClickListener(int which, SetupFragment fragment, View root) {
        this.which = which;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (which == 6) new SpeedRangeDialog(fragment).show(fragment.getChildFragmentManager(), "range");
    }
}
