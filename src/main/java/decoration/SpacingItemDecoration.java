/*
 * Sets a bottom offset of one density unit in pixels, rounded; density 2.75 gives a 3-pixel gap
 * under each row.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A thin gap below every row of the track list. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = Math.round(view.getResources().getDisplayMetrics().density);
    }
}
