package anim;

import android.view.animation.Interpolator;

/** Eases the gauge arc out, so a new speed is reached quickly and settles gently. */
public class SpeedInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return 1f - (1f - t) * (1f - t);
    }
}
