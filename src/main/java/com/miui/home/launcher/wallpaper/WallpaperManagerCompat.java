/*
 * Abstract facade over the platform wallpaper service, exposed as a process-wide singleton.
 * getInstance creates the instance once under a lock and chooses the subclass by platform level:
 * WallpaperManagerCompatVT from T, WallpaperManagerCompatVOMR1 from Oreo MR1, and otherwise
 * WallpaperManagerCompatVL. Each is built on the application context. Callers then use the
 * abstract queries for wallpaper bitmaps, colors, color modes and commands.
 */
package com.miui.home.launcher.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.IBinder;

import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;

/**
 * This class just a bridge between Launcher and MiuiWallpaperManager or WallpaperManager.
 */
public abstract class WallpaperManagerCompat {
    protected static String TAG = "Launcher.Wallpaper";
    /**
     * Guards the lazy creation so that concurrent first calls create only one instance.
     */
    private static final Object sInstanceLock = new Object();
    private static WallpaperManagerCompat sInstance;

    public static WallpaperManagerCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // The application context is stored rather than the caller's, so the long-lived
                // singleton does not retain a shorter-lived context. Only the first caller's
                // context is used; later context arguments are ignored.
                Context appContext = context.getApplicationContext();
                if (AndroidVersionUtils.ATLEAST_T) {
                    sInstance = new WallpaperManagerCompatVT(appContext);
                } else if (AndroidVersionUtils.ATLEAST_OREO_MR1) {
                    sInstance = new WallpaperManagerCompatVOMR1(appContext);
                } else {
                    sInstance = new WallpaperManagerCompatVL(appContext);
                }
            }
            return sInstance;
        }
    }

    public abstract Bitmap getCurrentWallpaper();

    public abstract WallpaperColorsCompat getWallpaperColors(int which);

    public abstract DesktopWallpaperInfo getDesktopWallpaperInfo();

    public abstract void initMiuiWallpaperManager(IMiuiWallpaperManagerCallback callback);
    public abstract void onDestroy();
    public abstract Bitmap getWallpaperPreview();

    public abstract String getMiuiWallpaperType();

    public abstract boolean isMiuiWallpaperComponentUsing();

    public abstract boolean couldSetEffectToDesktop();

    public abstract int getDesktopWallpaperColorMode(Rect rect);

    public abstract void sendWallPaperCommand(String action, IBinder mBinder);

    public abstract void sendWallPaperCommand(String action, IBinder mBinder, int x, int y);
}
