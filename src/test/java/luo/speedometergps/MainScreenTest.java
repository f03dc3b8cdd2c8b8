/*
 * Checks MainActivity's own behaviour on a fixed 360x640dp screen: the back key toggling the
 * navigation drawer, the license dialog coming back on each resume along with its retry path, and
 * the layout after rotating to landscape and back. idle advances the main looper one second so
 * posted work and delayed dialogs run. frames also draws the decor view between small clock steps,
 * because the drawer's slide only moves on while the view tree is drawn.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.android.vending.licensing.Policy;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Frames as the display would draw them; the drawer slides in computeScroll during drawing. */
    private static void frames(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // One scratch bitmap is reused; only the side effects of drawing matter here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty rounds of 20 ms give 800 ms of simulated time, each round followed by a draw.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    @Test
    public void backKeyOpensAndClosesDrawerListingEveryItem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the drawer closed, back opens it instead of leaving the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The dial is hidden while the drawer covers it.
        assertEquals(View.INVISIBLE, main.speedPanel.getVisibility());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer lists 11 items, each with an icon and a non-empty title.
        assertEquals(11, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertNotNull(menu.getItem(i).getIcon());
            assertFalse(menu.getItem(i).getTitle().toString().isEmpty());
        }
        // A second back closes the drawer, shows the dial again and does not finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, main.speedPanel.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void notLicensedDialogOnEveryResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // The test expects a not-licensed dialog after setup and one idle, and the user cannot
        // dismiss it.
        assertFalse(shadowOf(first).isCancelable());
        // Earlier recorded starts are cleared, so the next intent read is the one the button
        // sends.
        shadowOf(main).clearNextStartedActivities();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=luo.speedometergps", store.getDataString());

        // A pause and resume must bring up a new dialog instance, since the check repeats on every
        // resume.
        controller.pause().resume();
        idle();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertFalse(main.licenseManager.licensed);
        second.dismiss();
        // The checker callback is called directly with RETRY, which shows yet another dialog whose
        // negative button finishes the activity.
        main.licenseManager.checkerCallback.dontAllow(Policy.RETRY);
        idle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(second, retry);
        assertTrue(retry.isShowing());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotationAppliesLandscapeLayout() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        // In portrait the speed module sits below the dial.
        assertTrue(main.speedModule.getTop() >= main.speedPanel.getBottom());
        // "+land" adds the landscape qualifier to the current ones.
        RuntimeEnvironment.setQualifiers("+land");
        // The assertions keep using main, so they rely on the activity applying the change to its
        // existing views.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        // In landscape the dial spans the full height and the modules move to its right, with the
        // distance module in the upper half.
        assertTrue(main.rootLayout.getWidth() > main.rootLayout.getHeight());
        assertEquals(main.rootLayout.getHeight(), main.speedPanel.getHeight());
        assertTrue(main.speedModule.getLeft() >= main.speedPanel.getRight());
        assertTrue(main.distanceModule.getTop() < main.speedPanel.getBottom() / 2);
        // The footer text's measured width must not exceed its view, so it is shown whole.
        assertTrue(main.footerText.getPaint().measureText(main.footerText.getText().toString()) <= main.footerText.getWidth());
        // The right column's modules line up on one right edge.
        assertEquals(main.distanceModule.getRight(), main.headingModule.getRight());
        assertEquals(main.distanceModule.getRight(), main.maxSpeedModule.getRight());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        assertTrue(main.speedModule.getTop() >= main.speedPanel.getBottom());
        // Back in portrait the footer text starts exactly where the left button ends.
        assertEquals(main.leftButton.getRight(), main.footerText.getLeft());
    }
}
