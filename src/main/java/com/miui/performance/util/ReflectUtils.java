package com.miui.performance.util;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * Returns a field, searching the class and its superclasses first and then
     * the public fields of the class's interfaces.
     *
     * @param clazz     the class to introspect
     * @param fieldName the name of the field
     * @return a Field object for the field, or null if none was found
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        Class<?> current = clazz;
        do {
            try {
                if (current == null) break;
                // getDeclaredField sees private fields but not inherited ones, so each superclass
                // is tried in turn.
                Field refField = current.getDeclaredField(fieldName);
                setAccessible(refField, true);
                return refField;
            } catch (NoSuchFieldException e) {
                // Logs once per class level that lacks the field, even when a superclass later has
                // it.
                Log.e("ReflectUtils", "getField", e);
                current = current.getSuperclass();
            }
        } while (current != null);

        // When several interfaces declare the field, the last one in getInterfaces() order wins;
        // superinterfaces of the class's parents are not searched.
        Field result = null;
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> myIntf : interfaces) {
            try {
                result = myIntf.getField(fieldName);
            } catch (NoSuchFieldException e) {
                Log.e("ReflectUtils", "getField", e);
            }
        }

        return result;
    }

    /**
     * Returns null both for a null field value and for any failure, so callers cannot tell the two
     * apart.
     */
    public static Object readField(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (Exception e) {
            Log.e("ReflectUtils", "readField", e);
        }
        return null;
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        Class<?> current = clazz;
        do {
            try {
                if (current == null) break;
                // Parameter types must match exactly; a subtype argument does not find the method.
                method = current.getDeclaredMethod(methodName, parameterTypes);
                setAccessible(method, true);
                return method;
            } catch (final NoSuchMethodException e) {
                current = current.getSuperclass();
            }
        } while (current != null);

        // Not declared in the class hierarchy: fall back to the interfaces' public methods
        Class<?>[] interfaces = clazz.getInterfaces();
        for (Class<?> myIntf : interfaces) {

            try {
                // A later interface overwrites a match from an earlier one, and a miss leaves the
                // earlier match intact.
                method = myIntf.getMethod( methodName, parameterTypes);
            }catch(NoSuchMethodException e) {
            }

        }

        return method;
    }

    /**
     * Any exception, including one thrown by the target method, is logged and turned into a null
     * return.
     */
    public static Object invokeMethod(Method method, Object receiver,Object... args){
        try{
            method.setAccessible(true);
            return method.invoke(receiver,args);
        }catch (Exception e){
            Log.e("ReflectUtils", "invokeMethod", e);
        }

        return null;
    }
    public static void setAccessible(AccessibleObject accessibleObject, boolean flag) {
        // Skips the call when the flag already matches, so already accessible members avoid
        // setAccessible.
        if (accessibleObject.isAccessible() != flag) {
            accessibleObject.setAccessible(flag);
        }
    }
}
