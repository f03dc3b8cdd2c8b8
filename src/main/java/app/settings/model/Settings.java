/*
 * Holds the settings the UI edits, filled by load from the default SharedPreferences with fixed
 * defaults. The min-distance tables pair each index with a metre value (-1 shown as Auto) and a
 * label. load clamps the stored index to 0-6, so it always indexes those tables. speedState
 * combines the speed unit and the vehicle type into one gauge mode number.
 */
package app.settings.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** What SettingsFragment edits, loaded from the default preferences (one key table for every screen). */
public class Settings {
    public static final int DEFAULT_COLOR = 0xFF841E12;
    public static final int[] MIN_DISTANCES = {-1, 0, 5, 10, 20, 50, 100};
    public static final String[] MIN_DISTANCE_LABELS = {"Auto", "0 m", "5 m", "10 m", "20 m", "50 m", "100 m"};

    public Context context;
    public int modeColor;
    public int modeCustomColor;
    public int speedUnit;
    public int altitudeUnit;
    public int vehicleType;
    public int minDistanceIndex;
    public int[] minDistances = MIN_DISTANCES;
    public String[] minDistanceLabels = MIN_DISTANCE_LABELS;
    public boolean speedAlertMode;
    public boolean colorChanged;
    public boolean speedStateChanged;
    public float limitSpeed;

    public Settings(Context context) {
        this.context = context;
    }

    public void load() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        modeColor = preferences.getInt("modeColor", DEFAULT_COLOR);
        modeCustomColor = preferences.getInt("modeCustomColor", 0xFFFFFFFF);
        speedUnit = preferences.getInt("speed_unit", 1);
        altitudeUnit = preferences.getInt("altitude_unit", 5);
        vehicleType = preferences.getInt("bike_or_car", 2);
        // Clamping keeps a stale or out-of-range stored index inside the seven-entry tables.
        minDistanceIndex = Math.max(0, Math.min(6, preferences.getInt("minDistanceIndex", 0)));
        speedAlertMode = preferences.getBoolean("speedAlertMode", false);
        limitSpeed = preferences.getFloat("limitSpeed", 50);
    }

    /** Gauge mode: km/h car 1, mph car 2, km/h bike 3, mph bike 4, knot car 5, knot bike 6. */
    public static int speedState(int unit, int vehicle) {
        if (unit == 3) {
            return vehicle == 2 ? 5 : 6;
        }
        // For other units, vehicle 2 keeps the unit number and any other vehicle adds 2; unit 2
        // with vehicle 1 gives 4.
        return vehicle == 2 ? unit : unit + 2;
    }

    public int getSpeedState() {
        return speedState(speedUnit, vehicleType);
    }

    public static int indexOfDistance(int metres) {
        for (int i = 0; i < MIN_DISTANCES.length; i++) {
            if (MIN_DISTANCES[i] == metres) {
                return i;
            }
        }
        // Unknown metre values fall back to index 0, which is the -1 (Auto) entry.
        return 0;
    }
}
