/*
 * Saves the check box state under the same preference key that the Reset button clears. It then
 * tells the floating service to re-read its preferences.
 */
package floatspeed;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import luo.floatingwindow.FloatWindowService;
import luo.floatingwindow.SetupFloatSpeedFragment;

/** Stores whether the floating gauge keeps running when the app is closed. */
public class BackgroundCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final SetupFloatSpeedFragment fragment;

    public BackgroundCheckListener(SetupFloatSpeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new value, so the service notified next reads it.
        PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit()
                .putBoolean("float_speed_with_background_running", checked).apply();
        FloatWindowService.notifyPreferenceChanged(fragment.getContext());
    }
}
