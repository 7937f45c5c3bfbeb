package com.miui.blur.sdk.backdrop;

import android.util.Log;

import java.lang.reflect.Method;

/** Stand-in for the blur SDK's reflection helper (not served): finds and calls hidden methods, answering null on failure. */
final class ReflectUtils {
    private static final String TAG = "BlurReflectUtils";

    private ReflectUtils() {
    }

    static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            Log.w(TAG, "getMethod " + name, e);
            return null;
        }
    }

    static Object invokeMethod(Object target, Method method, Object... args) {
        if (target == null || method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.w(TAG, "invokeMethod " + method.getName(), e);
            return null;
        }
    }
}
