package floatspeed;

import android.content.Context;
import android.support.v4.media.session.a_2;

import luo.floatingwindow.R;

/** Picks the floating gauge's opacity, 10 to 100 percent. */
public class AlphaPickerDialog extends SliderDialog {
    public AlphaPickerDialog() {
        super(R.string.float_window_alpha, 10, 100);
    }

    @Override
    int currentPercent(Context context) {
        return a_2.H(context);
    }
}
