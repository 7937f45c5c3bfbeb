package com.android.thememanager.util;

import miui.mihome.resourcebrowser.util.ImageLoader;

/**
 * The image loader of the wallpaper screens: keeps the images within the given number of pages of
 * the current one.
 */
public class ThemeImageLoader extends ImageLoader {
    public ThemeImageLoader(int range) {
        super(range);
    }
}
