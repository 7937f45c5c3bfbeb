package com.miui.launcher.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.MiuiMultiWindowUtils;

/** Freeform (small window) geometry from the OS's multi-window utilities. */
public class MiuiFreeformUtils {

    /**
     * Returns the default freeform rect scaled by the freeform scale of the current orientation,
     * or null where the device has no freeform windows.
     */
    public static Rect getScaledFreeformRect(Context context) {
        if (!MiuiMultiWindowUtils.supportFreeform()) {
            return null;
        }
        Rect rect = MiuiMultiWindowUtils.getFreeformRect(context);
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        boolean landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        float scale = MiuiMultiWindowUtils.getOriFreeformScale(context, landscape, false);
        return new Rect(rect.left, rect.top, rect.left + Math.round(rect.width() * scale),
                rect.top + Math.round(rect.height() * scale));
    }
}
