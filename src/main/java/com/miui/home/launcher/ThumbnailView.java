package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.home.isolate.wallpaper.WallpaperUtil;

/**
 * A paged strip of small views (screen previews, editing entries, effect choices). The drawables
 * of the thumbnails follow the wallpaper: a dark set on a light wallpaper, a light set otherwise.
 */
public class ThumbnailView extends ScreenView {
    private static int sIconDrawableIndex;

    public ThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Picks the drawable set for the current wallpaper: 1 for a light wallpaper, 0 for a dark one. */
    public static void adaptIconDrawableIndex() {
        sIconDrawableIndex = WallpaperUtil.hasAppliedLightWallpaper() ? 1 : 0;
    }

    public static int getIconDrawableIndex() {
        return sIconDrawableIndex;
    }
}
