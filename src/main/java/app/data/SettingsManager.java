/*
 * Wraps a Settings object loaded from the application context. getSettings reloads it from
 * preferences on every call. The setters change the model and write the matching keys in one
 * apply.
 */
package app.data;

import android.content.Context;
import android.preference.PreferenceManager;

import app.settings.model.Settings;

/** Owns the settings model; the speed unit and the record distance are written at once. */
public class SettingsManager {
    public final Settings settings;

    public SettingsManager(Context context) {
        settings = new Settings(context.getApplicationContext());
        settings.load();
    }

    public Settings getSettings() {
        settings.load();
        return settings;
    }

    public void setSpeedUnit(int unit) {
        settings.speedUnit = unit;
        // Speed unit 3 leaves the altitude unit as it is; unit 1 picks altitude 5, and any other
        // unit picks 4.
        if (unit != 3) settings.altitudeUnit = unit == 1 ? 5 : 4;
        PreferenceManager.getDefaultSharedPreferences(settings.context).edit()
                .putInt("speed_unit", unit).putInt("altitude_unit", settings.altitudeUnit).apply();
    }

    public void setMinDistance(int metres) {
        // A metre value missing from the table maps to index 0.
        settings.minDistanceIndex = Settings.indexOfDistance(metres);
        PreferenceManager.getDefaultSharedPreferences(settings.context).edit()
                .putInt("min_distance_record", metres).putInt("minDistanceIndex", settings.minDistanceIndex).apply();
    }
}
