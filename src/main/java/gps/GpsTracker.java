/*
 * Plain shared state with public fields, filled by its location listener and status callback and
 * read by others. The LocationManager is fetched once, at construction. stop removes both
 * callbacks only while listening is set, and clears the fix flags either way.
 */
package gps;

import android.content.Context;
import android.location.LocationManager;

/** The latest GPS state, shared by the GPS service, the main screen and the track export. Speeds in km/h. */
public class GpsTracker {
    public float speed;
    public float accuracy;
    public float bearing;
    /** Metres since the service started. */
    public float distance;
    public float altitude;
    public float maxSpeed;
    public boolean hasLocation;
    public boolean hasGnssFix;
    /**
     * stop unregisters the callbacks only while this is true.
     */
    public boolean listening;
    public double latitude;
    public double longitude;
    public int satellitesInView;
    public int satellitesUsed;
    public long lastUpdateTime;
    public Context context;
    public LocationManager locationManager;
    public GpsLocationListener locationListener;
    public GpsStatusCallback gnssCallback;

    public GpsTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void stop() {
        if (listening) {
            locationManager.removeUpdates(locationListener);
            locationManager.unregisterGnssStatusCallback(gnssCallback);
            listening = false;
        }
        hasGnssFix = false;
        // Clearing hasLocation makes the next fix start a new distance leg instead of measuring a
        // jump from the old position.
        hasLocation = false;
    }
}
