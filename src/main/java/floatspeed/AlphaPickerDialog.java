/*
 * Sets up the shared slider dialog for opacity: its title, a 10 to 100 range, and the stored
 * percent as the starting value.
 */
package floatspeed;

import android.content.Context;
import luo.app.AppPrefs;

import luo.floatingwindow.R;

/** Picks the floating gauge's opacity, 10 to 100 percent. */
public class AlphaPickerDialog extends SliderDialog {
    public AlphaPickerDialog() {
        super(R.string.float_window_alpha, 10, 100);
    }

    @Override
    int currentPercent(Context context) {
        return AppPrefs.getFloatAlpha(context);
    }
}
