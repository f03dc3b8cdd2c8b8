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
    public void onLocationChanged(Location l) {
        GpsTracker t = tracker;
        if (t.hasLocation) {
            float[] result = new float[1];
            Location.distanceBetween(t.latitude, t.longitude, l.getLatitude(), l.getLongitude(), result);
            t.distance += result[0];
        }
        t.latitude = l.getLatitude();
        t.longitude = l.getLongitude();
        t.altitude = (float) l.getAltitude();
        t.speed = l.getSpeed() * 3.6f;
        if (l.hasBearing()) {
            t.bearing = l.getBearing();
        }
        t.accuracy = l.getAccuracy();
        t.maxSpeed = Math.max(t.maxSpeed, t.speed);
        t.lastUpdateTime = l.getTime();
        t.hasLocation = true;
        App.instance.getComponents().getTrack().onLocation(l);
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
