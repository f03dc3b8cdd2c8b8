/*
 * Lays out the saved tracks as one flat list. Position 0 is a total row, then each Group's header
 * is followed by its count items. groups and items must agree: items holds every group's tracks in
 * group order, and each count says how many belong to that group. find maps a position to the
 * total (null), a Group or an Item, and view type, pinning and binding all rely on it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tuacy.pinnedheader.PinnedHeaderAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import B1.AppComponents;
import a.AppLog;
import luo.app.App;
import luo.app.AppData;
import luo.speedometergps.R;

/** The saved tracks under one pinned header per month, after a first row with the total distance. */
public class TrackInfoAdapter extends PinnedHeaderAdapter<RecyclerView.ViewHolder> {

    /** One month ("yyyy-MM" key and label), how many tracks (the next rows of items) and their distance in metres. */
    public static class Group {
        public String key, month;
        public int count;
        public double distance;
    }

    /** One saved track; distance in metres, duration in ms. */
    public static class Item {
        public String name, startTime, vehicle;
        public long duration;
        public double distance;
    }

    /** Summed distance of all tracks, metres. */
    public double total;
    public Context context;
    public ArrayList<Group> groups;
    public ArrayList<Item> items;
    public AppData data;

    private final DecimalFormat format = new DecimalFormat("0.00");

    @Override
    public int getItemCount() {
        return 1 + groups.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and the total row share type 0 and the group layout.
        return find(position) instanceof Item ? 1 : 0;
    }

    @Override
    public boolean isPinnedPosition(int position) {
        return find(position) instanceof Group;
    }

    /** The total (null), a Group or an Item. */
    private Object find(int position) {
        if (position == 0) return null;
        int groupPosition = 1;
        int index = 0;
        // The loop keeps groupPosition (the header's position) and index (the items before this
        // group). With counts 2 and 3, the layout is header 1, items 2-3, header 4, items 5-7.
        // Position 6 gives items.get(2 + 6 - 4 - 1), which is items.get(3).
        for (Group group : groups) {
            if (position == groupPosition) return group;
            if (position <= groupPosition + group.count) return items.get(index + position - groupPosition - 1);
            groupPosition += group.count + 1;
            index += group.count;
        }
        // Positions past the last item also give null and are bound as the total row.
        return null;
    }

    private String distance(double metres) {
        AppComponents components = App.instance.getComponents();
        // Metres become km and are then scaled by the user's factor; for example, 12340 m with
        // factor 1 gives "12.34" followed by the unit.
        return format.format(metres / 1000 * components.distanceFactor) + components.distanceUnit;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == 1 ? R.layout.item_track_info : R.layout.item_track_group, parent, false);
        // An anonymous holder is enough because binding looks the views up by id every time.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        Object entry = find(position);
        if (entry instanceof Item) {
            Item item = (Item) entry;
            ((ImageView) view.findViewById(R.id.track_vehicle)).setImageResource(AppLog.getVehicleIcon(item.vehicle));
            ((TextView) view.findViewById(R.id.track_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.track_detail))
                    .setText(item.startTime + "  " + AppLog.formatDuration(item.duration / 1000L));
            ((TextView) view.findViewById(R.id.track_distance)).setText(distance(item.distance));
        } else {
            // A null entry is the total row. It shows the number of all items and the summed total
            // instead of one group's values.
            Group group = (Group) entry;
            ((TextView) view.findViewById(R.id.track_group_title))
                    .setText(group == null ? context.getString(R.string.track_total) : group.month);
            ((TextView) view.findViewById(R.id.track_group_summary)).setText(context.getString(
                    R.string.track_group_summary, group == null ? items.size() : group.count,
                    distance(group == null ? total : group.distance)));
        }
    }
}
