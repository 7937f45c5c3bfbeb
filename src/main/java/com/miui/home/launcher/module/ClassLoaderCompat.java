package com.miui.home.launcher.module;

import java.lang.reflect.Field;

/**
 * Reads the dex path list of an app class loader by reflection.
 */
class ClassLoaderCompat {
    /** The loader's dalvik.system.DexPathList, or null when the loader has none or it can't be read. */
    static Object getDexPathList(ClassLoader classLoader) {
        try {
            for (Class<?> clazz = classLoader.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                if ("dalvik.system.BaseDexClassLoader".equals(clazz.getName())) {
                    Field pathListField = clazz.getDeclaredField("pathList");
                    pathListField.setAccessible(true);
                    return pathListField.get(classLoader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
