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
    public volatile boolean stopped;
    public final MainActivity a;
    private final DecimalFormat fmt1 = new DecimalFormat("0.0");
    private final MainCallback heading;
    private final Runnable update = this::update;

    public UpdateThread(MainActivity a) {
        this.a = a;
        heading = new MainCallback(a);
    }

    @Override
    public void run() {
        while (!stopped) {
            a.runOnUiThread(update);
            try {
                sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void update() {
        GpsTracker gps = a.locationHelper;
        AppComponents c = a.appSettings;
        SensorData s = a.trackSession;
        float speed = gps.hasLocation ? gps.speed : 0;
        a.currentSpeed = speed;
        a.speedPanel.setSpeed(speed);
        a.speedPanel.updateSpeed();
        if (!a.sensorAvailable) {
            heading.onHeading(gps.bearing);
        }
        float distance, average, max;
        long duration;
        synchronized (s) {
            distance = s.distance;
            duration = s.getDuration();
            average = s.averageSpeed;
            max = s.maxSpeed;
        }
        a.speedModule.setTextValue(fmt1.format(speed * c.speedFactor));
        a.distanceModule.setTextValue(a.decimalFormat.format(distance / 1000 * c.distanceFactor));
        a.durationModule.setTextValue(AppLog.formatDuration(duration / 1000));
        a.averageSpeedModule.setTextValue(fmt1.format(average * c.speedFactor));
        a.maxSpeedModule.setTextValue(fmt1.format(max * c.speedFactor));
        a.footerText.setText(c.gpsOff ? a.getString(R.string.gps_off) : !gps.hasLocation ? a.getString(R.string.gps_searching)
                : a.getString(R.string.gps_status, gps.satellitesUsed, gps.satellitesInView, Math.round(gps.accuracy)));
    }
}
