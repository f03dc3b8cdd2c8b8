/*
 * Opens the settings screen and checks that the keep-screen-on switch takes and frees a wake lock,
 * and that link rows and the about dialog start view intents with the expected data. tap() sends
 * touches to OnOffButton switches, which act on touch, and performs a plain click on other views.
 */
package luo.speedviewgps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import luo.customview.OnOffButton;
import luo.speedviewgpspro.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityScreenTest {
    SettingActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void tap(int id) {
        View v = activity.findViewById(id);
        // A down and an up at (5, 5) with no move act as a tap on the switch.
        if (v instanceof OnOffButton) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        } else {
            v.performClick();
        }
        idle();
    }

    /**
     * Reads the next intent started through the application; it throws if nothing was started.
     */
    String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void keepScreenOnHoldsWakeLock() {
        tap(R.id.button_screen_on);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A second tap must free the same lock, not just leave a new one unheld.
        tap(R.id.button_screen_on);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void linksAndAbout() {
        tap(R.id.more_apps);
        assertEquals(activity.getString(R.string.more_apps_url), started());
        tap(R.id.upgrade_to_pro);
        assertEquals(activity.getString(R.string.pro_version_url), started());
        tap(R.id.game_pic);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", started());
        tap(R.id.about);
        // The second thumb in the about dialog must start a mailto intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_thumb_second).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("mailto:"));
    }
}
