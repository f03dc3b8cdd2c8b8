/*
 * Two static factories for drawable backgrounds. One builds a rounded, solid-filled shape. The
 * other builds a state list that shows one drawable while pressed and another otherwise.
 */
package luo.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableHelper {
    /**
     * Both arguments go straight to GradientDrawable. The radius is in pixels, and the color is a
     * packed ARGB int.
     */
    public static Drawable createDrawable(int cornerRadius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(color);
        return drawable;
    }

    /** The pressed state goes first: the empty state set matches every state. */
    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        // Android uses the first entry whose state set matches the view's current states.
        StateListDrawable list = new StateListDrawable();
        list.addState(new int[]{android.R.attr.state_pressed}, pressed);
        list.addState(new int[]{}, normal);
        return list;
    }
}
