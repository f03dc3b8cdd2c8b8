/*
 * Waits for the first layout pass so that the window's real width and height are known. It then
 * clamps the wanted position to the display and applies it.
 */
package floatspeed;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/** Once the window is measured, moves it to the wanted position, kept inside the screen. */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final SpeedometerWindow window;
    private final Point position;

    public GlobalLayoutListener(int which, SpeedometerWindow window, Point position) {
        this.window = window;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the layout update below does not call this listener again.
        window.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.rootView.getLayoutParams();
        if (lp == null) {
            return;
        }
        DisplayMetrics metrics = window.context.getResources().getDisplayMetrics();
        // Example: on a 1080 px wide display with a 300 px wide view, a wanted x of 900 becomes
        // min(900, 780) = 780, and a negative x becomes 0.
        lp.x = Math.max(0, Math.min(position.x, metrics.widthPixels - window.rootView.getWidth()));
        lp.y = Math.max(0, Math.min(position.y, metrics.heightPixels - window.rootView.getHeight()));
        window.windowManager.updateViewLayout(window.rootView, lp);
    }
}
