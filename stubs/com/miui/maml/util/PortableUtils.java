package com.miui.maml.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/** Stand-in for the markup renderer's portable helpers (not served). */
public final class PortableUtils {
    private PortableUtils() {
    }

    /** The icon with the badge drawn over it inside badgeRect. */
    public static Drawable getBadgedDrawable(Context context, Drawable icon, Drawable badge, Rect badgeRect, boolean tint) {
        if (badge == null) {
            return icon;
        }
        LayerDrawable layers = new LayerDrawable(new Drawable[] {icon, badge});
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        layers.setLayerInset(1, badgeRect.left, badgeRect.top, w - badgeRect.right, h - badgeRect.bottom);
        return layers;
    }
}
