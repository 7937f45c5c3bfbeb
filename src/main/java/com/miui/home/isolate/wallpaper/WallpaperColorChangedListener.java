package com.miui.home.isolate.wallpaper;

/**
 * 壁纸颜色变化监听
 */
public interface WallpaperColorChangedListener {
    /**
     * 当壁纸颜色变化时
     */
    void onWallpaperColorChanged();
}
