/*
 * Builds a copy of an object by reflection. mockObject creates a new instance through the public
 * no-argument constructor, then gathers the declared fields of the class and its superclasses with
 * getAllFields. It fills only the fields marked MockViewValue, and each mark's mockType picks
 * between sharing the reference, recursing into mockObject and calling cloneObject. Unmarked
 * fields keep whatever the constructor set.
 */
package com.miui.home.launcher.sosc.mock;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 模拟、克隆一个对象
 */
public class MockObjectUtils {

    private static String TAG = "MockObjectUtils";

    /**
     * Returns null for null input. It also returns null, after logging the message, when the class
     * has no public no-argument constructor or a reflective step fails.
     */
    public static Object mockObject(Object object) {
        if(object == null) {
            return null;
        }
        Class<?> clazz = object.getClass();
        try {
            Object mockObject = clazz.getConstructor().newInstance();
            List<Field> allFields = getAllFields(clazz);
            for (Field field : allFields) {
                field.setAccessible(true);
                if(field.isAnnotationPresent(MockViewValue.class)) {
                    MockViewValue annotation = field.getAnnotation(MockViewValue.class);
                    // 基本类型或字符序列，直接赋值
                    if(field.getType().isPrimitive() || CharSequence.class.isAssignableFrom(field.getType())) {
                        field.set(mockObject, field.get(object));
                    } else {
                        // Only reference types other than CharSequence reach here. mockType
                        // defaults to COPY, so a bare mark shares the same reference.
                        switch (annotation.mockType()) {
                            case COPY:
                                field.set(mockObject, field.get(object));
                                break;
                            case MOCK:
                                // Recursing keeps a null value null, and a nested type without a
                                // public no-argument constructor also becomes null.
                                field.set(mockObject, mockObject(field.get(object)));
                                break;
                            case CLONE:
                                Object clonedField = field.get(object);
                                // A value that is null or not Cloneable is stored as null rather
                                // than shared.
                                if (clonedField instanceof Cloneable) {
                                    Object cloneObject = cloneObject(clonedField);
                                    field.set(mockObject, cloneObject);
                                } else {
                                    field.set(mockObject, null);
                                }
                                break;
                        }
                    }
                }
            }
            return mockObject;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            Log.e(TAG, "mockObject error -> " + e.getMessage());
        }
        return null;
    }


    /**
     * Walks up the superclass chain and stops before Object, so subclass fields come first and a
     * hidden field appears once per declaring class.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> allFields = new ArrayList<>();
        Class<?> currentClass = clazz;
        while (currentClass != null && currentClass != Object.class) {
            Field[] fields = currentClass.getDeclaredFields();
            for (Field field : fields) {
                allFields.add(field);
            }
            currentClass = currentClass.getSuperclass();
        }
        return allFields;
    }

    /**
     * 通过反射调用公开的clone方法，失败时返回null
     */
    public static Object cloneObject(Object original) {
        try {
            Class<?> clazz = original.getClass();
            // getMethod finds only public methods, so a class that keeps Object's protected clone
            // lands in the catch and yields null.
            Method cloneMethod = clazz.getMethod("clone");
            Object clonedObject = cloneMethod.invoke(original);
            return clonedObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
