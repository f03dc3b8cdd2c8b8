// Stand-in for com.tuacy.pinnedheader.PinnedHeaderAdapter (tuacy PinnedHeader library, not served).
package com.tuacy.pinnedheader;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** True for the rows that head a group and stay pinned at the top while their group shows. */
    public abstract boolean isPinnedPosition(int position);
}
