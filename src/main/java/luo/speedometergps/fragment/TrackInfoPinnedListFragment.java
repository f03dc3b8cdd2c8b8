/*
 * Shows track information in a RecyclerView with pinned headers. onCreateView inflates the layout,
 * adds spacing between items and attaches a TrackInfoAdapter whose total starts at 0.0 and whose
 * group and item lists start empty. The adapter also receives the context and the App singleton's
 * data. Both public fields stay null until onCreateView runs.
 */
package luo.speedometergps.fragment;

import adapter.TrackInfoAdapter;

import decoration.SpacingItemDecoration;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tuacy.pinnedheader.PinnedHeaderRecyclerView;

import java.util.ArrayList;

import luo.app.App;
import luo.speedometergps.R;

public class TrackInfoPinnedListFragment extends Fragment {

    public PinnedHeaderRecyclerView recyclerView;
    public TrackInfoAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_track_info_pinned_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        Context context = getContext();
        // The adapter's fields are set directly and all are filled before setAdapter, so the list
        // first binds with no rows.
        TrackInfoAdapter trackInfoAdapter = new TrackInfoAdapter();
        trackInfoAdapter.total = 0.0;
        trackInfoAdapter.context = context;
        trackInfoAdapter.groups = new ArrayList<>();
        trackInfoAdapter.items = new ArrayList<>();
        trackInfoAdapter.data = App.instance.get();
        adapter = trackInfoAdapter;
        recyclerView.setAdapter(trackInfoAdapter);


        return view;
    }


}
