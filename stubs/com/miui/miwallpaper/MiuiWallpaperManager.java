package com.miui.miwallpaper;

import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the OS wallpaper service client (not served): there is no such service, so init
 * hands its callback null on the main thread and no manager ever exists.
 */
public abstract class MiuiWallpaperManager {
    /** Gets the manager once it is ready, or null when there is none. */
    public interface InitCallback {
        void onInit(MiuiWallpaperManager manager);
    }

    public static void init(Context context, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onInit(null));
    }

    /** Nothing was built, so there is nothing to tear down. */
    public static void staticDestroy() {
    }

    public abstract int getMiuiWallpaperSdkVersionCode();

    public abstract WallpaperColors getMiuiWallpaperColors(int which);

    public abstract void registerWallpaperChangeListener(IMiuiWallpaperManagerCallback callback, int which);

    public abstract void unRegisterWallpaperChangeListener(IMiuiWallpaperManagerCallback callback);

    public abstract Map<?, ?> getMiuiLockPartWallpaperIsDeep(int which, boolean statusBar, Rect area);

    public abstract Bitmap getMiuiWallpaperPreview(int which);

    public abstract String getMiuiWallpaperType(int which);

    public abstract boolean isMiuiWallpaperComponentUsing(int which);

    public abstract boolean couldSetEffectToDesktop();
}
