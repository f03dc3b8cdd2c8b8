/*
 * On each GNSS status report, refreshes the satellite ids in the track's list and the tracker's
 * in-view and used counts. It also sets whether a fix is held, from the first fix until stop.
 */
package gps;

import android.location.GnssStatus;

import a2.SensorData;
import luo.app.App;

/** Counts the satellites in view and used in the fix. */
public class GpsStatusCallback extends GnssStatus.Callback {
    public final GpsTracker tracker;

    public GpsStatusCallback(GpsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onSatelliteStatusChanged(GnssStatus status) {
        int used = 0;
        SensorData track = App.instance.getComponents().getTrack();
        // The list is cleared and refilled while holding the track's monitor, so code that locks
        // the same object never sees it half built.
        synchronized (track) {
            track.satelliteList.clear();
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                track.satelliteList.add(status.getSvid(i));
                if (status.usedInFix(i)) {
                    used++;
                }
            }
        }
        tracker.satellitesInView = status.getSatelliteCount();
        tracker.satellitesUsed = used;
    }

    @Override
    public void onFirstFix(int ttffMillis) {
        tracker.hasGnssFix = true;
    }

    @Override
    public void onStopped() {
        tracker.hasGnssFix = false;
    }
}
