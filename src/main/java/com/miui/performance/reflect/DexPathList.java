/*
 * Reads the dex paths of the context's class loader through reflection. It reads the loader's
 * pathList field, calls getDexPaths on that object, and casts the result to a list of strings
 * without checking it.
 */
package com.miui.performance.reflect;

import android.content.Context;

import com.miui.performance.util.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class DexPathList {

    public static List<String> getDexPaths(Context context) {
        ClassLoader classLoader = context.getClassLoader();

        Field pathListField = ReflectUtils.getField(classLoader.getClass(), "pathList");
        Object pathList = ReflectUtils.readField(pathListField, classLoader);

        Method dexPathsMethod = ReflectUtils.getMethod(pathList.getClass(), "getDexPaths");
        return (List<String>) ReflectUtils.invokeMethod(dexPathsMethod, pathList);
    }
}
