package worker;

import B1.AppComponents;
import a.AppLog;
import gps.GpsTracker;
import luo.service.LocalService;

/** Rewrites the GPS service's notification once a second with speed, satellites and accuracy. */
public class RedrawThread extends Thread {
    public final LocalService s;
    public volatile boolean stopRequested;

    public RedrawThread(LocalService s) {
        this.s = s;
        s.decimalFormat.applyPattern("0.0");
    }

    @Override
    public void run() {
        while (!stopRequested) {
            GpsTracker t = s.gpsTracker;
            AppComponents c = s.appComponents;
            s.hasFix = t.hasLocation;
            String text = s.contentText;
            if (s.hasFix) {
                s.currentSpeed = t.speed;
                s.lastFixTime = t.lastUpdateTime;
                text = s.speedLabel + ": " + s.decimalFormat.format(t.speed * c.speedFactor) + " " + AppLog.getUnitLabel(c.speedUnit)
                        + "  " + s.satellitesLabel + ": " + t.satellitesUsed + "/" + t.satellitesInView
                        + "  " + s.accuracyLabel + ": " + Math.round(t.accuracy) + " m";
            }
            if (!text.equals(s.notificationText)) {
                s.notificationText = text;
                s.notificationHelper.notificationManager.notify(1314,
                        s.notificationHelper.buildNotification(s, s.title, text, null, text));
            }
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
