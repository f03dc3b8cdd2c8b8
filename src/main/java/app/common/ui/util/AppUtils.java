/*
 * Static helpers that start outside apps for the about dialog and the pro link. Every intent gets
 * FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can start it.
 */
package app.common.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import luo.speedometergps.R;

public class AppUtils {
    /** Rate the app: its store page, in the store app when there is one. */
    public static void handleAboutFirstButton(Context context) {
        try {
            open(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            // The web address is tried only when no app handles the market link.
            open(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    /** Send feedback by e-mail. */
    public static void handleAboutSecondButton(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openProVersion(Context context) {
        open(context, context.getString(R.string.pro_version_url));
    }

    public static void open(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
