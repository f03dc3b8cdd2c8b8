/*
 * Shows a backup screen whose button opens a progress dialog that cannot be dismissed. If the
 * target folder exists, a new thread runs a BackupTask with the dialog's views. The folder path is
 * the storage path plus two string resources. The task writes back into the public fileNameView,
 * fileCountView and progressIcon fields, so onCreateView fills them in before any click can start
 * it. If the folder is missing, the click handler sets the finished state itself: zero counts, a
 * full bar, a cancelable dialog and the completion icon's animation.
 */
package app.settings.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import app.core.log.tool.LogUtils;
import app.file.FileUtils;
import app.util.ClickUtils;
import luo.customview.HookIcon;
import luo.speedviewgpspro.R;

public class BackupFragment extends Fragment {
    public static final String TAG = BackupFragment.class.getSimpleName();
    /**
     * Set in onCreateView, then updated from BackupTask's UI-thread callbacks with the current
     * file name and a done/total count such as "3/7".
     */
    public TextView fileNameView;
    public TextView fileCountView;
    public HookIcon progressIcon;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is only logged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            LogUtils.w(TAG, "REQUEST_CODE_FOR_DIR Activity.RESULT_OK");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_backup, container, false);
        fileNameView = (TextView) view.findViewById(R.id.tv_file_name);
        fileCountView = (TextView) view.findViewById(R.id.tv_file_count);
        progressIcon = (HookIcon) view.findViewById(R.id.progress_complete);
        ImageButton backupButton = (ImageButton) view.findViewById(R.id.ib_backup);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that ClickUtils reports as a fast double click on this button id are
                // dropped before any dialog or thread is created.
                if (ClickUtils.isFastDoubleClick(view.getId())) {
                    return;
                }
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_backup_android_q, null);
                TextView databaseCount = (TextView) dialogView.findViewById(R.id.tv_database);
                TextView fileCount = (TextView) dialogView.findViewById(R.id.tv_file);
                NumberProgressBar progressBar = dialogView.findViewById(R.id.number_progress_bar);
                // Progress is in percent: BackupTask sets done * 100 / count against this maximum
                // of 100.
                progressBar.setMax(100);
                ProgressBar loadingIcon = (ProgressBar) dialogView.findViewById(R.id.pb_dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(BackupFragment.this.getContext());
                // The dialog starts non-cancelable. Only a finishing branch makes it cancelable
                // again: here for a missing folder, or in BackupTask when no files exist or all
                // are done.
                builder.setCancelable(false);
                builder.setView(dialogView);
                AlertDialog materialDialog = builder.create();
                materialDialog.show();
                // The completion icon is hidden at the start of each run so that its animation can
                // play again when this run finishes.
                progressIcon.setVisibility(View.INVISIBLE);
                // The storage path is joined straight to the first folder string with no separator
                // added here; only the second folder string gets File.separator in front of it.
                String dirPath = FileUtils.getStoragePath(BackupFragment.this.getContext())
                        + BackupFragment.this.getString(R.string.app_folder)
                        + File.separator
                        + BackupFragment.this.getString(R.string.gpx_folder);

                // With no folder there is nothing to count, so the screen and dialog go straight
                // to their finished state and no thread is started.
                if (!FileUtils.exists(dirPath)) {
                    fileCountView.setText("0/0");
                    fileNameView.setText("N/A");
                    fileCount.setText("0");
                    databaseCount.setText("0");
                    progressBar.setProgress(100);
                    loadingIcon.setVisibility(View.INVISIBLE);
                    materialDialog.setCancelable(true);
                    progressIcon.setVisibility(View.VISIBLE);
                    progressIcon.animator.start();
                    return;
                }
                // Counting and copying happen off the UI thread, and BackupTask posts every view
                // change back through the activity's runOnUiThread.
                Thread t = new Thread(new BackupTask(BackupFragment.this, dirPath, databaseCount, fileCount, loadingIcon, progressBar, materialDialog));
                t.start();
            }
        });
        return view;
    }
}
