package com.miui.home.thememanager;

import android.content.Context;
import android.net.Uri;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.util.ResourceTypeUtils;
import com.android.thememanager.util.ThemeHelper;
import com.android.thememanager.util.WallpaperSetter;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The component table of theme archives and the theme folders. Component i has the flag 1 << i,
 * the resource code of that flag, the archive entry it is stored under and the prefix of its
 * preview images.
 */
public class ThemeUtils implements ThemeConstants {
    public static final int MODULE_COUNT = 18;
    public static final long[] MODULE_FLAGS = new long[MODULE_COUNT];
    public static final String[] MODULE_ENTRY_NAMES = new String[MODULE_COUNT];
    public static final String[] MODULE_PREVIEW_NAMES = new String[MODULE_COUNT];
    /** The order in which components' previews are shown. */
    public static final long[] PREVIEW_ORDER_FLAGS = previewFlags;

    /** The applied theme; no trailing separator. */
    public static final String CURRENT_THEME_PATH = ThemeConstants.baseDir.substring(0, ThemeConstants.baseDir.length() - 1);
    /** Themes kept by the app, which it may delete when unreadable. */
    public static final String MANAGED_THEME_PATH = com.android.thememanager.util.ThemeUtils.themesDir;
    public static final String BUILTIN_THEME_PATH = "/system/media/theme";
    public static final String BUILTIN_THEME_CACHE_PATH = miuiRootDir + ".cache/builtin_theme";

    static {
        for (int i = 0; i < MODULE_COUNT; i++) {
            long flag = 1L << i;
            String code = ResourceTypeUtils.getResourceCode(flag);
            MODULE_FLAGS[i] = flag;
            MODULE_ENTRY_NAMES[i] = entryName(flag, code);
            MODULE_PREVIEW_NAMES[i] = ThemeHelper.getPreviewPrefixForCode(code);
        }
    }

    private ThemeUtils() {
    }

    private static String entryName(long flag, String code) {
        if (flag == 2L) {
            return "wallpaper/default_wallpaper.jpg";
        } else if (flag == 4L) {
            return "wallpaper/default_lock_wallpaper.jpg";
        } else if (flag == 32L) {
            return "boots/bootanimation.zip";
        } else if (flag == 64L || flag == 32768L) {
            return "boots/bootaudio.mp3";
        } else if (flag == 256L) {
            return "ringtones/ringtone.mp3";
        } else if (flag == 512L) {
            return "ringtones/notification.mp3";
        } else if (flag == 1024L) {
            return "ringtones/alarm.mp3";
        }
        return ThemeHelper.getComponentFileName(code);
    }

    /** Every component flag. */
    public static long getAllModules() {
        return (1L << MODULE_COUNT) - 1;
    }

    public static String getPreviewPrefix(long flag) {
        return ThemeHelper.getPreviewPrefix(flag);
    }

    /** A resolution such as "720X1280 " as "720x1280"; null stays null. */
    public static String normalizeResolution(String resolution) {
        return resolution == null ? null : resolution.trim().toLowerCase().replace('*', 'x');
    }

    /** The components the archive carries, by their entries. */
    public static long detectModules(ZipFile zip, int packageType) {
        long modules = 0;
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            for (int i = 0; i < MODULE_COUNT; i++) {
                if (name.equals(MODULE_ENTRY_NAMES[i]) || name.startsWith(MODULE_ENTRY_NAMES[i] + "/")) {
                    modules |= MODULE_FLAGS[i];
                }
            }
        }
        try {
            zip.close();
        } catch (IOException e) {
            return modules;
        }
        return modules;
    }

    /**
     * Records the theme as the one in use for the applied components, and forgets the removed
     * ones; the flag says whether the theme's own file is recorded or its wallpaper.
     */
    public static void updateModules(ThemeInfo info, long applied, long removed, boolean themeFile) {
        Context context = info.getContext();
        for (int i = 0; i < MODULE_COUNT; i++) {
            String code = ResourceTypeUtils.getResourceCode(MODULE_FLAGS[i]);
            if ((applied & MODULE_FLAGS[i]) != 0) {
                ThemeHelper.setCurrentUsingPath(context, code,
                        themeFile ? info.getPath() : CURRENT_THEME_PATH + File.separator + MODULE_ENTRY_NAMES[i]);
            } else if ((removed & MODULE_FLAGS[i]) != 0) {
                ThemeHelper.setCurrentUsingPath(context, code, null);
            }
        }
    }

    /** Whether the applied lock screen is of the advanced kind (it carries an "advance" folder). */
    public static boolean isLockscreenAdvanced() {
        File lockscreen = new File(CURRENT_THEME_PATH, "lockscreen");
        if (!lockscreen.isFile()) {
            return false;
        }
        try (ZipFile zip = new ZipFile(lockscreen)) {
            return zip.getEntry("advance/") != null || zip.getEntry("advance/manifest.xml") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sets the wallpaper the applied theme brought as home or lock screen wallpaper. */
    public static boolean applyWallpaper(Context context, String resourceId, boolean lock) {
        File file = new File(CURRENT_THEME_PATH, lock ? MODULE_ENTRY_NAMES[2] : MODULE_ENTRY_NAMES[1]);
        if (!file.exists()) {
            return false;
        }
        Uri uri = Uri.fromFile(file);
        return lock ? WallpaperSetter.setLockWallpaper(context, null, uri)
                : WallpaperSetter.setHomeWallpaper(context, null, uri);
    }
}
