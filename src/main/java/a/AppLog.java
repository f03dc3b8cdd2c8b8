/*
 * Stateless utilities used across the app. VEHICLES and VEHICLE_ICONS are parallel arrays, and so
 * are the direction names. The unit label tables are indexed by the codes that AppComponents and
 * PanelSettings use, with index 0 left empty, so zero or out-of-range codes give an empty string.
 */
package a;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import luo.speedometergps.R;

/** Static helpers: log, screen size, units, durations, compass names, vehicle icons, bitmaps. */
public class AppLog {
    public static final String[] VEHICLES = {"car", "bike", "walk", "run", "bus", "plane"};
    /**
     * Same order as VEHICLES; lookups by index depend on it.
     */
    private static final int[] VEHICLE_ICONS = {R.drawable.ic_car, R.drawable.ic_bike, R.drawable.ic_walk,
            R.drawable.ic_run, R.drawable.ic_bus_front, R.drawable.ic_airplane};
    /**
     * Eight compass points, clockwise from north and 45 degrees apart.
     */
    private static final int[] DIRECTIONS = {R.string.dir_n, R.string.dir_ne, R.string.dir_e, R.string.dir_se,
            R.string.dir_s, R.string.dir_sw, R.string.dir_w, R.string.dir_nw};
    private static final String[] UNIT_LABELS = {"", "km/h", "mph", "knot", "ft", "m", "km", "mi", "nmi"};
    private static final String[] SHORT_UNIT_LABELS = {"", "km/h", "mph", "kn"};

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getDirectionName(float degrees, Resources res) {
        // Brings negative input into 0..360; for example, -30 becomes 330.
        float normalizedDegrees = ((degrees % 360) + 360) % 360;
        // Each point covers 22.5 degrees either side. 350 / 45 is 7.78, which rounds to 8, and % 8
        // wraps that to north.
        return res.getString(DIRECTIONS[Math.round(normalizedDegrees / 45f) % 8]);
    }

    public static String formatDuration(long seconds) {
        // Hours are not capped at 24, so 90000 s prints as 25:00:00; Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int getVehicleIcon(String vehicle) {
        for (int i = 0; i < VEHICLES.length; i++) {
            if (VEHICLES[i].equals(vehicle)) {
                return VEHICLE_ICONS[i];
            }
        }
        // An unknown or null vehicle name falls back to the car icon.
        return VEHICLE_ICONS[0];
    }

    /** 1 km/h, 2 mph, 3 knot, 4 ft, 5 m, 6 km, 7 mi, 8 nmi. */
    public static String getUnitLabel(int unitCode) {
        return unitCode > 0 && unitCode < UNIT_LABELS.length ? UNIT_LABELS[unitCode] : "";
    }

    /**
     * Uses the same codes as the speed part of getUnitLabel, with knot shortened to kn.
     */
    public static String getShortUnitLabel(int speedUnit) {
        return speedUnit > 0 && speedUnit < SHORT_UNIT_LABELS.length ? SHORT_UNIT_LABELS[speedUnit] : "";
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null or already-recycled bitmaps are skipped, so repeated calls do nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Rotates the bitmap about its own centre and puts that centre at (cx, cy). */
    public static void rotateMatrix(Matrix matrix, Bitmap bitmap, float degrees, float cx, float cy) {
        matrix.reset();
        // Applied in order: move the centre to the origin, rotate about the origin, then move to
        // (cx, cy); swapping the steps would rotate about a different point.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(degrees);
        matrix.postTranslate(cx, cy);
    }

    /** The setup page's unit icon, 0..2. */
    public static int getUnitIconIndex(Context context) {
        // Defaults to 1 when the key has never been written.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("unit_icon_index", 1);
    }
}
