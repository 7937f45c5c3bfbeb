/*
 * Passes a key and its fallback to the platform's SystemProperties and returns the value it gives.
 */
package com.mi.appfinder.launcher.utils;

import android.os.SystemProperties;

/** Reads system properties. */
public class SystemPropertyUtils {

    public static String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
}
