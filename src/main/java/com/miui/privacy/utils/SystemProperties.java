/*
 * Reads an Android system property by calling the hidden android.os.SystemProperties.get through
 * reflection. It returns the caller's default when the class is missing or the value is empty.
 */
package com.miui.privacy.utils;

import com.miui.launcher.utils.ReflectUtils;

public class SystemProperties {
    public static String get(String key, String def) {
        // Keys are checked before any reflection: a 31-character key is allowed, while a
        // 32-character key throws.
        if (key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        } else {
            try {
                Class<?> applicationClass = Class.forName("android.os.SystemProperties");
                String value = ReflectUtils.callStaticMethod(applicationClass,
                        String.class, "get", new Class[] { String.class }, key);
                // An unset property comes back null or empty, and both cases give def.
                if (value == null || value.length() == 0) {
                    return def;
                }
                return value;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return def;
            }
        }
    }
}
