/*
 * Backs up recorded GPX track files to a folder in Google Drive and restores them to the device. A
 * button click resets the shared counters and progress dialog, records the task type, and asks the
 * host activity to sign in. The drive-client callback then routes to startBackup or startRestore
 * based on that task type. Backup lists local GPX files named from the database's track start
 * times, creates the Drive folder or drops files already there, and uploads one file per step.
 * Restore lists the folder's text/plain files, downloads them one per step into a local folder,
 * then copies them into the local GPX directory on a worker thread.
 */
package luo.googledrive;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import luo.c.DatabaseHelper;
import luo.c.GpxCopier;
import luo.customview.ToastUtil;
import luo.o.FileUtil;
import luo.speedviewgps.BackupAndRestoreActivity;
import luo.speedviewgpspro.R;

/**
 * Assumes the host activity is a BackupAndRestoreActivity that is also a BaseGoolgeDriveActivity,
 * since it casts getActivity() to both types. Both operations share one progress dialog and one
 * pair of success and failure counters, so only one operation can run at a time.
 */
public class BackupAndRestoreGoogleDriveFragment extends Fragment {
    /**
     * Values for taskType. They let the single drive-client callback decide whether sign-in should
     * lead to an upload or a download.
     */
    private static final int GOOGLE_DRIVE_TASK_UPLOAD = 0;
    private static final int GOOGLE_DRIVE_TASK_DOWNLOAD = 1;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private ImageView backupButton, restoreButton;
    private TextView backupLabel, restoreLabel;
    private Resources resources;
    private String backupDir;
    /**
     * Target of the post-restore GpxCopier step. It is the app folder plus the GPX folder under
     * the storage root, the same base that buildGpxPath extends with year and month folders.
     */
    private String localGpxDir;
    private LinearLayout allLayout;
    private String TAG = "BackupAndRestoreGoogleDriveFragment";
    /**
     * One non-cancelable dialog is reused by backup and restore. Each click resets its texts, icon
     * and percentage before showing it.
     */
    private BackupProgressDialog progressDialog;
    /**
     * Written by the button listeners before signIn and read later in the sign-in callbacks. It
     * must be set before sign-in starts.
     */
    private int taskType = 0;
    /**
     * Reset on each click and incremented by the per-file listeners. Because the counts build up
     * across the recursive upload and download calls, they are shown in the "√= ×=" count text.
     */
    private int successCount = 0;
    private int failureCount = 0;

