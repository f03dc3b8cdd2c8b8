/*
 * Background loop that every 500 ms posts one screen refresh to the UI thread until stopped is set
 * or the thread is interrupted. Each refresh reads the GPS speed and falls back to the GPS bearing
 * for the heading when there is no rotation sensor. It copies the track totals under the track's
 * lock, then converts values with the AppComponents factors before writing them to the modules and
 * the footer.
 */
package T1;

import java.text.DecimalFormat;

import B1.AppComponents;
import a.AppLog;
import a2.SensorData;
import gps.GpsTracker;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** Twice a second moves the dial and writes speed, track values and GPS state into the main screen. */
public class UpdateThread extends Thread {
    /**
     * volatile, so a stop set from another thread is seen by the loop on its next pass.
     */
    public volatile boolean stopped;
    public final MainActivity activity;
    private final DecimalFormat speedFormat = new DecimalFormat("0.0");
    private final MainCallback heading;
    /**
     * One runnable is reused for every post, so the loop allocates nothing per tick.
     */
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public UpdateThread(MainActivity activity) {
        this.activity = activity;
        heading = new MainCallback(activity);
    }

    @Override
    public void run() {
        while (!stopped) {
            // Views may only be changed on the UI thread, so the refresh is posted instead of run
            // here.
            activity.runOnUiThread(update);
            try {
                sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the loop at once, just as setting stopped does.
                return;
            }
        }
    }

    private void update() {
        GpsTracker gps = activity.locationHelper;
        AppComponents components = activity.appSettings;
        SensorData track = activity.trackSession;
        // Without a fix, the speed shows as 0 and not the last gps.speed.
        float speed = gps.hasLocation ? gps.speed : 0;
        activity.currentSpeed = speed;
        activity.speedPanel.setSpeed(speed);
        activity.speedPanel.updateSpeed();
        if (!activity.sensorAvailable) {
            heading.onHeading(gps.bearing);
        }
        float distance;
        float average;
        float max;
        long duration;
        // Read together under the track's monitor, so the four values form one snapshot with
        // respect to other code that synchronises on track.
        synchronized (track) {
            distance = track.distance;
            duration = track.getDuration();
            average = track.averageSpeed;
            max = track.maxSpeed;
        }
        activity.speedModule.setTextValue(speedFormat.format(speed * components.speedFactor));
        // distance is in metres: 5000 m becomes 5 km, or 3.1 mi with the factor 0.62137.
        activity.distanceModule.setTextValue(activity.decimalFormat.format(distance / 1000 * components.distanceFactor));
        // The duration is in milliseconds; 3,725,000 ms gives 3725 s, shown as 01:02:05.
        activity.durationModule.setTextValue(AppLog.formatDuration(duration / 1000));
        activity.averageSpeedModule.setTextValue(speedFormat.format(average * components.speedFactor));
        activity.maxSpeedModule.setTextValue(speedFormat.format(max * components.speedFactor));
        // Footer priority: GPS off first, then searching while there is no fix, then satellites
        // used and in view with the rounded accuracy.
        activity.footerText.setText(components.gpsOff ? activity.getString(R.string.gps_off) : !gps.hasLocation ? activity.getString(R.string.gps_searching)
                : activity.getString(R.string.gps_status, gps.satellitesUsed, gps.satellitesInView, Math.round(gps.accuracy)));
    }
}
