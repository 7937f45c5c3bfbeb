/*
 * Adds wallpaper colors from the platform WallpaperManager to the base bridge, for the whole
 * wallpaper and, through reflection, for a rectangle. Each native WallpaperColors is flattened
 * into a WallpaperColorsCompat of three ARGB ints plus color hints. The hints are read through a
 * method looked up once at construction.
 */
package com.miui.home.launcher.wallpaper;

import android.annotation.TargetApi;
import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

@TargetApi(27)
public class WallpaperManagerCompatVOMR1 extends WallpaperManagerCompatVL {
    /**
     * Null if the lookup failed, in which case hints stay 0.
     */
    private Method mWCColorHintsMethod;

    WallpaperManagerCompatVOMR1(Context appContext) {
        super(appContext);
        try {
            mWCColorHintsMethod = WallpaperColors.class.getDeclaredMethod("getColorHints");
        } catch (Exception e) {
            Log.e(TAG, "getColorHints not available", e);
        }
    }

    @Override
    public WallpaperColorsCompat getWallpaperColors(int which) {
        return convertColorsObject(mWm.getWallpaperColors(which));
    }

    @Override
    public WallpaperColorsCompat getWallpaperColors(int which, Rect rect) {
        // A null or empty rectangle falls back to the whole-wallpaper colors.
        if (rect == null || rect.isEmpty()) {
            return getWallpaperColors(which);
        }
        // The rectangle overload is called reflectively; a null result gives null, which sends the
        // base-class callers to bitmap sampling.
        Object result = ReflectUtils.invokeObject(mWm.getClass(), mWm,
                "getWallpaperColors", WallpaperColors.class,
                new Class[]{int.class, Rect.class}, new Object[]{which, rect});
        return result != null ? convertColorsObject((WallpaperColors) result) : null;
    }

    private WallpaperColorsCompat convertColorsObject(WallpaperColors nativeColors) {
        if (nativeColors == null) {
            return null;
        }
        final Color primary = nativeColors.getPrimaryColor();
        final Color secondary = nativeColors.getSecondaryColor();
        final Color tertiary = nativeColors.getTertiaryColor();

        // Missing colors become 0; an error while invoking the hints method is logged and leaves
        // hints at 0.
        final int primaryArgb = primary != null ? primary.toArgb() : 0;
        final int secondaryArgb = secondary != null ? secondary.toArgb() : 0;
        final int tertiaryArgb = tertiary != null ? tertiary.toArgb() : 0;
        int hints = 0;
        try {
            if (mWCColorHintsMethod != null) {
                hints = (int) mWCColorHintsMethod.invoke(nativeColors);
            }
        } catch (Exception e) {
            Log.e(TAG, "error calling color hints", e);
        }
        return new WallpaperColorsCompat(primaryArgb, secondaryArgb, tertiaryArgb, hints);
    }
}
