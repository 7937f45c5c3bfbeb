/*
 * Reads the dexElements array from a DexPathList by reflection, returning null on any mismatch or
 * exception, including a null argument.
 */
package com.miui.home.launcher.module;

import android.text.TextUtils;

import java.lang.reflect.Field;

class DexPathListCompat {
    static Object[] getDexElements(Object dexPathList) {
        try {
            // The class is matched by exact name, so a subclass yields null.
            if (TextUtils.equals("dalvik.system.DexPathList", dexPathList.getClass().getName())) {
                Field dexElementsField = dexPathList.getClass().getDeclaredField("dexElements");
                Class<?> dexElementsType = dexElementsField.getType();
                // The field must be an array of DexPathList$Element before it is made accessible
                // and read.
                if (dexElementsType.isArray() && "dalvik.system.DexPathList$Element".equals(dexElementsType.getComponentType().getName())) {
                    dexElementsField.setAccessible(true);
                    return (Object[]) dexElementsField.get(dexPathList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
