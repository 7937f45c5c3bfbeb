package com.miui.home.customview;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility state of the system.
 */
public class AccessibilityManagerCompat {
    /** True when an accessibility service (such as a screen reader) is on. */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }
}
