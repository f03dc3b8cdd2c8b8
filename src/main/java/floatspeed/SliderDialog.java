/*
 * Builds a percent picker dialog in code for the size and opacity subclasses. The seek bar runs
 * from 0 to max minus min, and every shown or returned value adds min back. The subclass supplies
 * the starting percent. OK passes the chosen percent to listener; Cancel and dismiss do nothing.
 */
package floatspeed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import luo.floatingwindow.SetupFloatSpeedFragment;

/** A dialog with a percent slider between min and max; OK hands the value to listener. */
public abstract class SliderDialog extends DialogFragment {
    public SliderCallback listener;
    private final int title, min, max;

    SliderDialog(int title, int min, int max) {
        this.title = title;
        this.min = min;
        this.max = max;
    }

    abstract int currentPercent(Context context);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A picker restored by the framework reports to the screen that showed it.
        if (listener == null) listener = new SliderCallback((SetupFloatSpeedFragment) getParentFragment(), this instanceof AlphaPickerDialog ? 1 : 0);
        Context context = requireContext();
        final TextView valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        final SeekBar seekBar = new SeekBar(context);
        // Example: size 50..150 gives a bar of 0..100, and opacity 10..100 gives 0..90.
        seekBar.setMax(max - min);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText((progress + min) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // A stored percent outside the range is clamped first: 90 on the size picker becomes
        // progress 40, and 200 becomes 100.
        seekBar.setProgress(Math.max(min, Math.min(max, currentPercent(context))) - min);
        // Set directly because setProgress does not report a change when the value equals the
        // current progress, such as 0.
        valueText.setText((seekBar.getProgress() + min) + "%");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels; at density 2.0 the padding is 32 px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(valueText);
        layout.addView(seekBar);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValue(seekBar.getProgress() + min);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
