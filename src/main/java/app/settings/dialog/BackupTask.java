/*
 * Runs one backup pass on a worker thread. It counts the files in the folder, posts that count to
 * the dialog and, if any files exist, calls BackupManager.backup with the folder and a stored
 * start time. Each per-file callback reads the static BackupManager.fileCount as the number of
 * files done and posts the progress to the UI thread. The fields are the fragment and dialog views
 * that BackupFragment passes in on each backup tap. The whole body runs only on Android Q and
 * later.
 */
package app.settings.dialog;

import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.backup.BackupManager;
import app.file.FileUtils;

public class BackupTask implements Runnable {
    public final BackupFragment fragment;
    public final String dirPath;
    public final TextView databaseView;
    public final TextView fileView;
    public final ProgressBar progressBar;
    public final NumberProgressBar numberProgress;
    public final AlertDialog dialog;

    public BackupTask(BackupFragment fragment, String dirPath, TextView databaseView, TextView fileView, ProgressBar progressBar, NumberProgressBar numberProgress, AlertDialog dialog) {
        this.fragment = fragment;
        this.dirPath = dirPath;
        this.databaseView = databaseView;
        this.fileView = fileView;
        this.progressBar = progressBar;
        this.numberProgress = numberProgress;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The shared counter is reset before counting, so callbacks in this pass report files
            // done starting from 0.
            BackupManager.fileCount = 0;
            int count = FileUtils.getFileCount(dirPath);
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    databaseView.setText("" + count);
                    fileView.setText("0");
                    if (count == 0) {
                        progressBar.setVisibility(View.INVISIBLE);
                        fragment.fileCountView.setText("0/0");
                        fragment.fileNameView.setText("N/A");
                        numberProgress.setProgress(100);
                        dialog.setCancelable(true);
                        fragment.progressIcon.setVisibility(View.VISIBLE);
                        fragment.progressIcon.animator.start();
                    }
                }
            });
            // Returning on zero also keeps count nonzero for the done * 100 / count division in
            // the per-file callback.
            if (count == 0)
                return;
            // A stored backup_time is reused if present; otherwise the current time is taken.
            // Either way the value is written back, so the first pass fixes the time that later
            // passes reuse.
            long backupTime = PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getLong("backup_time", System.currentTimeMillis());
            common.data.prefs.util.PrefUtils.getEditor(fragment.getContext()).putLong("backup_time", backupTime).apply();

            BackupManager.backup(fragment.getContext(),
                    backupTime,
                    dirPath,
                    "",
                    new BackupManager.Callback() {
                        @Override
                        public void onFile(final String name) {
                            // The counter is copied on the worker thread before posting, so the UI
                            // shows the value at this callback rather than whatever later files
                            // have raised it to.
                            final int done = BackupManager.fileCount;
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fileView.setText("" + done);
                                    // Integer percent: 3 of 7 files gives 300 / 7 = 42, and only
                                    // done == count reaches 100.
                                    numberProgress.setProgress(done * 100 / count);
                                    fragment.fileNameView.setText(name);
                                    fragment.fileCountView.setText(done + "/" + count);
                                    // Completion is seen only when the counter equals the count
                                    // taken before the pass. The spinner then hides, the dialog
                                    // becomes cancelable and the check icon animates.
                                    if (done == count) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        dialog.setCancelable(true);
                                        fragment.progressIcon.setVisibility(View.VISIBLE);
                                        fragment.progressIcon.animator.start();
                                    }
                                }
                            });
                        }
                    });
        }
    }
}