    /**
     * Wires the click and drive-client listeners. It relies on onCreateView having already set the
     * views, resources and progress dialog that these listeners use.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until resetBackupUi runs, which blocks a second backup
                // from starting while the chain is in progress.
                backupButton.setEnabled(false);
                progressDialog.setProgressVisible(true);
                progressDialog.setSpinnerVisible(true);
                progressDialog.setHeaderText(resources.getString(R.string.backup) + "......");
                progressDialog.setIconResource(R.drawable.ic_cloud_upload_white_48dp);
                progressDialog.setResultText("");
                // The dialog's button stays disabled during the work. The reset methods re-enable
                // it with the close text.
                progressDialog.setButtonEnabled(false);
                progressDialog.setButtonText(resources.getString(R.string.uploading) + "......");
                // Shows "-" until the first file finishes and onComplete writes "n/total".
                progressDialog.setCountText("-");
                progressDialog.setProgressPercent(0);
                progressDialog.show();
                successCount = 0;
                failureCount = 0;
                // The task type is set before signIn because the ready or failed callback reads it
                // to choose the operation.
                taskType = GOOGLE_DRIVE_TASK_UPLOAD;
                ((BaseGoolgeDriveActivity) getActivity()).signIn();
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same preparation as backup, but with restore texts and icon and the download
                // task type, so the shared callback starts startRestore.
                restoreButton.setEnabled(false);
                progressDialog.setProgressVisible(true);
                progressDialog.setSpinnerVisible(true);
                progressDialog.setHeaderText(resources.getString(R.string.restore) + "......");
                progressDialog.setIconResource(R.drawable.ic_cloud_download_white_48dp);
                progressDialog.setResultText("");
                progressDialog.setButtonEnabled(false);
                progressDialog.setButtonText(resources.getString(R.string.downloading) + "......");
                progressDialog.setCountText("-");
                progressDialog.setProgressPercent(0);
                progressDialog.show();
                successCount = 0;
                failureCount = 0;
                taskType = GOOGLE_DRIVE_TASK_DOWNLOAD;
                ((BaseGoolgeDriveActivity) getActivity()).signIn();
            }
        });
        ((BackupAndRestoreActivity) getActivity()).setDriveClientListener(new BaseGoolgeDriveActivity.DriveClientListener() {

            // Runs when sign-in succeeds. It stores auto_sign_in as true, marks the activity
            // result OK, and passes the activity's resource client to the chosen operation. Both
            // operations check that client for null.
            @Override
            public void onDriveClientReady(GoogleSignInAccount signInAccount) {
                System.out.println("onDriveClientReady");
                // apply() saves the flag asynchronously, so this callback does not wait on disk.
                preferencesEditor.putBoolean("auto_sign_in", true).apply();
                getActivity().setResult(Activity.RESULT_OK);
                switch (taskType) {
                    case GOOGLE_DRIVE_TASK_UPLOAD:
                        System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_UPLOAD");
                        startBackup(((BackupAndRestoreActivity) getActivity()).getDriveResourceClient());
                        break;
                    case GOOGLE_DRIVE_TASK_DOWNLOAD:
                        System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_DOWNLOAD");
                        startRestore(((BackupAndRestoreActivity) getActivity()).getDriveResourceClient());
                        break;
                }
            }

            // On sign-in failure the activity result becomes CANCELED. Only the button of the
            // pending operation is re-enabled, and the dialog stays open with an enabled close
            // button.
            @Override
            public void onSignInFailed() {
                getActivity().setResult(Activity.RESULT_CANCELED);
                switch (taskType) {
                    case GOOGLE_DRIVE_TASK_UPLOAD:
                        System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_UPLOAD");
                        resetBackupUi();
                        break;
                    case GOOGLE_DRIVE_TASK_DOWNLOAD:
                        System.out.println("onDriveClientReady:GOOGLE_DRIVE_TASK_DOWNLOAD");
                        resetRestoreUi();
                        break;
                }
            }
        });
    }

    /**
     * Final step of every backup path, whether it succeeded, failed or found nothing. It leaves
     * the dialog open so the result list stays readable until the user closes it.
     */
    private void resetBackupUi() {
        backupButton.setEnabled(true);
        progressDialog.setButtonText(resources.getString(R.string.close));
        progressDialog.setButtonEnabled(true);
    }
    /**
     * Restore counterpart of resetBackupUi. Every restore path, including failures and the end of
     * the GpxCopier step, runs through it.
     */
    private void resetRestoreUi() {
        restoreButton.setEnabled(true);
        progressDialog.setButtonText(resources.getString(R.string.close));
        progressDialog.setButtonEnabled(true);
    }

