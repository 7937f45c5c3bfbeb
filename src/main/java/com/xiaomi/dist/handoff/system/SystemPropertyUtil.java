/*
 * Tells whether the local device is a tablet by reading the build characteristics property through
 * reflection on a hidden system class, caching the result in a static field.
 */
package com.xiaomi.dist.handoff.system;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyUtil {
    static String mCharacteristics;

    static boolean isTablet() {
        // An empty result is not cached, so if the property is unset or reflection fails, every
        // call reads it again.
        if (TextUtils.isEmpty(mCharacteristics)) {
            mCharacteristics = getCharacteristics();
        }

        return mCharacteristics.contains("tablet");
    }

    @SuppressLint("PrivateApi")
    private static String getCharacteristics() {
        String value = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class, String.class});
            // The first argument is ignored for a static method; the empty default comes back when
            // the property is unset.
            value = (String) method.invoke(systemProperties, new Object[]{"ro.build.characteristics", ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
