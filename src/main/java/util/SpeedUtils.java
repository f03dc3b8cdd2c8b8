/*
 * Keeps the floating window's top-left corner in the default shared preferences, under keys ending
 * in the orientation value, so each orientation has its own saved point. getWindowPosition and
 * saveWindowPosition build the same two keys, so a point saved for one orientation is the one read
 * back for it. getUnitText turns a stored unit code into its label.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;

/** Unit labels and the floating window's saved position, kept separately for portrait and landscape. */
public class SpeedUtils {

    /** The saved top-left corner for this orientation; by default the right edge (the layout listener clamps x). */
    public static Point getWindowPosition(int orientation, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new Point(prefs.getInt("float_window_x_" + orientation, context.getResources().getDisplayMetrics().widthPixels),
                prefs.getInt("float_window_y_" + orientation, 0));
    }

    public static void saveWindowPosition(int orientation, Context context, Point position) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a getWindowPosition right after this call already sees the new point.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("float_window_x_" + orientation, position.x)
                .putInt("float_window_y_" + orientation, position.y).apply();
    }

    /** 1 km/h, 2 mph, 3 knots. */
    public static String getUnitText(int unit) {
        // Any code other than 2 or 3, including 0 and 1, gets the km/h label.
        switch (unit) {
            case 2:
                return "mph";
            case 3:
                return "kn";
            default:
                return "km/h";
        }
    }
}
