/*
 * Rebuilds the track list after a restore by walking a flat folder of GPX files. Each file whose
 * name matches the timestamp pattern is copied into its year and month folder, and its start time
 * is taken from the name. A row is added only if none has that start time, so running this twice
 * adds no duplicates. The row's figures come from reading the GPX once, and one connection is held
 * for the whole pass and released in finally.
 */
package luo.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import luo.app.App;

/**
 * Puts restored GPX files (yyyy-MM-dd_HH-mm-ss.gpx) back into the track tree, gpxRootDir/yyyy/MM/name, and adds a
 * track row, read from the file, for each one the database does not list yet.
 */
public class GpxCopier {
    private static final String TAG = "GpxCopier";

    public static void copyFiles(String flatSrcDir, String gpxRootDir) {
        // listFiles returns null when the folder does not exist or is not a directory; nothing is
        // done then.
        File[] files = new File(flatSrcDir).listFiles();
        if (files == null)
            return;
        SQLiteDatabase db = DatabaseHelper.getInstance().openDatabase(TAG);
        try {
            for (File file : files) {
                String name = file.getName();
                // Other files, including GPX files with other names, are skipped.
                if (!name.matches("\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.gpx"))
                    continue;
                try {
                    // Characters 0-3 name the year folder and 5-6 the month folder, so
                    // yyyy-MM-dd_... goes to gpxRootDir/yyyy/MM.
                    File target = new File(gpxRootDir + File.separator + name.substring(0, 4) + File.separator
                            + name.substring(5, 7), name);
                    // The copy overwrites a file of the same name and happens even when a row
                    // already exists.
                    copy(file, target);
                    // yyyy-MM-dd_HH-mm-ss becomes yyyy-MM-dd HH:mm:ss: the underscore turns into a
                    // space and the time's dashes into colons.
                    String startTime = name.substring(0, 10) + " " + name.substring(11, 19).replace('-', ':');
                    Cursor cursor = db.query("track", new String[]{"_id"}, "start_time=?", new String[]{startTime}, null, null, null);
                    boolean listed = cursor.moveToFirst();
                    cursor.close();
                    if (!listed)
                        db.insert("track", null, readTrack(target, startTime));
                } catch (Exception e) {
                    // A failing file is logged and skipped; the remaining files are still
                    // processed.
                    Log.w(TAG, name + ": " + e);
                }
            }
        } finally {
            DatabaseHelper.getInstance().closeDatabase(TAG);
        }
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1)
                out.write(buffer, 0, bytesRead);
        }
    }

    /** The track's summary as the save dialog stores it: metres, milliseconds, km/h. */
    private static ContentValues readTrack(File gpx, String startTime) throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String name = startTime;
        String vehicle = null;
        // point is the trkpt being read, and first and last bound the track; name and type count
        // only before the first trkpt, while point is still null.
        Location first = null, last = null, point = null;
        float distance = 0, maxSpeed = 0, maxAltitude = 0;
        int count = 0;
        XmlPullParser parser = Xml.newPullParser();
        try (InputStream in = new FileInputStream(gpx)) {
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("trkpt")) {
                        point = new Location("gpx");
                        point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    } else if (tag.equals("name") && point == null) {
                        name = parser.nextText();
                    } else if (tag.equals("type") && point == null) {
                        vehicle = parser.nextText();
                    } else if (tag.equals("ele") && point != null) {
                        point.setAltitude(Double.parseDouble(parser.nextText()));
                        // The first point's elevation seeds the maximum, so a track with only
                        // negative elevations still records its highest one rather than 0.
                        maxAltitude = count == 0 ? (float) point.getAltitude() : Math.max(maxAltitude, (float) point.getAltitude());
                    } else if (tag.equals("time") && point != null) {
                        point.setTime(utc.parse(parser.nextText()).getTime());
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("trkpt")) {
                    if (last != null) {
                        // Speed is metres over milliseconds times 3600: 10 m in 1000 ms gives 36
                        // km/h.
                        float step = last.distanceTo(point);
                        distance += step;
                        long ms = point.getTime() - last.getTime();
                        // Points with equal or earlier times add distance but no speed.
                        if (ms > 0)
                            maxSpeed = Math.max(maxSpeed, step * 3600f / ms);
                    }
                    if (first == null)
                        first = point;
                    last = point;
                    count++;
                }
            }
        }
        // A file with no points gives duration 0, so stop_time equals start_time and the average
        // speed is 0.
        long duration = first == null ? 0 : last.getTime() - first.getTime();
        ContentValues values = new ContentValues();
        values.put("start_time", startTime);
        values.put("name", name);
        // A file without a vehicle of its own gets the one last chosen in the save dialog.
        values.put("vehicle", vehicle != null ? vehicle : PreferenceManager.getDefaultSharedPreferences(App.instance).getString("last_save_vehicle", "car"));
        // start_time is read and written in the device's local zone, while point times are parsed
        // as UTC.
        values.put("stop_time", local.format(local.parse(startTime).getTime() + duration));
        values.put("duration", duration);
        values.put("distance", distance);
        values.put("max_speed", maxSpeed);
        // Same km/h formula as the step speed, applied over the whole track.
        values.put("average_speed", duration > 0 ? distance * 3600f / duration : 0);
        values.put("max_altitude", maxAltitude);
        values.put("point_count", count);
        return values;
    }
}
