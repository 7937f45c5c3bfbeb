package miuix.view.animation;

import android.view.animation.Interpolator;

/** Stand-in for the miuix view library (not served): sine ease-in-out. */
public class SineEaseInOutInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
    }
}
