package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the miuix view library (not served): cubic ease-in-out. */
public class CubicEaseInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return t < 0.5f ? 4 * t * t * t : (float) (1 - Math.pow(-2 * t + 2, 3) / 2);
    }
}
