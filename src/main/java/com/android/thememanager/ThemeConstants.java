/*
 * Gathers the fixed file-system locations, resource codes and numeric type flags used by theme
 * import and the theme runtime. Most paths append a fixed suffix either to a root inherited from
 * ResourceDirectories or to ThemeRuntime.rootPath, so each is computed once, when the interface is
 * first initialized. Classes pick these names up unqualified by implementing the interface, as
 * ThemeImportHandler and ThemeResourceController do. The three system sound paths read system
 * properties at that same moment, so later property changes are not reflected in them.
 */
package com.android.thememanager;

import android.os.SystemProperties;

import java.io.File;

import miui.mihome.theme.runtime.ThemeRuntime;
import miui.mihome.resourcebrowser.ResourceDirectories;

public interface ThemeConstants extends ResourceDirectories {
    /** Where downloaded app packages go; no trailing separator. */
    String DOWNLOAD_PATH = mihomeRootDir + "download";

    long[] resourceTypeFlags = new long[]{2, 4, 256, 512, 1024};

    /**
     * Ends with a separator, so every path below is formed by plain concatenation; if
     * ThemeRuntime.rootPath already ended with one, the paths would contain a doubled separator.
     */
    String baseDir = ThemeRuntime.rootPath + File.separator;
    String frameworkResPath = baseDir + "framework-res";
    String defaultWallpaperPath = baseDir + "wallpaper/default_wallpaper.jpg";
    String lockWallpaperPath = baseDir + "lock_wallpaper";
    String robotoFontPath = baseDir + "fonts/Roboto-Regular.ttf";
    String fallbackFontPath = baseDir + "fonts/DroidSansFallback.ttf";
    String bootAudioPath = baseDir + "boots/bootaudio.mp3";
    String ringtonePath = baseDir + "ringtones/ringtone.mp3";
    String notificationPath = baseDir + "ringtones/notification.mp3";
    String alarmPath = baseDir + "ringtones/alarm.mp3";
    String lockscreenPath = baseDir + "lockscreen";
    String launcherPath = baseDir + "com.miui.home";
    String systemUiPath = baseDir + "com.android.systemui";
    String contactsPath = baseDir + "com.android.contacts";
    String mmsPath = baseDir + "com.android.mms";
    String audioEffectPath = baseDir + "audioeffect";

    /**
     * The bare clock_ and photoframe_ entries appear next to their sized variants such as
     * clock_1x2, so this list mixes family prefixes with complete codes.
     */
    String [] resourceCodes = new String[]{"theme", "alarm", "audioeffect", "bootanimation", "bootaudio", "clock_", "contact", "fonts", "fonts_fallback", "framework", "icons",
            "launcher", "lockscreen", "lockstyle", "mms", "notification", "photoframe_", "ringtone", "statusbar",
            "wallpaper", "clock_1x2", "clock_2x2", "clock_2x4", "clock_4x4", "photoframe_1x2", "photoframe_2x2",
            "photoframe_2x4", "photoframe_4x4"};
    /**
     * ThemeResourceController turns each of these flags into a preview-file prefix through
     * ThemeHelper.getPreviewPrefix when it gathers a theme's own thumbnails.
     */
    long[] thumbnailFlags = new long[]{4096, 16384, 8192, 8, 65536, 131072};
    long[] previewFlags = new long[]{4096, 4, 8, 16384, 65536, 131072, 2, 256, 512, 1024};
    /** The types that "all resources" gathers built-in previews for. */
    long[] RES_TYPES = previewFlags;

    String[] dataSubTypes = {"audioeffect", "fonts", "fonts_fallback", "clock_", "clock_1x2", "clock_2x2", "clock_2x4",
            "clock_4x4", "photoframe_", "photoframe_1x2", "photoframe_2x2", "photoframe_2x4", "photoframe_4x4"};

