/*
 * Turns a percent picked in a slider dialog into a stored preference, updates the matching row's
 * text, and notifies the floating service. Size is stored as a factor and opacity as a whole
 * percent.
 */
package floatspeed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import luo.floatingwindow.FloatWindowService;
import luo.floatingwindow.SetupFloatSpeedFragment;

/** Stores a picked percent: which 0 is the gauge size, 1 its opacity; the row and a running gauge follow. */
public class SliderCallback {
    private final SetupFloatSpeedFragment fragment;
    private final int which;

    public SliderCallback(SetupFloatSpeedFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    public void onValue(int percent) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit();
        if (which == 0) {
            // Example: 120 is stored as 1.2, the factor SpeedometerWindow multiplies its base size
            // by.
            editor.putFloat("pref_speedometer_size", percent / 100f).apply();
            fragment.sizeText.setText(percent + "%");
        } else {
            editor.putInt("pref_speedometer_alpha", percent).apply();
            fragment.alphaText.setText(percent + "%");
        }
        FloatWindowService.notifyPreferenceChanged(fragment.getContext());
    }
}
