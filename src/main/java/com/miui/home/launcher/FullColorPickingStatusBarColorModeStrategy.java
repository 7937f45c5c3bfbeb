/*
 * Status bar color mode strategy that never adapts home to the wallpaper on a configuration change
 * and needs no color mode map. Only position 2 is treated as having a light status bar background.
 */
package com.miui.home.launcher;

public class FullColorPickingStatusBarColorModeStrategy implements IStatusBarColorModeStrategy {
    @Override
    public boolean shouldAdaptHomeToWallpaperOnConfigChange() {
        return false;
    }

    @Override
    public boolean isRequiresStatusBarColorModeMap() {
        return false;
    }

    @Override
    public boolean isStatusBarBackgroundLightMode(int position) {
        return position == 2;
    }
}
