/*
 * Robolectric tests of Drive backup and restore on the backup screen. Helpers from
 * BackupScreenFlowTest save two tracks and sign an account in, and signOut clears it after each
 * test. run taps a screen button and blocks on the progress dialog until its Close button is
 * enabled, then returns the result text. The tests check the Drive folder in the app's files
 * directory, the GPX files and the rows of the track list.
 */
package luo.googledrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static luo.speedometergps.BackupScreenFlowTest.STARTS;
import static luo.speedometergps.BackupScreenFlowTest.saveTwoTracks;
import static luo.speedometergps.BackupScreenFlowTest.signIn;
import static luo.speedometergps.BackupScreenFlowTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.TrackInfoAdapter;
import app.file.GpxWriter;
import luo.c.DatabaseHelper;
import luo.speedometergps.TrackInfoListActivity;
import luo.speedviewgps.BackupAndRestoreActivity;
import luo.speedviewgpspro.R;

@RunWith(RobolectricTestRunner.class)
public class DriveBackupRestoreFlowTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Taps a button of the Drive screen and waits until the progress dialog offers "Close"; returns its result lines. */
    private static String run(BackupAndRestoreActivity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The tap has just opened the progress dialog, so it is the latest one.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Close is enabled only when the job has ended, so the result text is final after this
        // wait.
        waitFor(() -> dialog.findViewById(R.id.bt_close).isEnabled());
        String result = ((TextView) dialog.findViewById(R.id.tv_result)).getText().toString();
        // Closing the dialog lets the next run find a fresh latest dialog.
        dialog.findViewById(R.id.bt_close).performClick();
        return result;
    }

    private BackupAndRestoreActivity backUpTwoTracks() throws Exception {
        saveTwoTracks(ctx);
        signIn(ctx);
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        String result = run(screen, R.id.backup_to_folder);
        // Each track's GPX file name must be listed with the "   [√]" success mark.
        for (String start : STARTS)
            assertTrue(result, result.contains(GpxWriter.getGpxFile(ctx, start).getName() + "   [√]"));
        return screen;
    }

    @After
    public void signOut() {
        // Runs after every test so a signed-in account does not carry over.
        new luo.speedometergps.BackupScreenFlowTest().signOut();
    }

    @Test
    public void driveBackupUploadsEachTrackOnce() throws Exception {
        BackupAndRestoreActivity screen = backUpTwoTracks();
        // The uploaded copies lie in a folder named after the account and the app package, one GPX
        // file per track.
        String[] uploaded = new File(ctx.getFilesDir(), "drive/driver@example.com/luo.speedviewgpspro")
                .list((dir, name) -> name.endsWith(".gpx"));
        Arrays.sort(uploaded);
        assertEquals(Arrays.asList("2024-05-01_08-00-00.gpx", "2024-06-02_09-30-15.gpx"), Arrays.asList(uploaded));
        // A second backup finds both files already there and uploads nothing.
        assertEquals("No file needs to be backed up", run(screen, R.id.backup_to_folder));
    }

    @Test
    public void restoreBringsDeletedTracksBackToTheList() throws Exception {
        BackupAndRestoreActivity screen = backUpTwoTracks();
        // A new phone: no GPX files, no track rows.
        for (String start : STARTS)
            assertTrue(GpxWriter.getGpxFile(ctx, start).delete());
        // Deleting every track row and both GPX files leaves the state of a new phone.
        DatabaseHelper.getInstance().openDatabase("test").delete("track", null, null);
        DatabaseHelper.getInstance().closeDatabase("test");

        run(screen, R.id.restore_from_folder);
        for (String start : STARTS)
            assertTrue(GpxWriter.getGpxFile(ctx, start).isFile());
        TrackInfoListActivity list = Robolectric.buildActivity(TrackInfoListActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        for (TrackInfoAdapter.Item item : list.fragment.adapter.items)
            shown.add(item.startTime + " " + item.name + " " + item.vehicle);
        // After restore the list shows both tracks again, newest first, with their names and
        // vehicles.
        assertEquals(Arrays.asList("2024-06-02 09:30:15 Drive 2024-06-02 09:30:15 car", "2024-05-01 08:00:00 Drive 2024-05-01 08:00:00 bike"), shown);
    }

    @Test
    public void cancelledSignInEndsTheBackupWithoutUploading() {
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        screen.findViewById(R.id.backup_to_folder).performClick();
        // Without a signed-in account the backup tap starts the Google sign-in screen for a
        // result.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(signIn.intent.getComponent().getClassName().endsWith("SignInHubActivity"));
        // Cancelling that sign-in must end the job: Close is shown, the button works again and the
        // result is cancelled.
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Close", ((TextView) dialog.findViewById(R.id.bt_close)).getText().toString());
        assertTrue(screen.findViewById(R.id.backup_to_folder).isEnabled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Nothing was uploaded, so the Drive folder was never created.
        assertTrue(!new File(ctx.getFilesDir(), "drive").exists());
    }

    @Test
    public void restoreWithoutBackupSaysSo() throws Exception {
        signIn(ctx);
        BackupAndRestoreActivity screen = Robolectric.buildActivity(BackupAndRestoreActivity.class).setup().get();
        // The message appears both in the dialog and in the restore row's text.
        assertEquals("No backup found", run(screen, R.id.restore_from_folder));
        assertEquals("No backup found", ((TextView) screen.findViewById(R.id.text_restore_from_folder)).getText().toString());
    }
}
