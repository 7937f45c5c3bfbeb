package com.miui.home.launcher;

/**
 * Status Bar state strategy for strategy design pattern
 */
public interface IStatusBarColorModeStrategy {

    /**
     * if requires the status bar color mode from background map
     *
     * @return if requires the status bar color mode from background map
     */
    boolean isRequiresStatusBarColorModeMap();


    /**
     * @return if status bar background is light mode
     */
    boolean isStatusBarBackgroundLightMode(int statusBarColorModeMap);

    /**
     * @return if adapt home to wallpaper on config change
     */
    boolean shouldAdaptHomeToWallpaperOnConfigChange();
}
