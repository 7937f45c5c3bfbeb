/*
 * Counts or collects live heap instances of given classes by calling methods of
 * dalvik.system.VMDebug through reflection. Failures are logged and returned as a count of 0 or an
 * empty array instead of being thrown. The String overload resolves the class by name first, and
 * the one-argument overloads count subclass instances too.
 */
package com.miui.performance.reflect;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public class VMDebug {
    private static final String TAG = "VMDebug";

    /** 
     * 
     * @param cls 对象所属的类 
     * @param assignable 是否包含子类对象实例
     * @return 返回匹配的对象实例数量
    */
    public static long countInstancesOfClass(Class cls, boolean assignable) {
        try {
            Class<?> dalvikVMDebugClazz = Class.forName("dalvik.system.VMDebug");
            Method countInstancesOfClassMethod = dalvikVMDebugClazz.getDeclaredMethod(
                "countInstancesOfClass", Class.class, boolean.class);
            Object countInstances = countInstancesOfClassMethod.invoke(null, cls, assignable);
            // The reflective call returns a boxed Long, and this cast unboxes it.
            return (long) countInstances;
        } catch (Exception e) {
            Log.e(TAG, "countInstancesOfClass", e);
            return 0;
        }
    }

    public static long countInstancesOfClass(Class cls) {
        // Passes assignable as true, so instances of subclasses are counted as well.
        return VMDebug.countInstancesOfClass(cls, true);
    }

    public static long countInstancesOfClass(String className) {
        try {
            // If the name cannot be resolved, Class.forName throws and the catch below returns 0.
            return VMDebug.countInstancesOfClass(Class.forName(className));
        } catch (Exception e) {
            Log.e(TAG, "countInstancesOfClass", e);
            return 0;
        }
    }

    public static Object[][] getInstancesOfClasses(Class[] classes, boolean assignable) {
        // Runs only above API level 30; on older levels, and after any failure, control reaches
        // the empty result below.
        if (Build.VERSION.SDK_INT > 30) {
            try {
                Class<?> dalvikVMDebugClazz = Class.forName("dalvik.system.VMDebug");
                Method getInstancesOfClassesMethod = dalvikVMDebugClazz.getDeclaredMethod(
                    "getInstancesOfClasses", Class[].class, boolean.class);
                Object objects = getInstancesOfClassesMethod.invoke(null, classes, assignable);
                return (Object[][]) objects;
            } catch (Exception e) {
                Log.e(TAG, "getInstancesOfClasses", e);
            }
        }
        // Returns a 0 by 0 Object array, so callers can loop over the result without checking for
        // null.
        return (Object[][]) Array.newInstance(Object.class, 0, 0);
    }
}
