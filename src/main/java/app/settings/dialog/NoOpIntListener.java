package app.settings.dialog;

import com.flask.colorpicker.OnColorSelectedListener;

// Ignores the picked value.
public final class NoOpIntListener implements OnColorSelectedListener {
    /**
     * Single shared instance, since the listener holds no state.
     */
    public static final NoOpIntListener INSTANCE = new NoOpIntListener();

    /**
     * The picked value is ignored.
     */
    @Override
    public final void onColorSelected(int color) {
    }
}
