/*
 * Extends the bridge with an optional MiuiWallpaperManager that arrives through an asynchronous
 * init callback. That callback stores the manager, sets up the status bar color helper, updates
 * the wallpaper-effect flags, registers the caller's change listener and finally asks the launcher
 * to re-adapt to the wallpaper. Until a manager is stored, colors come from the platform
 * WallpaperManager and the preview, type and effect queries return their defaults. onDestroy
 * unregisters the listener and calls staticDestroy.
 */
package com.miui.home.launcher.wallpaper;

import android.app.WallpaperColors;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherStatusBarBackgroundColorModeHelper;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.miwallpaper.IMiuiWallpaperManagerCallback;
import com.miui.miwallpaper.MiuiWallpaperManager;

public class WallpaperManagerCompatVT extends WallpaperManagerCompatVL {
    /**
     * Set only inside the init callback and may stay null; every reader checks it.
     */
    private MiuiWallpaperManager mMiuiWallpaperManager;
    /**
     * Kept so onDestroy can unregister it.
     */
    private IMiuiWallpaperManagerCallback mMiuiWallpaperCallback;

    WallpaperManagerCompatVT(Context appContext) {
        super(appContext);
    }

    @Override
    public WallpaperColorsCompat getWallpaperColors(int which) {
        if (mMiuiWallpaperManager != null) {
            // Only the whole-wallpaper query is overridden. The rectangle variant is inherited
            // from the base and returns null, so region color modes sample the bitmap.
            return convertColorsObject(mMiuiWallpaperManager.getMiuiWallpaperColors(which));
        }
        return convertColorsObject(mWm.getWallpaperColors(which));
    }

    private WallpaperColorsCompat convertColorsObject(WallpaperColors nativeColors) {
        if (nativeColors == null) {
            return null;
        }
        final Color primary = nativeColors.getPrimaryColor();
        final Color secondary = nativeColors.getSecondaryColor();
        final Color tertiary = nativeColors.getTertiaryColor();

        final int primaryArgb = primary != null ? primary.toArgb() : 0;
        final int secondaryArgb = secondary != null ? secondary.toArgb() : 0;
        final int tertiaryArgb = tertiary != null ? tertiary.toArgb() : 0;
        // Hints are read directly here, without the reflection the Oreo MR1 subclass uses.
        int hints = nativeColors.getColorHints();
        return new WallpaperColorsCompat(primaryArgb, secondaryArgb, tertiaryArgb, hints);
    }


    @Override
    public void initMiuiWallpaperManager(IMiuiWallpaperManagerCallback callback) {
        MiuiWallpaperManager.staticDestroy();
        MiuiWallpaperManager.init(mContext, (miuiWallpaperManager) -> {
            mMiuiWallpaperManager = miuiWallpaperManager;
            LauncherStatusBarBackgroundColorModeHelper colorHelper = LauncherStatusBarBackgroundColorModeHelper.getInstance();
            if (miuiWallpaperManager != null) {
                // The status bar strategy depends on the manager's SDK version code, so it is set
                // up only when a manager was delivered.
                colorHelper.initStatusBarColorModeStrategy(miuiWallpaperManager.getMiuiWallpaperSdkVersionCode());
            }

            // When ATLEAST_OS3 holds, only effect availability is recorded. Otherwise
            // DeviceConfig.isHasWallpaperSDK is refreshed, and the editing entry view is told to
            // reload if that flag changed.
            if (HyperOsVersionUtils.ATLEAST_OS3) {
                // couldSetEffectToDesktop already sees the manager assigned at the start of this
                // callback.
                WallpaperUtils.setWallpaperEffectAvailable(couldSetEffectToDesktop());
            } else {
                boolean oldWallpaper = DeviceConfig.isHasWallpaperSDK;
                DeviceConfig.isHasWallpaperSDK = WallpaperUtils.isHasWallpaperSDK();
                if (Application.getLauncher() != null && Application.getLauncher().getEditingEntryView() != null) {
                    if (oldWallpaper != DeviceConfig.isHasWallpaperSDK) {
                        //After miui wallpaper manager init , reload wallpaper effect entry
                        Application.getLauncher().getEditingEntryView().setIsReload(true);
                    }
                }
            }

            if (callback != null) {
                // The callback is stored even if no manager arrived, but onDestroy unregisters
                // only when both are set.
                mMiuiWallpaperCallback = callback;

                if (mMiuiWallpaperManager != null) {
                    mMiuiWallpaperManager.registerWallpaperChangeListener(callback,
                            DeviceTypeUtils.isFoldDevice() ? 5 : 1);
                }
            }
            if (mMiuiWallpaperManager != null) {
                colorHelper.setStatusBarBackgroundColorModeMapFromRawMap(mMiuiWallpaperManager.getMiuiLockPartWallpaperIsDeep(1, true, null));
            }

            // Runs last so the launcher adapts with the manager, status bar strategy and color map
            // already in place; it only logs and returns if the launcher or its desktop wallpaper
            // manager is missing.
            adaptToWallpaperAsync();
        });
    }

    private void adaptToWallpaperAsync() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.e(TAG, "adaptToWallpaperAsync: launcher is null");
            return;
        }

        DesktopWallpaperManager wallpaperManager = launcher.getDesktopWallpaperManager();

        if (wallpaperManager == null) {
            Log.e(TAG, "adaptToWallpaperAsync: desktopWallpaperManager is null");
            return;
        }
        wallpaperManager.adaptHomeToWallpaperAsync();
    }

    @Override
    public void onDestroy() {
        // Unregisters only if a manager was delivered and a callback given; staticDestroy is
        // called either way.
        if (mMiuiWallpaperManager != null && mMiuiWallpaperCallback != null) {
            mMiuiWallpaperManager.unRegisterWallpaperChangeListener(mMiuiWallpaperCallback);
        }
        MiuiWallpaperManager.staticDestroy();
    }

    @Override
    public Bitmap getWallpaperPreview() {
        if (mMiuiWallpaperManager != null) {
            boolean isVivaCMCC = DeviceTypeUtils.isFoldDevice()
                    && !DeviceConfigs.isInFoldDeviceLargeScreen(mContext);
            // Fold devices outside the large-screen state use 4 and all others use 1, the same
            // choice getSingleWhichForWallpaper makes.
            int which = isVivaCMCC ? 4 : 1;
            return mMiuiWallpaperManager.getMiuiWallpaperPreview(which);
        }
        return null;
    }

    @Override
    public String getMiuiWallpaperType() {
        if (mMiuiWallpaperManager != null) {
            return mMiuiWallpaperManager.getMiuiWallpaperType(getSingleWhichForWallpaper());
        }
        return null;
    }

    @Override
    public boolean isMiuiWallpaperComponentUsing() {
        if (mMiuiWallpaperManager != null) {
            return mMiuiWallpaperManager.isMiuiWallpaperComponentUsing(getSingleWhichForWallpaper());
        }
        // Without a manager the component is assumed in use, matching the base class.
        return true;
    }

    private int getSingleWhichForWallpaper() {
        boolean isVivaCMCC = DeviceTypeUtils.isFoldDevice()
                && !DeviceConfigs.isInFoldDeviceLargeScreen(mContext);
        int which = isVivaCMCC ? 4 : 1;
        return which;
    }

    @Override
    public boolean couldSetEffectToDesktop() {
        if (mMiuiWallpaperManager != null) {
            return mMiuiWallpaperManager.couldSetEffectToDesktop();
        } else {
            Log.e(TAG, "couldSetEffectToDesktop:mMiuiWallpaperManager == null");
            return false;
        }
    }
}
