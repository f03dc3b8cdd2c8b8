/*
 * Checks the first-run path: launching MainActivity starts IntroActivity, which is then built from
 * that intent and walked through its slides. Skip or done must finish it, and a later launch must
 * start nothing.
 */
package luo.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

@RunWith(RobolectricTestRunner.class)
public class IntroFlowTest {

    /**
     * Asserts the first-run redirect, then builds the intro from the captured intent so that it
     * gets its extras.
     */
    private IntroActivity openIntroOnFirstRun() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunShowsFourSlidesSkipClosesAndSecondRunHasNoIntro() {
        IntroActivity intro = openIntroOnFirstRun();
        assertEquals(4, intro.getPager().getAdapter().getCount());
        intro.findViewById(R.id.skip).performClick();
        assertTrue(intro.isFinishing());

        // The first run must leave the first-run flag set in the same test, so this launch starts
        // no intro.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void locationSlideAsksForLocationAndDoneCloses() {
        IntroActivity intro = openIntroOnFirstRun();
        // Next moves to slide 1, whose button must ask for fine location.
        intro.findViewById(R.id.next).performClick();
        intro.getSlides().get(1).getView().findViewById(R.id.slide_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Two more steps reach the last slide, where done must finish the intro.
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.done).performClick();
        assertTrue(intro.isFinishing());
    }
}
