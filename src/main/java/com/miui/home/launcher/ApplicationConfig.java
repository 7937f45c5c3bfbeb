/*
 * Caches, for the launcher process, whether companion system apps are installed and which features
 * they advertise through manifest meta-data or a content provider call. init reads the feed,
 * assistant or global assistant ApplicationInfo depending on the build region, then runs a chain
 * of feature checks. Most checks post their work to the UI thread handler, so their flags fill in
 * after init returns, while the SystemUI and voice-assist window checks run inline. The public
 * check methods that take a package name act only when it equals the one package they handle and
 * do nothing for any other name. Two world-circulate flags come from separate checks and are
 * combined by isSupportRecentsMenuEnterWorldCirculate; both checks post a
 * WorldCirculateChangedEvent carrying that combined value.
 */
package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.multithread.UiThreadHelper;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.module.ModuleManagerCompat;
import com.miui.home.library.compat.LauncherAppsCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.messages.WorldCirculateChangedEvent;
import com.miui.home.search.SearchApplicationInfo;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.NotesGestureCompat;

import miui.os.Build;
import miui.os.UserHandle;

public class ApplicationConfig {
    /**
     * Activity whose meta-data is the fallback source for push-to-circulate support when the
     * provider call in canTaskPushEnterWorldCirculate throws.
     */
    private static final ComponentName PUSH_WORLD_CIRCULATE_NAME = new ComponentName("com.milink.service",
            "com.miui.circulate.world.AppCirculateActivity");

    /**
     * Provider queried with the "check_permission" method by both canTask*EnterWorldCirculate
     * helpers.
     */
    private static final Uri WORLD_CIRCULATE_URI = Uri.parse("content://com.milink.service.circulate");
    /**
     * Cached ApplicationInfo objects: null means the package was not found or has not been read
     * yet. On international builds init fills only the global assistant field, so feed and
     * assistant stay null unless initFeed or updateSupportHomeBlur runs.
     */
    private static ApplicationInfo sFeedApplicationInfo;
    private static ApplicationInfo sAssistantApplicationInfo;
    private static ApplicationInfo sNewGlobalAssistantApplicationInfo;
    /**
     * Written inside runnables posted to the UI handler and read through getters that log each
     * read.
     */
    private static volatile boolean sIsVoiceAssistSupport = false;
    private static volatile boolean sIsSettingsCircleToSearchSwitchDeleted = false;
    /**
     * Starts true and is set by init to false on MIUI 12.5 or later.
     */
    private static boolean sIsProtectedDataAppAvailable = true;

    /**
     * Every support flag starts false and keeps its previous value whenever a check finds the
     * package missing or its meta-data null.
     */
    public static boolean sIsSupportPushAppEnterWorldCirculate = false;
    public static boolean sIsSupportRelayInRecents = false;
    private static boolean sIsSupportRecentsMenuEnterWorldCirculate = false;
    private static boolean sIsSupportRecentsMenuEnterWorldCirculateForMiLink = false;
    private static boolean sIsSupportWakeupXiaoaiByGestureLine = false;
    private static boolean sIsSupportGalleryGesture = false;
    public static boolean isSupportHomeBlur = false;
    private static boolean sIsUseSysUiFlagsToUpdateGestureVisible = false;
    private static boolean sIsAllowResetXiaoaiWindowVisibilityState = false;
    /**
     * The region check decides which cached ApplicationInfo fields get loaded. Home blur is
     * computed only on non-international builds here.
     */
    public static void init(Context context) {
        if (Build.IS_INTERNATIONAL_BUILD) {
            sNewGlobalAssistantApplicationInfo = getApplicationInfo(context,
                    "com.mi.globalminusscreen", PackageManager.GET_META_DATA);
        } else {
            sFeedApplicationInfo = getApplicationInfo(context, "com.miui.newhome",
                    PackageManager.GET_META_DATA);
            sAssistantApplicationInfo = getApplicationInfo(context, "com.miui.personalassistant",
                        PackageManager.GET_META_DATA);
            SearchApplicationInfo.initSearchApplicationInfo(context);
            setSupportHomeBlur();
        }
        // Example: on a MIUI 12.5+ device ATLEAST_MIUI_12_5 is true, so the flag becomes false.
        sIsProtectedDataAppAvailable = !HyperOsVersionUtils.ATLEAST_MIUI_12_5;
        NotesGestureCompat.updateNotesVersionCode(Application.getInstance());
        // The next five calls post to the UI handler and return at once. The last two lookups run
        // synchronously before init returns.
        checkAndUpdateGalleryGesture();
        checkAndUpdateMirror("com.xiaomi.mirror");
        checkAndUpdateWorldCirculateView("com.milink.service");
        checkAndUpdateWakeupXiaoaiByGestureLineFlg("com.miui.voiceassist");
        checkAndUpdateSettingsSwitchDeleted("com.android.settings");
        checkVoiceAssistSupportHomeShortcut("com.miui.voiceassist");
        checkIsUseSysUiFlagsToUpdateGestureVisible();
        checkIsAllowResetXiaoaiWindowVisibilityState();
    }
    /**
     * Both halves must be true. The first half comes from the mirror meta-data, the second from
     * the milink provider. Example: recent_drag_app is true but the provider call throws, so the
     * result is false.
     */
    public static boolean isSupportRecentsMenuEnterWorldCirculate() {
        return sIsSupportRecentsMenuEnterWorldCirculate && sIsSupportRecentsMenuEnterWorldCirculateForMiLink;
    }
    public static boolean isSupportWakeupXiaoaiByGestureLine() {
        return sIsSupportWakeupXiaoaiByGestureLine;
    }
    public static boolean isSupportGalleryGesture() {
        return sIsSupportGalleryGesture;
    }
    /**
     * Refreshes only the feed info. isSupportHomeBlur is not recomputed here.
     */
    public static void initFeed(Context context) {
        sFeedApplicationInfo = getApplicationInfo(context, "com.miui.newhome", PackageManager.GET_META_DATA);
    }

