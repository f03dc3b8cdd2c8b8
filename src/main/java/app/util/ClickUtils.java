/*
 * Reports a tap as a repeat when the same key was seen less than 800 ms before. Every call, repeat
 * or not, becomes the new reference for the next one.
 */
package app.util;

import android.os.SystemClock;

/** Guard against a second tap on the same control within a short time. */
public class ClickUtils {
    private static final long INTERVAL = 800;
    private static long lastTime;
    private static int lastKey;

    public static synchronized boolean isFastDoubleClick(int key) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = key == lastKey && now - lastTime < INTERVAL;
        lastTime = now;
        lastKey = key;
        return repeated;
    }
}
