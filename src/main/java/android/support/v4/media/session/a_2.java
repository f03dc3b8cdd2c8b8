package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.util.ClickUtils;
import luo.customview.ToastUtil;
import luo.speedometergps.R;

/** The app's merged static helpers: toasts, click guard, chosen language. */
public class a_2 {
    public static SharedPreferences g;
    public static int h;

    public static void c0(Context context, int textRes, int duration) {
        ToastUtil.show(context, textRes, duration);
    }

    public static boolean N(int key) {
        return ClickUtils.isFastDoubleClick(key);
    }

    private static Locale chosenLocale(Context context) {
        int id = context.getSharedPreferences("language_choice", 0).getInt("id", 0);
        return id == 0 ? null : new Locale(context.getResources().getStringArray(R.array.language_codes)[id]);
    }

    /** The base context with the chosen language applied (index 0 = the system's). */
    public static Context e(Context base) {
        Locale locale = chosenLocale(base);
        if (locale == null) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    /** Puts the chosen language into the activity's own resources as well. */
    public static void w(Activity activity) {
        Locale locale = chosenLocale(activity);
        if (locale == null) return;
        Resources res = activity.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** The floating window's opacity in percent (10..100). */
    public static int H(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_speedometer_alpha", 100);
    }

    /** Sets a screen header's icon, e.g. the back arrow. */
    public static void n(Activity activity, android.widget.ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
    }
}
