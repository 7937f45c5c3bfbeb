/*
 * Holds an icon drawable and its icon-mask setting and copies them onto launcher items or other
 * DrawableInfo instances, logging under PreviewDisappear whenever a null icon is passed along.
 */
package com.miui.home.model.core;

import android.graphics.drawable.Drawable;

import com.miui.home.common.utils.TempLog;
import com.miui.home.model.api.ItemInfoWithIconAndMessage;
import com.miui.launcher.utils.MamlUtils;

public class DrawableInfo {
    public Drawable icon;
    /**
     * Defaults to 1, which fromDrawable keeps since it sets only the icon.
     */
    public int enableIconMask = 1;

    public void applyTo(ItemInfoWithIconAndMessage info) {
        if (this.icon == null) {
            TempLog.w("PreviewDisappear", "DrawableInfo for info: " + info + " applyTo: " + this.icon);
        }
        info.setIconDrawable(this.icon);
        info.setEnableIconMask(this.enableIconMask);
        // For MAML icons the raw hideApplicationMessage attribute is parsed; a missing attribute
        // or any text other than true, ignoring case, gives false.
        if (MamlUtils.isMamlDrawable(this.icon)) {
            info.setHideApplicationMessage(Boolean.parseBoolean(MamlUtils.getRawAttr(this.icon, "hideApplicationMessage")));
        }
    }

    /**
     * A null icon is still copied after the warning, replacing the target's icon.
     */
    public void applyTo(DrawableInfo drawableInfo) {
        if (this.icon == null) {
            TempLog.w("PreviewDisappear", "set, applyTo for info: " + drawableInfo + ", with icon: " + this.icon);
        }
        drawableInfo.icon = this.icon;
        drawableInfo.enableIconMask = this.enableIconMask;
    }

    public static DrawableInfo fromDrawable(Drawable drawable) {
        DrawableInfo drawableInfo = new DrawableInfo();
        drawableInfo.icon = drawable;
        return drawableInfo;
    }

    public static DrawableInfo fromDrawableInfo(Drawable drawable, int enableIconMask) {
        DrawableInfo drawableInfo = new DrawableInfo();
        if (drawable == null) {
            TempLog.w("PreviewDisappear", "set, fromDrawable for info: " + drawableInfo + ", with drawable: " + drawable);
        }
        drawableInfo.icon = drawable;
        drawableInfo.enableIconMask = enableIconMask;
        return drawableInfo;
    }
}
