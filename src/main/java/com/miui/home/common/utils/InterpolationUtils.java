/*
 * Linearly interpolates: per 0.5 between 10 and 20 gives 15, and per is not clamped.
 */
package com.miui.home.common.utils;

public class InterpolationUtils {

    public static float valFromPer(float per, float start, float end) {
        return start + (end - start) * per;
    }
}
