/*
 * Reads Android system properties through reflection on android.os.SystemProperties. The static
 * block resolves get and getInt once, and each reader returns the given default when that lookup
 * failed or the call throws.
 */
package com.miui.home.safemode;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

class SystemProperties {

    private static Class<?> sClazz;
    private static Method sMethodGet;
    private static Method sMethodGetInt;

    static {
        try {
            sClazz = Class.forName("android.os.SystemProperties");
            sMethodGet = sClazz.getDeclaredMethod("get", String.class, String.class);
            sMethodGetInt = sClazz.getDeclaredMethod("getInt", String.class, int.class);
        } catch (Exception e) {
            Log.e("SafeSystemProperties", e.getMessage(), e);
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            // The class object is passed as the receiver, which reflection ignores for static
            // methods. An empty result is also swapped for defaultValue, so callers can't tell ""
            // from an unset key.
            String value = (String) sMethodGet.invoke(sClazz, key, defaultValue);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            Log.e("SafeSystemProperties", e.getMessage(), e);
        }
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            int intValue = (Integer) sMethodGetInt.invoke(sClazz, key, defaultValue);
            return intValue;
        } catch (Exception e) {
            Log.e("SafeSystemProperties", e.getMessage(), e);
        }
        return defaultValue;
    }
}
