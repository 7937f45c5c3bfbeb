/*
 * Keeps a static auto-reorganizing flag and a public lock object; the accessors themselves never
 * synchronize on it.
 */
package com.miui.home.common.utils;

public class IconReorganizeMonitorUtils {

    public static final Object sLock = new Object();

    private static boolean sIsAutoReorganizing;

    public static void setAutoReorganizing(boolean isAutoReorganizing) {
        sIsAutoReorganizing = isAutoReorganizing;
    }

    public static boolean isAutoReorganizing() {
        return sIsAutoReorganizing;
    }
}
