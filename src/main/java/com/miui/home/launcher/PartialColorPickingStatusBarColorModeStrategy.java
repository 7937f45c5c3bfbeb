/*
 * Status bar strategy that adapts home to the wallpaper on config change, requires the color mode
 * map, and treats top color mode 0 as light.
 */
package com.miui.home.launcher;

public class PartialColorPickingStatusBarColorModeStrategy implements IStatusBarColorModeStrategy {

    @Override
    public boolean shouldAdaptHomeToWallpaperOnConfigChange() {
        return true;
    }

    @Override
    public boolean isRequiresStatusBarColorModeMap() {
        return true;
    }

    @Override
    public boolean isStatusBarBackgroundLightMode(int statusBarTopColorMode) {
        return statusBarTopColorMode == 0;
    }
}
