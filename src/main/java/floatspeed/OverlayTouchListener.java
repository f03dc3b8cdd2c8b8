/*
 * Moves the overlay by the finger's offset from where the touch began and stores the final spot
 * for the current orientation. DOWN records the start points, MOVE repositions the window and
 * updates the shared position, and UP saves it.
 */
package floatspeed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import util.SpeedUtils;

/** Drags the floating window with the finger and saves where it is dropped for the current orientation. */
public class OverlayTouchListener implements View.OnTouchListener {
    private final SpeedometerWindow window;
    /**
     * Window coordinates when the touch began; each move adds the finger's total offset to them
     * instead of adding up small steps.
     */
    private int startX, startY;
    private float touchX, touchY;

    public OverlayTouchListener(SpeedometerWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.rootView.getLayoutParams();
        if (lp == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = lp.x;
                startY = lp.y;
                // Raw coordinates are screen based, so they do not shift while the view itself
                // moves.
                touchX = event.getRawX();
                touchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with the window at 100 and the finger moving from 500 to 560, x becomes
                // 160.
                lp.x = startX + Math.round(event.getRawX() - touchX);
                lp.y = startY + Math.round(event.getRawY() - touchY);
                window.windowManager.updateViewLayout(window.rootView, lp);
                window.position.set(lp.x, lp.y);
                return true;
            case MotionEvent.ACTION_UP:
                SpeedUtils.saveWindowPosition(window.context.getResources().getConfiguration().orientation, window.context, window.position);
                return true;
            default:
                return false;
        }
    }
}
