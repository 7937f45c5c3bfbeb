/*
 * Supplies the bitmap for a static wallpaper and reports darkening as supported.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.Utilities;

public class WallpaperCompatStatic extends WallpaperCompat {

    @Override
    public Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        Log.d("Launcher_StaticWallpaper", "current wallpaper is static wallpaper");
        Bitmap bitmap = WallpaperManagerCompat.getInstance(Application.getLauncherApplication()).getWallpaperPreview();
        // getWallpaperPreview is null at every level below T, and at T until a manager is stored,
        // so the current-wallpaper fallback runs then.
        return bitmap == null ? Utilities.getCurrentWallpaper(wallpaperManager) : bitmap;
    }

    @Override
    boolean supportDarkenWallpaper() {
        return true;
    }
}
