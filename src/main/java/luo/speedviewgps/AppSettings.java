/*
 * Holds the settings in fields, kept in step with the default SharedPreferences. The constructor
 * loads every field and then listens for changes. Each change reloads only the field for the
 * changed key. save writes the fields back in one asynchronous batch. Writing through save also
 * fires the listener, which just reloads the same values. Call save after changing fields
 * directly. setUnit and setDistanceInterval write through the settings manager instead.
 */
package luo.speedviewgps;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.model.Settings;
import luo.app.App;

/** The settings SettingActivity and the setup dialogs use; same keys as app.settings.model.Settings. */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences preferences;
    /**
     * color through vehicleMode and minDistanceIndex are loaded through
     * app.settings.model.Settings. minDistanceIndex indexes Settings.MIN_DISTANCES and
     * MIN_DISTANCE_LABELS.
     */
    public int color, customColor, unitMode, altitudeUnit, vehicleMode, minDistanceIndex;
    /**
     * These are read straight from preferences with defaults of 20, 12 and 7. save does not write
     * them.
     */
    public int kmhStepRange, mphStepRange, knotStepRange;
    public boolean keepScreenOn, speedLimitEnabled, colorChanged, optionChanged;
    public float speedLimit;

    public final Context context;

    public AppSettings(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loading happens before registering, so no change event can arrive while the fields are
        // still unset.
        load(null);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * A null key loads every field, while a named key loads only the field for that key. A new
     * Settings is loaded on each call, so even a single-key update reads the whole store.
     */
    public void load(String key) {
        Settings settings = new Settings(context);
        settings.load();
        if (is(key, "modeColor")) color = settings.modeColor;
        if (is(key, "modeCustomColor")) customColor = settings.modeCustomColor;
        if (is(key, "speed_unit")) unitMode = settings.speedUnit;
        if (is(key, "altitude_unit")) altitudeUnit = settings.altitudeUnit;
        if (is(key, "bike_or_car")) vehicleMode = settings.vehicleType;
        if (is(key, "minDistanceIndex")) minDistanceIndex = settings.minDistanceIndex;
        if (is(key, "speedAlertMode")) speedLimitEnabled = settings.speedAlertMode;
        if (is(key, "limitSpeed")) speedLimit = settings.limitSpeed;
        if (is(key, "keep_screen_on")) keepScreenOn = preferences.getBoolean("keep_screen_on", false);
        if (is(key, "kmh_step_range")) kmhStepRange = preferences.getInt("kmh_step_range", 20);
        if (is(key, "mph_step_range")) mphStepRange = preferences.getInt("mph_step_range", 12);
        if (is(key, "knot_step_range")) knotStepRange = preferences.getInt("knot_step_range", 7);
    }

    private static boolean is(String key, String name) {
        // Null matches every name. That is how load(null) loads every field.
        return key == null || key.equals(name);
    }

    /** Another screen saved a key: take it over, leaving the other fields as they are. */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is skipped, so only named changes are taken over.
        if (key != null) load(key);
    }

    public void save() {
        preferences.edit().putInt("modeColor", color).putInt("modeCustomColor", customColor)
                .putInt("speed_unit", unitMode).putInt("altitude_unit", altitudeUnit).putInt("bike_or_car", vehicleMode)
                .putInt("minDistanceIndex", minDistanceIndex).putInt("min_distance_record", getMinDistance(minDistanceIndex))
                .putBoolean("speedAlertMode", speedLimitEnabled).putFloat("limitSpeed", speedLimit)
                .putBoolean("keep_screen_on", keepScreenOn).apply();
    }

    public int getOption() {
        // Combines the speed unit and the vehicle type into one value through Settings.speedState.
        return Settings.speedState(unitMode, vehicleMode);
    }

    public int getMinDistance(int index) {
        return Settings.MIN_DISTANCES[index];
    }

    public String getMinDistanceText(int index) {
        return Settings.MIN_DISTANCE_LABELS[index];
    }

    public void setUnit(int unit) {
        // The settings manager stores the value first, and then the field mirrors it.
        App.instance.getSettingsManager().setSpeedUnit(unit);
        unitMode = unit;
    }

    public void setDistanceInterval(int metres) {
        App.instance.getSettingsManager().setMinDistance(metres);
        // The index comes from Settings.indexOfDistance, which maps the metres to their place in
        // MIN_DISTANCES.
        minDistanceIndex = Settings.indexOfDistance(metres);
    }

    public void setMapType(int type) {
        // This is written straight to preferences, and AppSettings keeps no field for it.
        preferences.edit().putInt("map_provider", type).apply();
    }
}
