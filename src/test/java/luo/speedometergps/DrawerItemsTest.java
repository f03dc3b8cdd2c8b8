/*
 * Checks every item of MainActivity's navigation drawer. Before each test the first-launch welcome
 * flag is turned off, the activity is set up and the double-tap guard is reset. tap advances the
 * main looper two seconds before running a menu item, so taps in a row stay spaced apart for the
 * guard, and idles afterwards so posted work runs. The dialog and next helpers read what
 * Robolectric recorded: the latest alert dialog and the next started activity. The tests cover the
 * about links and exit, help, the screen items, the feedback rows, choosing or cancelling a
 * language, share, the rate prompt and the background location dialog.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.ClickUtils;

import luo.welcome.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerItemsTest {
    /**
     * The store link the about image, feedback row, share text and rate button are all compared
     * against.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=luo.speedometergps";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        // commit writes synchronously, so MainActivity already reads the flag as false in onCreate
        // and shows no welcome.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isShowWelcomeForFirstTime_2", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ClickUtils.isFastDoubleClick(Integer.MIN_VALUE); // the clock restarts per test; the last tap of an earlier test is not a repeat
    }

    private void tap(int itemId) {
        // Advancing the clock first spaces this tap away from the previous one for the double-tap
        // guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent next() {
        // Pops the next recorded activity intent, or null when none was started, which the
        // feedback test relies on for its fourth row.
        return shadowOf(app).getNextStartedActivity();
    }

    private void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every alert dialog shown so far whose title matches, not just the latest one, so a
     * second rate prompt would give 2.
     */
    private int shownWithTitle(int title) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && app.getString(title).equals(shadowOf((AlertDialog) d).getTitle())) n++;
        }
        return n;
    }

    @Test
    public void aboutImagesOpenLinksOkClosesExitLeaves() {
        tap(R.id.nav_about);
        AlertDialog about = dialog();
        View view = shadowOf(about).getView();
        assertEquals("Version 2.051", ((TextView) view.findViewById(R.id.text_version)).getText().toString());
        // The images are index-aligned with the about_links array; the third image, R.id.logo,
        // maps to the store link.
        int[] images = {R.id.logo_google, R.id.logo_github, R.id.logo, R.id.logo_iot};
        String[] links = app.getResources().getStringArray(R.array.about_links);
        assertEquals(STORE, links[2]);
        for (int i = 0; i < 4; i++) {
            view.findViewById(images[i]).performClick();
            Intent intent = next();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(links[i], intent.getDataString());
        }
        // OK only closes the dialog; the activity stays open.
        press(about, DialogInterface.BUTTON_POSITIVE);
        assertFalse(about.isShowing());
        assertFalse(main.isFinishing());

        tap(R.id.nav_about);
        // The negative button leaves the app, so main starts finishing.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        Intent service;   // the floating window is told to stop unless it may keep running in the background
        // Started services are popped in order, skipping any that are not the floating window
        // service.
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals("luo.floatingwindow.FloatWindowService"));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(service.getBooleanExtra("EXTRA_START_SERVICE", true));
    }

    @Test
    public void helpOpensIntro() {
        tap(R.id.nav_help);
        assertEquals(IntroActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void screenItemsOpenTheirScreens() {
        int[] items = {R.id.nav_setup, R.id.nav_overlay, R.id.nav_backup};
        Class<?>[] screens = {SetupActivity.class, SetupFloatSpeedActivity.class, BackupActivity.class};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void feedbackRowsDoWhatTheyNameAndClose() {
        // Actions and data are aligned by row; the fourth row has no action and starts no
        // activity, so data needs only three entries.
        String[] actions = {Intent.ACTION_SENDTO, Intent.ACTION_VIEW, Intent.ACTION_VIEW, null};
        String[] data = {"mailto:" + app.getString(R.string.feedback_email), STORE, app.getString(R.string.community_link)};
        for (int row = 0; row < 4; row++) {
            tap(R.id.nav_feedback);
            AlertDialog feedback = dialog();
            ListView list = (ListView) shadowOf(feedback).getView();
            assertEquals(4, list.getAdapter().getCount());
            // The row index serves as both position and id for the click.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // Every row, including the one that starts nothing, closes the dialog.
            assertFalse(feedback.isShowing());
            Intent intent = next();
            if (actions[row] == null) {
                assertNull(intent);
            } else {
                assertEquals(actions[row], intent.getAction());
                assertEquals(data[row], intent.getDataString());
            }
        }
    }

    @Test
    public void choosingGermanRelabelsMainScreen() {
        assertEquals("Speed", main.speedModule.<TextView>findViewById(R.id.label).getText().toString());
        tap(R.id.nav_language);
        AlertDialog languages = dialog();
        // The third entry is chosen; its index, 2, is what ends up stored.
        shadowOf(languages).clickOnItem(2);
        press(languages, DialogInterface.BUTTON_POSITIVE);
        // Confirming recreates the activity, so the controller now holds a new instance with
        // German labels.
        MainActivity again = controller.get();
        assertNotSame(main, again);
        assertEquals("Geschwindigkeit", again.speedModule.<TextView>findViewById(R.id.label).getText().toString());
        assertEquals("Strecke", again.distanceModule.<TextView>findViewById(R.id.label).getText().toString());
        NavigationView nav = again.findViewById(R.id.nav_view);
        assertEquals("Hilfe", nav.getMenu().findItem(R.id.nav_help).getTitle().toString());
        // The choice is stored as index 2 under "id" in the "language_choice" preferences.
        assertEquals(2, app.getSharedPreferences("language_choice", 0).getInt("id", 0));
    }

    @Test
    public void cancellingLanguageKeepsTheOldOne() {
        tap(R.id.nav_language);
        AlertDialog languages = dialog();
        shadowOf(languages).clickOnItem(2);
        // Cancelling after picking an entry must not apply it: the activity is not recreated and
        // the stored id stays at its default 0.
        languages.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main, controller.get());
        assertEquals(0, app.getSharedPreferences("language_choice", 0).getInt("id", 0));
        assertEquals("Speed", main.speedModule.<TextView>findViewById(R.id.label).getText().toString());
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        tap(R.id.nav_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with a newline followed by the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));
    }

    @Test
    public void ratePromptShowsWhenDueAndNotAfterRating() {
        // The launch done in start shows no rate prompt.
        assertEquals(0, shownWithTitle(R.string.rate_title));
        // With "launches" preset to 4, the next MainActivity launch brings up the prompt once.
        app.getSharedPreferences("share_dialog", 0).edit().putInt("launches", 4).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shownWithTitle(R.string.rate_title));
        // The positive button opens the store page.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());

        // After rating, even a later launch count of 9 adds no new prompt, so the total stays 1.
        app.getSharedPreferences("share_dialog", 0).edit().putInt("launches", 9).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, shownWithTitle(R.string.rate_title));
    }

    @Test
    public void backgroundLocationDialogOpensAppSettings() {
        // Simulates a denied answer for request code 1 on the background location permissions,
        // which brings up the explanation dialog.
        main.onRequestPermissionsResult(1, MainActivity.backgroundLocationPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // Settings opens on this app's own details page, addressed by a package URI.
        assertEquals("package:luo.speedometergps", intent.getDataString());
    }
}
