/*
 * Maps numeric resource-type codes to the settings the resource browser needs, and fills a
 * ResourceContext from a launching Intent. The static predicates sort type codes into theme,
 * wallpaper, live, audio and all-resources groups. getResourceFormat, getResourceExtension,
 * getDisplayType and the support flags are built from those groups. initResourceContext reads the
 * action and extras to choose one type code, then uses the predicates and ResourceTypeUtils to set
 * the title, format, folders, caches and activity classes on the context it was given.
 * getDefaultResource separately finds the path of the resource currently in effect for a resource
 * code.
 */
package com.android.thememanager.util;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.android.thememanager.ThemeConstants;
import com.android.thememanager.activity.ThemeDetailActivity;
import com.android.thememanager.activity.ThemeRecommendListActivity;
import com.android.thememanager.activity.ThemeSearchListActivity;
import com.android.thememanager.activity.ThemeTabActivity;
import com.android.thememanager.activity.WallpaperDetailActivity;
import com.miui.home.util.LockerPaths;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.common.PathUtils;
import miui.mihome.common.StorageUtils;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.resourcebrowser.util.ResourceHelper;

public class ThemeResources implements ThemeConstants {
    /**
     * Live types 16 and 262144 count as theme types, so every live type also gets format 4 from
     * getResourceFormat.
     */
    public static boolean isThemeType(long resourceType) {
        return resourceType == 1L || resourceType == 8L || isLiveType(resourceType) || resourceType == 4096L
                || resourceType == 32L || resourceType == 8192L || resourceType == 16384L || resourceType == 2048L
                || resourceType == 128L || resourceType == 65536L || resourceType == 131072L;
    }

    private ThemeResources() {
        // Do not instantiate this class.
    }

    /**
     * Only 2 and 4 are wallpaper types; the live types 16 and 262144 are not.
     */
    public static boolean isWallpaperType(long resourceType) {
        return resourceType == 2L || resourceType == 4L;
    }

    public static boolean isLiveType(long resourceType) {
        return resourceType == 16L || resourceType == 262144L;
    }

    /**
     * 32768 is an audio type, so it gets format 3 and .mp3, but isCategorySupported rejects it
     * separately.
     */
    public static boolean isAudioType(long resourceType) {
        return resourceType == 64L || resourceType == 256L || resourceType == 512L || resourceType == 1024L || resourceType == 32768L;
    }
    /**
     * -1 is the value used throughout for all resource types; isAllResources tests the same value.
     */
    public static boolean isAnyType(long resourceType) {
        return resourceType == -1L;
    }
    public static boolean isPlainWallpaperType(long resourceType) {
        return resourceType != 32768L && isWallpaperType(resourceType);
    }
    
    /**
     * Checks run in order and the first match wins: -1 gives 1, wallpaper gives 2, audio gives 3,
     * theme or live gives 4, and anything else gives 5. For example, 256 gives 3 and 16 gives 4.
     */
    public static int getResourceFormat(long resourceType) {
        return isAllResources(resourceType) ? 1
                : isWallpaperType(resourceType) ? 2
                        : isAudioType(resourceType) ? 3
                                : isThemeType(resourceType) ? 4
                                        : 5;
    }

    /**
     * Only wallpaper (.jpg) and audio (.mp3) types get their own extension; -1, theme, live and
     * unknown types all end in .mtz.
     */
    public static String getResourceExtension(long resourceType) {
        return isAllResources(resourceType) ? ".mtz" :
                isWallpaperType(resourceType) ? ".jpg" : isAudioType(resourceType) ? ".mp3"
                        : isThemeType(resourceType) || isLiveType(resourceType) ? ".mtz" : ".mtz";
    }
    /**
     * True exactly for formats 2 and 3, that is, for wallpaper and audio types.
     */
    public static boolean isSelfDescribing(long resourceType) {
        int resourceFormat = getResourceFormat(resourceType);
        return resourceFormat == 3
                || resourceFormat == 2;
    }
    public static boolean supportsRecommend(long resourceType) {
        return true;
    }
    