    /**
     * Looks for the backup folder by title, not-trashed state and a private appId property.
     * createBackupFolder sets the same title and property, so restore finds the folder that backup
     * created.
     */
    public void startRestore(final DriveResourceClient driveResourceClient) {
        if (driveResourceClient == null) {
            ToastUtil.show(getActivity(), "backupFilesToDrive(): driveResourceClient is not ready!", Toast.LENGTH_LONG);
            resetRestoreUi();
            return;
        }
        // A PRIVATE custom property is visible only to the app that set it. This narrows the match
        // to folders this app created, not just any folder with the same title.
        CustomPropertyKey uploadCustomValueKey = new CustomPropertyKey("appId", CustomPropertyKey.PRIVATE);
        Query queryTxt = new Query.Builder().addFilter(Filters.and(
                Filters.eq(SearchableField.TITLE, "luo.speedviewgpspro"),
                Filters.eq(SearchableField.TRASHED, false),
                Filters.eq(uploadCustomValueKey, "luo.speedviewgpspro")
        )).build();
        // On success the result buffer goes to restoreFilesFromDrive, which releases it. A failed
        // query only re-enables the UI and writes no result text.
        driveResourceClient.query(queryTxt)
                .addOnSuccessListener(
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(MetadataBuffer metadataBufferAppFolder) {
                                restoreFilesFromDrive(driveResourceClient, metadataBufferAppFolder);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                resetRestoreUi();
                            }
                        });
    }

    /**
     * Lists the first matching folder's text/plain children and starts the sequential download. If
     * several folders match, only the first one is used. Missing folders and empty folders both
     * show the no-backup message.
     */
    private void restoreFilesFromDrive(final DriveResourceClient driveResourceClient, final MetadataBuffer appFolder) {
        if (appFolder.getCount() > 0) {
            restoreLabel.setText("Google Drive Root>luo.speedviewgpspro");
            // The filter matches the text/plain MIME type that uploadBackupFile sets on each
            // backup file.
            Query queryTxt = new Query.Builder()
                    .addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain"))
                    .build();
            // The folder id is taken from the buffer now because the buffer is released at the end
            // of this method, before the async child query finishes.
            final DriveFolder driveAppFolder = appFolder.get(0).getDriveId().asDriveFolder();
            System.out.println("restoreFilesFromDrive:queryFolderTask:" + appFolder.get(0).getTitle());
            driveResourceClient.queryChildren(driveAppFolder, queryTxt)
                    .addOnSuccessListener(
                            new OnSuccessListener<MetadataBuffer>() {
                                @Override
                                public void onSuccess(final MetadataBuffer metadataBuffer) {
                                    if (metadataBuffer.getCount() > 0) {
                                        // Starts the download chain at index 0. The child buffer
                                        // stays open until downloadBackupFile releases it after
                                        // the last item.
                                        downloadBackupFile(driveResourceClient, metadataBuffer, 0);
                                    } else {
                                        // Released here because no download chain will release it
                                        // on this path.
                                        metadataBuffer.release();
                                        restoreLabel.setText(R.string.no_backup_found);
                                        progressDialog.setResultText(resources.getString(R.string.no_backup_found));
                                        progressDialog.setSpinnerVisible(false);
                                        progressDialog.setProgressVisible(false);
                                        resetRestoreUi();
                                    }
                                }
                            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            resetRestoreUi();
                        }
                    });
        } else {
            restoreLabel.setText(R.string.no_backup_found);
            progressDialog.setResultText(resources.getString(R.string.no_backup_found));
            progressDialog.setSpinnerVisible(false);
            progressDialog.setProgressVisible(false);
            resetRestoreUi();
        }
        // Released on both branches. Everything needed later was copied out of it above.
        appFolder.release();
    }

    /**
     * Downloads the entry at position, updates the counts, and then calls itself for position + 1
     * from the completion listener. Files are therefore processed one at a time in buffer order,
     * and a failed file does not stop the ones after it.
     */
    private void downloadBackupFile(final DriveResourceClient driveResourceClient, final MetadataBuffer metadataBuffer, final int position) {
        System.out.println("retrieveContents:" + (position + 1));
        System.out.println("retrieveContents:" + metadataBuffer.get(position).getTitle());

        progressDialog.setHeaderText(metadataBuffer.get(position).getTitle());
        // Local destination folder under the storage root, named the same as the Drive folder. It
        // is created on demand inside the copy step.
        final String targetDir = FileUtil.getRootPath() + "luo.speedviewgpspro";
        // The total is read once. All progress math and the last-item test compare against it.
        final int count = metadataBuffer.getCount();
        // If openFile fails, task.getResult() throws inside the continuation and that exception
        // reaches the failure listener. The file is then counted as failed.
        driveResourceClient.openFile(metadataBuffer.get(position).getDriveId().asDriveFile(), DriveFile.MODE_READ_ONLY)
                .continueWithTask(new Continuation<DriveContents, Task<Void>>() {
                    @Override
                    public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                        final DriveContents contents = task.getResult();
                        FileOutputStream fileOutputStream = null;
                        // A failed copy or a rejected title still closes the file and discards the
                        // contents before the error is counted.
                        try {
                            InputStream inputStream = contents.getInputStream();
                            byte[] buffer = new byte[1024];
                            if (!FileUtil.exists(targetDir))
                                FileUtil.createDir(targetDir);
                            // The check below resolves the title-based path to its canonical form.
                            // Its parent must be exactly targetDir. For a title of "a.gpx" the
                            // parent is targetDir and the file is written. For "../a.gpx" the
                            // parent is targetDir's parent, and for "sub/a.gpx" it is a subfolder,
                            // so both throw IOException and are counted as failures.
                            String path = targetDir + File.separator + metadataBuffer.get(position).getTitle();
                            File parentDir = new File(path).getCanonicalFile().getParentFile();
                            if (parentDir == null || !parentDir.equals(new File(targetDir).getCanonicalFile()))
                                throw new IOException("Invalid file name: " + metadataBuffer.get(position).getTitle());
                            // FileOutputStream replaces any existing local file with the same
                            // name.
                            fileOutputStream = new FileOutputStream(path);
                            System.out.println("retrieveContents:" + path);
                            while (true) {
                                int length = inputStream.read(buffer);
                                if (length == -1)
                                    break;
                                fileOutputStream.write(buffer, 0, length);
                                fileOutputStream.flush();
                            }
                        } catch (IOException e) {
                            driveResourceClient.discardContents(contents);
                            throw e;
                        } finally {
                            if (fileOutputStream != null)
                                fileOutputStream.close();
                        }
                        // The chain's result is the discard task. The success listener therefore
                        // fires only after the contents are discarded, and a failed discard counts
                        // as a failure.
                        return driveResourceClient.discardContents(contents);
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        successCount++;
                        // New lines are added at the front of the result text, so the most recent
                        // file appears at the top.
                        progressDialog.setResultText(metadataBuffer.get(position).getTitle() + "   [√]\n" + progressDialog.getResultText());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        failureCount++;
                        progressDialog.setResultText(metadataBuffer.get(position).getTitle() + "   [×]\n" + progressDialog.getResultText());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // For position 2 of 5 files this shows "3/5" followed by the running
                        // success and failure counts.
                        progressDialog.setCountText((position + 1) + "/" + count + "  √=" + successCount + "  ×=" + failureCount);
                        // The float cast avoids integer division. For position 2 of 5, 100 * 3 /
                        // 5f = 60. Without the cast, 3/5 would be 0 and the bar would stay at 0
                        // until the last file.
                        progressDialog.setProgressPercent((int) (100 * (float) (position + 1) / count));
                        // Starting the next download from onComplete rather than onSuccess keeps
                        // the chain going after a failed file.
                        if (position + 1 < count) {
                            downloadBackupFile(driveResourceClient, metadataBuffer, position + 1);
                        }
                        // After the last file the buffer is released. The button text switches to
                        // restore while the copy runs, and the spinner stays visible until it
                        // finishes.
                        if (position + 1 == count) {
                            metadataBuffer.release();
                            progressDialog.setProgressVisible(false);
                            progressDialog.setButtonText(resources.getString(R.string.restore) + "......");
                            // GpxCopier moves the downloaded files from targetDir into localGpxDir
                            // on a worker thread. The UI is updated afterwards through
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    GpxCopier.copyFiles(targetDir, localGpxDir);
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressDialog.setSpinnerVisible(false);
                                            progressDialog.setButtonText(resources.getString(R.string.close));
                                            resetRestoreUi();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });

    }

    /**
     * Creates the backup folder in the Drive root, then uploads the list into it. The folder's
     * title and private appId value match the filters in startBackup and startRestore, so later
     * runs find this folder instead of creating another.
     */
    private void createBackupFolder(final DriveResourceClient driveResourceClient, final String appName, final ArrayList<String> backupList) {
        driveResourceClient
                .getRootFolder()
                .continueWithTask(new Continuation<DriveFolder, Task<DriveFolder>>() {
                    @Override
                    public Task<DriveFolder> then(@NonNull Task<DriveFolder> task) throws Exception {
                        DriveFolder parentFolder = task.getResult();
                        CustomPropertyKey uploadCustomValueKey = new CustomPropertyKey("appId", CustomPropertyKey.PRIVATE);

                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(appName)
                                .setMimeType(DriveFolder.MIME_TYPE)
                                .setStarred(true)
                                .setCustomProperty(uploadCustomValueKey, "luo.speedviewgpspro")
                                .setDescription(getString(R.string.backup) + "/" + getString(R.string.restore))
                                .build();
                        // The creation task returned here becomes the chain's result. Its success
                        // passes the new folder to startUpload, and any failure in the chain
                        // re-enables the backup UI.
                        return driveResourceClient.createFolder(parentFolder, changeSet);
                    }
                }).addOnSuccessListener(new OnSuccessListener<DriveFolder>() {
            @Override
            public void onSuccess(DriveFolder driveFolder) {
                startUpload(backupList, driveResourceClient, driveFolder);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                resetBackupUi();
            }
        });
    }

    /**
     * Called with a folder that was just created, so no files are compared against existing ones.
     * An empty list ends at once with the nothing-to-back-up message.
     */
    private void startUpload(final ArrayList<String> backupList, final DriveResourceClient driveResourceClient, DriveFolder driveFolder) {
        backupLabel.setText("Google Drive Root>luo.speedviewgpspro");
        final DriveFolder driveAppFolder = driveFolder.getDriveId().asDriveFolder();

        // A non-empty list starts the sequential upload at index 0.
        if (backupList.size() > 0)
            uploadBackupFile(driveResourceClient, driveAppFolder, backupList, 0);
        else {
            progressDialog.setResultText(resources.getString(R.string.no_file_need_to_backup));
            progressDialog.setSpinnerVisible(false);
            progressDialog.setProgressVisible(false);
            resetBackupUi();
        }
    }

    /**
     * Finds the backup folder, then builds the upload list on a worker thread from the track
     * table's start_time values. Back on the UI thread it either creates the folder or removes
     * files that already exist in Drive, and then starts uploadBackupFile.
     */
    private void startBackup(final DriveResourceClient driveResourceClient) {
        if (driveResourceClient == null) {
            ToastUtil.show(getActivity(), "backupFilesToDrive(): driveResourceClient is not ready!", Toast.LENGTH_LONG);
            resetBackupUi();
            return;
        }
        CustomPropertyKey uploadCustomValueKey = new CustomPropertyKey("appId", CustomPropertyKey.PRIVATE);
        Query queryTxt = new Query.Builder().addFilter(Filters.and(
                Filters.eq(SearchableField.TITLE, "luo.speedviewgpspro"),
                Filters.eq(SearchableField.TRASHED, false),
                Filters.eq(uploadCustomValueKey, "luo.speedviewgpspro")
        )).build();
        driveResourceClient.query(queryTxt)
                .addOnSuccessListener(
                        new OnSuccessListener<MetadataBuffer>() {
                            @Override
                            public void onSuccess(final MetadataBuffer metadataBufferAppFolder) {
                                System.out.println("queryFiles:" + metadataBufferAppFolder.toString());
                                // The count is read now and captured for the UI-thread runnable,
                                // which decides between creating the folder and using the existing
                                // one.
                                final int appFolderCount = metadataBufferAppFolder.getCount();
                                System.out.println("queryFiles:App Folder count=" + appFolderCount);
                                final ArrayList<String> backupList = new ArrayList();

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The open and close calls are paired with the same TAG
                                        // key, and the close runs after the cursor is closed.
                                        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase(TAG);
                                        Cursor cursor = db.query("track", new String[]{"start_time"}, null, null, null, null, null);
                                        if (cursor != null) {
                                            while (cursor.moveToNext()) {
                                                // The file name is start_time with spaces turned
                                                // into underscores and colons into hyphens, plus
                                                // ".gpx". buildGpxPath then reads its first four
                                                // characters as the year and characters 5–6 as the
                                                // month.
                                                String fileName = cursor.getString(cursor.getColumnIndex("start_time")).replace(" ", "_").replace(":", "-") + ".gpx";
                                                // Only tracks whose GPX file exists on disk are
                                                // queued. Rows without a file are skipped without a
                                                // message.
                                                if (FileUtil.exists(buildGpxPath(fileName))) {
                                                    backupList.add(fileName);
                                                    System.out.println(TAG + ":Add to backup list:" + fileName);
                                                }
                                            }
                                            cursor.close();
                                        }
                                        DatabaseHelper.getInstance().closeDatabase(TAG);
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //没有创建文件夹
                                                if (appFolderCount == 0)
                                                    createBackupFolder(driveResourceClient, "luo.speedviewgpspro",
                                                            backupList);
                                                else {//有文件夹
                                                    // The folder already exists. Its text/plain children
                                                    // are listed so that files already backed up are not
                                                    // uploaded again.
                                                    backupLabel.setText("Google Drive Root>luo.speedviewgpspro");

                                                    Query queryTxt = new Query.Builder().addFilter(Filters.eq(SearchableField.MIME_TYPE, "text/plain")).build();
                                                    // As in restore, only the first matching folder is
                                                    // used. Its id is taken before the buffer is
                                                    // released below.
                                                    final DriveFolder driveAppFolder = metadataBufferAppFolder.get(0).getDriveId().asDriveFolder();
                                                    driveResourceClient.queryChildren(driveAppFolder, queryTxt)
                                                            .addOnSuccessListener(
                                                                    new OnSuccessListener<MetadataBuffer>() {
                                                                        @Override
                                                                        public void onSuccess(final MetadataBuffer metadataBuffer) {
                                                                            // skip files that already exist in the Drive folder
                                                                            Iterator<String> iterator = backupList.iterator();
                                                                            // Matches by exact title. Names are removed through
                                                                            // the iterator, because removing them from the list
                                                                            // directly during iteration would throw. For a list
                                                                            // a, b, c and a folder holding b, only a and c are
                                                                            // uploaded.
                                                                            while (iterator.hasNext()) {
                                                                                String gpxFile = iterator.next();
                                                                                for (int i = 0; i < metadataBuffer.getCount(); i++) {
                                                                                    if (gpxFile.equals(metadataBuffer.get(i).getTitle())) {
                                                                                        iterator.remove();
                                                                                        break;
                                                                                    }
                                                                                }

                                                                            }
                                                                            // Released once the comparison is done, since the
                                                                            // titles are not needed after this.
                                                                            metadataBuffer.release();

                                                                            if (backupList.size() > 0) {
                                                                                uploadBackupFile(driveResourceClient, driveAppFolder, backupList, 0);
                                                                            } else {
                                                                                progressDialog.setResultText(resources.getString(R.string.no_file_need_to_backup));
                                                                                progressDialog.setSpinnerVisible(false);
                                                                                progressDialog.setProgressVisible(false);
                                                                                resetBackupUi();
                                                                            }
                                                                        }
                                                                    })
                                                            .addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    resetBackupUi();
                                                                }
                                                            });
                                                }
                                                // Runs right after the child query is issued. That
                                                // is enough because driveAppFolder was already
                                                // extracted, and the create branch never reads the
                                                // buffer.
                                                metadataBufferAppFolder.release();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                resetBackupUi();
                            }
                        });
    }

    /**
     * Places a file at root/app folder/GPX folder/year/month/filename, taking the year from
     * characters 0–3 and the month from 5–6. A name shorter than 7 characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private String buildGpxPath(String filename) {
        String year = filename.substring(0, 4);
        String month = filename.substring(5, 7);
        return FileUtil.getRootPath() + resources.getString(R.string.app_floder) + File.separator + resources.getString(R.string.gpx_floder) + File.separator + year + File.separator + month + File.separator + filename;
    }

    /**
     * Uploads the entry at position and starts the next one from onComplete. Uploads are therefore
     * sequential, and a failed file is counted but does not stop the rest.
     */
    public void uploadBackupFile(final DriveResourceClient driveResourceClient, final DriveFolder driveFolder, final ArrayList<String> backupList, final int position) {
        progressDialog.setHeaderText(backupList.get(position));
        final int totalSize = backupList.size();
        System.out.println("createFileInFolder:" + (position + 1) + "/" + totalSize);
        final String uploadGpxPath = buildGpxPath(backupList.get(position));
        System.out.println("filePath:" + uploadGpxPath);
        // createContents gives empty contents. The local file is copied into them, and createFile
        // then commits them together with the metadata as a new file in the folder.
        driveResourceClient
                .createContents()
                .continueWithTask(new Continuation<DriveContents, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<DriveContents> task) throws Exception {
                        DriveContents contents = task.getResult();
                        FileInputStream sendInputStream = null;
                        // A failed copy closes the local file and discards the contents before the
                        // error is counted.
                        try {
                            OutputStream outputStream = contents.getOutputStream();
                            sendInputStream = FileUtil.openInputStream(uploadGpxPath);
                            System.out.println(TAG + ":createFileInFolder:" + Thread.currentThread().getName());
                            // The file is copied in 1 KB chunks until read returns -1.
                            byte[] buffer = new byte[1024];
                            int len;
                            while (true) {
                                if (-1 == (len = sendInputStream.read(buffer)))
                                    break;
                                outputStream.write(buffer, 0, len);
                            }
                        } catch (IOException e) {
                            driveResourceClient.discardContents(contents);
                            throw e;
                        } finally {
                            if (sendInputStream != null)
                                sendInputStream.close();
                        }

                        // Only the bare file name is stored as the title, with MIME type
                        // text/plain. The duplicate check and the restore query both depend on
                        // these two values.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(backupList.get(position))
                                .setMimeType("text/plain")
                                .setStarred(true)
                                .build();

                        // The contents are passed to createFile, which commits them. This path
                        // does not discard them.
                        return driveResourceClient.createFile(driveFolder, changeSet, contents);
                    }
                })
                .addOnSuccessListener(
                        new OnSuccessListener<DriveFile>() {
                            @Override
                            public void onSuccess(DriveFile driveFile) {
                                System.out.println("file created:" + driveFile.getDriveId().encodeToString());
                                successCount++;
                                progressDialog.setResultText(backupList.get(position) + "   [√]\n" + progressDialog.getResultText());
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                System.out.println("Unable to create file:" + e);
                                failureCount++;
                                progressDialog.setResultText(backupList.get(position) + "   [×]\n" + progressDialog.getResultText());
                            }
                        }).addOnCompleteListener(new OnCompleteListener<DriveFile>() {
            @Override
            public void onComplete(@NonNull Task<DriveFile> task) {
                // Same count text as restore, for example "3/5" with the running success and
                // failure counts.
                progressDialog.setCountText((position + 1) + "/" + totalSize + "  √=" + successCount + "  ×=" + failureCount);
                progressDialog.setProgressPercent((int) (100 * (float) (position + 1) / totalSize));
                // The next upload starts only after this one completes, whatever its outcome.
                if (position + 1 < totalSize) {
                    uploadBackupFile(driveResourceClient, driveFolder, backupList, position + 1);
                }
                // Unlike restore, the last upload has no follow-up copy step. It hides the
                // progress bar and spinner and re-enables the UI.
                if (position + 1 == totalSize) {
                    progressDialog.setProgressVisible(false);
                    progressDialog.setSpinnerVisible(false);
                    resetBackupUi();
                }
            }
        });
    }

    /**
     * The orientation is re-read from resources after super has run, and the layout direction is
     * switched to match.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutOrientation(resources.getConfiguration().orientation);
    }

    /**
     * Portrait gives a vertical layout. Every other value, including landscape, gives a horizontal
     * one.
     */
    private void setLayoutOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            allLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            allLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Sets up the fields that the listeners wired in onActivityCreated depend on: resources, the
     * dialog, preferences, the local directories and the views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        resources = getResources();
        progressDialog = new BackupProgressDialog(getActivity());
        // Not cancelable, so the dialog can only be closed through its button, which stays
        // disabled until the operation finishes.
        progressDialog.setCancelable(false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferencesEditor = preferences.edit();
        // The backupGPX/app-folder directory under the storage root is created if it is missing.
        backupDir = FileUtil.getRootPath() + "backupGPX" + File.separator + resources.getString(R.string.app_floder);
        if (!FileUtil.exists(backupDir))
            FileUtil.createDir(backupDir);
        localGpxDir = FileUtil.getRootPath() + resources.getString(R.string.app_floder) + File.separator + resources.getString(R.string.gpx_floder);

        View view = inflater.inflate(R.layout.fragment_backup_restore_google, container, false);
        backupButton = (ImageView) view.findViewById(R.id.backup_to_folder);
        restoreButton = (ImageView) view.findViewById(R.id.restore_from_folder);
        backupLabel = (TextView) view.findViewById(R.id.text_backup_to_folder);
        restoreLabel = (TextView) view.findViewById(R.id.text_restore_from_folder);
        allLayout = (LinearLayout) view.findViewById(R.id.linearlayout_all);
        // Applies the current orientation once at creation. onConfigurationChanged only handles
        // later changes.
        setLayoutOrientation(resources.getConfiguration().orientation);
        return view;
    }
}
