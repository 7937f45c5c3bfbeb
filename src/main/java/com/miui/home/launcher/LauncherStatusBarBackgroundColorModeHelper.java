/*
 * Decides which color mode the launcher reports for the status bar background. A process-wide
 * singleton holds a strategy, picked from a wallpaper SDK version (defaulting to the
 * full-color-picking one), and, when that strategy needs it, a map from screen-configuration keys
 * to color modes. initStatusBarColorModeStrategy should run before
 * setStatusBarBackgroundColorModeMapFromRawMap, because the setter discards the map unless the
 * current strategy requires one. getStatusBarBackgroundColorMode then either passes the wallpaper
 * mode through or looks up the key for the current fold and orientation state. The other queries
 * delegate to the strategy, with fixed answers when it is null.
 */
package com.miui.home.launcher;

import android.content.Context;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LauncherStatusBarBackgroundColorModeHelper {
    private static final String TAG = "LauncherStatusBarBackgroundColorModeHelper";
    private static final String STATUS_BAR_COLOR_MODE_KEY_LANDSCAPE = "status_bar_rect_landscape";
    private static final String STATUS_BAR_COLOR_MODE_KEY = "status_bar_rect";
    private static final String STATUS_BAR_COLOR_MODE_KEY_SMALL = "status_bar_rect_small_screen";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile LauncherStatusBarBackgroundColorModeHelper sInstance;

    /**
     * Starts empty rather than null; the setter replaces it with an unmodifiable converted copy,
     * and getStatusBarBackgroundColorMode reads it.
     */
    private Map<String, Integer> mStatusBarBackgroundColorModeMap = Collections.emptyMap();
    private IStatusBarColorModeStrategy mStrategy = new FullColorPickingStatusBarColorModeStrategy(); // Default to old strategy

    private LauncherStatusBarBackgroundColorModeHelper() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static LauncherStatusBarBackgroundColorModeHelper getInstance() {
        if (sInstance == null) {
            synchronized (LauncherStatusBarBackgroundColorModeHelper.class) {
                if (sInstance == null) {
                    sInstance = new LauncherStatusBarBackgroundColorModeHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Only versions strictly above 300334 get the partial strategy: 300335 selects partial, while
     * 300334 selects full.
     */
    public void initStatusBarColorModeStrategy(int miuiWallpaperSdkVersionCode) {
        mStrategy = miuiWallpaperSdkVersionCode > 300334
                ?
                new PartialColorPickingStatusBarColorModeStrategy()
                : new FullColorPickingStatusBarColorModeStrategy();
        MiuiHomeLog.log(TAG, "Strategy initialized: miuiWallpaperSdkVersionCode= " + miuiWallpaperSdkVersionCode + ", strategy= " + mStrategy.getClass().getSimpleName());
    }

    /**
     * Returns the wallpaper mode unchanged unless the strategy needs the map, then a mapped 0 or
     * 1, with 1 as the fallback for an empty map, a missing key or any other value. For example,
     * with {status_bar_rect=0} on a non-fold device the key is status_bar_rect and the result is
     * 0, while a stored 2 gives 1.
     */
    public int getStatusBarBackgroundColorMode(int wallpaperColorMode) {
        if (mStrategy == null) {
            MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: strategy is null, keep old strategy, reuse wallpaper color mode, colorMode= " + wallpaperColorMode);
            return wallpaperColorMode;
        }

        if (!mStrategy.isRequiresStatusBarColorModeMap()) {
            MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: old strategy, reuse wallpaper color mode, colorMode= " + wallpaperColorMode);
            return wallpaperColorMode;
        }

        // New strategy: look up the color mode in the status bar color mode map
        if (mStatusBarBackgroundColorModeMap == null || mStatusBarBackgroundColorModeMap.isEmpty()) {
            MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: mStatusBarBackgroundColorModeMap is null");
            return 1;
        }

        final String key = getStatusBarColorModeKey();
        final Integer colorMode = mStatusBarBackgroundColorModeMap.get(key);

        if (colorMode == null) {
            MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: colorMode is null");
            return 1;
        }

        if (colorMode != 0 && colorMode != 1) {
            MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: mode is invalid, colorMode= " + colorMode);
            return 1;
        }

        MiuiHomeLog.log(TAG, "getStatusBarBackgroundColorMode: key=" + key + ", colorMode=" + colorMode);
        return colorMode;
    }

    /**
     * Keeps only entries whose key is a String and whose value is an Integer and drops the rest
     * silently, so {status_bar_rect=0, x="1"} becomes {status_bar_rect=0}; null or empty input
     * gives the shared empty map.
     */
    private Map<String, Integer> convertToStatusBarBackgroundColorModeMap(Map<?, ?> rawMap) {
        if (rawMap == null || rawMap.isEmpty()) {
            return Collections.emptyMap();
        }

        final Map<String, Integer> res = new HashMap<>(rawMap.size());

        for (Map.Entry<?, ?> entry : rawMap.entrySet()) {
            if (entry.getKey() instanceof String && entry.getValue() instanceof Integer) {
                MiuiHomeLog.log(TAG, "convertToStatusBarBackgroundColorModeMap: key=" + entry.getKey() + " value=" + entry.getValue());
                res.put((String) entry.getKey(), (Integer) entry.getValue());
            }
        }

        return res;
    }

    /**
     * A non-fold device always uses status_bar_rect. A fold device in large-screen mode uses the
     * landscape key when landscape and status_bar_rect otherwise, and a fold device outside
     * large-screen mode uses the small-screen key.
     */
    private String getStatusBarColorModeKey() {
        final Context context = ContextProvider.INSTANCE.getAppContext();
        String result = STATUS_BAR_COLOR_MODE_KEY;

        if (DeviceTypeUtils.isFoldDevice()) {
            if (DeviceConfigs.isInFoldDeviceLargeScreenMode(context)) {
                result = DeviceConfigs.isScreenOrientationLandscape()
                        ?
                        STATUS_BAR_COLOR_MODE_KEY_LANDSCAPE
                        : result;
            } else {
                result = STATUS_BAR_COLOR_MODE_KEY_SMALL;
            }
        }

        return result;
    }


    public void setStatusBarBackgroundColorModeMapFromRawMap(Map<?, ?> rawMap) {
        if (mStrategy == null) {
            MiuiHomeLog.log(TAG, "setStatusBarBackgroundColorModeMapFromRawMap: strategy is null, return");
            return;
        }

        // With a strategy that doesn't need the map, the previously stored map is left untouched.
        if (!mStrategy.isRequiresStatusBarColorModeMap()) {
            return;
        }

        mStatusBarBackgroundColorModeMap = Collections.unmodifiableMap(convertToStatusBarBackgroundColorModeMap(rawMap));
    }

    public boolean shouldAdaptHomeToWallpaperOnConfigChange() {
        if (mStrategy == null) {
            MiuiHomeLog.log(TAG, "shouldAdaptHomeToWallpaperOnConfigChange: strategy is null, keep old strategy");
            return false;
        }

        return mStrategy.shouldAdaptHomeToWallpaperOnConfigChange();
    }

    public boolean isStatusBarBackgroundLightMode(int colorMode) {
        if (mStrategy == null) {
            MiuiHomeLog.log(TAG, "isStatusBarBackgroundLightMode: strategy is null, keep old strategy");
            // Without a strategy, only mode 2 counts as light.
            return colorMode == 2;
        }

        return mStrategy.isStatusBarBackgroundLightMode(colorMode);
    }

    public boolean isRequiresStatusBarColorModeMap() {
        if (mStrategy == null) {
            MiuiHomeLog.log(TAG, "isRequiresStatusBarColorModeMap: strategy is null, keep old strategy");
            return false;
        }

        return mStrategy.isRequiresStatusBarColorModeMap();
    }

}
