/*
 * A layout that times each touch passing through it and tells a listener when a press lasts over
 * 200 ms, still handing every event to its children.
 */
package luo.customview;

import viewsupport.OnUserInteractionListener;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MapContainerLayout extends ConstraintLayout {
	public long lastTouchDownTime = 0;
	public OnUserInteractionListener updateMapListener;

	public MapContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchDownTime = SystemClock.uptimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				long currentTime = SystemClock.uptimeMillis();
				// Down at 1000 and up at 1250 gives 250, so the listener fires; a press of exactly
				// 200 ms does not.
				if (currentTime - lastTouchDownTime > 200) {
					if (this.updateMapListener != null) {
						updateMapListener.onUserInteraction();
					}
				}
				break;
		}
		
		// Reached whatever the check decides, so the listener never consumes touches.
		return super.dispatchTouchEvent(ev);
	}
	
	public void setUpdateMapAfterUserInterActionListener(OnUserInteractionListener listener) {
		this.updateMapListener = listener;
	}
}
