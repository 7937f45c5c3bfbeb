package com.miui.home.launcher.wallpaper;

/**
 * What the launcher reads from the current wallpaper: the color modes of the whole desktop, of
 * the status bar area and of the search bar area, and whether the wallpaper scrolls with pages.
 */
public class DesktopWallpaperInfo {
    private final int mColorMode;
    private final int mStatusBarColorMode;
    private final int mSearchBarColorMode;
    private final boolean mScrollable;

    public DesktopWallpaperInfo(int colorMode, int statusBarColorMode, int searchBarColorMode, boolean scrollable) {
        mColorMode = colorMode;
        mStatusBarColorMode = statusBarColorMode;
        mSearchBarColorMode = searchBarColorMode;
        mScrollable = scrollable;
    }

    public int getColorMode() {
        return mColorMode;
    }

    public int getStatusBarColorMode() {
        return mStatusBarColorMode;
    }

    public int getSearchBarColorMode() {
        return mSearchBarColorMode;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public String toString() {
        return "DesktopWallpaperInfo{colorMode=" + mColorMode + ", statusBarColorMode=" + mStatusBarColorMode
                + ", searchBarColorMode=" + mSearchBarColorMode + ", scrollable=" + mScrollable + "}";
    }
}
