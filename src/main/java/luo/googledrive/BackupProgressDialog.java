/*
 * A dialog that reports the progress of a Drive backup or restore. The owning code drives it
 * through setters for the header, icon, spinner, percent bar, count and result text, and for the
 * button's label and enabled state. The only built-in behaviour is that the button dismisses the
 * dialog. Callers can read the result text back, for example to append a line to it.
 */
package luo.googledrive;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import luo.speedviewgpspro.R;

/** Progress of a Drive backup or restore: header, icon, spinner, percent bar, count, result lines, one button. */
public class BackupProgressDialog extends AppCompatDialog {
    /**
     * These are looked up once in the constructor and reused by every setter.
     */
    private final TextView header, count, result;
    private final ImageView icon;
    private final ProgressBar spinner, percent;
    private final Button button;

    public BackupProgressDialog(Context context) {
        super(context);
        // The layout must be set before the findViewById calls below, or they would find nothing.
        setContentView(R.layout.dialog_backup_progress);
        header = findViewById(R.id.tv_header);
        icon = findViewById(R.id.iv_icon);
        spinner = findViewById(R.id.pb_spinner);
        percent = findViewById(R.id.progress_percent);
        count = findViewById(R.id.tv_count);
        result = findViewById(R.id.tv_result);
        button = findViewById(R.id.bt_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always just closes the dialog. setButtonEnabled can block that while
                // work is still running.
                dismiss();
            }
        });
    }

    public void setProgressVisible(boolean visible) {
        // GONE removes the bar from the layout, so the space it took collapses, unlike INVISIBLE.
        percent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSpinnerVisible(boolean visible) {
        spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderText(String text) {
        header.setText(text);
    }

    public void setIconResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setResultText(String text) {
        result.setText(text);
    }

    public String getResultText() {
        // Returns the text shown now, so callers can extend the existing lines rather than replace
        // them.
        return result.getText().toString();
    }

    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setCountText(String text) {
        count.setText(text);
    }

    public void setProgressPercent(int value) {
        // The value is taken in the bar's own range, as its layout defines it.
        percent.setProgress(value);
    }
}
