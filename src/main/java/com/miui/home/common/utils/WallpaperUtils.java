package com.miui.home.common.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.Graphics;
import com.miui.launcher.utils.ContentProviderUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Recolors a launcher item for the wallpaper under it, through the running launcher. */
    public static void updateLauncherComponentColorByWallpaper(com.miui.home.launcher.gadget.ColorUpdatable colorUpdatable) {
        com.miui.home.launcher.BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.getDesktopWallpaperManager().updateLauncherComponentColorByWallpaper(colorUpdatable);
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

    private static final String TAG = "Launcher_WallpaperUtils";
    /** The provider setting's value for "no lock wallpaper provider". */
    public static final String NONE_LOCKWALLPAPER_PROVIDER = "com.miui.home.none_provider";
    /** No default lock wallpaper provider ships with this build, so the default is none. */
    public static final String DEFAULT_LOCKWALLPAPER_PROVIDER = NONE_LOCKWALLPAPER_PROVIDER;
    public static String sDefaultLockWallpaperProvider = DEFAULT_LOCKWALLPAPER_PROVIDER;
    private static final String LOCK_WALLPAPER_BACKUP = "lock_wallpaper_backup";

    private static Bitmap sCachedWallpaper;
    private static boolean sUseCache;
    private static int sScreenWidth;
    private static int sScreenHeight;

    /** The authority of the provider that supplies lock wallpapers, or null when none is set. */
    public static String getLockWallpaperProvider(Context context) {
        return Settings.System.getString(context.getContentResolver(), "lock_wallpaper_provider_authority");
    }

    /** Whether a provider is set and installed. */
    public static boolean hasValidProvider(Context context) {
        String authority = getLockWallpaperProvider(context);
        return !TextUtils.isEmpty(authority) && !NONE_LOCKWALLPAPER_PROVIDER.equals(authority)
                && ContentProviderUtils.isProviderExists(context, Uri.parse("content://" + authority));
    }

    /** Sets the default provider when none is set or the one set is no longer installed. */
    public static void resetLockWallpaperProviderIfNeeded(Context context) {
        String authority = getLockWallpaperProvider(context);
        if (TextUtils.isEmpty(authority)
                || (!NONE_LOCKWALLPAPER_PROVIDER.equals(authority) && !hasValidProvider(context))) {
            Settings.System.putString(context.getContentResolver(), "lock_wallpaper_provider_authority",
                    sDefaultLockWallpaperProvider);
        }
    }

    /** The lock screen keeps the default style while no theme has put its own lock screen in place. */
    public static boolean isDefaultLockStyle() {
        return !new File("/data/system/theme/lockscreen").exists();
    }

    /** Tells the keyguard whether a lock wallpaper was set. */
    public static void sendLockWallpaperBroadcast(Context context, Boolean success) {
        Intent intent = new Intent("com.miui.keyguard.setwallpaper");
        intent.putExtra("set_lock_wallpaper_result", success);
        context.sendBroadcast(intent);
    }

    /** Sets the image at uri as the lock wallpaper; on success the keyguard is told when notify is set. */
    public static boolean setLockWallpaper(Uri uri, boolean notify) {
        Context context = Application.getInstance();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            WallpaperManager.getInstance(context).setStream(in, null, true, WallpaperManager.FLAG_LOCK);
        } catch (Exception e) {
            Log.e(TAG, "setLockWallpaper failed: " + uri, e);
            return false;
        }
        if (notify) {
            sendLockWallpaperBroadcast(context, true);
        }
        return true;
    }

    /** Copies the current lock wallpaper to the backup that resetLockWallpaper restores. */
    public static void backupLockScreenSrc(Context context) {
        try (ParcelFileDescriptor pfd = WallpaperManager.getInstance(context).getWallpaperFile(WallpaperManager.FLAG_LOCK)) {
            if (pfd == null) {
                return;
            }
            try (InputStream in = new FileInputStream(pfd.getFileDescriptor());
                 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOCK_WALLPAPER_BACKUP))) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "backupLockScreenSrc failed", e);
        }
    }

    /** Puts the backed-up lock wallpaper back; without a backup the lock screen shows the home wallpaper. */
    public static boolean resetLockWallpaper(Context context) {
        File backup = new File(context.getFilesDir(), LOCK_WALLPAPER_BACKUP);
        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            if (backup.exists()) {
                try (InputStream in = new FileInputStream(backup)) {
                    wm.setStream(in, null, true, WallpaperManager.FLAG_LOCK);
                }
            } else {
                wm.clear(WallpaperManager.FLAG_LOCK);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "resetLockWallpaper failed", e);
            return false;
        }
    }

    /** Sets the image the user picked (the result's data) as the home wallpaper, off the main thread. */
    public static void setWallpaperFromCustom(Context context, Intent data) {
        final Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        BackgroundThread.post(() -> {
            try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    WallpaperManager.getInstance(appContext).setStream(in, null, true, WallpaperManager.FLAG_SYSTEM);
                }
            } catch (Exception e) {
                Log.e(TAG, "setWallpaperFromCustom failed: " + uri, e);
            }
        });
    }

    /** Whether the wallpaper service offers its effects to the home screen. */
    public static boolean isHasWallpaperSDK() {
        return WallpaperManagerCompat.getInstance(Application.getInstance()).couldSetEffectToDesktop();
    }

    /** Records whether the wallpaper effects can be offered, as the home screen reads it. */
    public static void setWallpaperEffectAvailable(boolean available) {
        DeviceConfig.isHasWallpaperSDK = available;
    }

    /** Keeps the wallpaper read last for the previews made until the next pause. */
    public static void useCache() {
        sUseCache = true;
    }

    /** The wallpaper may have changed while home was away, so the next preview reads it again. */
    public static void onResume() {
        sUseCache = false;
    }

    /** Frees the cached wallpaper while home is in the background. */
    public static void onPause() {
        sCachedWallpaper = null;
    }

    public static void onDestroy() {
        sCachedWallpaper = null;
        sUseCache = false;
        sScreenWidth = 0;
        sScreenHeight = 0;
    }

    /** Reads the screen size that previews are cropped to; a new size drops the cached wallpaper. */
    public static void updateScreenMode() {
        DisplayMetrics metrics = Application.getInstance().getResources().getDisplayMetrics();
        if (metrics.widthPixels != sScreenWidth || metrics.heightPixels != sScreenHeight) {
            sScreenWidth = metrics.widthPixels;
            sScreenHeight = metrics.heightPixels;
            sCachedWallpaper = null;
        }
    }

    private static Bitmap getWallpaperForPreview() {
        if (!sUseCache || sCachedWallpaper == null) {
            sCachedWallpaper = WallpaperManagerCompat.getInstance(Application.getInstance()).getCurrentWallpaper();
        }
        return sCachedWallpaper;
    }

    /**
     * The wallpaper as it shows behind the home screen: cropped around its centre to the screen's
     * portrait or landscape shape, scaled so that its width (its height with fillHeight) is
     * previewSize, with cutOffset preview pixels taken off the top. Null without a wallpaper.
     */
    public static Bitmap correctHomeScreenPreview(int previewSize, boolean fillHeight, boolean isPortrait, int cutOffset) {
        if (sScreenWidth == 0 || sScreenHeight == 0) {
            updateScreenMode();
        }
        Bitmap wallpaper = getWallpaperForPreview();
        if (wallpaper == null || previewSize <= 0) {
            return null;
        }
        int longSide = Math.max(sScreenWidth, sScreenHeight);
        int shortSide = Math.min(sScreenWidth, sScreenHeight);
        float aspect = isPortrait ? (float) shortSide / longSide : (float) longSide / shortSide;
        int width = wallpaper.getWidth();
        int height = wallpaper.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((float) width / height > aspect) {
            cropWidth = Math.max(1, Math.round(height * aspect));
        } else {
            cropHeight = Math.max(1, Math.round(width / aspect));
        }
        float scale = fillHeight ? (float) previewSize / cropHeight : (float) previewSize / cropWidth;
        int cut = Math.min(cropHeight - 1, Math.max(0, Math.round(cutOffset / scale)));
        Bitmap cropped = Bitmap.createBitmap(wallpaper, (width - cropWidth) / 2, (height - cropHeight) / 2 + cut,
                cropWidth, cropHeight - cut);
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                Math.max(1, Math.round((cropHeight - cut) * scale)), true);
    }
}
