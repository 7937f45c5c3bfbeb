/*
 * A concurrent map from component key to icon info. Unlike DrawableCache, it also keeps drawables
 * that are not bitmaps.
 */
package com.miui.home.model.core.drawable;

import android.graphics.drawable.BitmapDrawable;

import com.miui.home.data.ComponentKey;
import com.miui.home.model.core.DrawableInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BigDrawableCache {
    private ConcurrentHashMap<ComponentKey, DrawableInfo> mCache = new ConcurrentHashMap<>(50);

    public void put(ComponentKey key, DrawableInfo iconInfo) {
        // A bitmap without a constant state could not be rebuilt in get, so it is dropped. Any
        // other drawable type is stored as it is.
        if (iconInfo.icon instanceof BitmapDrawable && iconInfo.icon.getConstantState() == null) {
            return;
        }
        mCache.put(key, iconInfo);
    }

    public DrawableInfo get(ComponentKey key) {
        DrawableInfo cacheItem = mCache.get(key);
        if (cacheItem != null) {
            if (cacheItem.icon instanceof BitmapDrawable) {
                // A cached bitmap is returned as a new drawable built from its constant state, and
                // its icon-mask flag is kept.
                return cacheItem.icon.getConstantState() != null ? DrawableInfo.fromDrawableInfo(cacheItem.icon.getConstantState().newDrawable(), cacheItem.enableIconMask) : null;
            }
        }
        // Non-bitmap icons are returned as the stored drawable object itself. A missing entry or a
        // null icon returns null.
        return cacheItem != null && cacheItem.icon != null ? DrawableInfo.fromDrawableInfo(cacheItem.icon, cacheItem.enableIconMask) : null;
    }

    public void remove(ComponentKey key) {
        mCache.remove(key);
    }

    public Set<ComponentKey> keySet() {
        return mCache.keySet();
    }

    public void clear() {
        mCache.clear();
    }
}
