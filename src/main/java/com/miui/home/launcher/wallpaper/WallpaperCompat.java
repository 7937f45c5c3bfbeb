/*
 * Picks a wallpaper strategy from WallpaperInfo: null means a static image, the Video24 service
 * gets its own class, and any other live service gets a live class that keeps the info. Each
 * subclass reports darkening support and supplies a bitmap.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

abstract class WallpaperCompat {

    static WallpaperCompat getWallpaper(WallpaperInfo wallpaperInfo) {
        WallpaperCompat wallpaper;
        if (wallpaperInfo == null) {
            wallpaper = new WallpaperCompatStatic();
        } else if (TextUtils.equals(wallpaperInfo.getServiceName(),
            "com.android.systemui.wallpaper.Video24WallpaperService")) {
            wallpaper = new WallpaperCompatVideo24();
        } else {
            wallpaper = new WallpaperCompatLive(wallpaperInfo);
        }
        return wallpaper;
    }

    abstract boolean supportDarkenWallpaper();
    abstract Bitmap getWallpaperBitmap(WallpaperManager wm);
}
