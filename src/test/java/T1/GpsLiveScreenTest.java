/*
 * Robolectric tests for the main screen with its GPS service running. open() builds MainActivity,
 * then takes the service intent that the activity started and drives LocalService by hand, because
 * Robolectric does not run started services itself. Tests feed simulated location fixes,
 * rotation-sensor events and drawer taps, then check the text of the dial and info modules.
 * tearDown relies on open() having run, so every test calls it first.
 */
package T1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static luo.speedometergps.BackupScreenFlowTest.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;
import java.time.Duration;

import app.util.ClickUtils;
import luo.customview.TrackInfoModuleView;
import luo.service.GpsServiceTest;
import luo.service.LocalService;
import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GpsLiveScreenTest {
    private Application app;
    private LocationManager locationManager;
    private ActivityController<MainActivity> controller;
    private MainActivity a;
    private ServiceController<LocalService> serviceController;
    private LocalService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Marking the welcome screen as already seen lets MainActivity open directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isShowWelcomeForFirstTime_2", false).commit();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        // Only the intent the activity really sent is delivered, with start id 1; the toggle test
        // later sends ids 2 and 3.
        serviceController = Robolectric.buildService(LocalService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service = serviceController.get();
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        serviceController.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String value(TrackInfoModuleView module) {
        return module.valueView.getText().toString();
    }

    /** Selects a drawer item as a tap would, after any earlier tap has left the repeat guard. */
    private void selectDrawerItem(int id) {
        ClickUtils.isFastDoubleClick(-2);
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void fixesDriveDialAndModulesInTheChosenUnit() throws Exception {
        open();
        // Once this button has been clicked, the two fixes below are counted for distance,
        // duration, average and maximum, as the asserts check.
        a.leftButton.performClick();
        // The first fix is at 10 m/s, which becomes the maximum of 36.0 km/h.
        Location first = GpsServiceTest.fix(52.0, 10);
        shadowOf(locationManager).simulateLocation(first);
        // Advances the main looper clock by 60 s, which becomes the "00:01:00" duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The second fix is 0.0027 degrees further north at 5 m/s, about 300 m from the first.
        Location second = GpsServiceTest.fix(52.0027, 5);
        shadowOf(locationManager).simulateLocation(second);
        // Computed with the same Location method for both fixes, so the expected distance matches
        // the app's own figure exactly.
        float metres = first.distanceTo(second);
        DecimalFormat two = new DecimalFormat("0.00"), one = new DecimalFormat("0.0");

        // Polls until the module shows 5 m/s × 3.6 = 18.0 km/h; the dial text has no decimal,
        // hence "18".
        waitFor(() -> value(a.speedModule).equals("18.0"));
        assertEquals("18", a.speedPanel.speedText);
        assertEquals("18.0", value(a.speedModule));
        assertEquals(two.format(metres / 1000), value(a.distanceModule));
        assertEquals("00:01:00", value(a.durationModule));
        // Metres over 60 s expressed per hour: about 300 m gives 300 × 3600 / 60000 = 18.0 km/h.
        assertEquals(one.format(metres * 3600 / 60000), value(a.averageSpeedModule));
        assertEquals("36.0", value(a.maxSpeedModule));

        // Unit code 2 is mph; the pause and resume make the screen reread the preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("speed_unit", 2).commit();
        controller.pause().resume();
        // 18 km/h × 0.62137 = 11.18, shown as 11.2 mph; the maximum becomes 36 × 0.62137 = 22.37,
        // shown as 22.4.
        waitFor(() -> value(a.speedModule).equals("11.2"));
        assertEquals("11.2", value(a.speedModule));
        assertEquals(" mph", a.speedModule.unitView.getText().toString());
        // The distance is converted with the same float factor, so both sides round alike.
        assertEquals(two.format(metres / 1000 * 0.62137f), value(a.distanceModule));
        assertEquals("22.4", value(a.maxSpeedModule));
        // Coming back from the settings screen the dial's surface is laid out again, in the new unit.
        a.speedPanel.surfaceChanged(a.speedPanel.getHolder(), PixelFormat.RGBA_8888, 640, 640);
        // The dial drops the decimal: 11.2 mph is shown as "11".
        waitFor(() -> a.speedPanel.speedText.equals("11"));
        a.speedPanel.surfaceDestroyed(a.speedPanel.getHolder());
        assertEquals("11", a.speedPanel.speedText);
        assertEquals("mph", a.speedPanel.unitText);
    }

    @Test
    public void headingFollowsTheRotationSensor() {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registered before open() so the sensor is already present when the screen starts.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(rotation);
        open();
        // The phone turned 90 degrees clockwise from north: its top points east.
        float half = (float) Math.toRadians(-45);
        // A rotation vector holds the axis times sin(θ/2) and then cos(θ/2); half of −90° about
        // the z axis leaves the phone's top pointing east. Ten identical readings with rising
        // timestamps are sent before the heading is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                    .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).setTimestamp(i).build());
        }
        // The heading module shows whole degrees, with the compass letter in its unit view.
        assertEquals("90°", value(a.headingModule));
        assertEquals(" " + app.getString(R.string.dir_e), a.headingModule.unitView.getText().toString());
        // The dial's bearing only has to be within half a degree of 90.
        assertEquals(90f, a.speedPanel.bearing, 0.5f);
    }

    @Test
    public void gpsToggleStopsAndRestartsListening() throws Exception {
        open();
        // Right after start there is exactly one listener on the "gps" provider.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners("gps").size());
        Menu menu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();

        selectDrawerItem(R.id.nav_service);
        // The drawer tap only queues an intent; it is handed to the service here with start id 2,
        // as Android would deliver it.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners("gps").size());
        // The menu title switches to the stopped text and the footer to GPS off, which arrives
        // later, so it is polled.
        assertEquals(app.getString(R.string.stopped_gps), menu.findItem(R.id.nav_service).getTitle().toString());
        waitFor(() -> a.footerText.getText().toString().equals(app.getString(R.string.gps_off)));
        assertEquals(app.getString(R.string.gps_off), a.footerText.getText().toString());

        selectDrawerItem(R.id.nav_service);
        // A second tap, delivered as start id 3, registers a listener again.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners("gps").size());
        assertEquals(app.getString(R.string.running_gps), menu.findItem(R.id.nav_service).getTitle().toString());
    }

    @Test
    public void gpsSettingsItemOpensTheSystemLocationSettings() {
        open();
        selectDrawerItem(R.id.nav_setting_gps);
        Intent started = shadowOf(a).getNextStartedActivity();
        // The GPS settings item must launch the system location settings screen.
        assertTrue(started != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(started.getAction()));
    }
}