    String metaDirPath = metaRootPath + "theme/.data/meta/";
    String themeMetaPath = metaRootPath + "theme/.data/meta/theme/";
    /**
     * Format string: the %s must be filled, for example with String.format, before the path is
     * used; the other *Format paths below work the same way.
     */
    String clockMetaFormat = metaRootPath + "theme/.data/meta/clock_%s/";
    String photoframeMetaFormat = metaRootPath + "theme/.data/meta/photoframe_%s/";
    String ringtoneDataPath = metaRootPath + "ringtone/";

    /**
     * These four constants build the same string and so name a single directory; the rights,
     * preview, index and import groups below repeat this pattern.
     */
    String themeRootPath = resourceRootPath + "theme/";
    String themeFilesPath = resourceRootPath + "theme/";
    String themeDataPath = resourceRootPath + "theme/";
    String themeMediaPath = resourceRootPath + "theme/";
    String ringtoneRootPath = resourceRootPath + "ringtone/";

    String themeMetaDir = secondaryMetaRootPath + "theme/.data/meta/";
    String themeMetaThemePath = secondaryMetaRootPath + "theme/.data/meta/theme/";
    String clockMetaFormatExt = secondaryMetaRootPath + "theme/.data/meta/clock_%s/";
    String photoframeMetaFormatExt = secondaryMetaRootPath + "theme/.data/meta/photoframe_%s/";
    String ringtoneMetaPath = secondaryMetaRootPath + "ringtone/";

    String themeContentDir = contentRootPath + "theme/.data/content/";
    String themeContentThemePath = contentRootPath + "theme/.data/content/theme/";
    String clockContentFormat = contentRootPath + "theme/.data/content/clock_%s/";
    String photoframeContentFormat = contentRootPath + "theme/.data/content/photoframe_%s/";
    String ringtoneContentPath = contentRootPath + "ringtone/";

    String themeRightsPath = rightsRootPath + "theme/.data/rights/theme/";
    String themeRightsBackupPath = rightsRootPath + "theme/.data/rights/theme/";
    String themeRightsCachePath = rightsRootPath + "theme/.data/rights/theme/";
    String themeRightsTempPath = rightsRootPath + "theme/.data/rights/theme/";
    String ringtoneRightsPath = rightsRootPath + "ringtone/";

    String themePreviewPath = previewRootPath + "theme/.data/preview/theme/";
    String themePreviewBackupPath = previewRootPath + "theme/.data/preview/theme/";
    String themePreviewCachePath = previewRootPath + "theme/.data/preview/theme/";
    String themePreviewTempPath = previewRootPath + "theme/.data/preview/theme/";
    String ringtonePreviewPath = previewRootPath + "ringtone/";

    String themeIndexPath = indexRootPath + "theme/.data/index/theme/";
    String themeIndexBackupPath = indexRootPath + "theme/.data/index/theme/";
    String themeIndexCachePath = indexRootPath + "theme/.data/index/theme/";
    String themeIndexTempPath = indexRootPath + "theme/.data/index/theme/";
    String ringtoneIndexPath = indexRootPath + "ringtone/";

    String themeImportPath = importRootPath + "theme/.data/import/theme/";
    String themeImportBackupPath = importRootPath + "theme/.data/import/theme/";
    String themeImportCachePath = importRootPath + "theme/.data/import/theme/";
    String themeImportTempPath = importRootPath + "theme/.data/import/theme/";
    String ringtoneImportPath = importRootPath + "ringtone/";

    /**
     * Unlike the theme/.data paths above, these sit under baseDir, the runtime root.
     */
    String defaultThemeMetaPath = baseDir + ".data/meta/theme/default.mrm";
    String defaultMetaFormat = baseDir + ".data/meta/%s/default.mrm";

    /**
     * Joins a system media folder with the file name held in the matching read-only property; the
     * property is read only once.
     */
    String systemRingtonePath = "/system/media/audio/ringtones/" + SystemProperties.get("ro.config.ringtone");
    String systemNotificationPath  = "/system/media/audio/notifications/" + SystemProperties.get("ro.config.notification_sound");
    String systemAlarmPath = "/system/media/audio/alarms/" + SystemProperties.get("ro.config.alarm_alert");
}
