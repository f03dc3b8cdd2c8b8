/*
 * Click listener whose kind indexes the about_links string array. The chosen entry is parsed as a
 * URI and opened with a view intent.
 */
package C1;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import luo.speedometergps.MainActivity;
import luo.speedometergps.R;

/** Opens the link behind one of the About dialog's pictures. */
public class LinkClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final int kind;

    public LinkClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // kind must be a valid index into that array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        String link = activity.getResources().getStringArray(R.array.about_links)[kind];
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
