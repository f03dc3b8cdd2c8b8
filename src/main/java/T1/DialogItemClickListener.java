/*
 * Item listener for the feedback list. It builds an intent from the row position, launches it if
 * one was built, and always dismisses the dialog. Row 0 sends an email to the feedback address
 * with the app name as subject, row 1 opens the store page and row 2 opens the community link. Any
 * other position, such as the cancel row, only closes the dialog.
 */
package T1;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** Feedback rows: 0 mail, 1 store page, 2 user group, 3 cancel; each closes the dialog. */
public class DialogItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;
    private final Dialog dialog;

    /**
     * kind is accepted but not kept.
     */
    public DialogItemClickListener(int kind, MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        if (position == 0) {
            // ACTION_SENDTO with a mailto URI limits the choice to email apps.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                    .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        } else if (position == 1) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        } else if (position == 2) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.community_link)));
        }
        if (intent != null) activity.startActivity(intent);
        dialog.dismiss();
    }
}
