/*
 * Produces a preview bitmap for a live wallpaper from the WallpaperInfo captured at construction.
 * getWallpaperBitmap compares the service name against four known names. Three of them map to a
 * fixed file that is decoded only if it exists, and the fourth maps to a content URI that is
 * decoded directly. When no name matches or decoding gives null, the thumbnail the WallpaperInfo
 * itself supplies is used instead. Darkening is reported as unsupported.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.Utilities;

import java.io.File;

public class WallpaperCompatLive extends WallpaperCompat {
    private static final Uri GALLERY_WALLPAPER_PREVIEW_URI
            = Uri.parse("content://com.mfashiongallery.emag.file/dkmgs/wallpaper");

    /**
     * May be null; both getWallpaperBitmap and getDefaultLiveWallpaper check it before reading
     * from it.
     */
    private WallpaperInfo mInfo;

    WallpaperCompatLive(WallpaperInfo info) {
        this.mInfo = info;
    }

    @Override
    public Bitmap getWallpaperBitmap(WallpaperManager wallpaperManager) {
        Bitmap bitmap = null;
        String wallpaperStr = "";

        if (mInfo != null) {
            String name = mInfo.getServiceName();
            if ("com.miui.miwallpaper.MiWallpaper".equals(name)) {
                // The existence check skips the decode when the file is absent, leaving bitmap
                // null so the thumbnail fallback below applies.
                if (isImageFileExist("/data/system/theme/miwallpaper_preview")) {
                    bitmap = loadBitmap(Uri.fromFile(new File("/data/system/theme/miwallpaper_preview")));
                    wallpaperStr = "mi wallpaper";
                }
            } else if ("com.miui.miwallpaper.superwallpaper.MamlSuperWallpaper".equals(name)) {
                if (isImageFileExist("/data/system/theme_magic/super_wallpaper_preview")) {
                    bitmap = loadBitmap(Uri.fromFile(new File("/data/system/theme_magic/super_wallpaper_preview")));
                    wallpaperStr = "mi super wallpaper";
                }
            } else if ("com.android.thememanager.service.VideoWallpaperService".equals(name)) {
                if (isImageFileExist("/data/system/theme_magic/video/video_wallpaper_desktop_thumbnail.jpg")) {
                    bitmap = loadBitmap(Uri.fromFile(new File("/data/system/theme_magic/video/video_wallpaper_desktop_thumbnail.jpg")));
                    wallpaperStr = "video wallpaper";
                }
            }else if ("com.mfashiongallery.emag.wallpaper.DesktopWallpaperService".equals(name)) {
                // The content URI is decoded without any file check; if loadBitmap returns null
                // the thumbnail fallback applies.
                bitmap = loadBitmap(GALLERY_WALLPAPER_PREVIEW_URI);
                wallpaperStr = "gallery wallpaper";
            }

            if (bitmap != null) {
                Log.d("Launcher_LiveWallpaper", "current wallpaper is:" + wallpaperStr + ", serviceName=" + name);
                return bitmap;
            }
        }
        Log.d("Launcher_LiveWallpaper", "current wallpaper is default live wallpaper");
        // Reached when mInfo is null, the name matched nothing, or the matched source gave no
        // bitmap; the result may itself be null.
        return getDefaultLiveWallpaper(mInfo);
    }

    private Bitmap getDefaultLiveWallpaper(WallpaperInfo wallpaperInfo) {
        if (wallpaperInfo != null) {
            Drawable drawable = wallpaperInfo.loadThumbnail(Application.getInstance().getPackageManager());
            // Only a BitmapDrawable thumbnail can be returned; any other drawable type, or a null
            // WallpaperInfo, yields null.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    private boolean isImageFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }


    private static Bitmap loadBitmap(final Uri uri) {
        Bitmap bitmap = null;
        try {
            int width = DeviceConfigs.getDeviceWidth();
            int height = DeviceConfigs.getDeviceHeight();
            // Requests a third of the device size in each dimension, so a 1080x2400 device passes
            // 360x800 to the sampling helper.
            bitmap = Utilities.decodeSampledBitmapFromUri(uri, width / 3,
                    height / 3);
            return bitmap;
        } catch (Exception e) {
            Log.e("Launcher_LiveWallpaper", "loadBitmap, decode image error", e);
        }
        return bitmap;
    }

    @Override
    boolean supportDarkenWallpaper() {
        return false;
    }
}
