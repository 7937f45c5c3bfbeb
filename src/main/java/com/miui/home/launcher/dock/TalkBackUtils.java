package com.miui.home.launcher.dock;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * Utility methods for accessibility.
 */
public class TalkBackUtils {
    /**
     * Does this device have an enabled accessibility service with a touch exploration component?
     */
    public static boolean isTalkBackEnabled(Context context) {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Requires both an enabled service and touch exploration. A missing manager returns false.
        return accessibilityManager != null && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled();
    }
}
