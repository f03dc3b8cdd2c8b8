/*
 * Mirrors five keys of the default preferences into fields and keeps them current by listening for
 * changes. load maps each key to its field, its default and its dirty flag: the colour sets
 * backgroundChanged, and the others set layoutChanged. A speed-unit change also pushes the new
 * factors into AppComponents. The flags are cleared once after the constructor's initial load, so
 * they report only later changes. getUnitMode and getTheme turn the unit and vehicle into a dial
 * mode.
 */
package Y1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import B1.AppComponents;

/**
 * Display settings of the dial, background and modules, read from the default SharedPreferences key table.
 * A changed key is reloaded on its own and marks the background or layout for a rebuild.
 */
public class PanelSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final SharedPreferences preferences;
    public final AppComponents components;
    public int themeColor;
    public int speedUnit;
    public int distanceUnit;
    public int vehicleType;
    public boolean speedLimitEnabled;
    public float speedLimit;
    public boolean backgroundChanged;
    public boolean layoutChanged;

    public PanelSettings(Context context, AppComponents components) {
        this.components = components;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The same loader runs here as for later changes, so defaults and side effects live in one
        // place.
        for (String key : new String[]{"modeColor", "speed_unit", "bike_or_car", "speedAlertMode", "limitSpeed"}) {
            load(key);
        }
        // Cleared because the initial load sets them, which would otherwise report a change nobody
        // made.
        backgroundChanged = false;
        layoutChanged = false;
        // Registered after loading, so the initial reads fire no callbacks; release unregisters
        // the listener.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    public void load(String key) {
        switch (key) {
            case "modeColor":
                themeColor = preferences.getInt(key, 0xFF841E12);
                backgroundChanged = true;
                break;
            case "speed_unit":
                speedUnit = preferences.getInt(key, 1);
                // The distance unit code follows the speed unit: 1 gives 6 (km), 2 gives 7 (mi)
                // and 3 gives 8 (nmi), matching AppLog's unit labels.
                distanceUnit = speedUnit + 5;
                // AppComponents passes itself while it is still being built, so its factors are
                // already set here; a null components skips the push.
                if (components != null) {
                    components.setSpeedUnit(speedUnit);
                }
                layoutChanged = true;
                break;
            case "bike_or_car":
                vehicleType = preferences.getInt(key, 2);
                layoutChanged = true;
                break;
            case "speedAlertMode":
                speedLimitEnabled = preferences.getBoolean(key, false);
                layoutChanged = true;
                break;
            case "limitSpeed":
                speedLimit = preferences.getFloat(key, 50f);
                layoutChanged = true;
                break;
            // Other keys are ignored and leave the flags untouched.
            default:
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Android reports a null key when preferences are cleared; that case is skipped, so
        // cleared values are not reloaded.
        if (key != null) {
            load(key);
        }
    }

    /** 1..6: km/h car 1, mph car 2, km/h bike 3, mph bike 4, knot car 5, knot bike 6. */
    public int getUnitMode() {
        if (speedUnit == 3) {
            // Any vehicleType other than 2 counts as a bike.
            return vehicleType == 2 ? 5 : 6;
        }
        // Example: mph (2) with vehicle 1 gives 4, and km/h with vehicle 2 gives 1.
        return vehicleType == 2 ? speedUnit : speedUnit + 2;
    }

    /** 0: the 13-segment dial (260 degrees, modes 1, 4, 6); 1: the 16-segment dial (256 degrees, modes 2, 3, 5). */
    public int getTheme() {
        int mode = getUnitMode();
        // Example: km/h on a bike is mode 3, which selects dial 1.
        return mode == 1 || mode == 4 || mode == 6 ? 0 : 1;
    }

    public int getStyle() {
        return getTheme();
    }

    public void release() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }
}
