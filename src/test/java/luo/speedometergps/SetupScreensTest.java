/*
 * Drives the setup activity's two pager pages, the setup fragment and the settings fragment, under
 * Robolectric, clicking rows, bottom sheets, dialogs and buttons, then checking both the text
 * shown and the values written to the default shared preferences. Every case starts from a fresh
 * launch in open(), and findPages() must run again after any recreate, because the restored
 * fragments are new objects. Every interaction is wrapped in main-looper idling, so transactions
 * and posted work finish before anything is asserted. Sheets are child fragments of the setup page
 * found by tag, and dialogs come from ShadowDialog.
 */
package luo.speedometergps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static luo.floatingwindow.FloatWindowTest.find;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.ColorPickerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import luo.customview.OnOffButton;
import luo.customview.SpeedLimitSeekBar;
import luo.speedometergps.fragment.SettingsFragment;
import luo.speedometergps.fragment.SetupFragment;

/** Related cases share one launch: each layout pass rebuilds the 17 colour buttons, whose drawing code calls System.gc(). */
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
    /**
     * The controller is kept so that cases can recreate the activity or change its configuration,
     * and the four fields below are refreshed from it.
     */
    ActivityController<SetupActivity> controller;
    SetupActivity activity;
    SetupFragment setup;
    SettingsFragment settings;
    /**
     * The screens read and write the default preferences, so the cases check stored keys here
     * instead of reaching into the fragments.
     */
    SharedPreferences prefs;

    @Before
    public void open() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start, resume and visible, so both pages
        // exist before the first click.
        controller = Robolectric.buildActivity(SetupActivity.class).setup();
        findPages();
    }

    /**
     * A fragment that isn't found leaves its field holding the old reference, which would be a
     * stale fragment after a recreate.
     */
    void findPages() {
        activity = controller.get();
        // Idle first so that the pager's pending fragment transactions have run before the
        // manager's list is scanned.
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetupFragment) setup = (SetupFragment) f;
            if (f instanceof SettingsFragment) settings = (SettingsFragment) f;
        }
    }

    /**
     * Advances the paused main looper's clock by one second and runs everything due by then,
     * including delayed posts and not only queued ones.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The assert fails when the view has no click listener, because performClick returns false
     * then. Idling before ensures the view exists, and idling after lets the listener's posted
     * work and sheet transactions finish.
     */
    void click(Fragment f, int id) {
        idle();
        assertTrue(f.requireView().findViewById(id).performClick());
        idle();
    }

    /**
     * Gives null when no sheet with that tag is showing, so a following click fails in
     * requireView.
     */
    Fragment sheet(String tag) {
        return setup.getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Buttons are TextView subclasses, so this also reads button labels such as
     * button_min_distance.
     */
    String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * The event has down time, event time and meta state 0 and goes straight to the view, not
     * through its parent.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void setupRowsSetUnitDistanceRangeAndIcon() {
        // Picking mph writes two codes, speed_unit 2 and altitude_unit 4, and the case pins both.
        click(setup, R.id.speed_unit_layout);
        click(sheet("unit"), R.id.bt_mph);
        assertEquals("mi/h", text(setup, R.id.speed_unit_text));
        assertEquals(2, prefs.getInt("speed_unit", 0));
        assertEquals(4, prefs.getInt("altitude_unit", 0));

        click(setup, R.id.min_distance_layout);
        // The d3 choice stores the value 20 under min_distance_record and 4 under
        // minDistanceIndex, so the index does not follow the button's suffix.
        click(sheet("distance"), R.id.d3);
        assertEquals("20 m", text(setup, R.id.min_distance));
        assertEquals(20, prefs.getInt("min_distance_record", 0));
        assertEquals(4, prefs.getInt("minDistanceIndex", 0));

        click(setup, R.id.three_last_value_layout);
        Fragment range = sheet("range");
        ((NumberPicker) range.requireView().findViewById(R.id.np_kmh)).setValue(10);
        click(range, R.id.bt_dialog_ok);
        assertEquals("130", text(setup, R.id.first_value_text));
        assertEquals(10, prefs.getInt("kmh_step_range", 0));

        // A single tap on the icon row stores index 2 and shows ic_mill_knot.
        click(setup, R.id.icon_unit_layout);
        assertEquals(2, prefs.getInt("unit_icon_index", -1));
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.ic_mill_knot, shadowOf(((android.widget.ImageView) setup.requireView().findViewById(R.id.unit_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachPageShowsTheUnitAndDistancePickedOnTheOther() {
        click(setup, R.id.speed_unit_layout);
        click(sheet("unit"), R.id.bt_mph);
        click(setup, R.id.min_distance_layout);
        click(sheet("distance"), R.id.d3);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.setup_pager);
        // Page 1 is the settings fragment, which the pager already built as the neighbouring page.
        pager.setCurrentItem(1);
        idle();
        // The mph button's background is a state list; getCurrent picks the drawable for its
        // present state, whose fill must equal modeColor, which marks it as the chosen unit.
        assertEquals(settings.settings.modeColor, ((android.graphics.drawable.GradientDrawable) settings.mphButton.getBackground().getCurrent()).getColor().getDefaultColor());
        // With mph, the speed-limit bar runs from 10 to 160 and shows 50 mph.
        assertEquals(10f, settings.speedLimitSeekBar.minValue, 0);
        assertEquals(160f, settings.speedLimitSeekBar.maxValue, 0);
        assertEquals("50 mph", text(settings, R.id.speed_limit_value));
        assertEquals("20 m", text(settings, R.id.button_min_distance));
        // Knot, then two presses of the distance button, which moves on one step each press, from
        // 20 m to 100 m here.
        click(settings, R.id.button_knot);
        click(settings, R.id.button_min_distance);
        click(settings, R.id.button_min_distance);
        // Going back to page 0 must refresh the setup page from the choices made on the settings
        // page.
        pager.setCurrentItem(0);
        idle();
        assertEquals("knot", text(setup, R.id.speed_unit_text));
        assertEquals("100 m", text(setup, R.id.min_distance));
    }

    @Test
    public void signInShowsAccountAndSkipLeaves() throws Exception {
        click(setup, R.id.sign_in_button);
        // The sign-in button starts an activity for a result, which is captured here instead of
        // being run.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(signIn.getComponent().getClassName().endsWith("SignInHubActivity"));
        BackupScreenFlowTest.signIn(activity);
        // Delivers RESULT_OK with null data to the activity's onActivityResult, which must then
        // show the account on the setup page.
        shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, null);
        assertEquals("driver@example.com", text(setup, R.id.email_text));
        assertTrue(text(setup, R.id.sign_in_button).startsWith("Sign out"));
        com.google.android.gms.auth.api.signin.internal.zzp.zzd(activity).clear();
        // Skip must finish the activity.
        click(setup, R.id.skip_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonsSetRangesMapDistanceAndOpenLinks() {
        // The settings page is driven without switching the pager, because it was already created
        // next to page 0.
        click(settings, R.id.button_mph);
        assertEquals(2, prefs.getInt("speed_unit", 0));
        SpeedLimitSeekBar bar = settings.speedLimitSeekBar;
        assertEquals(160f, bar.maxValue, 0);
        // Bike caps the bar at 52, and knot relabels that button and caps it at 39; these are
        // pinned values.
        click(settings, R.id.button_bike);
        assertEquals(52f, bar.maxValue, 0);
        click(settings, R.id.button_knot);
        assertEquals("Sail boat", text(settings, R.id.button_bike));
        assertEquals(39f, bar.maxValue, 0);

        // Robolectric has no Play services, so a Google pick falls back to Baidu.
        click(settings, R.id.button_map);
        // The map chooser is a child dialog fragment of the settings page, tagged "dialog".
        click(settings.getChildFragmentManager().findFragmentByTag("dialog"), R.id.ib_google_map);
        assertEquals("BAIDU", text(settings, R.id.button_map));
        assertEquals(1, prefs.getInt("map_provider", 0));
        click(settings, R.id.button_map);
        click(settings.getChildFragmentManager().findFragmentByTag("dialog"), R.id.ib_huawei_map);
        assertEquals("HUAWEI", text(settings, R.id.button_map));
        assertEquals(2, prefs.getInt("map_provider", 0));

        // From the default, one press gives 0 m and index 1; the fallback of -5 makes a missing
        // key fail the check.
        click(settings, R.id.button_min_distance);
        assertEquals("0 m", text(settings, R.id.button_min_distance));
        assertEquals(0, prefs.getInt("min_distance_record", -5));
        assertEquals(1, prefs.getInt("minDistanceIndex", 0));

        click(settings, R.id.bt_about);
        // The about dialog is not a fragment, so it is fetched from ShadowDialog.
        Dialog about = ShadowDialog.getLatestDialog();
        about.findViewById(R.id.iv_thumb_first).performClick();
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=luo.speedometergps", rate.getDataString());
        click(settings, R.id.iv_pro_logo);
        assertEquals(activity.getString(R.string.pro_version_url),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void customColorPickerChangesLiveCancelRestoresAndOkKeepsAsCustom() {
        // Opens an AlertDialog holding a ColorPickerView.
        click(settings, R.id.button_color_custom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // A press near the right edge at half height picks a colour, and the screen must update
        // live, before any dialog button is pressed.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, picker.getHeight() / 2f);
        assertEquals(settings.customColorButton, settings.selectedButton);
        int live = settings.settings.modeColor;
        assertEquals(live, settings.customColorButton.getColor());
        // toUpperCase also raises the x, so a live colour 0xff12ab34 reads "0XFF12AB34";
        // toHexString of an opaque colour always gives eight digits.
        assertEquals(("0x" + Integer.toHexString(live)).toUpperCase(), text(settings, R.id.textview_color_custom));
        // Cancel must undo the live change: the custom swatch goes back to white and the selection
        // to colorButton0.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0xFFFFFFFF, settings.customColorButton.getColor());
        assertEquals(0xFFFFFFFF, settings.settings.modeCustomColor);
        assertEquals(settings.colorButton0, settings.selectedButton);

        // Reopening and pressing OK without touching must keep white and make the custom swatch
        // the chosen mode colour.
        click(settings, R.id.button_color_custom);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.customColorButton, settings.selectedButton);
        assertEquals(0xFFFFFFFF, settings.settings.modeColor);

        // measure(0, 0) is an UNSPECIFIED spec with size 0, and the button must still end up with
        // a drawable.
        settings.customColorButton.measure(0, 0); // a parent that gives no size
        assertTrue(settings.customColorButton.getDrawable() != null);
    }

    @Test
    public void sheetsOpenWhenTheScreenIsRecreatedStillSetTheirValues() {
        // Three sheets and the map dialog are left open across the recreate, and the restored
        // copies must still write to the new fragments.
        click(setup, R.id.speed_unit_layout);
        click(setup, R.id.min_distance_layout);
        click(setup, R.id.three_last_value_layout);
        click(settings, R.id.button_map);
        controller.recreate();
        // New fragment instances exist after recreate(), so the fields must be looked up again.
        findPages();
        click(sheet("unit"), R.id.bt_mph);
        click(sheet("distance"), R.id.d3);
        ((NumberPicker) sheet("range").requireView().findViewById(R.id.np_kmh)).setValue(10);
        click(sheet("range"), R.id.bt_dialog_ok);
        click(settings.getChildFragmentManager().findFragmentByTag("dialog"), R.id.ib_huawei_map);
        assertEquals("mi/h", text(setup, R.id.speed_unit_text));
        assertEquals("20 m", text(setup, R.id.min_distance));
        assertEquals("130", text(setup, R.id.first_value_text));
        assertEquals("HUAWEI", text(settings, R.id.button_map));
    }

    @Test
    public void switchDragSettlesOnNearerHalfAndHoldsScroll() {
        // A drag that goes past half the switch's width must settle on "on" and must keep the
        // scroll parent from taking the gesture.
        OnOffButton onOff = settings.speedLimitSwitch;
        ViewGroup scroll = (ViewGroup) settings.requireView();
        touch(onOff, MotionEvent.ACTION_DOWN, 5, 5);
        touch(onOff, MotionEvent.ACTION_MOVE, onOff.getWidth(), 5);
        // While the switch is held, the fragment's root must refuse to intercept a move 400 px
        // down.
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 400, 0)));
        // 400 ms pass between the move and the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        touch(onOff, MotionEvent.ACTION_UP, onOff.getWidth(), 5);
        idle();
        assertTrue(onOff.getOnOff());
        // touchState is static, so it must be back at -1 once the touch ends, or it would carry
        // into the next screen.
        assertEquals(-1, SettingsFragment.touchState);
        assertTrue(settings.speedLimitSeekBar.enabled);
    }

    @Test
    public void rotatingPutsEightSwatchesInARow() {
        // setQualifiers adds the landscape qualifier, and configurationChange hands the new
        // configuration to the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        // In landscape, swatches 0 to 7 share one row and swatch 8 starts the next.
        assertEquals(settings.colorButton0.getTop(), settings.colorButton7.getTop());
        assertTrue(settings.colorButton8.getTop() > settings.colorButton7.getTop());
        // The custom swatch must sit below its label and the about button below the custom swatch,
        // with no overlap.
        assertTrue(settings.customColorButton.getTop() >= settings.requireView().findViewById(R.id.tv_custom_label).getBottom());
        assertTrue(settings.aboutButton.getTop() >= settings.customColorButton.getBottom());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle();
        // In portrait, swatch 4 starts a new row under swatch 0, so the rows hold four.
        assertEquals(settings.colorButton4.getLeft(), settings.colorButton0.getLeft());
        assertTrue(settings.aboutButton.getTop() >= settings.customColorButton.getBottom());
    }
}
