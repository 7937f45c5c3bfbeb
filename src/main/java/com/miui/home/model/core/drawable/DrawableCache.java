/*
 * A concurrent cache of bitmap icons keyed by component. On each lookup the stored constant state
 * builds a new drawable, and the entry's icon-mask flag is kept.
 */
package com.miui.home.model.core.drawable;

import android.graphics.drawable.BitmapDrawable;

import com.miui.home.data.ComponentKey;
import com.miui.home.model.core.DrawableInfo;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DrawableCache {
    private ConcurrentHashMap<ComponentKey, DrawableInfo> mCache = new ConcurrentHashMap<>(50);

    // Only bitmap drawables with a constant state are cached, so get() can always copy them.
    public void put(ComponentKey key, DrawableInfo iconInfo) {
        if (!(iconInfo.icon instanceof BitmapDrawable) || iconInfo.icon.getConstantState() == null)
            return;

        mCache.put(key, iconInfo);
    }

    public DrawableInfo get(ComponentKey key) {
        DrawableInfo cacheItem = mCache.get(key);
        // Each call gets its own drawable from newDrawable while the stored entry stays in the
        // map. An absent key returns null.
        return cacheItem != null ? DrawableInfo.fromDrawableInfo(cacheItem.icon.getConstantState().newDrawable(), cacheItem.enableIconMask) : null;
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
