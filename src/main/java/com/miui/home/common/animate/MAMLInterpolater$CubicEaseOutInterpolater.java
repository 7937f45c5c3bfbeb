/*
 * Maps animation progress through a cubic ease-out curve.
 */
package com.miui.home.common.animate;

import android.view.animation.Interpolator;

/**
 * 三次方缓出：(t - 1)^3 + 1
 */
public class MAMLInterpolater$CubicEaseOutInterpolater implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Example: input 0.5 becomes -0.5, and the result is -0.125 + 1 = 0.875.
        input -= 1.0f;
        return input * input * input + 1.0f;
    }
}
