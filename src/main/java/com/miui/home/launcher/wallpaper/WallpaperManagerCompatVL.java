/*
 * Implements the wallpaper facade directly on the platform WallpaperManager and serves as the base
 * for the later-level subclasses. getDesktopWallpaperInfo reads the current bitmap once, then
 * derives the desktop color mode, status bar mode, search bar color mode and scrollability from
 * it. For static wallpapers each color query first asks getWallpaperColors, which returns null at
 * this level, so the bitmap sampling paths run unless a subclass supplies colors. Window-token
 * commands are sent on a parallel executor, and the manager-specific hooks are no-ops or fixed
 * defaults here.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherStatusBarBackgroundColorModeHelper;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.library.utils.Graphics;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * This class just a bridge between Launcher and WallpaperManager.
 */
public class WallpaperManagerCompatVL extends WallpaperManagerCompat {
    /**
     * Application context passed in from getInstance; the T-level subclass also reads it.
     */
    Context mContext;
    WallpaperManager mWm;

    WallpaperManagerCompatVL(Context appContext) {
        mWm = WallpaperManager.getInstance(appContext);
        mContext = appContext;
    }

    @Override
    public Bitmap getCurrentWallpaper() {
        WallpaperCompat wallpaper = WallpaperCompat.getWallpaper(mWm.getWallpaperInfo());
        return getCurrentWallpaper(wallpaper);
    }

    private Bitmap getCurrentWallpaper(WallpaperCompat wallpaper) {
        Bitmap wallpaperBitmap = wallpaper.getWallpaperBitmap(mWm);
        // Releases the manager's cached wallpaper after each read so it is not kept between calls.
        mWm.forgetLoadedWallpaper();
        return wallpaperBitmap;
    }

    @Override
    public DesktopWallpaperInfo getDesktopWallpaperInfo() {
        WallpaperCompat wallpaper = WallpaperCompat.getWallpaper(mWm.getWallpaperInfo());
        // One bitmap serves all three derivations below, so the wallpaper is read only once per
        // call.
        Bitmap bitmap = getCurrentWallpaper(wallpaper);
        boolean staticWallpaper = WallpaperUtils.isStaticWallpaper(mWm);

        Log.d(TAG, "wallpaper:" + (bitmap != null) + ",static:" + staticWallpaper);

        // get color mode
        int desktopColorMode = getWallpaperColorMode(staticWallpaper, bitmap);

        int statusBarBackgroundColorMode = LauncherStatusBarBackgroundColorModeHelper.getInstance().getStatusBarBackgroundColorMode(desktopColorMode);

        int searchColorMode = getWallpaperSearchBarColorMode(staticWallpaper, bitmap);

        // get page scrollable
        boolean desktopScrollable = isWallpaperScrollable(bitmap);

        DesktopWallpaperInfo info = new DesktopWallpaperInfo(desktopColorMode, statusBarBackgroundColorMode, searchColorMode, desktopScrollable);

        Log.d(TAG, "wallpaperInfo:" + info.toString());
        return info;
    }

    @Override
    public int getDesktopWallpaperColorMode(Rect startRect) {
        boolean staticWallpaper = WallpaperUtils.isStaticWallpaper(mWm);
        // No bitmap is passed, so the helper loads the current wallpaper itself if the colors path
        // gives nothing.
        return getDesktopWallpaperColorMode(staticWallpaper, null, startRect);
    }

    @Override
    public void sendWallPaperCommand(String action, IBinder mBinder) {
        sendWallPaperCommand(action, mBinder, 0, 0);
    }

