package com.miui.home.launcher.lockwallpaper.mode;

import java.util.List;

/** A lock wallpaper provider's JSON reply: the wallpapers and the components that show them. */
public class ResultInfo {
    public List<WallpaperInfo> wallpaperInfos;
    public String previewComponent;
    public String dialogComponent;
}
