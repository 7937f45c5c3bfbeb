package com.miui.home.common.utils;

import android.util.SparseArray;

/**
 * Holds an integer-keyed object cache that subclasses fill and read.
 */
public class ViewCache {
    protected final SparseArray<Object> mCache = new SparseArray();
}
