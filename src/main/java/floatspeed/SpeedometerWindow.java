/*
 * Holds the overlay's views and the window manager that other classes in this package use to move
 * it, and draws the gauge from a fraction and a speed. applyPreferences can run any number of
 * times: it records the unscaled sizes on the first call and always scales from those, so repeated
 * calls do not compound. The views must be set before either method is called.
 */
package floatspeed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.preference.PreferenceManager;
import luo.app.AppPrefs;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import devlight.io.library.ArcProgressStackView;

/** The floating gauge's views; shows a speed and applies the size, colour and alpha preferences. */
public class SpeedometerWindow {
    /**
     * Written by the drag handler while moving and saved when the finger is released.
     */
    public Point position;
    public Context context;
    public WindowManager windowManager;
    public View rootView;
    public RelativeLayout container;
    public ArcProgressStackView arcView;
    public TextView speedText;
    public TextView unitText;

    /**
     * Unscaled container width and text sizes, captured on the first applyPreferences; zero means
     * not captured yet.
     */
    private int baseSize;
    private float baseSpeedTextSize, baseUnitTextSize;

    /** percent: share of the full scale (0..100) drawn by the arc; speed: the number shown. */
    public void setValue(float percent, int speed) {
        arcView.getModels().get(0).setProgress(percent);
        arcView.animateProgress();
        speedText.setText(String.valueOf(speed));
    }

    public void applyPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (baseSize == 0) {
            baseSize = params.width;
            baseSpeedTextSize = speedText.getTextSize();
            baseUnitTextSize = unitText.getTextSize();
        }
        float size = prefs.getFloat("pref_speedometer_size", 0.9f);
        // Example: a base of 300 px at size 0.9 gives a 270 px square, and both texts shrink by
        // the same factor.
        params.width = Math.round(baseSize * size);
        params.height = params.width;
        container.setLayoutParams(params);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSpeedTextSize * size);
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseUnitTextSize * size);

        speedText.setTextColor(prefs.getInt("pref_speed_color", Color.RED));

        WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
        if (windowParams != null) {
            // Example: opacity 80 gives window alpha 0.8. This step is skipped while the view has
            // no window layout params.
            windowParams.alpha = AppPrefs.getFloatAlpha(context) / 100f;
            windowManager.updateViewLayout(rootView, windowParams);
        }
    }
}
