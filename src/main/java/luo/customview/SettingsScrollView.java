/*
 * Nested scroll view that lets its scrolling intercept touches only while
 * SettingsFragment.touchState is -1, so gestures begun on the settings switch and seek bar stay
 * with them.
 */
package luo.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import luo.speedometergps.fragment.SettingsFragment;

public class SettingsScrollView extends NestedScrollView {
    public SettingsScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (SettingsFragment.touchState == -1) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }
}
