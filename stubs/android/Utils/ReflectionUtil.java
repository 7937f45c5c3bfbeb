package android.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stand-in for the custom ROM's reflection helper: reaches fields and methods that a superclass
 * declares, {@code level} steps above the object's own class (1 is the direct superclass).
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /** Calls the superclass method of that name and argument count; null when it is missing or fails. */
    public static Object invokeInSuperClass(Object obj, String methodName, int level, Object... args) {
        int argCount = args == null ? 0 : args.length;
        Class<?> clazz = superClass(obj, level);
        if (clazz == null) {
            return null;
        }
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == argCount) {
                try {
                    m.setAccessible(true);
                    return m.invoke(obj, args);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The value of the superclass field; null when it is missing. */
    public static Object getFieldFromSuperClass(Object obj, String fieldName, int level) {
        Class<?> clazz = superClass(obj, level);
        if (clazz == null) {
            return null;
        }
        try {
            Field f = clazz.getDeclaredField(fieldName);
            f.setAccessible(true);
            return f.get(obj);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Class<?> superClass(Object obj, int level) {
        Class<?> clazz = obj.getClass();
        for (int i = 0; i < level && clazz != null; i++) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }
}
