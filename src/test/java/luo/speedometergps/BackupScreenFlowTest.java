/*
 * Walks the backup screens: the device row title and back arrow, a local backup of two saved
 * tracks, a local backup of an empty track folder, and the account row going from sign-in to the
 * drive screen. saveTwoTracks writes, per start time, both a track row and a GPX file, which are
 * the two things the backup counts. runLocalBackup goes from BackupActivity to
 * LocalBackupActivity, taps backup and returns the BackupFragment whose views the tests poll
 * through waitFor. signIn and the After hook share play-services-auth's process-wide account
 * store, so every test ends signed out.
 */
package luo.speedometergps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.file.FileUtils;
import app.file.GpxWriter;
import app.settings.dialog.BackupFragment;
import app.util.ClickUtils;
import luo.c.DatabaseHelper;
import luo.googledrive.BaseGoolgeDriveActivity;
import luo.speedviewgps.BackupAndRestoreActivity;

@RunWith(RobolectricTestRunner.class)
public class BackupScreenFlowTest {
    /**
     * Index-aligned with VEHICLES: track i has start STARTS[i]. The start string also names the
     * GPX file and gives the year and month folders of the backed-up copy.
     */
    public static final String[] STARTS = {"2024-05-01 08:00:00", "2024-06-02 09:30:15"};
    public static final String[] VEHICLES = {"bike", "car"};

    /** Two tracks as the save dialog leaves them: a track row and its GPX file. */
    public static void saveTwoTracks(Context ctx) throws Exception {
        // Opened under the "test" tag and closed under the same tag once both rows are in.
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase("test");
        for (int i = 0; i < STARTS.length; i++) {
            String start = STARTS[i];
            // Both tracks get the same two points, 0.01 degrees of latitude (about 1.1 km) and one
            // minute apart.
            Location a = new Location("gps"), b = new Location("gps");
            a.setLatitude(48.0);
            a.setLongitude(11.0);
            a.setTime(1714550400000L);
            b.setLatitude(48.01);
            b.setLongitude(11.0);
            b.setTime(1714550400000L + 60000);
            // The GPX path comes from getGpxFile(ctx, start), the same call the copy check later
            // uses to find the source file.
            GpxWriter.write(GpxWriter.getGpxFile(ctx, start), "Drive " + start, VEHICLES[i], Arrays.asList(a, b));
            ContentValues v = new ContentValues();
            v.put("start_time", start);
            v.put("name", "Drive " + start);
            v.put("vehicle", VEHICLES[i]);
            // 60000 ms matches the one-minute gap between the two points, and the distance is
            // computed from those same points.
            v.put("duration", 60000);
            v.put("distance", a.distanceTo(b));
            db.insert("track", null, v);
        }
        DatabaseHelper.getInstance().closeDatabase("test");
    }

    /** Signs an account with the Drive file scope in the way play-services-auth's sign-in screen stores it. */
    public static GoogleSignInAccount signIn(Context ctx) throws Exception {
        // The JSON grants the drive file scope plus email, and its expiration time lies far in the
        // future.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"driver@example.com\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"driver\",\"grantedScopes\":[\"https://www.googleapis.com/auth/drive.file\",\"email\"]}");
        // Stored under the same SIGN_IN_OPTIONS the app's drive activity uses, so a lookup with
        // those options finds this account.
        zzp.zzd(ctx).zzc(BaseGoolgeDriveActivity.SIGN_IN_OPTIONS, account);
        return account;
    }

    /** Signs out again: play-services-auth keeps the account in a process-wide cache. */
    @After
    public void signOut() {
        // Clears the stored account so a sign-in from one test never leaks into the next.
        zzp.zzd(RuntimeEnvironment.getApplication()).clear();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of idling the main looper then sleeping 10 ms of real time, about 5 s
        // in all, so background work can post its results.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // done is checked once more, so a condition met in the last round still passes, and a
        // condition still false fails with "timed out".
        assertTrue("timed out", done.call());
    }

    private BackupFragment runLocalBackup() {
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The local row only starts LocalBackupActivity; the test builds that activity itself from
        // the recorded intent.
        screen.findViewById(R.id.local_backup_layout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        LocalBackupActivity host = Robolectric.buildActivity(LocalBackupActivity.class, next).setup().get();
        // The double-tap guard is process-wide and each test's clock starts at the same time: forget the last tap.
        ClickUtils.isFastDoubleClick(View.NO_ID);
        host.findViewById(R.id.ib_backup).performClick();
        // After the backup tap the fragment sits in android.R.id.content; the cast fails if
        // anything else is placed there.
        return (BackupFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void backupScreenShowsDeviceRowAndBackArrowCloses() {
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The local row is titled with the device brand and model joined by a space.
        assertEquals(Build.BRAND + " " + Build.MODEL, ((TextView) screen.findViewById(R.id.local_backup_title)).getText().toString());
        // Robolectric has no Play services, so the code hides the account row.
        assertEquals(View.GONE, screen.findViewById(R.id.account_layout).getVisibility());
        // The back arrow finishes the screen directly; no dialog intervenes.
        screen.findViewById(R.id.back_icon).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void localBackupCopiesBothTracks() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        saveTwoTracks(ctx);
        final BackupFragment f = runLocalBackup();
        // The count reads done/total, so "2/2" means both GPX files were handled.
        waitFor(() -> "2/2".equals(f.fileCountView.getText().toString()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog reports two database rows and two files, one of each per saved track.
        assertEquals("2", text(dialog, R.id.tv_database));
        assertEquals("2", text(dialog, R.id.tv_file));
        // The dialog can be cancelled once the run has ended.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, f.progressIcon.getVisibility());
        File sets = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SpeedometerGPS");
        // Only the first set folder under Downloads/SpeedometerGPS is checked, so the test expects
        // the backup to have made one.
        File set = sets.listFiles()[0];
        for (String start : STARTS) {
            File source = GpxWriter.getGpxFile(ctx, start);
            // Traced for "2024-05-01 08:00:00": characters 0-4 give "2024" and 5-7 give "05", so
            // the copy sits at GPX/2024/05/ under the source file's own name.
            File copy = new File(set, "GPX/" + start.substring(0, 4) + "/" + start.substring(5, 7) + "/" + source.getName());
            // The copy must match the source byte for byte.
            assertTrue(Arrays.equals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath())));
        }
    }

    @Test
    public void emptyTrackFolderEndsAtZero() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The GPX folder exists but is empty, so the backup sees a folder with no files rather
        // than no folder at all.
        new File(FileUtils.getStoragePath(ctx) + "SpeedometerGPS/GPX").mkdirs();
        final BackupFragment f = runLocalBackup();
        waitFor(() -> "0/0".equals(f.fileCountView.getText().toString()));
        // With nothing copied the file name view shows "N/A" instead of staying blank.
        assertEquals("N/A", f.fileNameView.getText().toString());
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void accountRowSignsInThenOpensDrive() throws Exception {
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The row is hidden here (no Play services); its listener is what a device with them runs.
        screen.findViewById(R.id.account_layout).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // While signed out the first tap starts the sign-in hub for a result; the intent's text
        // becomes the failure message.
        assertTrue(signIn.intent.toString(), signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // The account is stored before the result is delivered, so the screen finds it signed in
        // when it handles the result.
        GoogleSignInAccount account = signIn(screen);
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals("driver@example.com", ((TextView) screen.findViewById(R.id.account_name)).getText().toString());
        // The second tap, now signed in, opens BackupAndRestoreActivity instead of the sign-in
        // hub.
        screen.findViewById(R.id.account_layout).performClick();
        assertEquals(BackupAndRestoreActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
