/*
 * Returns 1-(1-t)²; at t=0.5 that is 0.75, so three quarters of the change happen in the first
 * half.
 */
package anim;

import android.view.animation.Interpolator;

/** Eases the gauge arc out, so a new speed is reached quickly and settles gently. */
public class SpeedInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
