package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/**
 * A request to a lock wallpaper provider, sent as JSON: mode 1 asks for the next wallpaper to
 * apply, mode 2 for the list to preview.
 */
public class RequestInfo {
    public int mode;
    public WallpaperInfo currentWallpaperInfo;
    public List<WallpaperInfo> wallpaperInfos;
    public boolean needLast;
}
