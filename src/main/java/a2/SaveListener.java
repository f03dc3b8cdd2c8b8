/*
 * Saves the session when Save is pressed. It writes the GPX file first, then inserts the summary
 * row, stores the vehicle as the last one used, and clears the session. The file path comes from
 * startTime, so startTime must have the "yyyy-MM-dd HH:mm:ss" form that GpxWriter.getGpxFile cuts
 * apart. The row values come from state.stats, copied earlier, not from the live session.
 */
package a2;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import B1.AppComponents;
import app.file.GpxWriter;
import luo.c.DatabaseHelper;
import luo.speedometergps.R;

/** Save dialog's Save: a row in table track and a GPX file under the typed name (the default when empty). */
public class SaveListener implements DialogInterface.OnClickListener {
    private final ExportDialogState state;
    private final TextInputEditText nameField;
    private final String defaultName;

    public SaveListener(ExportDialogState state, TextInputEditText nameField, String defaultName, AppComponents components) {
        this.state = state;
        this.nameField = nameField;
        this.defaultName = defaultName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A second tap while saving returns at once. The flag is cleared only when the file write
        // fails, so a failed save can be tried again.
        if (state.saving) return;
        state.saving = true;
        String name = nameField.getText() == null ? "" : nameField.getText().toString().trim();
        if (name.isEmpty()) name = defaultName;
        TrackStats stats = state.stats;
        try {
            // SensorData's methods are synchronized on the same object, so holding its lock keeps
            // onLocation from adding points while the list is written.
            synchronized (state.track) {
                GpxWriter.write(GpxWriter.getGpxFile(state.activity, state.startTime), name, state.vehicle, state.track.points);
            }
        } catch (IOException e) {
            state.saving = false;
            Toast.makeText(state.activity, R.string.track_save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues row = new ContentValues();
        row.put("start_time", state.startTime);
        row.put("name", name);
        row.put("vehicle", state.vehicle);
        row.put("stop_time", state.stopTime);
        row.put("duration", stats.duration);
        row.put("distance", stats.distance);
        row.put("max_speed", stats.maxSpeed);
        row.put("average_speed", stats.averageSpeed);
        row.put("max_altitude", stats.maxAltitude);
        row.put("point_count", stats.pointCount);
        // The database is opened and closed under the same tag around the single insert.
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase("SaveListener");
        db.insert("track", null, row);
        DatabaseHelper.getInstance().closeDatabase("SaveListener");
        PreferenceManager.getDefaultSharedPreferences(state.activity).edit()
                .putString("last_save_vehicle", state.vehicle).apply();
        // Resetting only after the row is stored means the saved data is gone from memory. The
        // tracker's maxSpeed is zeroed too, so the next session starts from nothing.
        state.track.reset();
        state.gpsTracker.maxSpeed = 0;
        Toast.makeText(state.activity, R.string.track_saved, Toast.LENGTH_SHORT).show();
    }
}