    /**
     * Looks the package up for the user handle of the current process, so results reflect only
     * that user's installs.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName, int flags) {
        return LauncherAppsCompat.getInstance(context).getApplicationInfo(packageName, flags,
                android.os.Process.myUserHandle());
    }

    /**
     * Both this and isFeedSupport reduce to the same null test on the cached feed info.
     */
    public static boolean isFeedInstalled() {
        return sFeedApplicationInfo != null;
    }

    public static boolean isFeedSupport() {
        return sFeedApplicationInfo != null;
    }
    /**
     * All three must hold: meta-data exists, supportSimpleDecouple is true, and Build.TOTAL_RAM is
     * at most 3. Example: TOTAL_RAM 4 with the flag set returns false.
     */
    public static boolean isFeedSupportDecouple() {
        if (sFeedApplicationInfo != null) {
            Bundle data = sFeedApplicationInfo.metaData;
            return data != null && data.getBoolean("supportSimpleDecouple") && Build.TOTAL_RAM <= 3;
        }
        return false;
    }
    public static boolean isFeedSupportOverlay() {
        if (sFeedApplicationInfo != null) {
            Bundle data = sFeedApplicationInfo.metaData;
            return data != null && data.getBoolean("supportOverlay");
        }
        return false;
    }
    public static boolean isFeedSupportNewEffect() {
        if (sFeedApplicationInfo != null) {
            Bundle data = sFeedApplicationInfo.metaData;
            return data != null && data.getBoolean("supportNewEffectForOS2");
        }
        return false;
    }
    public static boolean isAssistantInstalled() {
        return sAssistantApplicationInfo != null;
    }

    public static boolean isAssistantSupportOverlay() {
        if (sAssistantApplicationInfo != null) {
            Bundle data = sAssistantApplicationInfo.metaData;
            return data != null && data.getBoolean("supportOverlay");
        }
        return false;
    }

    /**
     * Reads supportHomeBlur from the cached assistant meta-data. A missing package or missing
     * meta-data gives false.
     */
    private static boolean getSupportHomeBlur() {
        if (sAssistantApplicationInfo != null) {
            Bundle data = sAssistantApplicationInfo.metaData;
            return data != null && data.getBoolean("supportHomeBlur");
        }
        return false;
    }

    /**
     * True when either the meta-data flag is set or checkVersionCode passes. Example: version
     * 52030 without the flag gives false, and 52031 gives true.
     */
    public static void setSupportHomeBlur() {
        isSupportHomeBlur = getSupportHomeBlur() || checkVersionCode();
    }

    /**
     * Re-reads the assistant package before recomputing, so the blur flag follows a reinstall or
     * update of that app.
     */
    public static void updateSupportHomeBlur() {
        sAssistantApplicationInfo = getApplicationInfo(Application.getInstance(),
            "com.miui.personalassistant", PackageManager.GET_META_DATA);
        setSupportHomeBlur();
    }

