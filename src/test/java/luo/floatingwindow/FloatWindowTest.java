/*
 * Robolectric tests for the floating speedometer. openScreen sets the overlay permission and
 * builds the setup screen; runService then delivers every intent the screen queued to one
 * FloatWindowService, whose speedometer window the tests inspect. Rows of the setup fragment open
 * picker dialogs, and the chosen values are checked both in preferences and on the running window.
 * Simulated fixes move the gauge, and touch events drag the window.
 */
package luo.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.flask.colorpicker.ColorPickerView;

import floatspeed.SpeedometerWindow;
import luo.service.GpsServiceTest;
import luo.speedometergps.SetupFloatSpeedActivity;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private Application app;
    private ServiceController<FloatWindowService> service;
    private ActivityController<SetupFloatSpeedActivity> screen;
    private SetupFloatSpeedFragment fragment;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Background location is not granted here; the floating window needs only fine and coarse
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private SpeedometerWindow openScreen(boolean overlayAllowed) {
        // Set before the activity is built, because the screen checks the permission while
        // starting.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        screen = Robolectric.buildActivity(SetupFloatSpeedActivity.class).setup();
        // The setup fragment is the activity's content fragment.
        fragment = (SetupFloatSpeedFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        return runService();
    }

    /** Hands the intents the screen sent to the service, as Android would. */
    private SpeedometerWindow runService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service is created only for the first intent; later intents reuse the same
            // instance, as a running service would receive them.
            if (service == null) {
                service = Robolectric.buildService(FloatWindowService.class, intent).create();
            }
            // The start id rises across calls, so each delivery looks like a new start command.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the service has shown no window, as happens without overlay permission.
        return service.get().speedometer;
    }

    private void drive(float metresPerSecond) {
        // The fix is at speed metres per second and at the current time.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(GpsServiceTest.fix(48.1, metresPerSecond));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(View row, String tag, int percent, int min) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(tag, percent, min);
    }

    private void choose(String tag, int percent, int min) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
        // The SeekBar counts from the picker's minimum: 117% with a minimum of 50 sets progress
        // 67.
        find(dialog.getWindow().getDecorView(), SeekBar.class).setProgress(percent - min);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private java.util.List<View> windowViews() {
        // The views that Robolectric's window manager holds, that is, every window the app has
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private WindowManager.LayoutParams params(SpeedometerWindow window) {
        return (WindowManager.LayoutParams) window.rootView.getLayoutParams();
    }

    @Test
    public void openingTheScreenAddsTheWindowAndFixesMoveTheGauge() {
        SpeedometerWindow window = openScreen(true);
        assertTrue(windowViews().contains(window.rootView));
        assertEquals("km/h", window.unitText.getText().toString());

        drive(25f);
        // 25 m/s × 3.6 = 90 km/h; the arc shows speed as a percentage of a 260 km/h full scale,
        // 34.6.
        assertEquals("90", window.speedText.getText().toString());
        assertEquals(90f / 260f * 100f, window.arcView.getModels().get(0).getProgress(), 0.1f);
    }

    @Test
    public void mphUsesItsOwnFullScale() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("speed_unit", 2).commit();
        SpeedometerWindow window = openScreen(true);
        assertEquals("mph", window.unitText.getText().toString());
        drive(25f);
        // 25 m/s is 55.9 mph, shown rounded as "56"; the mph arc uses a 180 full scale, 31.1%.
        assertEquals("56", window.speedText.getText().toString());
        assertEquals(55.9f / 180f * 100f, window.arcView.getModels().get(0).getProgress(), 0.1f);
    }

    @Test
    public void withoutOverlayPermissionShowsTheCrossAndAddsNoWindow() {
        // Without the permission no window is made, the status icon shows the cross and the
        // overlay permission screen is started.
        assertEquals(null, openScreen(false));
        assertEquals(R.drawable.ic_close_black_alpha_24dp, shadowOf(fragment.statusIcon.getDrawable()).getCreatedFromResId());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // Other windows may exist, but none of them may contain the speedometer.
        for (View view : windowViews()) {
            assertEquals(null, view.findViewById(R.id.speedometer_container));
        }
    }

    @Test
    public void revokingThePermissionRemovesWindowAndNotification() {
        SpeedometerWindow window = openScreen(true);
        FloatWindowService running = service.get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The service runs in the foreground with notification 1315.
        assertEquals(1315, shadowOf(running).getLastForegroundNotificationId());
        assertTrue(shadowOf(notifications).getNotification(1315) != null);
        ShadowSettings.setCanDrawOverlays(false);
        // Resuming makes the screen check again and send a new intent, which runService delivers.
        screen.pause().resume();
        runService();
        assertFalse(windowViews().contains(window.rootView));
        assertEquals(null, running.speedometer);
        // The service removes its window, clears the speedometer, stops itself and cancels its
        // notification.
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertEquals(null, shadowOf(notifications).getNotification(1315));
    }

    @Test
    public void backgroundCheckBoxIsStored() {
        openScreen(true);
        fragment.backgroundCheckBox.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("float_speed_with_background_running", false));
    }

    @Test
    public void sizeRowResizesTheRunningWindow() {
        SpeedometerWindow window = openScreen(true);
        // The default size is 90%, so the new width is the old one scaled by 1.17 / 0.9: 270
        // becomes 351.
        int before = window.container.getLayoutParams().width;
        pick(fragment.sizeRow, "size_picker", 117, 50);
        runService();
        assertEquals("117%", fragment.sizeText.getText().toString());
        assertEquals(Math.round(before / 0.9f * 1.17f), window.container.getLayoutParams().width);
        // A freshly built screen still shows 117%, so the size was stored, not only shown.
        fragment = (SetupFloatSpeedFragment) Robolectric.buildActivity(SetupFloatSpeedActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("117%", fragment.sizeText.getText().toString());
    }

    @Test
    public void pickerOpenWhenTheScreenIsRecreatedStillStoresItsValue() {
        openScreen(true);
        // The picker is opened before recreate; after it the dialog is found again by tag through
        // the new fragment's child manager.
        fragment.alphaRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        fragment = (SetupFloatSpeedFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // 40% with a minimum of 10 sets progress 30, and 40 is what must be stored.
        choose("alpha_picker", 40, 10);
        assertEquals("40%", fragment.alphaText.getText().toString());
        assertEquals(40, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_speedometer_alpha", 100));
    }

    @Test
    public void locationGrantedAfterTheFirstStartStartsTheGoogleClient() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openScreen(true);
        // With location denied at the first start, the service creates no Google client.
        assertEquals(null, service.get().googleClient);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting and then resuming sends a new intent; delivering it creates the client.
        screen.pause().resume();
        runService();
        assertTrue(service.get().googleClient != null);
    }

    @Test
    public void alphaRowChangesTheRunningWindow() {
        SpeedometerWindow window = openScreen(true);
        assertEquals(1f, params(window).alpha, 0.001f);
        pick(fragment.alphaRow, "alpha_picker", 40, 10);
        runService();
        assertEquals("40%", fragment.alphaText.getText().toString());
        assertEquals("Opacity", ((android.widget.TextView) ((ViewGroup) fragment.alphaRow).getChildAt(0)).getText().toString());
        // A 40% opacity becomes a window alpha of 0.4.
        assertEquals(0.4f, params(window).alpha, 0.001f);
    }

    @Test
    public void colourRowColoursTheSpeedText() {
        SpeedometerWindow window = openScreen(true);
        // Red is the default speed colour.
        assertEquals(Color.RED, window.speedText.getCurrentTextColor());
        fragment.colorRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        long t = SystemClock.uptimeMillis();
        // A tap at a quarter of the width and half the height is a point on the colour wheel away
        // from its default.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 4f, wheel.getHeight() / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, wheel.getWidth() / 4f, wheel.getHeight() / 2f, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runService();
        // Read after the dialog closes: the stored value, the window text and the row text must
        // all equal this colour.
        int chosen = wheel.getSelectedColor();
        assertNotEquals(Color.RED, chosen);
        assertEquals(chosen, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_speed_color", Color.RED));
        assertEquals(chosen, window.speedText.getCurrentTextColor());
        assertEquals(chosen, fragment.colorText.getCurrentTextColor());
    }

    @Test
    public void resetRestoresTheDefaults() {
        // Every setting starts away from its default, so the reset must change each one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("pref_speedometer_size", 1.4f)
                .putInt("pref_speedometer_alpha", 30).putInt("pref_speed_color", Color.BLUE)
                .putBoolean("float_speed_with_background_running", true).commit();
        SpeedometerWindow window = openScreen(true);
        assertTrue(fragment.backgroundCheckBox.isChecked());
        fragment.resetButton.performClick();
        runService();
        assertEquals("90%", fragment.sizeText.getText().toString());
        assertEquals("100%", fragment.alphaText.getText().toString());
        // The colour row shows red, the default colour, as this hex string.
        assertEquals("0XFFFF0000", fragment.colorText.getText().toString());
        assertFalse(fragment.backgroundCheckBox.isChecked());
        assertEquals(1f, params(window).alpha, 0.001f);
        assertEquals(Color.RED, window.speedText.getCurrentTextColor());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("float_speed_with_background_running", true));
    }

    @Test
    public void draggingMovesTheWindow() {
        SpeedometerWindow window = openScreen(true);
        int x = params(window).x, y = params(window).y;
        long t = SystemClock.uptimeMillis();
        // The finger goes from (50, 50) to (10, 250), a move of −40 in x and +200 in y.
        window.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 250, 0));
        window.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 10, 250, 0));
        // The window's position moves by the same amount as the finger.
        assertEquals(x - 40, params(window).x);
        assertEquals(y + 200, params(window).y);
    }
}
