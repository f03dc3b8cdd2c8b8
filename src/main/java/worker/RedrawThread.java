/*
 * A background loop that reads the service's GPS tracker once a second and copies its fix state,
 * speed and fix time into the service's fields. While there is a fix it builds a text line of
 * speed in the chosen unit, satellites and accuracy; without one it uses the service's
 * contentText. It reposts notification 1314 only when that text differs from the last one posted.
 * Setting stopRequested or interrupting the thread ends the loop.
 */
package worker;

import B1.AppComponents;
import a.AppLog;
import gps.GpsTracker;
import luo.service.LocalService;

/** Rewrites the GPS service's notification once a second with speed, satellites and accuracy. */
public class RedrawThread extends Thread {
    /**
     * The service supplies the tracker, unit settings, labels and notification helper, and also
     * receives the values this loop copies.
     */
    public final LocalService service;
    /**
     * Volatile so a stop request made on another thread is seen on the next pass.
     */
    public volatile boolean stopRequested;

    public RedrawThread(LocalService service) {
        this.service = service;
        // Applied once, before the loop starts, so every speed is shown with one decimal.
        service.decimalFormat.applyPattern("0.0");
    }

    @Override
    public void run() {
        while (!stopRequested) {
            GpsTracker tracker = service.gpsTracker;
            AppComponents components = service.appComponents;
            service.hasFix = tracker.hasLocation;
            // Without a fix this text never changes, so it is posted at most once.
            String text = service.contentText;
            if (service.hasFix) {
                service.currentSpeed = tracker.speed;
                service.lastFixTime = tracker.lastUpdateTime;
                // Speed is in metres per second, scaled by speedFactor: 10 m/s in km/h gives
                // "Speed: 36.0 km/h", and an accuracy of 4.3 rounds to "4 m".
                text = service.speedLabel + ": " + service.decimalFormat.format(tracker.speed * components.speedFactor) + " " + AppLog.getUnitLabel(components.speedUnit)
                        + "  " + service.satellitesLabel + ": " + tracker.satellitesUsed + "/" + tracker.satellitesInView
                        + "  " + service.accuracyLabel + ": " + Math.round(tracker.accuracy) + " m";
            }
            // Comparing first keeps the notification from being rebuilt and reposted every second
            // when nothing has changed.
            if (!text.equals(service.notificationText)) {
                service.notificationText = text;
                service.notificationHelper.notificationManager.notify(1314,
                        service.notificationHelper.buildNotification(service, service.title, text, null, text));
            }
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the thread at once, without waiting for stopRequested.
                return;
            }
        }
    }
}
