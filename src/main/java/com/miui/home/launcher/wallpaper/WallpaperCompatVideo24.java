/*
 * Handles the Video24 video wallpaper: its bitmap comes from Utilities.getCurrentWallpaper, and
 * darkening is never supported.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.miui.home.launcher.common.Utilities;

class WallpaperCompatVideo24 extends WallpaperCompat {

    @Override
    Bitmap getWallpaperBitmap(WallpaperManager wm) {
        return Utilities.getCurrentWallpaper(wm);
    }

    @Override
    boolean supportDarkenWallpaper() {
        return false;
    }
}
