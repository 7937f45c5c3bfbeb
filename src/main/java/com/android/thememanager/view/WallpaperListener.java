package com.android.thememanager.view;

/**
 * Told when the wallpaper view is swiped to a neighbouring wallpaper, and when its thumbnail mode
 * changes.
 */
public interface WallpaperListener {
    /** -1 for the previous wallpaper, 1 for the next. */
    void onPageSwitched(int direction);

    void onThumbnailModeChanged(boolean thumbnail);
}
