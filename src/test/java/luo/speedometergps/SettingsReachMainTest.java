/*
 * Checks that changes made on either settings screen reach MainActivity. The main screen is paused
 * and stopped, then edit selects the red swatch, mph and a speed limit of 90. checkMain asserts
 * the stored preferences, restarts main and checks them on the speed module, the bottom bar and
 * the dial. With SetupActivity the changes are stored by the time it stops, while SettingActivity
 * stores nothing until back is pressed.
 */
package luo.speedometergps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import luo.customview.SpeedLimitSeekBar;
import luo.speedviewgps.SettingActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsReachMainTest {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Red swatch, mph, limit on at 90, on whichever settings screen root holds. */
    static void edit(View root) {
        root.findViewById(R.id.button_color_11).performClick();
        root.findViewById(R.id.button_mph).performClick();
        View onOff = root.findViewById(R.id.button_speed_limit_onoff);
        // A down and up at (5, 5) inside the switch act as one tap.
        onOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        onOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Work posted by the toggle runs before the seekbar is touched.
        idle();
        SpeedLimitSeekBar bar = root.findViewById(R.id.button_speed_limit_seekbar);
        // Maps 90 onto the track: (90 - 10) / 150 = 0.533 of the span, e.g. min 20 and max 320
        // give 20 + 160 = 180, and the extra 0.01 px keeps x just above the exact point for 90.
        float x = bar.minThumbX + (90 - 10) / 150f * (bar.maxThumbX - bar.minThumbX) + 0.01f;
        // The drag starts at the thumb's current position so the down event takes hold of the
        // thumb.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.thumbPosition, bar.centerY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, bar.centerY, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.centerY, 0));
    }

    static void checkMain(ActivityController<MainActivity> main) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main.get());
        assertEquals(0xFFFF0000, prefs.getInt("modeColor", 0));
        // Unit code 2 is what the dial's getUnitMode and the " mph" label are checked against
        // below.
        assertEquals(2, prefs.getInt("speed_unit", 0));
        assertTrue(prefs.getBoolean("speedAlertMode", false));
        assertEquals(90f, prefs.getFloat("limitSpeed", 0), 0.1);
        // restart, start and resume return to the stopped main screen as if coming back from
        // settings, so it reads the preferences again.
        main.restart().start().resume();
        idle();
        MainActivity a = main.get();
        AppStartTest.drawPanel(a.speedPanel, new Canvas()); // the dial takes its scale when its surface is laid out
        assertEquals(" mph", a.speedModule.unitView.getText().toString());
        assertEquals(0xFFFF0000, a.speedModule.unitView.getCurrentTextColor());
        assertEquals(0xFFFF0000, ((ColorDrawable) a.bottomBar.getBackground()).getColor());
        assertEquals(2, a.speedPanel.mySetting.getUnitMode());
        // With mph and a 90 limit the dial's top speed comes out at 160.
        assertEquals(160f, a.speedPanel.maxSpeed, 0);
        assertTrue(a.speedPanel.mySetting.speedLimitEnabled);
        assertEquals(90, (int) a.speedPanel.mySetting.speedLimit);
    }

    @Test
    public void settingsPageReachesMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused and stopped first, as when the user leaves it to open settings.
        main.pause().stop();
        ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class).setup();
        idle();
        edit(setup.get().findViewById(R.id.constraintLayout));
        setup.pause().stop();
        checkMain(main);
    }

    @Test
    public void settingActivityReachesMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        idle();
        edit(settings.get().getWindow().getDecorView());
        // Until back is pressed SettingActivity has stored no colour, so the default 0 is read.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(settings.get()).getInt("modeColor", 0));
        // The back key both finishes the screen and stores the edits that checkMain then finds.
        settings.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.get().isFinishing());
        settings.pause().stop();
        checkMain(main);
    }
}
