package miui.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Stand-in for the OS reflection helpers: looks up fields and methods through the class hierarchy. */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /** The named field of the class or of a superclass, made accessible. */
    public static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "#" + name);
    }

    /** The static field's value, or null when it is missing or not of the given type. */
    public static <T> ObjectReference<T> tryGetStaticObjectField(Class<?> clazz, String name, Class<T> type) {
        return tryGetField(clazz, null, name, type);
    }

    /** The instance field's value, or null when it is missing or not of the given type. */
    public static <T> ObjectReference<T> tryGetObjectField(Object obj, String name, Class<T> type) {
        return obj == null ? null : tryGetField(obj.getClass(), obj, name, type);
    }

    @SuppressWarnings("unchecked")
    private static <T> ObjectReference<T> tryGetField(Class<?> clazz, Object obj, String name, Class<T> type) {
        try {
            Field field = findField(clazz, name);
            if ((obj == null) != Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            Object value = field.get(obj);
            if (value != null && !wrap(type).isInstance(value)) {
                return null;
            }
            return new ObjectReference<>((T) value);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The method with exactly these parameter types, declared here or in a superclass, or null. */
    public static Method tryFindMethodExact(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** The first method of that name whose parameters accept the given types, or null. */
    public static Method tryFindMethodBestMatch(Class<?> clazz, String name, Class<?>... parameterTypes) {
        Method exact = tryFindMethodExact(clazz, name, parameterTypes);
        if (exact != null) {
            return exact;
        }
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), parameterTypes)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    /** Calls the named method of obj with the given arguments; the reference holds null when it is missing or fails. */
    public static <T> ObjectReference<T> tryCallMethod(Object obj, String name, Class<T> returnType, Object... args) {
        return obj == null ? new ObjectReference<>(null) : tryCall(obj.getClass(), obj, name, returnType, args);
    }

    /** Calls the named static method of the class; the reference holds null when it is missing or fails. */
    public static <T> ObjectReference<T> tryCallStaticMethod(Class<?> clazz, String name, Class<T> returnType, Object... args) {
        return tryCall(clazz, null, name, returnType, args);
    }

    @SuppressWarnings("unchecked")
    private static <T> ObjectReference<T> tryCall(Class<?> clazz, Object obj, String name, Class<T> returnType, Object[] args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? null : args[i].getClass();
        }
        Method method = tryFindMethodBestMatch(clazz, name, types);
        if (method == null || (obj == null) != Modifier.isStatic(method.getModifiers())) {
            return new ObjectReference<>(null);
        }
        try {
            Object value = method.invoke(obj, args);
            if (value != null && !wrap(returnType).isInstance(value)) {
                return new ObjectReference<>(null);
            }
            return new ObjectReference<>((T) value);
        } catch (ReflectiveOperationException e) {
            return new ObjectReference<>(null);
        }
    }

    private static boolean accepts(Class<?>[] declared, Class<?>[] given) {
        if (declared.length != given.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            if (given[i] != null && !wrap(declared[i]).isAssignableFrom(wrap(given[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
