package com.android.thememanager.util;

import com.android.thememanager.ThemeConstants;
import com.miui.home.R;

/**
 * What each resource type flag of the theme code stands for: its resource code, title, preview
 * prefix, platform and default file. -1 stands for all kinds, shown as themes.
 */
public class ResourceTypeUtils implements ThemeConstants {
    /** Platform version of the theme format this app reads. */
    private static final int PLATFORM = 1;

    private ResourceTypeUtils() {
    }

    /** The resource code of the type; "theme" for whole themes and unknown types. */
    public static String getResourceCode(long type) {
        switch ((int) type) {
            case 1:
                return "framework";
            case 2:
                return "wallpaper";
            case 4:
                return "lockscreen";
            case 8:
                return "icons";
            case 16:
            case 262144:
                return "livewallpaper";
            case 32:
                return "bootanimation";
            case 64:
            case 256:
                return "ringtone";
            case 128:
                return "mms";
            case 512:
                return "notification";
            case 1024:
                return "alarm";
            case 2048:
                return "contact";
            case 4096:
                return "lockstyle";
            case 8192:
                return "statusbar";
            case 16384:
                return "launcher";
            case 32768:
                return "bootaudio";
            case 65536:
                return "clock_";
            case 131072:
                return "photoframe_";
            default:
                return "theme";
        }
    }

    public static int getTitleResId(long type) {
        switch ((int) type) {
            case 2:
                return R.string.resource_title_wallpapers;
            case 4:
                return R.string.resource_title_lock_wallpapers;
            case 4096:
                return R.string.resource_title_lockstyles;
            case 64:
            case 256:
            case 32768:
                return R.string.resource_title_ringtones;
            case 512:
                return R.string.resource_title_notifications;
            case 1024:
                return R.string.resource_title_alarms;
            case 65536:
                return R.string.resource_title_clocks;
            case 131072:
                return R.string.resource_title_photo_frames;
            default:
                return R.string.resource_title_themes;
        }
    }

    /** The stamp that marks files of the type: its resource code. */
    public static String getResourceStamp(long type) {
        return getResourceCode(type);
    }

    public static int getPlatform(long type) {
        return PLATFORM;
    }

    /** Built-in preview images of the type are named after this prefix and a number. */
    public static String getBuildInImagePrefix(long type) {
        return ThemeHelper.getPreviewPrefixForCode(getResourceCode(type));
    }

    /** The file the system uses when nothing of the code was applied, or null. */
    public static String getDefaultResourcePath(String code) {
        if ("wallpaper".equals(code)) {
            return defaultWallpaperPath;
        } else if ("lockscreen".equals(code)) {
            return lockWallpaperPath;
        } else if ("ringtone".equals(code)) {
            return ringtonePath;
        } else if ("notification".equals(code)) {
            return notificationPath;
        } else if ("alarm".equals(code)) {
            return alarmPath;
        } else if ("theme".equals(code)) {
            return defaultThemeMetaPath;
        }
        return null;
    }

    /** The resource code whose in-use file the lists of the type mark. */
    public static String getUsingPath(long type) {
        return getResourceCode(type);
    }

    /** The entry a code is applied through: its place in the list of resource codes, or -1. */
    public static int getApplyEntry(String code) {
        for (int i = 0; i < resourceCodes.length; i++) {
            if (resourceCodes[i].equals(code)) {
                return i;
            }
        }
        return -1;
    }
}
