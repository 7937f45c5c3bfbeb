package com.miui.home.recents.util;

import android.view.View;

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.utils.BlurUtilities;

/**
 * Blur behind the floating icon that flies between an app window and its launcher item. Only big
 * items (widget-sized cards) carry a blurred background, so only their floating icon blurs.
 */
public class FloatingIconViewBlurUtils {
    private static final int BLUR_MODE_OFF = 0;
    private static final int BLUR_MODE_ON = 1;

    public static boolean isViewSupportBlur(LaunchAppAndBackHomeAnimTarget target) {
        return target != null && target.isBigIcon();
    }

    public static void setFloatingIconViewBlur(View floatingIconView, LaunchAppAndBackHomeAnimTarget target) {
        if (floatingIconView != null && isViewSupportBlur(target)) {
            BlurUtilities.setViewBackgroundBlur(floatingIconView, BLUR_MODE_ON);
        }
    }

    public static void clearFloatingIconViewBlurConfig(View floatingIconView) {
        if (floatingIconView != null) {
            BlurUtilities.setViewBackgroundBlur(floatingIconView, BLUR_MODE_OFF);
        }
    }

    /** Sets the blur again for a new target: off, then on when the target supports it. */
    public static void resetBlur(View floatingIconView, LaunchAppAndBackHomeAnimTarget target) {
        clearFloatingIconViewBlurConfig(floatingIconView);
        setFloatingIconViewBlur(floatingIconView, target);
    }
}
