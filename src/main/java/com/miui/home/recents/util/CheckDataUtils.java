/*
 * Each check returns true when a value can't be used: a null object or any NaN or infinite
 * component; finite values, including zero and negatives, pass.
 */
package com.miui.home.recents.util;

import android.graphics.RectF;

import com.android.systemui.shared.recents.utilities.CornerRadii;

/** Tells whether animation values are unusable: missing, NaN or infinite. */
public class CheckDataUtils {

    public static boolean isInValid(float value) {
        return Float.isNaN(value) || Float.isInfinite(value);
    }

    public static boolean isInValid(RectF rect) {
        // Only the numbers are checked, so a rect with left greater than right still counts as
        // valid.
        return rect == null || isInValid(rect.left) || isInValid(rect.top)
                || isInValid(rect.right) || isInValid(rect.bottom);
    }

    public static boolean isCornerInvalid(CornerRadii radii) {
        return radii == null || isInValid(radii.getRadiusTL()) || isInValid(radii.getRadiusTR())
                || isInValid(radii.getRadiusBR()) || isInValid(radii.getRadiusBL());
    }
}
