package com.miui.maml;

import android.graphics.drawable.Drawable;

/** Stand-in for the markup renderer's large icon drawable (not served): wraps a drawable and its mask flag. */
public class LargeIconDrawable extends MamlDrawable {
    private final Drawable mDrawable;
    private final int mEnableIconMask;

    public LargeIconDrawable(Drawable drawable, int enableIconMask) {
        mDrawable = drawable;
        mEnableIconMask = enableIconMask;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public int getEnableIconMask() {
        return mEnableIconMask;
    }
}
