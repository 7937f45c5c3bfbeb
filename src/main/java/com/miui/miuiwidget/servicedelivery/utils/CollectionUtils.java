/*
 * Returns true when a collection is null or holds no elements.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
