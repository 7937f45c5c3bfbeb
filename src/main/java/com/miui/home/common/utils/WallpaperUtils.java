package com.miui.home.common.utils;

import android.content.Context;

public class WallpaperUtils {
    public static int getLockWallpaperUpdateMinute(Context context) {
        // Defaults to 180 minutes when nothing has been stored.
        return PreferenceUtils.getInt(context, "pref_key_lock_wallpaper_update_minute", 180);
    }

    public static boolean setLockWallpaperUpdateMinute(Context context, int minute) {
        // Always returns true; whether the write succeeds is not checked.
        PreferenceUtils.putInt(context, "pref_key_lock_wallpaper_update_minute", minute);
        return true;
    }

    public static long getLastRequestLockWallpaperTime(Context context) {
        return PreferenceUtils.getLong(context, "pref_key_last_request_lock_wallpaper_time", 0L);
    }

    public static boolean setLastRequestLockWallpaperTime(Context context, long time) {
        PreferenceUtils.putLong(context, "pref_key_last_request_lock_wallpaper_time", time);
        return true;
    }

    public static boolean isProviderClosedByUser(Context context) {
        // Defaults to true, so the provider counts as closed until a value is stored.
        return PreferenceUtils.getBoolean(context, "pref_key_provider_closed", true);
    }

    public static void setProviderClosedByUser(Context context, boolean isClosed) {
        PreferenceUtils.putBoolean(context, "pref_key_provider_closed", isClosed);
    }
}