    /**
     * 32768 is rejected first, although it is an audio type. Otherwise audio, wallpaper, live and
     * the two gadget types 65536 and 131072 support categories, while plain themes such as 1 do
     * not. initResourceContext may override the result for the gadget types.
     */
    public static boolean isCategorySupported(long resourceType) {
        return (resourceType == 32768L) ? false : (isAudioType(resourceType)
                || isWallpaperType(resourceType) || isLiveType(resourceType)
                || resourceType == 65536L 
                || resourceType == 131072L);

    }
    /**
     * Audio and wallpaper resources have no version filter; every other type, including -1, has
     * one.
     */
    public static boolean isVersionSupported(long resourceType) {
        return !isAudioType(resourceType) && !isWallpaperType(resourceType);
    }
    public static boolean isPlatformSupported(long resourceType) {
        return !isAudioType(resourceType) && !isWallpaperType(resourceType);
    }
    /**
     * Only 256, 512 and 1024 are told apart; every other type, including -1 and 32768, falls back
     * to TYPE_RINGTONE.
     */
    public static int getRingtoneType(long resourceType) {
        int ringtoneType = RingtoneManager.TYPE_RINGTONE;
        if (resourceType == 256L) {
            ringtoneType = RingtoneManager.TYPE_RINGTONE;
        } else if (resourceType == 512L) {
            ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (resourceType == 1024L) {
            ringtoneType = RingtoneManager.TYPE_ALARM;
        } 
        return ringtoneType;
    }

    /**
     * The size extra is later placed inside folder paths and the resource code. Values containing
     * '/', '\\' or a NUL character, or equal to . or .., are therefore rejected by returning null.
     * For example, "2x4" is kept while "../x" gives null; a missing extra also gives null.
     */
    private static String getGadgetSize(Intent intent) {
        String size = intent.getStringExtra("REQUEST_GADGET_SIZE");
        if (size != null && (size.indexOf('/') >= 0 || size.indexOf('\\') >= 0
                || size.indexOf('\0') >= 0 || ".".equals(size) || "..".equals(size))) {
            return null;
        }
        return size;
    }
    @SuppressWarnings("unused")
    public static ResourceContext initResourceContext(ResourceContext resourceContext, Intent intent, Context context) {
        // Exactly one branch below picks resType; it stays -1 (all resources) when no branch
        // chooses something more specific.
        String action = intent.getAction();
        long resType = -1L;
        if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(action)) {
            int rt = intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            // Ringtone type 7 is handled like a notification sound.
            if(rt == 7) { rt = RingtoneManager.TYPE_NOTIFICATION;}
            // Ringtone types other than the three listed leave resType at -1.
            switch(rt){
            case RingtoneManager.TYPE_RINGTONE:
                resType = 256L;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resType = 512L;
                break;
            case RingtoneManager.TYPE_ALARM:
                resType = 1024L;
                break;
            }
        } else if(Intent.ACTION_SET_WALLPAPER.equals(action)){
            resType = 2L;
        } else if("android.intent.action.PICK_GADGET".equals(action)) {
            // Gadget picking marks the context as a picker and copies the caller's current path
            // and track id before the type is chosen.
            resourceContext.setPicker(true);
            String currentUsingPath = intent.getStringExtra("REQUEST_CURRENT_USING_PATH");
            resourceContext.setCurrentUsingPath(currentUsingPath);
            String trackId = intent.getStringExtra("REQUEST_TRACK_ID");
            resourceContext.setTrackId(trackId);
            String name = intent.getStringExtra("REQUEST_GADGET_NAME");
            if("clock".equals(name)) {
                resType = 65536L;
            } else {
                resType = 131072L;
            }
            String size = getGadgetSize(intent);
            // The size is appended to the resource code, so each gadget size gets its own code.
            // Because the code is set here, the later null check keeps it instead of deriving a
            // plain one.
            resourceContext.setResourceCode(ResourceTypeUtils.getResourceCode(resType) + size);
            resourceContext.putExtraMeta("EXTRA_CTX_GADGET_FLAG", size);
        } else {
            // Any other launch reads the type from REQUEST_RESOURCE_TYPE, defaulting to -1.
            resType = intent.getLongExtra("REQUEST_RESOURCE_TYPE", -1L);
        }
        
        // Stored for every type, so non-audio launches record TYPE_RINGTONE through
        // getRingtoneType's fallback.
        resourceContext.putExtraMeta(RingtoneManager.EXTRA_RINGTONE_TYPE, getRingtoneType(resType));
        resourceContext.putExtraMeta("EXTRA_CTX_RESOURCE_TYPE", resType);
        
        // For 32768 the silent and default choices are hidden and the ringtone name is shown.
        if (resType == 32768L) {
            resourceContext.putExtraMeta(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            resourceContext.putExtraMeta(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            resourceContext.putExtraMeta("EXTRA_CTX_SHOW_RINGTONE_NAME", true);
        }
        
        resourceContext.setDisplayType(getDisplayType(resType));
        String title = context.getString(ResourceTypeUtils.getTitleResId(resType));
        resourceContext.setResourceTitle(title);
        resourceContext.setResourceFormat(getResourceFormat(resType));
        resourceContext.setResourceExtension(getResourceExtension(resType));
        resourceContext.setSelfDescribing(isSelfDescribing(resType));
        resourceContext.setResourceStamp(ResourceTypeUtils.getResourceStamp(resType));
        String resourceName = title;
        if("android.intent.action.PICK_GADGET".equals(action)) {
            String size = getGadgetSize(intent);
            resourceName += size;
        }
        
        // A code that is already set, whether by the gadget branch or on the passed context, is
        // kept; only a missing code is derived from resType.
        String code = resourceContext.getResourceCode();
        if(code == null) {
            code = ResourceTypeUtils.getResourceCode(resType);
            resourceContext.setResourceCode(code);
        }
        resourceContext.setRecommendSupported(supportsRecommend(resType));
        resourceContext.setCategorySupported(isCategorySupported(resType));
        // Gadgets override isCategorySupported: categories are offered when browsing them but not
        // when picking one.
        if(resType == 65536L || resType == 131072L) {
            resourceContext.setCategorySupported(! resourceContext.isPicker());
        }
        resourceContext.setVersionSupported(isVersionSupported(resType));
        boolean platformSupported = isPlatformSupported(resType);
        resourceContext.setPlatformSupported(platformSupported);
        // The current platform is set only for types that support platforms, meaning neither audio
        // nor wallpaper.
        if(platformSupported){
            resourceContext.setCurrentPlatform(ResourceTypeUtils.getPlatform(resType));
        }
        
        List<String> buildInImagePrefixes = new ArrayList<String>();
        // For all resources the prefix list has one entry per element of RES_TYPES, in that order;
        // otherwise it holds only the prefix for resType.
        if (resType == -1L) {
            for (int i = 0; i < RES_TYPES.length; i++) {
                buildInImagePrefixes.add(ResourceTypeUtils.getBuildInImagePrefix(RES_TYPES[i]));
            }
        } else {
            buildInImagePrefixes.add(ResourceTypeUtils.getBuildInImagePrefix(resType));
        }
        resourceContext.setBuildInImagePrefixes(buildInImagePrefixes);

        List<String> sourceFolders = new ArrayList<String>();
        String dir = "";
        String metaPath = "";
        String contentPath = "";
        String rightsPath = "";
        String buildInImageFolder = "";
        String indexPath = "";
        String importPath = "";
        // The branches below are exclusive, and each one sets at least one source folder plus all
        // seven storage folders for its type.
        if (resType == 2L) {
            sourceFolders.add(miuiBase1WallpaperA);
            dir = miuiBase2WallpaperA;
            metaPath = miuiBase3WallpaperA;
            contentPath = miuiBase4WallpaperA;
            rightsPath = miuiBase5WallpaperA;
            buildInImageFolder = miuiBase6WallpaperA;
            indexPath = miuiBase7WallpaperA;
            importPath = miuiBase8WallpaperA;
        } else if (resType == 4L) {
            sourceFolders.add(miuiBase1WallpaperB);
            dir = miuiBase2WallpaperB;
            metaPath = miuiBase3WallpaperB;
            contentPath = miuiBase4WallpaperB;
            rightsPath = miuiBase5WallpaperB;
            buildInImageFolder = miuiBase6WallpaperB;
            indexPath = miuiBase7WallpaperB;
            importPath = miuiBase8WallpaperB;
        } else if (resType == 256L) {
            // The three ringtone types also scan the audio folders under /data/media and
            // /system/media, after the type's own folder.
            sourceFolders.add(miuiBase1RingtoneA);
            sourceFolders.add("/data/media/audio/ringtones/");
            sourceFolders.add("/system/media/audio/ringtones/");
            dir = miuiBase2RingtoneA;
            metaPath = miuiBase3RingtoneA;
            contentPath = miuiBase4RingtoneA;
            rightsPath = miuiBase5RingtoneA;
            buildInImageFolder = miuiBase6RingtoneA;
            indexPath = miuiBase7RingtoneA;
            importPath = miuiBase8RingtoneA;
        } else if (resType == 512L) {
            sourceFolders.add(miuiBase1RingtoneB);
            sourceFolders.add("/data/media/audio/notifications/");
            sourceFolders.add("/system/media/audio/notifications/");
            dir = miuiBase2RingtoneB;
            metaPath = miuiBase3RingtoneB;
            contentPath = miuiBase4RingtoneB;
            rightsPath = miuiBase5RingtoneB;
            buildInImageFolder = miuiBase6RingtoneB;
            indexPath = miuiBase7RingtoneB;
            importPath = miuiBase8RingtoneB;
        } else if (resType == 1024L) {
            sourceFolders.add(miuiBase1RingtoneC);
            sourceFolders.add("/data/media/audio/alarms/");
            sourceFolders.add("/system/media/audio/alarms/");
            dir = miuiBase2RingtoneC;
            metaPath = miuiBase3RingtoneC;
            contentPath = miuiBase4RingtoneC;
            rightsPath = miuiBase5RingtoneC;
            buildInImageFolder = miuiBase6RingtoneC;
            indexPath = miuiBase7RingtoneC;
            importPath = miuiBase8RingtoneC;
        } 
        else if (resType == 64L) {
            sourceFolders.add(ringtoneDataPath);
            dir = ringtoneRootPath;
            metaPath = ringtoneMetaPath;
            contentPath = ringtoneContentPath;
            rightsPath = ringtoneRightsPath;
            buildInImageFolder = ringtonePreviewPath;
            indexPath = ringtoneIndexPath;
            importPath = ringtoneImportPath;
        } 
        else if (resType == 65536L) {
            // Gadget folders are built by formatting the size into format strings, which is why
            // getGadgetSize keeps the size free of separators and dot segments.
            String size = getGadgetSize(intent);
            sourceFolders.add(String.format(clockMetaFormat, size));
            dir = themeDataPath;
            metaPath = String.format(clockMetaFormatExt, size);
            contentPath = String.format(clockContentFormat, size);
            rightsPath = themeRightsCachePath;
            buildInImageFolder = themePreviewCachePath;
            indexPath = themeIndexCachePath;
            importPath = themeImportCachePath;
        } else if (resType == 131072L) {
            String size = getGadgetSize(intent);
            sourceFolders.add(String.format(photoframeMetaFormat, size));
            dir = themeMediaPath;
            metaPath = String.format(photoframeMetaFormatExt, size);
            contentPath = String.format(photoframeContentFormat, size);
            rightsPath = themeRightsTempPath;
            buildInImageFolder = themePreviewTempPath;
            indexPath = themeIndexTempPath;
            importPath = themeImportTempPath;
        } 
        else if (resType == -1L) {
            // The all-resources context reads from the locker theme folder and the theme meta
            // folder.
            sourceFolders.add(LockerPaths.getThemeFolder());
            sourceFolders.add(themeMetaPath);
            dir = themeFilesPath;
            metaPath = themeMetaThemePath;
            contentPath = themeContentThemePath;
            rightsPath = themeRightsBackupPath;
            buildInImageFolder = themePreviewBackupPath;
            indexPath = themeIndexBackupPath;
            importPath = themeImportBackupPath;
        }
        else {
            // Any other type derives its source, meta and content folders from its resource code,
            // turned into a folder name by PathUtils.normalizeFolder.
            String transcode = PathUtils.normalizeFolder(code);
            sourceFolders.add(LockerPaths.getResourceFolder() + transcode);
            sourceFolders.add(metaDirPath + transcode);
            dir = themeRootPath;
            metaPath = themeMetaDir + transcode;
            contentPath = themeContentDir + transcode;
            rightsPath = themeRightsPath;
            buildInImageFolder = themePreviewPath;
            indexPath = themeIndexPath;
            importPath = themeImportPath;
        }

        // Both cache defaults join a normalized root with the resource code as a folder. Data goes
        // under the app cache dir, and images go under the storage root followed by
        // .cache/resource/.
        String lockerCacheFolder = PathUtils.normalizeFolder(StorageUtils.getStorageRoot().getAbsolutePath());
        String tempCacheFolder = PathUtils.normalizeFolder(context.getCacheDir().getAbsolutePath());
        String localPath = PathUtils.normalizeFolder(resourceContext.getResourceCode());
        // Cache folders already set on the passed context are left unchanged; only missing ones
        // receive these defaults.
        if (resourceContext.getBaseDataCacheFolder() == null) {
            resourceContext.setBaseDataCacheFolder(tempCacheFolder + localPath);
        }
        if (resourceContext.getBaseImageCacheFolder() == null) {
                resourceContext
                        .setBaseImageCacheFolder(lockerCacheFolder
                                + ".cache/resource/" + localPath);
        }

        resourceContext.setSourceFolders(sourceFolders);
        resourceContext.setDownloadFolder(dir);
        resourceContext.setMetaFolder(metaPath);
        resourceContext.setContentFolder(contentPath);
        resourceContext.setRightsFolder(rightsPath);
        resourceContext.setBuildInImageFolder(buildInImageFolder);
        resourceContext.setIndexFolder(indexPath);
        resourceContext.setAsyncImportFolder(importPath);

        resourceContext.setTabActivityPackage(context.getPackageName());
        resourceContext.setTabActivityClass(ThemeTabActivity.class.getName());

        resourceContext.setSearchActivityPackage(context.getPackageName());
        resourceContext.setSearchActivityClass(ThemeSearchListActivity.class.getName());

        resourceContext.setRecommendActivityPackage(context.getPackageName());
        resourceContext.setRecommendActivityClass(ThemeRecommendListActivity.class.getName());

        resourceContext.setDetailActivityPackage(context.getPackageName());
        // Only the two wallpaper types open WallpaperDetailActivity; every other type, including
        // live and gadget types, uses ThemeDetailActivity.
        if (resType == 2L || resType == 4L) {
            resourceContext.setDetailActivityClass(WallpaperDetailActivity.class.getName());
        } else {
            resourceContext.setDetailActivityClass(ThemeDetailActivity.class.getName());
        }

        return resourceContext;
    }

    // Returns the path of the resource currently in use for the given resource code.
    public static String getDefaultResource(Context context, String resourceCode) {
        String resource;
        // The three audio codes read the system's actual default sound for the matching
        // RingtoneManager type and turn its URI into a path.
        if ("ringtone".equals(resourceCode)) {
            resource = ResourceHelper.getPathFromUri(
                    context,
                    RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_RINGTONE));
        } else if ("notification".equals(resourceCode)) {
            resource = ResourceHelper.getPathFromUri(
                    context,
                    RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_NOTIFICATION));
        } else if ("alarm".equals(resourceCode)) {
            resource = ResourceHelper.getPathFromUri(
                    context,
                    RingtoneManager.getActualDefaultRingtoneUri(context,
                            RingtoneManager.TYPE_ALARM));
        } else {
            // Other codes start from the path recorded as currently in use.
            resource = ThemeHelper.getCurrentUsingPath(resourceCode);
            if(resource != null) {
                // For the lock screen, the recorded path is dropped when ThemeHelper reports the
                // resource as modified.
                if("lockscreen".equals(resourceCode)) {
                    boolean lockWallpaper = ThemeHelper.isResourceModified(context, resourceCode);
                    if(lockWallpaper) {
                        resource = null;
                    }
                } else 
                if("wallpaper".equals(resourceCode)) {
                    WallpaperManager wm = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                    WallpaperInfo wallpaperInfo = wm.getWallpaperInfo();
                    // A non-null WallpaperInfo means a live wallpaper is set, so no static path is
                    // returned. Otherwise the path is also dropped when the wallpaper is reported
                    // as modified.
                    if(wallpaperInfo != null) {
                        resource = null;
                    } else {
                        boolean wallpaper = ThemeHelper.isResourceModified(context, resourceCode);
                        if(wallpaper) {
                            resource = null;
                        }
                    }
                }
            } else {
                // The type's default path is used only when nothing is recorded; a path dropped
                // above stays null.
                resource = ResourceTypeUtils.getDefaultResourcePath(resourceCode);
            }
        }
        return resource;
    }


    /**
     * -1, the two gadget types and every theme type except 8 and the live ones give 11. Otherwise
     * 2 gives 6, 4 gives 9, live types give 7, 8 gives 8, audio types give 4, and anything else
     * gives 1. For example, 262144 gives 7 and 1024 gives 4.
     */
    public static int getDisplayType(long resourceType) {
        return (resourceType == -1L ||
                resourceType == 1L ||
                resourceType == 32L || resourceType == 128L || resourceType == 2048L || resourceType == 8192L
                || resourceType == 4096L || resourceType == 16384L
                || resourceType == 65536L || resourceType == 131072L) ? 11 :
                (resourceType == 2L) ? 6 :
                (resourceType == 4L) ? 9 :
                (isLiveType(resourceType)) ? 7 :
                (resourceType == 8L) ? 8 :
                (isAudioType(resourceType)) ? 4 :
                1;
    }
    /**
     * Same test as isAnyType; this is the one used for the format and extension choices.
     */
    public static boolean isAllResources(long resourceType) {
        return resourceType == -1L;
    }

}
