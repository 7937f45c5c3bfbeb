/*
 * Keeps one shared dark flag derived from wallpaper colors: getInstance creates the single
 * instance lazily under a lock, update recomputes mIsDark from the color hints, and isDark reads
 * it.
 */
package com.miui.home.launcher.uioverrides;

import com.miui.home.launcher.wallpaper.WallpaperColorsCompat;

public class WallpaperColorInfo {
    private static final Object sInstanceLock = new Object();
    private static WallpaperColorInfo sInstance;
    /**
     * False until update receives hints with the tested bit set.
     */
    private boolean mIsDark;

    public static WallpaperColorInfo getInstance() {
        WallpaperColorInfo wallpaperColorInfo;
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new WallpaperColorInfo();
            }
            wallpaperColorInfo = sInstance;
        }
        return wallpaperColorInfo;
    }

    public boolean isDark() {
        return this.mIsDark;
    }

    public void update(WallpaperColorsCompat wallpaperColorsCompat) {
        boolean isDark = false;
        // A null argument, or hints with bit value 2 clear, gives false; for example, hints 6 give
        // 6 & 2 = 2, which means dark, and hints 4 give 0, which does not.
        if (!(wallpaperColorsCompat == null
                || (wallpaperColorsCompat.getColorHints() & 2) <= 0)) {
            isDark = true;
        }
        this.mIsDark = isDark;
    }
}
