/*
 * Finds the location slide in a fresh IntroActivity, grants location, then hands the slide a
 * granted result with request code 2. The slide must then start LocalService with turn_on_gps set
 * to true.
 */
package slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import luo.service.LocalService;
import luo.welcome.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroLocationGrantTest {
    @Test
    public void allowingLocationInTheIntroTurnsGpsListeningOn() {
        Application app = RuntimeEnvironment.getApplication();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Stays null if the slide isn't among the activity's top-level fragments, and the call
        // below then throws.
        LocationSlide slide = null;
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationSlide) {
                slide = (LocationSlide) f;
            }
        }
        // The grant comes first, so any permission check the slide makes inside its callback
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // 0 is PackageManager.PERMISSION_GRANTED, so both entries report granted.
        slide.onRequestPermissionsResult(2, LocationSlide.LOCATION, new int[]{0, 0});
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("turn_on_gps", false));
    }
}
