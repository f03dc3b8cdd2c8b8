/*
 * Sets up the slider dialog for size, 50 to 150 percent, starting from the stored scale factor
 * times 100.
 */
package floatspeed;

import android.content.Context;
import android.preference.PreferenceManager;

import luo.floatingwindow.R;

/** Picks the floating gauge's size, 50 to 150 percent. */
public class SizePickerDialog extends SliderDialog {
    public SizePickerDialog() {
        super(R.string.float_window_size, 50, 150);
    }

    @Override
    int currentPercent(Context context) {
        // The default 0.9 gives 90; rounding absorbs float error.
        return Math.round(PreferenceManager.getDefaultSharedPreferences(context).getFloat("pref_speedometer_size", 0.9f) * 100f);
    }
}
