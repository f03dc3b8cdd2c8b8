/*
 * Static entry points to the About dialog, the "more apps" page and the pro version.
 */
package luo.speedviewgps;

import android.app.Activity;

import app.about.AboutDialog;
import app.common.ui.util.AppUtils;
import luo.speedviewgpspro.R;

public class ActivityNavigator {
    /** The About dialog; withThumbs wires its rate and feedback buttons. */
    public static void showAbout(final Activity activity, boolean withThumbs) {
        AboutDialog about = new AboutDialog(activity);
        // The dialog is built before a listener is set, so the listener is attached to an already
        // created dialog.
        about.dialog = about.createDialog();
        // Without thumbs, no listener is set and the two thumb buttons get no handler from here.
        if (withThumbs) about.listener = new AboutDialog.OnThumbBtnClickListener() {
            @Override
            public void onFirstThumbClick() {
                AppUtils.handleAboutFirstButton(activity);
            }

            @Override
            public void onSecondThumbClick() {
                AppUtils.handleAboutSecondButton(activity);
            }
        };
        about.show();
    }

    public static void showMoreApps(Activity activity) {
        // The link comes from the more_apps_url string resource and is opened by AppUtils.
        AppUtils.open(activity, activity.getString(R.string.more_apps_url));
    }

    public static void openProVersion(Activity activity) {
        AppUtils.openProVersion(activity);
    }
}
