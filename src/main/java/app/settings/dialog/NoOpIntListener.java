package app.settings.dialog;

import com.flask.colorpicker.OnColorSelectedListener;

import luo.speedometergps.fragment.SettingsFragment;

// Ignores the picked value.
public final class NoOpIntListener implements OnColorSelectedListener {
    /**
     * Single shared instance, since the listener holds no state.
     */
    public static final NoOpIntListener INSTANCE = new NoOpIntListener();

    /**
     * Reads SettingsFragment.pickerState and discards it; the picked value is ignored.
     */
    @Override
    public final void onColorSelected(int it) {
        int state = SettingsFragment.pickerState;
    }
}
