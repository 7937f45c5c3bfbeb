/*
 * Adds an icon drawable, an icon-mask setting, a hide-message switch and runtime status flags to
 * ItemInfo, and derives the disabled state from those flags.
 */
package com.miui.home.model.api;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class ItemInfoWithIconAndMessage extends ItemInfo {
    protected boolean mHideApplicationMessage;
    protected Drawable mIconDrawable;
    public int mEnableIconMask = 1;
    public int runtimeStatusFlags = 0;

    public void setIconDrawable(Drawable iconDrawable) {
        this.mIconDrawable = iconDrawable;
    }

    public void setEnableIconMask(int enableIconMask) {
        this.mEnableIconMask = enableIconMask;
    }

    public Drawable getIconDrawable() {
        return this.mIconDrawable;
    }

    /**
     * Returns null when no icon is set or when the drawable is not a BitmapDrawable.
     */
    public Bitmap getIconBitmap() {
        Drawable drawable = this.mIconDrawable;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public boolean isHideApplicationMessage() {
        return this.mHideApplicationMessage;
    }

    public void setHideApplicationMessage(boolean hideApplicationMessage) {
        this.mHideApplicationMessage = hideApplicationMessage;
    }

    public void setRuntimeStatusFlags(int runtimeStatusFlags) {
        this.runtimeStatusFlags = runtimeStatusFlags;
    }

    @Override
    public boolean isDisabled() {
        // An item is disabled when any of the six lowest flag bits is set: flags 2 give true,
        // flags 64 give false.
        return (this.runtimeStatusFlags & 63) != 0;
    }

    public int getRuntimeStatusFlags() {
        return this.runtimeStatusFlags;
    }

    /**
     * Only sets bits; clearing a bit requires calling setRuntimeStatusFlags with the full new
     * value.
     */
    public void addRuntimeStatusFlags(int flags) {
        runtimeStatusFlags |= flags;
    }
}
