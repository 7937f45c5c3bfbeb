/*
 * Base holder of an integer-keyed object map for subclasses to fill.
 */
package com.miui.home.launcher.util;

import android.util.SparseArray;

public class ViewCache {
    protected final SparseArray<Object> mCache = new SparseArray<>();
}
