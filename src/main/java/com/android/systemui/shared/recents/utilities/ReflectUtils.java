package com.android.systemui.shared.recents.utilities;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reaches hidden platform members by reflection; a member that isn't there gives null (or the default). */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    /** The JNI signature of a method, e.g. (Landroid/os/IBinder;F)V. */
    public static String getMethodSignature(Class<?> returnType, Class<?>... paramTypes) {
        StringBuilder sb = new StringBuilder("(");
        if (paramTypes != null) {
            for (Class<?> type : paramTypes) {
                sb.append(getSignature(type));
            }
        }
        return sb.append(')').append(getSignature(returnType)).toString();
    }

    private static String getSignature(Class<?> type) {
        if (type == null || type == Void.TYPE) {
            return "V";
        }
        if (type.isPrimitive()) {
            if (type == Boolean.TYPE) {
                return "Z";
            } else if (type == Byte.TYPE) {
                return "B";
            } else if (type == Character.TYPE) {
                return "C";
            } else if (type == Short.TYPE) {
                return "S";
            } else if (type == Integer.TYPE) {
                return "I";
            } else if (type == Long.TYPE) {
                return "J";
            } else if (type == Float.TYPE) {
                return "F";
            }
            return "D";
        }
        if (type.isArray()) {
            return "[" + getSignature(type.getComponentType());
        }
        return "L" + type.getName().replace('.', '/') + ";";
    }

    /** The named method whose signature matches, or null. */
    public static Method getMethod(Class<?> clazz, String name, String signature, Class<?>... paramTypes) {
        try {
            Method method = clazz.getDeclaredMethod(name, paramTypes);
            if (signature != null && !signature.equals(getMethodSignature(method.getReturnType(), paramTypes))) {
                return null;
            }
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "no method " + clazz.getName() + "." + name + signature);
            return null;
        }
    }

    /** Calls the no-argument method; null when it isn't there or fails. */
    public static <T> T invokeObject(Class<?> clazz, Object obj, String name, Class<T> returnType) {
        return invokeObject(clazz, obj, name, returnType, null);
    }

    /** Calls the no-argument method; defaultValue when it isn't there or fails. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeObject(Class<?> clazz, Object obj, String name, Class<T> returnType, T defaultValue) {
        try {
            Method method = clazz.getDeclaredMethod(name);
            method.setAccessible(true);
            Object result = method.invoke(obj);
            return result != null ? (T) result : defaultValue;
        } catch (Exception e) {
            Log.w(TAG, "invoke " + clazz.getName() + "." + name + " failed: " + e);
            return defaultValue;
        }
    }

    /** Reads the field; null when it isn't there or has another type. */
    public static Object getObjectField(Class<?> clazz, Object obj, String name, Class<?> type) {
        try {
            Field field = clazz.getDeclaredField(name);
            if (type != null && field.getType() != type) {
                return null;
            }
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            Log.w(TAG, "get field " + clazz.getName() + "." + name + " failed: " + e);
            return null;
        }
    }

    /** Calls the method with one argument of the given type; false when it isn't there or fails. */
    public static boolean invokeVoid(Class<?> clazz, Object obj, String name, Class<?> paramType, Object arg) {
        try {
            Method method = clazz.getDeclaredMethod(name, paramType);
            method.setAccessible(true);
            method.invoke(obj, arg);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "invoke " + clazz.getName() + "." + name + " failed: " + e);
            return false;
        }
    }
}
