/*
 * Holds one icon Drawable and copies it onto launcher items or onto other DrawableInfo objects.
 */
package com.miui.home.launcher.graphics;

import android.graphics.drawable.Drawable;

import com.miui.home.launcher.ItemInfoWithIconAndMessage;
import com.miui.launcher.utils.MamlUtils;

public class DrawableInfo {
    public Drawable icon;

    public DrawableInfo() {
    }

    public void applyTo(ItemInfoWithIconAndMessage info) {
        info.setIconDrawable(this.icon);
        // For MAML drawables, the raw hideApplicationMessage attribute is parsed as a boolean, so
        // any value but "true" (ignoring case), including null, gives false.
        if (MamlUtils.isMamlDrawable(this.icon)) {
            info.setHideApplicationMessage(Boolean.parseBoolean(MamlUtils.getRawAttr(this.icon, "hideApplicationMessage")));
        }
    }

    public void applyTo(DrawableInfo info) {
        info.icon = this.icon;
    }

    public static DrawableInfo fromDrawable(Drawable icon) {
        DrawableInfo info = new DrawableInfo();
        info.icon = icon;
        return info;
    }
}
