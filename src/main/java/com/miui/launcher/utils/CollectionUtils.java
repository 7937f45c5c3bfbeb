/*
 * Tells whether a collection or map has no entries, counting null as empty so callers need no
 * separate null check.
 */
package com.miui.launcher.utils;

import java.util.Collection;
import java.util.Map;

/** Null-safe checks on collections and maps. */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
