/*
 * Calls a static method found by name. The lookup walks the class and then its superclasses and
 * takes the first declared method whose parameter count matches and whose parameter types accept
 * each non-null argument. The result is returned only when it is an instance of the requested
 * type. A missing method, a failed call or a result of another type all answer null, and call
 * failures are logged.
 */
package com.miui.home.library.utils;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls hidden platform methods by name, answering null when the call can't be made.
 */
public class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    /**
     * Calls the static method of the class that has the name and takes the arguments; the result
     * as returnType, or null when there is no such method or it fails.
     */
    public static <T> T tryCallStaticMethod(Class<?> clazz, String methodName, Class<T> returnType, Object... args) {
        // Arguments are matched by their runtime types, so when two overloads both accept them,
        // whichever getDeclaredMethods lists first wins.
        Method method = findMethod(clazz, methodName, args);
        if (method == null) {
            return null;
        }
        try {
            // Lets private and hidden methods be called. The null receiver fits a static method.
            method.setAccessible(true);
            Object result = method.invoke(null, args);
            // A null result, such as from a void method, also gives null, because isInstance(null)
            // is false.
            return returnType.isInstance(result) ? returnType.cast(result) : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "call failed: " + clazz.getName() + "." + methodName, e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Object[] args) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Only the name, parameter count and argument types are checked.
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type.
            if (args[i] != null && !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The varargs arrive boxed, so a primitive parameter is compared by its wrapper class. For
     * example, an int parameter accepts an Integer argument.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
