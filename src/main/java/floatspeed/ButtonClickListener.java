/*
 * Handles the two buttons of the floating gauge setup screen, chosen by which. Reset writes all
 * four gauge preferences in one edit, copies them into the screen's rows, and notifies the service
 * once. Any other which opens a colour wheel that starts on the stored colour. Only OK stores and
 * shows the pick; Cancel changes nothing.
 */
package floatspeed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import luo.floatingwindow.FloatWindowService;
import luo.floatingwindow.R;
import luo.floatingwindow.SetupFloatSpeedFragment;

/** which 0: Reset puts size, opacity, colour and background back to their defaults; 1: picks the speed colour. */
public class ButtonClickListener implements View.OnClickListener {
    private final SetupFloatSpeedFragment fragment;
    private final int which;

    public ButtonClickListener(SetupFloatSpeedFragment fragment, int which) {
        this.fragment = fragment;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        Context context = fragment.getContext();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (which == 0) {
            // These defaults match the ones the readers use when a key is absent (size 0.9,
            // opacity 100, red), so after Reset the gauge looks like a fresh install.
            prefs.edit().putFloat("pref_speedometer_size", 0.9f).putInt("pref_speedometer_alpha", 100)
                    .putInt("pref_speed_color", Color.RED).putBoolean("float_speed_with_background_running", false).apply();
            fragment.sizeText.setText("90%");
            fragment.alphaText.setText("100%");
            showColor(Color.RED);
            fragment.backgroundCheckBox.setChecked(false);
            // The service is notified after the edit, so a running gauge picks up all four values
            // together.
            FloatWindowService.notifyPreferenceChanged(context);
        } else {
            ColorPickerDialogBuilder
                    .with(context)
                    .setTitle(R.string.float_window_text_color)
                    .initialColor(prefs.getInt("pref_speed_color", Color.RED))
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            prefs.edit().putInt("pref_speed_color", selectedColor).apply();
                            showColor(selectedColor);
                            FloatWindowService.notifyPreferenceChanged(fragment.getContext());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .build()
                    .show();
        }
    }

    private void showColor(int color) {
        fragment.colorText.setTextColor(color);
        // Shows the colour as hex, and the whole string is upper-cased, so red (0xFFFF0000) reads
        // 0XFFFF0000.
        fragment.colorText.setText(("0x" + Integer.toHexString(color)).toUpperCase());
    }
}
