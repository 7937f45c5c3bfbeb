/*
 * Keeps the wallpaper colour mode in one static int and maps it to an icon-title shadow colour;
 * the setter returns true only on an actual change.
 */
package com.miui.home.isolate.wallpaper;

import android.graphics.Color;

/**
 * 壁纸工具类
 */
public class WallpaperUtil {
    private static int sCurrentWallpaperColorMode;

    public static boolean hasAppliedLightWallpaper() {
        return sCurrentWallpaperColorMode == 2;
    }

    public static int getCurrentWallpaperColorMode() {
        return sCurrentWallpaperColorMode;
    }

    public static boolean setCurrentWallpaperColorMode(int colorModel) {
        if (colorModel != sCurrentWallpaperColorMode) {
            sCurrentWallpaperColorMode = colorModel;
            return true;
        }

        return false;
    }

    public static int getIconTitleShadowColor() {
        if (sCurrentWallpaperColorMode == 0 ||
                sCurrentWallpaperColorMode == 1) {
            // (int)(255 * 0.33) is 84, and shifting it into the alpha byte gives 0x54000000, black
            // at about a third opacity; modes other than 0, 1 and 2 get opaque black.
            return (int)(255 * 0.33) << 24;
        } else if (sCurrentWallpaperColorMode == 2) {
            return Color.TRANSPARENT;
        } else {
            return Color.BLACK;
        }
    }
}
