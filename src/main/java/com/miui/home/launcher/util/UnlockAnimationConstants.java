/*
 * Unlock animation tuning values that differ between pads and other devices. They are fixed once
 * when the class initialises.
 */
package com.miui.home.launcher.util;

import com.miui.home.launcher.common.Utilities;

public class UnlockAnimationConstants {
    public static final float CAMERA_DEGREE = Utilities.isPadDevice() ? 120.0f : 30.0f;
    public static final float RATIO_DELAY_RANDOM = Utilities.isPadDevice() ? 16.0f : 20.0f;
    public static final float START_ALPHA = Utilities.isPadDevice() ? 0.0f : 0.15f;
}