    /**
     * Threshold comparison only; the meaning of the number is not expressed in this code.
     */
    private static boolean checkVersionCode() {
        return Utilities.getAppVersionCode(Application.getInstance(),
                    "com.miui.personalassistant") >= 52031;
    }

    /**
     * Requires the package to be cached and carry FLAG_SYSTEM. Because of short-circuiting, the
     * supportPOCOHome meta-data is read only when isMiuiLauncher is false.
     */
    public static boolean isNewGlobalAssistantInstalled() {
        return sNewGlobalAssistantApplicationInfo != null
                && (sNewGlobalAssistantApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (BuildConfigUtils.isMiuiLauncher()
                        || sNewGlobalAssistantApplicationInfo.metaData.getBoolean("supportPOCOHome"));
    }

    /**
     * Delegates to the module manager; independent of the cached feed ApplicationInfo.
     */
    public static boolean isFeedModuleLoaded() {
        return ModuleManagerCompat.getInstance().isModuleLoadSuccess("com.miui.newhome");
    }

    public static boolean isProtectedDataAppAvailable() {
        return sIsProtectedDataAppAvailable;
    }

    /**
     * Returns null when there is no application instance, the lookup throws (the exception is only
     * logged), or no activity info comes back. The direct-boot flags match the activity in either
     * encryption-aware state.
     */
    private static Bundle getWorldCirculateMeta(ComponentName componentName) {
        ActivityInfo activityInfo = null;
        if (Application.getInstance() != null) {
            try {
                activityInfo = Application.getInstance().getPackageManager().getActivityInfo(componentName,
                        PackageManager.MATCH_DIRECT_BOOT_AWARE
                                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE | PackageManager.GET_META_DATA);
            } catch (Exception e) {
                Log.d("ApplicationConfig_getWorldCirculateMeta", "ComponentName = " + componentName, e);
            }
            if (activityInfo != null) {
                return activityInfo.metaData;
            }
        }
        return null;
    }

    /**
     * Any exception in the call chain, including a NullPointerException from a null result Bundle,
     * falls through to the catch block and the meta-data fallback.
     */
    private static boolean canTaskPushEnterWorldCirculate() {
        try {
            return Application.getInstance().getContentResolver()
                    .call(WORLD_CIRCULATE_URI, "check_permission", "recentlist_app", null)
                    .getBoolean("result");
        } catch (Exception e) {
            Log.d("ApplicationConfig_", "canTaskPushEnterWorldCirculate", e);
            // Fall back to the activity meta-data when the provider call fails
            Bundle meta = getWorldCirculateMeta(PUSH_WORLD_CIRCULATE_NAME);
            if (meta != null) {
                // Example: provider unreachable and meta-data has
                // appcirculate_support_recentlist=true, so the method returns true.
                return meta.getBoolean("appcirculate_support_recentlist");
            }
        }
        return false;
    }

    /**
     * Unlike the push check, there is no meta-data fallback: any failure yields false.
     */
    private static boolean canTaskMenuEnterWorldCirculate() {
        try {
            return Application.getInstance().getContentResolver()
                    .call(WORLD_CIRCULATE_URI, "check_permission", "recentlist_app_task", null)
                    .getBoolean("result");
        } catch (Exception e) {
            Log.d("ApplicationConfig_", "canTaskMenuEnterWorldCirculate", e);
        }
        return false;
    }

    /**
     * Outside the system user's space the method returns early, and both circulate flags keep
     * their current values.
     */
    public static void checkAndUpdateWorldCirculateView(String packageName) {
        if (UserHandle.myUserId() != LauncherUtils.getUserSystemId()) {
            Log.d("ApplicationConfig_checkAndUpdateWorldCirculateView", "no in main space");
            return;
        }
        // Requires MIUI 13 or later and a usable application context before anything is posted.
        if (HyperOsVersionUtils.ATLEAST_MIUI_13 && TextUtils.equals(packageName, "com.milink.service")
                && Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            // The provider calls run on the UI thread later, so callers reading the flags right
            // after this method may still see old values.
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                // On international builds the push flag is always false, and the provider is not
                // queried for it.
                sIsSupportPushAppEnterWorldCirculate = (!Build.IS_INTERNATIONAL_BUILD)
                    && canTaskPushEnterWorldCirculate();
                sIsSupportRecentsMenuEnterWorldCirculateForMiLink = canTaskMenuEnterWorldCirculate();
                // The event carries the combined value, which also depends on the mirror check's
                // flag.
                AsyncTaskExecutorHelper.getEventBus().post(new WorldCirculateChangedEvent(isSupportRecentsMenuEnterWorldCirculate()));
                Log.d("ApplicationConfig_", "sIsSupportPushAppEnterWorldCirculate = " + sIsSupportPushAppEnterWorldCirculate
                        + " sIsSupportRecentsMenuEnterWorldCirculateForMiLink = " + sIsSupportRecentsMenuEnterWorldCirculateForMiLink);
            });
        }
    }

    /**
     * Acts only for the mirror package and sets both the relay flag and the mirror half of the
     * recents-menu circulate flag.
     */
    public static void checkAndUpdateMirror(String packageName) {
        if (TextUtils.equals(packageName, "com.xiaomi.mirror")
                && Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                PackageManager pm = Application.getInstance().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo("com.xiaomi.mirror",
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package leaves ai null, so the flags below stay unchanged.
                    e.printStackTrace();
                }
                if (ai != null) {
                    Bundle metaData = ai.metaData;
                    if (metaData != null) {
                        boolean recentRelayApp = metaData.getBoolean("com.xiaomi.mirror.recent_relay_app",
                                false);
                        // Pad devices never get relay in recents, whatever the meta-data says.
                        sIsSupportRelayInRecents = !DeviceTypeUtils.isPadDevice() && recentRelayApp;
                        sIsSupportRecentsMenuEnterWorldCirculate = metaData.getBoolean("com.xiaomi.mirror.recent_drag_app",
                                false);
                        // Posted so listeners see the combined value after the mirror half
                        // changes.
                        AsyncTaskExecutorHelper.getEventBus().post(new WorldCirculateChangedEvent(isSupportRecentsMenuEnterWorldCirculate()));
                        Log.d("ApplicationConfig_", "getSupportMirrorParams recent_relay_app = " + recentRelayApp + " recent_drag_app = " + sIsSupportRecentsMenuEnterWorldCirculate);
                    }
                }
            });
        }
    }

    /**
     * Acts only for the voice-assist package. A missing key reads as false.
     */
    public static void checkAndUpdateWakeupXiaoaiByGestureLineFlg(String packageName) {
        if (TextUtils.equals(packageName, "com.miui.voiceassist")
                && Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                PackageManager pm = Application.getInstance().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo("com.miui.voiceassist",
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ai != null) {
                    Bundle metaData = ai.metaData;
                    if (metaData != null) {
                        sIsSupportWakeupXiaoaiByGestureLine = metaData.getBoolean(
                                "xiaoai.supportGestureLineWakeUp", false);
                        Log.d("ApplicationConfig_", "checkAndUpdateWakeupXiaoaiByGestureLineFlg, "
                                + "checkAndUpdateWakeupXiaoaiByGestureLineFlg = " + sIsSupportWakeupXiaoaiByGestureLine);
                    }
                }
            });
        }
    }

    /**
     * Acts only for the settings package. The value is read as an int, not a boolean.
     */
    public static void checkAndUpdateSettingsSwitchDeleted(String packageName) {
        if (TextUtils.equals(packageName, "com.android.settings")
                && Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                PackageManager pm = Application.getInstance().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo("com.android.settings",
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ai != null) {
                    Bundle metaData = ai.metaData;
                    if (metaData != null) {
                        int value = metaData.getInt("home.supportCircleToSearchSwitch", 0);
                        // Any value of 1 or more counts as deleted. Example: a missing key gives
                        // 0, so the flag is false.
                        sIsSettingsCircleToSearchSwitchDeleted = value >= 1;
                        Log.d("ApplicationConfig_", "checkAndUpdateSettingsSwitchGone isSettingsSwitchGone :" +
                                sIsSettingsCircleToSearchSwitchDeleted);
                    }
                }
            });
        }
    }

    /**
     * Logs on every call, so frequent callers produce a log line each time.
     */
    public static boolean isSettingsCircleToSearchSwitchDeleted() {
        Log.d("ApplicationConfig_", "isSettingsSwitchDeleted :" + sIsSettingsCircleToSearchSwitchDeleted);
        return sIsSettingsCircleToSearchSwitchDeleted;
    }

    /**
     * Acts only for the voice-assist package and derives support from a version number in
     * meta-data.
     */
    public static void checkVoiceAssistSupportHomeShortcut(String packageName) {
        if (TextUtils.equals(packageName, "com.miui.voiceassist")
                && Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                PackageManager pm = Application.getInstance().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo("com.miui.voiceassist",
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ai != null) {
                    Bundle metaData = ai.metaData;
                    if (metaData != null) {
                        int value = metaData.getInt("ShortcutKeyWakeUpVersion", 0);
                        // Example: ShortcutKeyWakeUpVersion 2 gives false, 3 or higher gives true,
                        // and a missing key (0) gives false.
                        sIsVoiceAssistSupport = value >= 3;
                        Log.d("ApplicationConfig_", "checkVoiceAssistSupportVersion isVoiceAssistSupport :" +
                                sIsVoiceAssistSupport);
                    }
                }
            });
        }
    }

    public static boolean isVoiceAssistSupportHomeShortcutEntry() {
        Log.d("ApplicationConfig_", "isVoiceAssistSupportHomeShortcutEntry :" + sIsVoiceAssistSupport);
        return sIsVoiceAssistSupport;
    }

    /**
     * Has no package-name filter and is called only from init here, so the gallery flag is read
     * once per init.
     */
    private static void checkAndUpdateGalleryGesture() {
        if (Application.getInstance() != null
                && Application.getInstance().getApplicationContext() != null) {
            UiThreadHelper.getHandler(Application.getInstance()).post(() -> {
                PackageManager pm = Application.getInstance().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo("com.miui.gallery",
                            PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (ai != null) {
                    Bundle metaData = ai.metaData;
                    if (metaData != null) {
                        sIsSupportGalleryGesture = metaData.getBoolean("miuiHomeGestureSlideSupport",
                                false);
                        Log.d("ApplicationConfig_", "getMiuiHomeGestureSlideSupport = " + sIsSupportGalleryGesture);
                    }
                }
            });
        }
    }

    /**
     * Runs synchronously through LauncherAppsCompat rather than posting to the UI handler, so the
     * flag is set by the time init returns. A missing package or missing meta-data leaves the
     * earlier value in place.
     */
    public static void checkIsAllowResetXiaoaiWindowVisibilityState() {
        ApplicationInfo ai = ApplicationConfig.getApplicationInfo(Application.getInstance(),
                "com.miui.voiceassist", PackageManager.GET_META_DATA);
        if (ai != null) {
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                sIsAllowResetXiaoaiWindowVisibilityState = metaData.getBoolean(
                        "support_delete_frequency_control_for_gesture_up", false);
                Log.d("ApplicationConfig_", "checksIsAllowResetXiaoaiWindowVisibilityState, "
                + "sIsAllowResetXiaoaiWindowVisibilityState=" + sIsAllowResetXiaoaiWindowVisibilityState);
            }
        }
    }
    public static boolean isAllowResetXiaoaiWindowVisibilityState() {
        return sIsAllowResetXiaoaiWindowVisibilityState;
    }

    /**
     * Same synchronous pattern as the voice-assist window check, reading SystemUI's meta-data for
     * the current user.
     */
    private static void checkIsUseSysUiFlagsToUpdateGestureVisible() {
        ApplicationInfo ai = ApplicationConfig.getApplicationInfo(Application.getInstance(),
                "com.android.systemui", PackageManager.GET_META_DATA);
        if (ai != null) {
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                sIsUseSysUiFlagsToUpdateGestureVisible = metaData.getBoolean(
                        "support_use_flags_judge_lock_and_quicksetting", false);
                Log.d("ApplicationConfig_", "checkIsUseSysUiFlagsToUpdateGestureVisible, "
                        + "sIsUseSysUiFlagsToUpdateGestureVisible=" + sIsUseSysUiFlagsToUpdateGestureVisible);
            }
        }
    }
    public static boolean isUseSysUiFlagsToUpdateGestureVisible() {
        return sIsUseSysUiFlagsToUpdateGestureVisible;
    }

    /**
     * Queries the package manager on every call with no caching. Any exception, whether from a
     * missing package or null meta-data, is printed and yields false.
     */
    public static boolean isWallpaperSupportBackup() {
        try {
            ApplicationInfo info = Application.getInstance()
                .getPackageManager().getApplicationInfo("com.miui.miwallpaper",
                    PackageManager.GET_META_DATA);
            return info.metaData.getBoolean("support_backup_default_lock_wallpaper");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
