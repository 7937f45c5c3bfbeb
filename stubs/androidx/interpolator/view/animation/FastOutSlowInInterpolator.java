package androidx.interpolator.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** Stand-in for the androidx FastOutSlowInInterpolator (not served): the cubic curve (0.4, 0, 0.2, 1). */
public class FastOutSlowInInterpolator implements Interpolator {
    private final PathInterpolator mCurve = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    @Override
    public float getInterpolation(float input) {
        return mCurve.getInterpolation(input);
    }
}
