/*
 * Caches icons per ComponentKey as Drawable.ConstantState, so each get builds a fresh Drawable
 * from shared state and wraps it in a DrawableInfo.
 */
package com.miui.home.launcher.graphics;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.miui.home.data.ComponentKey;

import java.util.HashMap;
import java.util.Set;

public class DrawableCache {
    private HashMap<ComponentKey, Drawable.ConstantState> mCache;

    public DrawableCache() {
        this.mCache = new HashMap<>(50);
    }

    public void put(ComponentKey key, DrawableInfo info) {
        // Only BitmapDrawable icons with a constant state are stored, and anything else is dropped
        // silently, so a later get for that key returns null.
        if (!(info.icon instanceof BitmapDrawable)) {
            return;
        }
        Drawable.ConstantState state = info.icon.getConstantState();
        if (state == null) {
            return;
        }
        this.mCache.put(key, state);
    }

    public DrawableInfo get(ComponentKey key) {
        Drawable.ConstantState state = this.mCache.get(key);
        if (state != null) {
            // newDrawable makes a separate instance on each call, so one caller's bounds do not
            // change another's.
            return DrawableInfo.fromDrawable(state.newDrawable());
        }
        return null;
    }

    public void remove(ComponentKey key) {
        this.mCache.remove(key);
    }

    public Set<ComponentKey> keySet() {
        return this.mCache.keySet();
    }

    public void clear() {
        this.mCache.clear();
    }
}
