/*
 * Keeps one process-wide instance reachable through a static field and creates its shared helpers
 * on first request. The static field is set in onCreate, so it reads null before then. get always
 * returns the same AppData object, refreshed from preferences, so every caller shares the latest
 * values.
 */
package luo.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.content.res.ResourcesCompat;

import app.data.SettingsManager;
import luo.speedviewgps.AppSettings;

import B1.AppComponents;

/** The application: holds the app-wide objects the screens and services share. */
public class App extends Application {
    public static App instance;
    public AppComponents components;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public AppComponents getComponents() {
        if (components == null) {
            components = new AppComponents(this);
        }
        return components;
    }

    private SettingsManager settingsManager;
    private AppSettings appSettings;
    private final AppData data = new AppData();
    private PowerManager.WakeLock wakeLock;

    public SettingsManager getSettingsManager() {
        if (settingsManager == null) settingsManager = new SettingsManager(this);
        return settingsManager;
    }

    /** The settings of SettingActivity and the setup dialogs; they follow what other screens save. */
    public AppSettings getSettings() {
        if (appSettings == null) appSettings = new AppSettings(this);
        return appSettings;
    }

    public AppData get() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults when never set: 20 for km/h, 12 for mph, 7 for knots.
        data.kmhStepRange = preferences.getInt("kmh_step_range", 20);
        data.mphStepRange = preferences.getInt("mph_step_range", 12);
        data.knotStepRange = preferences.getInt("knot_step_range", 7);
        return data;
    }

    public void setUnitMode(int unit) {
        getSettingsManager().setSpeedUnit(unit);
    }

    public void setMinDistance(double metres) {
        // The cast truncates: 12.9 metres is stored as 12.
        getSettingsManager().setMinDistance((int) metres);
    }

    /** Keeps the screen on while held; not reference counted, so release is safe at any time. */
    public PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen at full brightness; the lock is created
            // once and reused.
            wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "speedometer:screen");
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }

    public Typeface getTypeface() {
        // The font is loaded on each call rather than kept in a field.
        return ResourcesCompat.getFont(this, luo.speedometergps.R.font.customfontbold);
    }
}
