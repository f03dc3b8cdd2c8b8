/*
 * Each helper opens the default SharedPreferences itself. putInt saves asynchronously with apply,
 * and getMapProvider gives 0 when map_provider is unset.
 */
package common.data.prefs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Shortcuts to the default SharedPreferences. */
public class PrefUtils {
    /**
     * Callers must commit or apply the returned editor themselves.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    public static void putInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static int getMapProvider(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("map_provider", 0);
    }
}
