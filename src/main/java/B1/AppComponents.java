/*
 * Holds the app's shared objects and unit state, built once from a context. The constructor
 * creates the track session, the GPS tracker and the display settings, then takes the speed unit
 * from those settings. Speed and distance values elsewhere stay in km/h and km and are multiplied
 * by the factors here only for display. release stops the tracker and the track, unregisters the
 * settings listener and, if the app still points at this holder, detaches it.
 */
package B1;

import android.content.Context;

import Y1.PanelSettings;
import a2.SensorData;
import gps.GpsTracker;
import luo.app.App;

/** App-wide holder of the track session, the GPS tracker, the display settings and the unit factors. */
public class AppComponents {
    public final Context context;
    public SensorData track;
    public GpsTracker gpsTracker;
    public PanelSettings panelSettings;
    public boolean gpsOff;
    public boolean paused;
    public final float[] sensorValues = new float[3];
    public int speedUnit;
    public float speedFactor;
    public float distanceFactor;
    public String distanceUnit;

    public AppComponents(Context context) {
        // Keeps the application context, so the holder does not keep the activity that built it
        // alive.
        this.context = context.getApplicationContext();
        track = new SensorData();
        gpsTracker = new GpsTracker(this.context);
        // The settings load their preferences in their own constructor and already call
        // setSpeedUnit back on this holder; the next call sets the unit again from the loaded
        // value.
        panelSettings = new PanelSettings(this.context, this);
        setSpeedUnit(panelSettings.speedUnit);
    }

    /** 1 km/h, 2 mph, 3 knot: sets the factors from km/h and km, and the distance suffix. */
    public void setSpeedUnit(int unit) {
        speedUnit = unit;
        if (unit == 2) {
            // Example: 100 km/h shows as 62.1 mph, and 10 km as 6.2 mi.
            speedFactor = distanceFactor = 0.62137f;
            distanceUnit = " mi";
        } else if (unit == 3) {
            // Example: 100 km/h shows as 54.0 knots.
            speedFactor = distanceFactor = 0.53996f;
            distanceUnit = " nmi";
        } else {
            // Any other code, including 0, falls back to km/h and km.
            speedFactor = distanceFactor = 1;
            distanceUnit = " km";
        }
    }

    public SensorData getTrack() {
        return track;
    }

    public GpsTracker getGpsTracker() {
        return gpsTracker;
    }

    public PanelSettings getPanelSettings() {
        return panelSettings;
    }

    public void release() {
        gpsTracker.stop();
        track.stop();
        panelSettings.release();
        // Only clears the app's reference while it still points to this holder, so releasing an
        // older holder leaves a newer one in place.
        if (App.instance != null && App.instance.components == this) {
            App.instance.components = null;
        }
    }
}
