/*
 * A thin wrapper that passes a warning straight to Android's Log.w.
 */
package app.core.log.tool;

import android.util.Log;

public class LogUtils {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
