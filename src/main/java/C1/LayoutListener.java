/*
 * One-shot layout listener that regenerates a BackGroundView's bitmap at the view's measured size.
 * It unregisters itself first, builds the new bitmap from the theme colour and orientation, shows
 * it, and only then recycles the previous bitmap.
 */
package C1;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.ViewTreeObserver;

import a.AppLog;
import luo.customview.BackGroundView;

/** Rebuilds the background once after the next layout pass, for the current orientation and theme colour. */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final BackGroundView view;

    public LayoutListener(BackGroundView view, int kind) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layout passes do not rebuild the bitmap again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Bitmap last = view.background;
        // Portrait maps to 1, and every other orientation maps to 2.
        int orientation = view.resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        view.background = BackGroundView.createBackground(view, view.getWidth(), view.getHeight(), view.settings.themeColor, orientation);
        view.setImageBitmap(view.background);
        // Recycled only after the swap, so the view never shows a recycled bitmap; recycleBitmap
        // skips null on the first build.
        AppLog.recycleBitmap(last);
    }
}
