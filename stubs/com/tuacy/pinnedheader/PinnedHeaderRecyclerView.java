// Stand-in for com.tuacy.pinnedheader.PinnedHeaderRecyclerView (tuacy PinnedHeader library, not served).
package com.tuacy.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A vertical list that keeps the header of the group at the top drawn over it, pushed up by the next header. */
public class PinnedHeaderRecyclerView extends RecyclerView {

    private RecyclerView.ViewHolder pinned;

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinnedHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(getAdapter() instanceof PinnedHeaderAdapter) || getChildCount() == 0) return;
        PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
        int header = getChildAdapterPosition(getChildAt(0));
        while (header >= 0 && !adapter.isPinnedPosition(header)) header--;
        if (header < 0) return;
        if (pinned == null || pinned.getItemViewType() != adapter.getItemViewType(header))
            pinned = adapter.createViewHolder(this, adapter.getItemViewType(header));
        adapter.bindViewHolder(pinned, header);
        View headerView = pinned.itemView;
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = getChildAdapterPosition(child);
            if (pos > header && pos != NO_POSITION && adapter.isPinnedPosition(pos)) {
                offset = Math.min(0, child.getTop() - headerView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        headerView.draw(canvas);
        canvas.restore();
    }
}
