/*
 * Shows the picker it was given as a child dialog of the setup fragment. which only chooses the
 * tag: size_picker for 0, alpha_picker otherwise.
 */
package floatspeed;

import android.view.View;

import luo.floatingwindow.SetupFloatSpeedFragment;

/** Opens a picker from its row: which 0 is the size picker, 1 the opacity picker. */
public class ClickListener implements View.OnClickListener {
    private final int which;
    private final SetupFloatSpeedFragment fragment;
    private final SliderDialog picker;

    public ClickListener(int which, SetupFloatSpeedFragment fragment, SliderDialog picker) {
        this.which = which;
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        // Using the child fragment manager lets a rebuilt dialog reach this fragment through
        // getParentFragment.
        picker.show(fragment.getChildFragmentManager(), which == 0 ? "size_picker" : "alpha_picker");
    }
}
