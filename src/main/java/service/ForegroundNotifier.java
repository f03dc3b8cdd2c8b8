/*
 * Builds the ongoing, low-importance notification that a foreground service shows. A tap is sent
 * as a broadcast to NotificationClickReceiver rather than opening an activity. Callers pass the
 * texts in each time, and may rebuild the notification to update it.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import luo.service.NotificationClickReceiver;
import luo.speedometergps.R;

/** Builds the ongoing notification of a foreground service; a tap goes to NotificationClickReceiver. */
public class ForegroundNotifier {
    /**
     * Every notification from this class is posted on this one channel.
     */
    public static final String CHANNEL_ID = "speedometer_service";
    public final Service service;
    public final NotificationManager notificationManager;

    public ForegroundNotifier(Service service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification buildNotification(Context ctx, String title, String text, String ticker, String subText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating a channel whose id already exists
            // changes nothing important, so running this on every build is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification.
        // FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent tap = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, NotificationClickReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_gps)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setSubText(subText)
                .setContentIntent(tap)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
}
