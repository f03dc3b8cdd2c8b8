/*
 * Robolectric tests of LocalService, the GPS service. start builds the service with the
 * turn_on_gps extra and runs one start command; tearDown destroys whatever is still running. fix
 * builds fresh location fixes that other test classes reuse. Because the notification text is
 * rewritten by a separate thread about once a second, waitForNotification polls it instead of
 * reading it once.
 */
package luo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import luo.app.App;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;
import stack.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {
    private Application app;
    private LocationManager locationManager;
    private NotificationManager notificationManager;
    private ServiceController<LocalService> running;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Activities left in the stack by earlier tests would change where a notification tap
        // leads.
        ActivityStack.activities.clear();
    }

    private ServiceController<LocalService> start(boolean turnOnGps) {
        // turn_on_gps decides whether the service starts location updates.
        Intent intent = new Intent(app, LocalService.class).putExtra("turn_on_gps", turnOnGps);
        return running = Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        if (running != null) {
            running.destroy();
        }
    }

    private String notificationText() {
        // The service's notification uses id 1314; this reads its main text.
        return String.valueOf(shadowOf(notificationManager).getNotification(1314).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static Location fix(double latitude, float speed) {
        Location l = new Location("gps");
        l.setLatitude(latitude);
        // Longitude is fixed, so fixes made with different latitudes lie on one meridian.
        l.setLongitude(13);
        l.setSpeed(speed);
        l.setAccuracy(4);
        l.setTime(System.currentTimeMillis());
        // Both the wall clock and the elapsed realtime clock are set to now, so every fix is
        // current.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private void waitForNotification(String text) throws InterruptedException {
        // Up to 200 tries at 50 ms, about 10 s, to allow for the thread's one-second cycle.
        for (int i = 0; i < 200 && !notificationText().equals(text); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, notificationText());
    }

    @Test
    public void withoutGpsProviderTheServiceSaysSo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).removeProvider("gps");
        start(true);
        // With no "gps" provider the service shows this toast.
        assertEquals("No GPS found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLocationPermissionNothingListens() {
        start(true);
        // Without location permission no listener is registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners("gps").isEmpty());
    }

    @Test
    public void notificationTextFollowsTheSpeed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocalService> service = start(true);
        // Before the first fix the notification asks for location to be enabled.
        assertEquals(app.getString(R.string.enable_location), notificationText());

        shadowOf(locationManager).simulateLocation(fix(52.0, 10));
        shadowOf(Looper.getMainLooper()).idle();
        waitForNotification("Speed: 36.0 km/h  Satellites: 0/0  Accuracy: 4 m");

        // Advances the clock 2 s before the next fix, at 20 m/s, which gives 72.0 km/h.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager).simulateLocation(fix(52.0001, 20));
        shadowOf(Looper.getMainLooper()).idle();
        waitForNotification("Speed: 72.0 km/h  Satellites: 0/0  Accuracy: 4 m");
        service.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        running = null;
        // Destroying the service stops the shared GPS tracker from listening.
        assertFalse(App.instance.getComponents().getGpsTracker().listening);
    }

    @Test
    public void notificationTapOpensTheTopActivityOrTheSplashScreen() throws Exception {
        start(false);
        Notification n = shadowOf(notificationManager).getNotification(1314);
        // Tapping the notification goes to NotificationClickReceiver, not to an activity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationClickReceiver.class.getName(), tap.getComponent().getClassName());

        new NotificationClickReceiver().onReceive(app, tap);
        // With no activity open, the tap opens the splash screen.
        assertEquals("luo.speedometergps.SplashActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Marking the welcome screen as seen lets MainActivity finish setup as the open activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isShowWelcomeForFirstTime_2", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        new NotificationClickReceiver().onReceive(app, tap);
        Intent started = shadowOf(app).getNextStartedActivity();
        // With MainActivity open, the tap brings it back instead of the splash screen.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        main.pause().stop().destroy();
        // NEW_TASK is needed because the activity is started from a receiver, not from an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
