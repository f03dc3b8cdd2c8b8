/*
 * Builds an about dialog that shows the app version and two image buttons. Each button closes the
 * dialog and then calls the listener, if one is set. createDialog only returns the dialog, so the
 * caller must store it in the dialog field before show() or a button tap, since both use that
 * field.
 */
package app.about;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import luo.speedometergps.R;

/** App name and version, with two thumb buttons handed to the listener. */
public class AboutDialog {
    public interface OnThumbBtnClickListener {
        void onFirstThumbClick();

        void onSecondThumbClick();
    }

    public final Context context;
    public Dialog dialog;
    public OnThumbBtnClickListener listener;

    public AboutDialog(Context context) {
        this.context = context;
    }

    public Dialog createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);
        // The version stays empty when the package lookup fails, so the text shows without a
        // number.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(context.getString(R.string.about_version, version));
        view.findViewById(R.id.iv_thumb_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is read at tap time, so it may be set after the dialog is built.
                if (listener != null) listener.onFirstThumbClick();
            }
        });
        view.findViewById(R.id.iv_thumb_second).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onSecondThumbClick();
            }
        });
        return new AlertDialog.Builder(context).setTitle(R.string.app_name).setView(view).create();
    }

    public void show() {
        dialog.show();
    }
}
