/*
 * Folds each fix into the shared GpsTracker and adds the straight-line step from the previous fix
 * to the running distance. It then passes the raw fix on to the track component.
 */
package gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import luo.app.App;

/** Copies each fix into the tracker and hands it on to the track session. */
public class GpsLocationListener implements LocationListener {
    public final GpsTracker tracker;

    public GpsLocationListener(GpsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix after a stop has no previous point, so it adds no distance;
        // GpsTracker.stop clears hasLocation for this.
        if (tracker.hasLocation) {
            float[] result = new float[1];
            Location.distanceBetween(tracker.latitude, tracker.longitude, location.getLatitude(), location.getLongitude(), result);
            tracker.distance += result[0];
        }
        tracker.latitude = location.getLatitude();
        tracker.longitude = location.getLongitude();
        tracker.altitude = (float) location.getAltitude();
        // Converts m/s to km/h: 10 m/s becomes 36 km/h.
        tracker.speed = location.getSpeed() * 3.6f;
        // A fix without a bearing keeps the previous bearing.
        if (location.hasBearing()) {
            tracker.bearing = location.getBearing();
        }
        tracker.accuracy = location.getAccuracy();
        tracker.maxSpeed = Math.max(tracker.maxSpeed, tracker.speed);
        tracker.lastUpdateTime = location.getTime();
        tracker.hasLocation = true;
        App.instance.getComponents().getTrack().onLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
