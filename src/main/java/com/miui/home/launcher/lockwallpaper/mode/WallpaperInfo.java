package com.miui.home.launcher.lockwallpaper.mode;

/** One lock wallpaper as a wallpaper provider describes it in its JSON replies. */
public class WallpaperInfo {
    public String wallpaperUri;
}
