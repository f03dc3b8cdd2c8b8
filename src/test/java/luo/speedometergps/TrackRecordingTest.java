/*
 * Records tracks end to end through MainActivity and LocalService: fixes are pushed through the
 * shadow LocationManager, the left button starts, pauses and resumes, and the right button stops
 * and opens the save dialog. Saving writes rows to the track table and GPX files, which the cases
 * read back. setUp grants location, turns off the first-run flag so no intro is started, then
 * builds the activity and the service from the intent the activity started. Each fix raises the
 * latitude by 0.001, so every fix is a new place, and helpers idle the looper so handlers run
 * before checks.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapter.TrackInfoAdapter;
import app.file.GpxWriter;
import luo.app.App;
import luo.c.DatabaseHelper;
import luo.service.LocalService;
import luo.service.GpsServiceTest;

@RunWith(RobolectricTestRunner.class)
public class TrackRecordingTest {
    private Application app;
    private MainActivity main;
    private ActivityController<MainActivity> controller;
    private ServiceController<LocalService> service;
    /**
     * Shared by all fix() calls in one case; the prefix += raises it before use, so the first fix
     * is at 48.101.
     */
    private double lat = 48.1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Location is granted before the activity is built, so the grant is in place from its
        // first check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // commit() writes at once, so the activity reads the flag as false while it is created and
        // starts no intro.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isShowWelcomeForFirstTime_2", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Robolectric doesn't run started services itself; the intent the activity started is
        // taken and driven through onCreate and onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(LocalService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        // The activity is torn down before the service it talks to.
        controller.pause().stop().destroy();
        service.destroy();
    }

    private Location fix() {
        // Two seconds of clock and delayed work pass before each fix, so fixes never arrive in the
        // same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = GpsServiceTest.fix(lat += 0.001, 0);
        // simulateLocation hands the fix to every listener registered with the shadow manager, and
        // idle() runs what they post.
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    /** Records two fixes and stops, which opens the save dialog; returns the fixes. */
    private List<Location> record() {
        main.leftButton.performClick();
        List<Location> fixes = new ArrayList<>();
        fixes.add(fix());
        fixes.add(fix());
        main.rightButton.performClick();
        return fixes;
    }

    private static androidx.appcompat.app.AlertDialog latestDialog() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Records and saves under name ("" keeps the default), picking vehicle row vehicle unless -1. */
    private List<Location> recordAndSave(String name, int vehicle) throws Exception {
        Thread.sleep(1000); // start_time has whole seconds; a user's two tracks never start within one
        List<Location> fixes = record();
        androidx.appcompat.app.AlertDialog dialog = latestDialog();
        // The vehicle icon opens a list dialog; latestDialog() now gives that list, while dialog
        // still holds the save dialog.
        if (vehicle >= 0) {
            dialog.findViewById(R.id.vehicle_icon).performClick();
            shadowOf(latestDialog().getListView()).performItemClick(vehicle);
        }
        ((TextView) dialog.findViewById(R.id.save_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return fixes;
    }

    @Test
    public void leftButtonStartsPausesAndResumesRecording() {
        main.leftButton.performClick();
        // Starting asks for a permission with request code 1 even though location was granted in
        // setUp.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        Location first = fix();
        main.leftButton.performClick();
        assertTrue(App.instance.getComponents().paused);
        assertEquals(app.getString(R.string.button_resume), main.leftButton.getText().toString());
        // This fix arrives while paused and must not be stored, so three fixes leave two points.
        fix();
        main.leftButton.performClick();
        assertFalse(App.instance.getComponents().paused);
        assertEquals(app.getString(R.string.button_pause), main.leftButton.getText().toString());
        Location last = fix();
        assertEquals(2, main.trackSession.points.size());
        assertEquals(first.getLatitude(), main.trackSession.points.get(0).getLatitude(), 1e-9);
        assertEquals(last.getLatitude(), main.trackSession.points.get(1).getLatitude(), 1e-9);
        // Distance stays 0 even with two stored points, as this case pins.
        assertEquals(0f, main.trackSession.distance, 0f);
    }

    @Test
    public void rightButtonOnEmptyTrackShowsToast() {
        // Stopping with nothing recorded only shows a toast and asks for no permission.
        main.rightButton.performClick();
        assertEquals(app.getString(R.string.track_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void savingTwiceStoresTwoRowsAndGpxFiles() throws Exception {
        List<List<Location>> tracks = new ArrayList<>();
        tracks.add(recordAndSave("Morning ride", 1));
        // Row 1 is picked only for the first save, yet both rows expect "bike", so the second save
        // stores the same vehicle without a pick.
        tracks.add(recordAndSave("", -1));
        Cursor c = DatabaseHelper.getInstance().openDatabase("test")
                .rawQuery("SELECT name, start_time, stop_time, point_count, vehicle FROM track ORDER BY _id", null);
        assertEquals(2, c.getCount());
        // Captures lat and lon of each trkpt; the classes admit a sign, a point and the E of
        // exponent notation.
        Pattern trkpt = Pattern.compile("<trkpt lat=\"([-0-9.E]+)\" lon=\"([-0-9.E]+)\"");
        for (int i = 0; c.moveToNext(); i++) {
            // An empty name stores a default made of start and stop time, each with its first
            // eleven characters cut off, joined by " - ".
            assertEquals(i == 0 ? "Morning ride" : c.getString(1).substring(11) + " - " + c.getString(2).substring(11),
                    c.getString(0));
            assertEquals(2, c.getInt(3));
            assertEquals("bike", c.getString(4));
            // The GPX file is found by start time, which is why two saves must never start in the
            // same second.
            File gpx = GpxWriter.getGpxFile(app, c.getString(1));
            Matcher m = trkpt.matcher(new String(Files.readAllBytes(gpx.toPath()), "UTF-8"));
            // Every recorded fix must appear in order, and no extra trkpt may follow.
            for (Location l : tracks.get(i)) {
                assertTrue(m.find());
                assertEquals(l.getLatitude(), Double.parseDouble(m.group(1)), 1e-9);
                assertEquals(l.getLongitude(), Double.parseDouble(m.group(2)), 1e-9);
            }
            assertFalse(m.find());
        }
        c.close();
        DatabaseHelper.getInstance().closeDatabase("test");
    }

    @Test
    public void trackHistoryListsTracksUnderTheirMonthWithTotal() throws Exception {
        List<Location> a = recordAndSave("a", -1);
        List<Location> b = recordAndSave("b", -1);
        // Each track's length is the distance between its two fixes, and the adapter's total must
        // match the sum within 0.01 m.
        double total = a.get(0).distanceTo(a.get(1)) + b.get(0).distanceTo(b.get(1));
        // The drawer item is passed straight to the handler instead of opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_track));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrackInfoListActivity.class.getName(), next.getComponent().getClassName());
        // The list activity is built from the captured intent so that it gets the same extras.
        TrackInfoListActivity list = Robolectric.buildActivity(TrackInfoListActivity.class, next).setup().get();
        TrackInfoAdapter adapter = list.fragment.adapter;
        // Both tracks fall in one month group of count 2, assuming the case doesn't run across a
        // month's end.
        assertEquals(1, adapter.groups.size());
        assertEquals(2, adapter.groups.get(0).count);
        assertEquals(total, adapter.total, 0.01);
        RecyclerView rows = list.fragment.recyclerView;
        // Child 1 holds the month title and child 2 the later track "b", so the newer track is
        // listed first.
        assertEquals(4, rows.getChildCount());
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new Date(a.get(0).getTime())),
                ((TextView) rows.getChildAt(1).findViewById(R.id.track_group_title)).getText().toString());
        assertEquals("b", ((TextView) rows.getChildAt(2).findViewById(R.id.track_name)).getText().toString());
    }

    @Test
    public void cancelKeepsTheSessionAndDiscardDropsIt() {
        record();
        // Cancel must only close the dialog and keep the recorded points.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latestDialog().isShowing());
        assertEquals(2, main.trackSession.points.size());
        main.rightButton.performClick();
        // Stopping again reopens the dialog; the neutral button discards, empties the session and
        // shows a toast.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.trackSession.points.size());
        assertEquals(app.getString(R.string.track_discarded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStorageShowsExplanation() {
        // Marks the action that was waiting on the permission before a denied result is fed in.
        main.pendingPermissionAction = 0;
        main.onRequestPermissionsResult(0, MainActivity.storagePermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The explanation is a framework AlertDialog, unlike the appcompat dialogs of the other
        // cases, so ShadowAlertDialog finds it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.permission_text), shadowOf(dialog).getMessage().toString());
    }
}
