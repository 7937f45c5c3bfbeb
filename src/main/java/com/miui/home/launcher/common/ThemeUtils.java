package com.miui.home.launcher.common;

import android.content.Context;
import android.content.Intent;

/** Tells the theme side about lock wallpapers that home has put in place. */
public class ThemeUtils {
    /** Sends the new lock wallpaper's path, empty when it came from a provider, with the set-wallpaper broadcast. */
    public static void tellThemeLockWallpaperPath(Context context, String path) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", true);
        intent.putExtra("lock_wallpaper_path", path);
        context.sendBroadcast(intent);
    }
}
