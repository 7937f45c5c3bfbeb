package com.android.thememanager.util;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceDirectories;

/**
 * Theme helpers of the app's screens: where local themes are kept, the wallpaper preview mask,
 * the theme in use and whether the wallpaper was last set by a theme.
 */
public class ThemeUtils {
    /** Where local theme files are kept; no trailing separator. */
    public static final String themesDir = ResourceDirectories.miuiRootDir + "theme";
    /** The home screen picture laid over a wallpaper to preview it. */
    public static final String previewKey = ResourceDirectories.miuiConfigDir + "wallpaper_preview.png";

    private static final String PREFS = "theme_in_use";

    private ThemeUtils() {
    }

    /** Records whether the wallpaper was set from the theme screens. */
    public static void setWallpaperFlag(Context context, boolean set) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("wallpaper_set_by_theme", set).apply();
    }

    /** Titles the screen after the kind of resource it lists. */
    public static void initResourceType(Activity activity, long resourceType) {
        activity.setTitle(ResourceTypeUtils.getTitleResId(resourceType));
    }

    /** The path of the theme in use for the components of the flags, or null. */
    public static String getCurrentThemePath(Context context, long flags) {
        return ThemeHelper.getCurrentUsingPath(ResourceTypeUtils.getResourceCode(flags));
    }

    /** Whether the theme file exists in the local themes folder. */
    public static boolean isLocalTheme(String name) {
        return new File(themesDir, name).exists();
    }
}
