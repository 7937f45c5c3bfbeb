/*
 * Two cubic easing curves for animations: ease-in returns the input cubed, so 0.5 maps to 0.125;
 * ease-out mirrors it as 1 + (input − 1)³, so 0.5 maps to 0.875.
 */
package com.miui.home.launcher.animate;

import android.view.animation.Interpolator;

public class MAMLInterpolater {

    public static class CubicEaseInInterpolater implements Interpolator{

        @Override
        public float getInterpolation(float input) {
            return input * input * input;
        }
    }

    public static class CubicEaseOutInterpolater implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            return 1.0f + ((input - 1.0f) * (input - 1.0f) * (input - 1.0f));
        }
    }
}
