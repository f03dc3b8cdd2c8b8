/*
 * Accumulates one recording session from location fixes. start clears and arms it, pause and
 * resume stop and restart the clock, and stop freezes it. Every public method is synchronized on
 * the instance, so a caller that locks the object sees a consistent point list. Duration counts
 * only running time: while recording and not paused, the elapsed-realtime span since runningSince
 * is added to the stored duration.
 */
package a2;

import android.location.Location;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import luo.app.App;

/** The track session: fed by the GPS listener, shown by the main screen, saved by the export dialog. */
public class SensorData {
    public long startTime;
    public long stopTime;
    /** Recorded time in ms, pauses left out; {@link #getDuration()} adds the running part. */
    public long duration;
    /** Metres. */
    public float distance;
    /** km/h. */
    public float maxSpeed;
    public float averageSpeed;
    public float maxAltitude;
    public final ArrayList<Location> points = new ArrayList<>();
    public boolean valid;
    public boolean recording;
    public boolean paused;
    /** Svids of the satellites in view. */
    public final ArrayList<Integer> satelliteList = new ArrayList<>();

    private long runningSince;
    private int minDistance;
    private Location last;

    public synchronized void start() {
        reset();
        // The value is -1 when unset; any value of 0 or less records every fix.
        minDistance = PreferenceManager.getDefaultSharedPreferences(App.instance).getInt("min_distance_record", -1);
        recording = true;
        startTime = System.currentTimeMillis();
        runningSince = SystemClock.elapsedRealtime();
    }

    public synchronized void pause() {
        if (recording && !paused) {
            duration = getDuration();
            paused = true;
        }
    }

    public synchronized void resume() {
        if (recording && paused) {
            paused = false;
            runningSince = SystemClock.elapsedRealtime();
            // Clearing last keeps the gap travelled while paused out of distance.
            last = null;
        }
    }

    public synchronized void stop() {
        if (recording) {
            duration = getDuration();
            recording = false;
            paused = false;
            stopTime = System.currentTimeMillis();
        }
    }

    public synchronized void reset() {
        recording = paused = valid = false;
        startTime = stopTime = duration = 0;
        distance = maxSpeed = averageSpeed = maxAltitude = 0;
        points.clear();
        last = null;
    }

    public synchronized long getDuration() {
        return recording && !paused ? duration + SystemClock.elapsedRealtime() - runningSince : duration;
    }

    public synchronized void onLocation(Location location) {
        if (!recording || paused) {
            return;
        }
        if (last != null) {
            distance += last.distanceTo(location);
        }
        last = location;
        // Location speed is in m/s, and times 3.6 gives km/h; for example, 10 m/s gives 36.
        maxSpeed = Math.max(maxSpeed, location.getSpeed() * 3.6f);
        // While the list is empty the first altitude is taken as it is, so a negative altitude can
        // become the maximum.
        if (location.hasAltitude() && (points.isEmpty() || location.getAltitude() > maxAltitude)) {
            maxAltitude = (float) location.getAltitude();
        }
        long time = getDuration();
        if (time > 0) {
            // Distance in metres over time in ms, times 3600, gives km/h; for example, 1000 m in
            // 60000 ms gives 60.
            averageSpeed = distance * 3600f / time;
        }
        // A fix is kept only when it is at least minDistance metres from the last kept point, but
        // it still adds to distance and the other totals.
        if (points.isEmpty() || minDistance <= 0 || location.distanceTo(points.get(points.size() - 1)) >= minDistance) {
            points.add(location);
        }
        valid = points.size() > 1;
    }
}
