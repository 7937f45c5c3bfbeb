/*
 * Reads and writes a boolean in global settings by calling MiuiSettingsUtils's static methods
 * through ReflectUtils, looked up by class and method name on each call.
 */
package com.miui.home.safemode;

import android.content.ContentResolver;

import com.miui.launcher.utils.ReflectUtils;

class SafeSettingsUtils {
    public static void putBooleanToGlobal(ContentResolver contentResolver, String key, boolean value) {
        String clazz = "com.miui.launcher.utils.MiuiSettingsUtils";
        String methodName = "putBooleanToGlobal";
        // The type array must match the target method's signature exactly, including the primitive
        // boolean.class, for the reflective lookup to find it.
        Class[] paramObjectTypes = new Class[]{ContentResolver.class, String.class, boolean.class};
        Object[] paramObjects = new Object[]{contentResolver, key, value};
                ReflectUtils.callStaticMethod(clazz, boolean.class, methodName, paramObjectTypes, paramObjects);
    }

    public static boolean getGlobalBoolean(ContentResolver contentResolver, String key) {
        String clazz = "com.miui.launcher.utils.MiuiSettingsUtils";
        String methodName = "getGlobalBoolean";
        Class[] paramObjectTypes = new Class[]{ContentResolver.class, String.class};
        Object[] paramObjects = new Object[]{contentResolver, key};
            return ReflectUtils.callStaticMethod(clazz, boolean.class, methodName, paramObjectTypes, paramObjects);

    }}
