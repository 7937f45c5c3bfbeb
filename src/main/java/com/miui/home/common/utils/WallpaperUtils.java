package com.miui.home.common.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.library.utils.Graphics;

public class WallpaperUtils {
    /** Color modes as Graphics measures them: 0 dark, 1 medium, 2 light. */
    private static int sStatusBarAreaColorMode;
    private static int sSearchBarAreaColorMode;
    private static boolean sIsCurrentWallpaperScrollable;
    /** A color mode that a screen over the wallpaper imposes, or -1 to follow the wallpaper. */
    private static int sWallpaperHintColorMode = -1;

    public static boolean hasAppliedLightWallpaper() {
        return sWallpaperHintColorMode >= 0
                ? sWallpaperHintColorMode == Graphics.BITMAP_COLOR_MODE_LIGHT
                : WallpaperUtil.hasAppliedLightWallpaper();
    }

    public static int getCurrentWallpaperColorMode() {
        return WallpaperUtil.getCurrentWallpaperColorMode();
    }

    /** Returns whether the mode changed. */
    public static boolean setCurrentWallpaperColorMode(int colorMode) {
        return WallpaperUtil.setCurrentWallpaperColorMode(colorMode);
    }

    public static void setWallpaperHintColorMode(int colorMode) {
        sWallpaperHintColorMode = colorMode;
    }

    public static void setCurrentStatusBarAreaColorMode(int colorMode) {
        sStatusBarAreaColorMode = colorMode;
    }

    public static boolean hasLightBgForStatusBar() {
        return sStatusBarAreaColorMode == Graphics.BITMAP_COLOR_MODE_LIGHT;
    }

    public static void setCurrentSearchBarAreaColorMode(int colorMode) {
        sSearchBarAreaColorMode = colorMode;
    }

    public static boolean isSearchBarAreaLight() {
        return sSearchBarAreaColorMode == Graphics.BITMAP_COLOR_MODE_LIGHT;
    }

    public static void setIsCurrentWallpaperScrollable(boolean scrollable) {
        sIsCurrentWallpaperScrollable = scrollable;
    }

    public static boolean isCurrentWallpaperScrollable() {
        return sIsCurrentWallpaperScrollable;
    }

    /** A wallpaper without a live wallpaper component is a still image. */
    public static boolean isStaticWallpaper(WallpaperManager wm) {
        return wm.getWallpaperInfo() == null;
    }

    /** The pixel step that samples about 100 points along the longer side of the bitmap. */
    public static int getSampleRatio(Bitmap bitmap) {
        return Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 100);
    }

    /** The color mode of the part of the wallpaper under area; the whole one when they don't meet. */
    public static int getWallpaperColorModeInArea(Rect area, Bitmap wallpaper) {
        Rect clip = new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight());
        Bitmap sample = wallpaper;
        if (area != null && clip.intersect(area)) {
            sample = Bitmap.createBitmap(wallpaper, clip.left, clip.top, clip.width(), clip.height());
        }
        return Graphics.getBitmapColorMode(sample, getSampleRatio(sample));
    }

    /** Tells every descendant that follows the wallpaper color to update. */
    public static void varyViewGroupByWallpaper(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            varyViewByWallpaper(group.getChildAt(i));
        }
    }

    /** Brings a view that is about to join group to the current wallpaper color when vary is set. */
    public static void onAddViewToGroup(ViewGroup group, View child, boolean vary) {
        if (vary) {
            varyViewByWallpaper(child);
        }
    }

    private static void varyViewByWallpaper(View view) {
        if (view instanceof WallpaperColorChangedListener) {
            ((WallpaperColorChangedListener) view).onWallpaperColorChanged();
        } else if (view instanceof ViewGroup) {
            varyViewGroupByWallpaper((ViewGroup) view);
        }
    }

    /** Invalidates the group and all of its descendants. */
    public static void invalidateChildViewGroup(ViewGroup group) {
        group.invalidate();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                invalidateChildViewGroup((ViewGroup) child);
            } else {
                child.invalidate();
            }
        }
    }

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
