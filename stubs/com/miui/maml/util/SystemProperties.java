package com.miui.maml.util;

/** Stand-in for the markup renderer's system property reader (not served): reads the platform properties. */
public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }
}
