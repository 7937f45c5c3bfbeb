/*
 * Holds the launcher's current mode (desktop, drawer or elderly) and the previous mode in static
 * state. The mode is derived from the elderly setting first and the drawer preference second. The
 * two setters skip calls that match the cached mode, then go through onLauncherModeChanged, which
 * reloads the mode, tells the launcher and posts a LauncherModeChangedMessage. Every mode getter
 * reads the cache, so enableAndResetCache must run first; until then getCurrentMode returns null.
 * A second group caches the jeejen broadcast intent, the receivers the package manager matches for
 * it, and a sent flag.
 */
package com.miui.home.launcher.allapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.launchermode.ILauncherMode;
import com.miui.home.launcher.common.messages.LauncherModeChangedMessage;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.ElderlyManUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.allapps.recommend.RecommendAppProviderManager;
import com.miui.home.launcher.laptop.utils.LaptopModeUtils;
import com.miui.home.common.gridconfig.LauncherCellCount;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.List;

public class LauncherModeController {
    private static final String TAG = "LauncherModeController";

    /**
     * Modes are compared by identity in isDrawerMode and isDesktopMode, so any mode value must be
     * one of these three instances.
     */
    public static final LauncherMode DESKTOP = new DesktopLauncherMode();
    public static final LauncherMode DRAWER = new DrawerLauncherMode();
    public static final LauncherMode ELDERLYMAN = new ElderlyManLauncherMode();

    /**
     * Stays null until enableAndResetCache first runs; the boolean checks then return false, but
     * getCurrentLauncherCellCountInstance needs it set.
     */
    private static LauncherMode sCurrentMode = null;
    private static LauncherMode sLastMode = null;

    // jeejen broadcast Receiver
    private static Intent sJeejenBroadcastIntent;
    private static List<ResolveInfo> sJeejenReceiverInfo;
    private static boolean sJeejenBroadcastSend;

    /**
     * Reloads the mode, keeps the old one as the last mode and publishes the new one to
     * ILauncherMode. It returns true when the instance changed: with DESKTOP cached and the drawer
     * preference now on, sLastMode becomes DESKTOP, sCurrentMode DRAWER, and it returns true. The
     * first call returns true because the load never yields null.
     */
    public static boolean enableAndResetCache() {
        LauncherMode previousMode = sCurrentMode;
        sLastMode = previousMode;
        sCurrentMode = loadCurrentLauncherMode(Application.getInstance());
        ILauncherMode.Companion.setCurrentMode(sCurrentMode);
        return previousMode != sCurrentMode;
    }

    /**
     * Only the order differs: Poco builds list the drawer first, matching
     * getDefaultDrawerModeEnable.
     */
    public static LauncherMode[] getAllModes() {
        if (BuildConfigUtils.isPocoLauncher()) {
            return new LauncherMode[]{DRAWER, DESKTOP, ELDERLYMAN};
        }
        return new LauncherMode[]{DESKTOP, DRAWER, ELDERLYMAN};
    }

    public static boolean isElderlyManMode(String mode) {
        return isMode(mode, ELDERLYMAN);
    }

    public static boolean isDrawerMode(String mode) {
        return isMode(mode, DRAWER);
    }

    public static boolean isDrawerMode(ILauncherMode mode) {
        return DRAWER == mode;
    }

    public static boolean isDesktopMode(ILauncherMode mode) {
        return DESKTOP == mode;
    }

    public static boolean isElderlyManMode(ILauncherMode mode) {
        if (mode == null) {
            return false;
        }
        return isElderlyManMode(mode.getModeName());
    }

    /**
     * Matches the mode name case-insensitively; a null string gives false.
     */
    private static boolean isMode(String mode, LauncherMode expectedMode) {
        return expectedMode.getModeName().equalsIgnoreCase(mode);
    }

    /**
     * No edit state is saved here; the reload reads ElderlyManUtils, so the mode only changes if
     * that source already reports the new value.
     */
    public static void setElderlyManModeEnable(boolean enabled) {
        if (isElderlyManMode() == enabled) {
            // no change
            return;
        }
        // Closes normal editing before the reload so the launcher is not left in editing when
        // entering elderly mode.
        closeEditModelWhenModel2ElderlyMan(enabled);
        onLauncherModeChanged();
    }