    @Override
    public void sendWallPaperCommand(String action, IBinder mBinder, int x, int y) {
        // Only a weak reference reaches the background task, so a queued command does not keep the
        // token alive; if the token has been collected by then, the command is dropped.
        WeakReference weakWindowToken = new WeakReference<>(mBinder);
        if (weakWindowToken.get() != null) {
            AsyncTaskExecutorHelper.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        IBinder windowToken = (IBinder) weakWindowToken.get();
                        if (windowToken != null) {
                            // The last two arguments are a zero z coordinate and no extras.
                            mWm.sendWallpaperCommand(windowToken, action, x, y, 0, null);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "sendWallPaperCommand error", e);
                    }

                }
            });
        }
    }

    private int getDesktopWallpaperColorMode(boolean isStaticWallpaper, Bitmap wallpaperBitmap, Rect startRect) {
        // Without regional checking the whole-image color mode is used and startRect is ignored.
        if (!DeviceConfigs.supportCheckRegionalWallpaper()) {
            return getWallpaperColorMode(isStaticWallpaper, wallpaperBitmap);
        }
        if (isStaticWallpaper) {
            // A null from the colors query falls through to sampling the rectangle from the
            // bitmap, and 0 is returned if no bitmap can be had.
            WallpaperColorsCompat colorsCompat = getWallpaperColors(WallpaperManager.FLAG_SYSTEM, startRect);
            if (colorsCompat != null) {
                return colorsCompat.getColorMode();
            }
        }
        if (wallpaperBitmap == null) {
            wallpaperBitmap = getCurrentWallpaper();
        }
        if (wallpaperBitmap != null) {
            return WallpaperUtils.getWallpaperColorModeInArea(startRect, wallpaperBitmap);
        } else {
            return 0;
        }
    }

    private int getWallpaperColorMode(boolean isStaticWallpaper, Bitmap bitmap) {
        if (isStaticWallpaper) {
            WallpaperColorsCompat colorsCompat = getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colorsCompat != null) {
                return colorsCompat.getColorMode();
            }
        }
        // Mode 0 is returned when neither colors nor a bitmap are available.
        if (bitmap != null) {
            return Graphics.getBitmapColorMode(bitmap, WallpaperUtils.getSampleRatio(bitmap));
        } else {
            return 0;
        }
    }

    private int getWallpaperSearchBarColorMode(boolean isStaticWallpaper, Bitmap bitmap) {
        if (isStaticWallpaper) {
            // The search bar region is a full-width strip at the screen bottom, as tall as the
            // hotseat bottom margin; a 2400-pixel screen with a 300 margin gives (0, 2100, width,
            // 2400).
            Rect searchBarRect = new Rect(0,
                    DeviceConfigs.getScreenHeight() - DeviceConfigs.getHotSeatsMarginBottom(),
                    DeviceConfigs.getScreenWidth(),
                    DeviceConfigs.getScreenHeight());

            WallpaperColorsCompat colorsCompat = getWallpaperColors(WallpaperManager.FLAG_SYSTEM, searchBarRect);
            if (colorsCompat != null) {
                // Only the lightness of the primary color decides the mode here, not the colors'
                // own mode.
                return getColorModeFromHSL(colorsCompat.getPrimaryColor());
            }
        }

        // White stays the sample color when there is no bitmap, the strip rounds to zero rows, or
        // cropping returns null.
        int dominantColor = Color.WHITE;
        if (bitmap != null) {
            // Scales the strip from screen pixels to bitmap pixels: a 300 margin on a 2400 screen
            // over a 1200-pixel-tall bitmap gives the bottom 150 rows.
            int searchBarHeight = (int) ((DeviceConfigs.getHotSeatsMarginBottom() * 1.0f)
                    / DeviceConfigs.getScreenHeight() * bitmap.getHeight());
            if (searchBarHeight > 0) {
                Bitmap searchBarBmp = Utilities.createBitmapSafely(bitmap, 0, bitmap.getHeight() - searchBarHeight, bitmap.getWidth(), searchBarHeight);
                if (searchBarBmp != null) {
                    dominantColor = Palette.from(searchBarBmp)
                            .generate().getDominantColor(Color.WHITE);
                }
            }
        }
        return getColorModeFromHSL(dominantColor);
    }

    /**
     * Scratch array that receives hue, saturation and lightness; being static, it is shared by all
     * instances and calls.
     */
    private static float[] sTemp = new float[3];

    private int getColorModeFromHSL(int color) {
        ColorUtils.colorToHSL(color, sTemp);
        int colorMode = 0;
        // Index 2 is lightness in 0 to 1; above the threshold the mode is 2, otherwise 0. White
        // has lightness 1.0 and so gives 2 for any threshold below 1.
        if (sTemp[2] > DeviceConfig.getSearchBarLightThreshold()) {
            colorMode = 2;
        }
        Log.d(TAG, "getColorModeFromHSL ,color:" + Integer.toHexString(color) + ",threshold:" + DeviceConfig.getSearchBarLightThreshold() + ",HSL:" + Arrays.toString(sTemp) + ",mode:" + colorMode);
        return colorMode;
    }

    private boolean isWallpaperScrollable(Bitmap wallpaperBitmap) {
        // Scrollable when the bitmap is wider in aspect than the screen. A 2160x2400 bitmap on a
        // 1080x2400 screen gives 2160*2400/(2400*1080) = 2 > 1, while a screen-shaped bitmap gives
        // exactly 1 and a null bitmap gives false.
        return wallpaperBitmap != null && (float) wallpaperBitmap.getWidth() * DeviceConfigs.getScreenHeight() / (wallpaperBitmap.getHeight() * DeviceConfigs.getScreenWidth()) > 1f;
    }

    @Override
    public WallpaperColorsCompat getWallpaperColors(int which) {
        // Returning null makes every color-mode path in this class sample the bitmap instead.
        return null;
    }

    public WallpaperColorsCompat getWallpaperColors(int which, Rect rect) {
        return null;
    }

    @Override
    public void initMiuiWallpaperManager(IMiuiWallpaperManagerCallback callback) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Bitmap getWallpaperPreview() {
        return null;
    }

    @Override
    public String getMiuiWallpaperType() {
        return null;
    }

    @Override
    public boolean isMiuiWallpaperComponentUsing() {
        // With no manager to ask, the component is reported as in use.
        return true;
    }

    @Override
    public boolean couldSetEffectToDesktop() {
        return false;
    }
}
