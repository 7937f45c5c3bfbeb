package com.miui.launcher.utils;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches hidden framework members through reflection. Looked-up members are cached under their
 * class, name and signature; every failure is logged and answers null (or false).
 */
public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    private static final Map<String, Class<?>> sClasses = new HashMap<>();
    private static final Map<String, Method> sMethods = new HashMap<>();
    private static final Map<String, Field> sFields = new HashMap<>();

    /** Returns the class of that name, or null when this device lacks it. */
    public static Class<?> getClass(String className) {
        synchronized (sClasses) {
            if (sClasses.containsKey(className)) {
                return sClasses.get(className);
            }
            Class<?> clazz = null;
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException | LinkageError e) {
                Log.w(TAG, "getClass " + className + " failed", e);
            }
            sClasses.put(className, clazz);
            return clazz;
        }
    }

    /** Returns the JVM type descriptor of a class, e.g. "I" or "Landroid/graphics/Rect;". */
    public static String getSignature(Class<?> clazz) {
        if (clazz == null) {
            return "V";
        }
        if (clazz.isPrimitive()) {
            if (clazz == int.class) return "I";
            if (clazz == boolean.class) return "Z";
            if (clazz == long.class) return "J";
            if (clazz == float.class) return "F";
            if (clazz == double.class) return "D";
            if (clazz == byte.class) return "B";
            if (clazz == char.class) return "C";
            if (clazz == short.class) return "S";
            return "V";
        }
        if (clazz.isArray()) {
            return clazz.getName().replace('.', '/');
        }
        return "L" + clazz.getName().replace('.', '/') + ";";
    }

    /** Returns the JVM method descriptor for the given return and parameter types. */
    public static String getMethodSignature(Class<?> returnType, Class<?>... parameterTypes) {
        StringBuilder sb = new StringBuilder("(");
        if (parameterTypes != null) {
            for (Class<?> type : parameterTypes) {
                sb.append(getSignature(type));
            }
        }
        return sb.append(')').append(getSignature(returnType)).toString();
    }

    /** Finds a method declared by the class or one of its superclasses, whatever its access. */
    public static Method getDeclaredMethod(Class<?> clazz, String name, String signature,
            Class<?>... parameterTypes) {
        if (clazz == null || name == null) {
            return null;
        }
        String key = clazz.getName() + "#" + name + signature + "#declared";
        synchronized (sMethods) {
            if (sMethods.containsKey(key)) {
                return sMethods.get(key);
            }
            Method method = findMethod(clazz, name, parameterTypes);
            sMethods.put(key, method);
            return method;
        }
    }

    /** Finds a method of the class: declared in its hierarchy first, else public via interfaces. */
    public static Method getMethod(Class<?> clazz, String name, String signature,
            Class<?>... parameterTypes) {
        if (clazz == null || name == null) {
            return null;
        }
        String key = clazz.getName() + "#" + name + signature;
        synchronized (sMethods) {
            if (sMethods.containsKey(key)) {
                return sMethods.get(key);
            }
            Method method = findMethod(clazz, name, parameterTypes);
            if (method == null) {
                try {
                    method = clazz.getMethod(name, emptyIfNull(parameterTypes));
                } catch (NoSuchMethodException e) {
                    Log.w(TAG, "getMethod " + clazz.getName() + "." + name + " not found");
                }
            }
            sMethods.put(key, method);
            return method;
        }
    }

    /** Tells whether the class has that method. */
    public static boolean hasMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        return getMethod(clazz, name, getMethodSignature(null, parameterTypes), parameterTypes) != null;
    }

    /** Finds a field of the class or its superclasses, checked to hold the given type. */
    public static Field getField(Class<?> clazz, String name, Class<?> type) {
        return getField(clazz, name, getSignature(type), type);
    }

    private static Field getField(Class<?> clazz, String name, String signature, Class<?> type) {
        if (clazz == null || name == null) {
            return null;
        }
        String key = clazz.getName() + "#" + name + "#" + signature;
        synchronized (sFields) {
            if (sFields.containsKey(key)) {
                return sFields.get(key);
            }
            Field field = null;
            for (Class<?> c = clazz; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
            if (field != null && type != null && !type.isAssignableFrom(field.getType())
                    && box(type) != box(field.getType())) {
                Log.w(TAG, "getField " + name + " has type " + field.getType());
                field = null;
            }
            if (field != null) {
                field.setAccessible(true);
            } else {
                Log.w(TAG, "getField " + clazz.getName() + "." + name + " not found");
            }
            sFields.put(key, field);
            return field;
        }
    }

    /** Reads a field of the object; the signature names the field's type in the cache. */
    public static Object getFieldValue(Class<?> clazz, Object obj, String name, String signature) {
        Field field = getField(clazz, name, signature, null);
        return readField(field, obj);
    }

    /** Reads a field of the given type from the object. */
    @SuppressWarnings("unchecked")
    public static <T> T getObjectField(Class<?> clazz, Object obj, String name, Class<T> type) {
        return (T) readField(getField(clazz, name, type), obj);
    }

    /** Reads a static field of the given type. */
    public static Object getStaticFieldValue(Class<?> clazz, String name, Class<?> type) {
        return readField(getField(clazz, name, type), null);
    }

    /** Writes a field of the object (found in its class or superclasses). */
    public static void setValue(Object obj, String name, Class<?> type, Object value) {
        if (obj == null) {
            return;
        }
        Field field = getField(obj.getClass(), name, type);
        if (field == null) {
            return;
        }
        try {
            field.set(obj, value);
        } catch (Exception e) {
            Log.w(TAG, "setValue " + name + " failed", e);
        }
    }

    /** Builds an instance through the constructor with those parameter types. */
    public static <T> T createNewInstance(Class<T> clazz, Class<?>[] parameterTypes, Object... args) {
        if (clazz == null) {
            return null;
        }
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor(emptyIfNull(parameterTypes));
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "createNewInstance " + clazz.getName() + " failed", e);
            return null;
        }
    }

    /** Calls a method (found in the object's class hierarchy) on the object. */
    public static <T> T callObjectMethod(Object obj, Class<T> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        if (obj == null) {
            return null;
        }
        return invoke(obj.getClass(), obj, name, returnType, parameterTypes, args);
    }

    /** Calls a method without parameters on the object. */
    public static <T> T callObjectMethod(Object obj, Class<T> returnType, String name) {
        return callObjectMethod(obj, returnType, name, null);
    }

    /** Calls a public method of the object, also one that its class inherits from an interface. */
    @SuppressWarnings("unchecked")
    public static <T> T callObjectMethod2(Object obj, Class<T> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        if (obj == null) {
            return null;
        }
        try {
            Method method = obj.getClass().getMethod(name, emptyIfNull(parameterTypes));
            method.setAccessible(true);
            return (T) method.invoke(obj, args);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "callObjectMethod2 " + name + " failed", e);
            return null;
        }
    }

    /** Calls a static method of the class. */
    public static <T> T callStaticMethod(Class<?> clazz, Class<T> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        return invoke(clazz, null, name, returnType, parameterTypes, args);
    }

    /** Calls a static method of the class of that name. */
    public static <T> T callStaticMethod(String className, Class<T> returnType, String name,
            Class<?>[] parameterTypes, Object... args) {
        return callStaticMethod(getClass(className), returnType, name, parameterTypes, args);
    }

    /** Calls a method of the class on the target (null for a static method). */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Class<?> clazz, Object target, String name, Class<T> returnType,
            Class<?>[] parameterTypes, Object... args) {
        Method method = getMethod(clazz, name, getMethodSignature(returnType, parameterTypes),
                parameterTypes);
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(target, args);
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "invoke " + name + " failed", e);
            return null;
        }
    }

    /** Like {@link #invoke}, answering the result as a plain object. */
    public static Object invokeObject(Class<?> clazz, Object target, String name,
            Class<?> returnType, Class<?>[] parameterTypes, Object... args) {
        return invoke(clazz, target, name, returnType, parameterTypes, args);
    }

    private static Object readField(Field field, Object obj) {
        if (field == null) {
            return null;
        }
        try {
            return field.get(obj);
        } catch (Exception e) {
            Log.w(TAG, "readField " + field.getName() + " failed", e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, emptyIfNull(parameterTypes));
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException | LinkageError ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    private static Class<?>[] emptyIfNull(Class<?>[] types) {
        return types != null ? types : new Class<?>[0];
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == short.class) return Short.class;
        return Void.class;
    }
}