    private static void closeEditModelWhenModel2ElderlyMan(boolean enabled) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && enabled && launcher.isInNormalEditing()) {
            launcher.setEditingState(7);
        }
    }

    /**
     * The cache is refreshed even without a launcher; the launcher callback and the bus message
     * need one.
     */
    private static void onLauncherModeChanged() {
        enableAndResetCache();
        MiuiHomeLog.log(TAG, "LauncherMode changed, new mode=" + sCurrentMode.getModeName());
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null) {
            launcher.onLauncherModeChanged();
            AsyncTaskExecutorHelper.getEventBus().post(new LauncherModeChangedMessage(sCurrentMode.getModeName()));
        }
    }

    /**
     * The preference is written before the reload because loadCurrentLauncherMode reads it. While
     * elderly mode is on, the reload still yields ELDERLYMAN.
     */
    public static void setDrawerModeEnable(Context context, boolean enable) {
        if (isDrawerMode() != enable) {
            PreferenceUtils.getInstance().setDrawerModeEnable(enable);
            onLauncherModeChanged();
        }
        // Prediction updates are (un)registered on every call, even when the mode did not change.
        if (enable) {
            RecommendAppProviderManager.getInstance().registerPredictionUpdates();
        } else {
            RecommendAppProviderManager.getInstance().unRegisterPredictionUpdates();
        }
    }

    public static LauncherMode getCurrentMode() {
        return sCurrentMode;
    }

    /** The mode that was current before the last enableAndResetCache. */
    public static LauncherMode getLastMode() {
        return sLastMode;
    }

    /**
     * Elderly mode wins over drawer mode; when the drawer preference is unset, it falls back to
     * the build's default.
     */
    private static LauncherMode loadCurrentLauncherMode(Context context) {
        if (ElderlyManUtils.isElderlyManEnable(context)) {
            return ELDERLYMAN;
        } else if (PreferenceUtils.getInstance().isDrawerModeEnable(getDefaultDrawerModeEnable())) {
            return DRAWER;
        } else {
            return DESKTOP;
        }
    }

    public static boolean getDefaultDrawerModeEnable() {
        return BuildConfigUtils.isPocoLauncher();
    }

    public static boolean isElderlyManMode() {
        return isElderlyManMode(getCurrentMode());
    }

    public static boolean isDrawerMode() {
        return isDrawerMode(getCurrentMode());
    }

    public static boolean isDesktopMode() {
        return isDesktopMode(getCurrentMode());
    }

    /** The cell count source of the current mode. */
    public static LauncherCellCount getCurrentLauncherCellCountInstance() {
        return getCurrentMode().getLauncherCellCountInstance();
    }

    /** Laptop (desktop-dock) mode follows the system setting that switches it. */
    public static boolean isLaptopMode() {
        return LaptopModeUtils.isLaptopModeEnable(Application.getInstance());
    }

    public static boolean isJeejenBroadcastSend() {
        return sJeejenBroadcastSend;
    }

    public static void setJeejenBroadcastSend(boolean jeejenBroadcastSend) {
        LauncherModeController.sJeejenBroadcastSend = jeejenBroadcastSend;
    }

    /**
     * Queries the package manager on every call and replaces the cached list, reusing the lazily
     * built intent.
     */
    public static List<ResolveInfo> queryJeejenReceiverInfo() {
        sJeejenBroadcastIntent = getJeejenBroadcastIntent();
        Log.d(TAG, "start querying receiver...");
        sJeejenReceiverInfo = Application.getInstance().getPackageManager().queryBroadcastReceivers(sJeejenBroadcastIntent, 1048576);
        Log.d(TAG, "jeejen broadcast receiver:" + sJeejenReceiverInfo);
        return sJeejenReceiverInfo;
    }

    /**
     * Queries only when nothing is cached yet; an empty list is kept and not queried again.
     */
    public static List<ResolveInfo> getJeejenReceiverInfo() {
        List<ResolveInfo> jeejenReceiverInfo = sJeejenReceiverInfo;
        if (jeejenReceiverInfo == null) {
            Log.w(TAG, "jeejen broadcast receiver is null");
            jeejenReceiverInfo = LauncherModeController.queryJeejenReceiverInfo();
        }
        return jeejenReceiverInfo;
    }

    /**
     * Built once, then reused by later queries.
     */
    public static Intent getJeejenBroadcastIntent() {
        if (sJeejenBroadcastIntent == null) {
            sJeejenBroadcastIntent = buildJeejenModeIntent();
        }
        return sJeejenBroadcastIntent;
    }

    private static Intent buildJeejenModeIntent() {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.action.DESKTOP_LAUNCH_ELDERLY_MODE");
        intent.setComponent(new ComponentName("com.xiaomi.misettings", "com.xiaomi.easymode.EasyModeReceiver"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
