/*
 * Ready-made TimeInterpolator easing curves in quadratic, sine and cubic families, each with
 * ease-in, ease-out and ease-in-out variants. Each maps progress 0 to 0 and 1 to 1; the divisions
 * by 1 and additions of 0 leave values unchanged.
 */
package com.miui.home.launcher.common;

import android.animation.TimeInterpolator;

public class Ease {
    public static class Quad {
        public static final TimeInterpolator easeIn = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                return (1.0f * (progress / 1.0f) * (progress / 1.0f)) + 0.0f;
            }
        };
        public static final TimeInterpolator easeInOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                // Doubling splits the range at the midpoint: 0.25 becomes 0.5 and returns 0.5*0.25
                // = 0.125; 0.75 becomes 1.5, shifts to 0.5 and returns -0.5*(0.5*-1.5 - 1) =
                // 0.875.
                float tempProgress = progress / 0.5f;
                if (tempProgress < 1.0f) {
                    return (0.5f * tempProgress * tempProgress) + 0.0f;
                }
                tempProgress -= 1.0f;
                return -0.5f * ((tempProgress * (tempProgress - 2.0f)) - 1.0f) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                float tempProgress = progress / 1.0f;
                // Mirror of easeIn: progress 0.5 gives -0.5*(0.5 - 2) = 0.75, so motion starts
                // fast and slows toward 1.
                return (-1.0f * tempProgress * (tempProgress - 2.0f)) + 0.0f;
            }
        };
    }

    public static class Sine {
        public static final TimeInterpolator easeIn = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                // The angle constant is pi/2, so progress 0.5 gives 1 - cos(pi/4), about 0.293.
                return (-1.0f * ((float)Math.cos((progress / 1.0f) * 1.5707963267948966d))) + 1.0f + 0.0f;
            }
        };
        public static final TimeInterpolator easeInOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                return -0.5f * (((float)Math.cos((3.141592653589793d * progress) / 1.0d)) - 1.0f) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                return (1.0f * ((float)Math.sin((progress / 1.0f) * 1.5707963267948966d))) + 0.0f;
            }
        };
    }

    public static class Cubic {
        public static final TimeInterpolator easeIn = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                return ((1.0f * (progress / 1.0f)) * (progress / 1.0f)) * (progress / 1.0f) + 0.0f;
            }
        };
        public static final TimeInterpolator easeInOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                float tempProgress = progress / 0.5f;
                if (tempProgress < 1.0f) {
                    return (((0.5f * tempProgress) * tempProgress) * tempProgress) + 0.0f;
                }
                // Shifting by 2 puts the second half in -1..0: progress 0.75 gives 1.5 - 2 = -0.5,
                // then 0.5*(-0.125 + 2) = 0.9375.
                tempProgress -= 2.0f;
                return (0.5f * ((tempProgress * tempProgress) * tempProgress + 2.0f)) + 0.0f;
            }
        };
        public static final TimeInterpolator easeOut = new TimeInterpolator() {
            public float getInterpolation(float progress) {
                // Subtracting one keeps the cube negative until progress 1: progress 0.5 gives
                // -0.5, so -0.125 + 1 = 0.875.
                float tempProgress = (progress / 1.0f) - 1.0f;
                return ((tempProgress * tempProgress) * tempProgress + 1.0f) * 1.0f + 0.0f;
            }
        };
    }
}
