/*
 * Shows the saved tracks, newest first, grouped by month, together with the overall distance. On
 * every resume it empties the fragment's adapter and reloads it from the "track" table.
 * Consecutive rows with the same year-month prefix of start_time become one group, and each group
 * keeps its own count and distance. The total sums every track.
 */
package luo.speedometergps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import Y1.ThemedActivity;
import adapter.TrackInfoAdapter;
import luo.c.DatabaseHelper;
import luo.speedometergps.fragment.TrackInfoPinnedListFragment;

/** Track history: the saved tracks, newest first, under one header per month, after the total distance. */
public class TrackInfoListActivity extends ThemedActivity {
    public TrackInfoPinnedListFragment fragment;

    /**
     * The layout goes to ThemedActivity, which sets it as the content.
     */
    public TrackInfoListActivity() {
        super(R.layout.activity_track_info_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new TrackInfoPinnedListFragment();
        // commitNow attaches the fragment synchronously, so it is in place before onResume reads
        // its adapter.
        getSupportFragmentManager().beginTransaction().replace(R.id.track_list_container, fragment).commitNow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackInfoAdapter adapter = fragment.adapter;
        // Everything is rebuilt from the database on each resume, so tracks added or deleted
        // elsewhere show up. Without the clears, rows would be listed twice.
        adapter.groups.clear();
        adapter.items.clear();
        adapter.total = 0;
        // The key is parsed with a fixed locale because its digits come from the database. Only
        // the displayed label uses the device locale.
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM", Locale.US);
        SimpleDateFormat label = new SimpleDateFormat("MMMM yyyy", getResources().getConfiguration().locale);
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase("TrackInfoListActivity");
        Cursor cursor = db.query("track", new String[]{"start_time", "name", "vehicle", "duration", "distance"},
                null, null, null, null, "start_time DESC");
        TrackInfoAdapter.Group group = null;
        while (cursor.moveToNext()) {
            TrackInfoAdapter.Item item = new TrackInfoAdapter.Item();
            item.startTime = cursor.getString(0);
            item.name = cursor.getString(1);
            item.vehicle = cursor.getString(2);
            item.duration = cursor.getLong(3);
            item.distance = cursor.getDouble(4);
            // The first seven characters of start_time form the year-month key.
            String key = item.startTime.substring(0, 7);
            if (group == null || !group.key.equals(key)) {
                group = new TrackInfoAdapter.Group();
                group.key = key;
                try {
                    group.month = label.format(month.parse(key));
                } catch (ParseException e) {
                    // If the key cannot be parsed, the raw key is shown as the header.
                    group.month = key;
                }
                adapter.groups.add(group);
            }
            group.count++;
            // For example, tracks of 3.0 and 2.5 in one month give that group a count of 2 and a
            // distance of 5.5, and each adds to the total.
            group.distance += item.distance;
            adapter.total += item.distance;
            adapter.items.add(item);
        }
        cursor.close();
        // The same tag is passed to openDatabase and closeDatabase, so the helper pairs the two
        // calls.
        DatabaseHelper.getInstance().closeDatabase("TrackInfoListActivity");
        adapter.notifyDataSetChanged();
    }
}
