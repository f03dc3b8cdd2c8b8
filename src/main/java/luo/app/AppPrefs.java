/*
 * Reads two user choices from preferences: a language index from its own preference file, and the
 * overlay opacity from the default preferences. The index picks a code from the language_codes
 * array, with 0 meaning follow the system. The language is applied either to a new wrapped context
 * or to an activity's resources.
 */
package luo.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import luo.speedometergps.R;

/** The chosen language and the floating window's opacity, as kept in preferences. */
public class AppPrefs {
    public static SharedPreferences languagePrefs;
    public static int pickedLanguage;

    private static Locale chosenLocale(Context context) {
        // Stored in the private file language_choice under key id; any index other than 0 must
        // exist in the array.
        int id = context.getSharedPreferences("language_choice", Context.MODE_PRIVATE).getInt("id", 0);
        return id == 0 ? null : new Locale(context.getResources().getStringArray(R.array.language_codes)[id]);
    }

    /** The base context with the chosen language applied (index 0 = the system's). */
    public static Context wrapWithLanguage(Context base) {
        Locale locale = chosenLocale(base);
        if (locale == null) return base;
        // Copies the configuration so that base's own resources keep their locale.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    /** Puts the chosen language into the activity's own resources as well. */
    public static void applyLanguage(Activity activity) {
        Locale locale = chosenLocale(activity);
        if (locale == null) return;
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The floating window's opacity in percent (10..100). */
    public static int getFloatAlpha(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_speedometer_alpha", 100);
    }
}
