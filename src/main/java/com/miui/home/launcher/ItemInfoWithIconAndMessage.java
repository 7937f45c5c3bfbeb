/*
 * Base for launcher items that carry an icon drawable, an icon-mask switch, a flag for hiding the
 * application message, and runtime status bits. The disabled state is derived from those bits.
 */
package com.miui.home.launcher;

import com.miui.home.model.api.ItemInfo;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public abstract class ItemInfoWithIconAndMessage extends ItemInfo {
    public int mEnableIconMask = 1;
    protected boolean mHideApplicationMessage;
    protected Drawable mIconDrawable;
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
     * Returns a bitmap only when the drawable is a BitmapDrawable. Other drawable types, or no
     * icon at all, give null, so callers must handle null.
     */
    public Bitmap getIconBitmap() {
        Drawable icon = this.mIconDrawable;
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        return null;
    }

    public boolean isHideApplicationMessage() {
        return this.mHideApplicationMessage;
    }

    public void setHideApplicationMessage(boolean hideApplicationMessage) {
        this.mHideApplicationMessage = hideApplicationMessage;
    }

    public int getRuntimeStatusFlags() {
        return this.runtimeStatusFlags;
    }

    public void setRuntimeStatusFlags(int runtimeStatusFlags) {
        this.runtimeStatusFlags = runtimeStatusFlags;
    }

    /**
     * Any set bit within mask 63 marks the item disabled, and higher bits are ignored. Example:
     * flags 64 gives false, and flags 65 gives true.
     */
    @Override
    public boolean isDisabled() {
        return (this.runtimeStatusFlags & 63) != 0;
    }
}
