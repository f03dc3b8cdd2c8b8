/*
 * Turns a session into GPX. getGpxFile derives the path from the track's start time. write creates
 * the parent folders and streams a single track segment, with one trkpt per location in list
 * order. The name and vehicle are HTML-escaped into the name and type elements.
 */
package app.file;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import luo.speedometergps.R;

/** Writes a track as a GPX 1.1 file at <root>/<app_folder>/<gpx_folder>/<yyyy>/<MM>/<yyyy-MM-dd_HH-mm-ss>.gpx. */
public class GpxWriter {

    /** The file of the track whose start_time is "yyyy-MM-dd HH:mm:ss". */
    public static File getGpxFile(Context context, String startTime) {
        // Characters 0-3 give the year folder and 5-6 the month folder. The file name swaps the
        // space for _ and the colons for -. A shorter startTime throws
        // StringIndexOutOfBoundsException.
        return new File(FileUtils.getStoragePath(context) + context.getString(R.string.app_folder) + File.separator
                + context.getString(R.string.gpx_folder) + File.separator + startTime.substring(0, 4) + File.separator
                + startTime.substring(5, 7), startTime.replace(" ", "_").replace(":", "-") + ".gpx");
    }

    public static void write(File file, String name, String vehicle, List<Location> points) throws IOException {
        // The result of mkdirs is not checked; a missing folder then surfaces as an IOException
        // when the stream opens.
        file.getParentFile().mkdirs();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // UTC makes the literal Z suffix match the written times.
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"luo.speedometergps\""
                    + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + TextUtils.htmlEncode(name)
                    + "</name><type>" + TextUtils.htmlEncode(vehicle) + "</type><trkseg>\n");
            for (Location point : points) {
                writer.write("<trkpt lat=\"" + point.getLatitude() + "\" lon=\"" + point.getLongitude() + "\">"
                        + (point.hasAltitude() ? "<ele>" + point.getAltitude() + "</ele>" : "")
                        + "<time>" + time.format(point.getTime()) + "</time></trkpt>\n");
            }
            writer.write("</trkseg></trk>\n</gpx>\n");
        }
    }
}
