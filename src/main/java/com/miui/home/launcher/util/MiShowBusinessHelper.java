/*
 * Resets the launcher's home-screen settings to their defaults by writing Android global and
 * system settings and launcher preferences. It is a lazily created singleton. `resetHomeSettings`
 * runs the full reset against a live launcher, calling the private setters one after another.
 * `resetHomeSettingSp` repeats only the preference-side subset and needs just a `Context`.
 */
package com.miui.home.launcher.util;

import android.content.Context;
import android.provider.Settings;

import com.market.sdk.utils.AppGlobal;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.isolate.Utils.LauncherUtilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.settings.LauncherGestureController;
import com.miui.home.settings.MiuiHomeSettings;
import com.miui.home.settings.preference.DesktopModePreference;
import com.miui.launcher.utils.LauncherUtils;
import com.miui.launcher.utils.MiuiSettingsUtils;

import miui.os.Build;

public class MiShowBusinessHelper {
    private static final String TAG = MiShowBusinessHelper.class.getSimpleName();
    /**
     * Volatile so that a thread reading the field outside the lock sees a fully constructed
     * instance in the double-checked locking below.
     */
    private static volatile MiShowBusinessHelper sInstance;

    public static MiShowBusinessHelper getInstance() {
        if (sInstance == null) {
            synchronized (MiShowBusinessHelper.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each constructing an instance.
                if (sInstance == null) {
                    sInstance = new MiShowBusinessHelper();
                }
            }
        }
        return sInstance;
    }

    private MiShowBusinessHelper() {
    }

    /**
     * A null launcher makes the whole reset a no-op. Otherwise the kill-home flag and the cleared
     * database-ready preference are written before any other setting, and the mode and column
     * resets run last.
     */
    public void resetHomeSettings(BaseLauncher launcher) {
        if (launcher == null) {
            return;
        }
        MiuiSettingsUtils.putBooleanToGlobal(launcher.getContentResolver(), "key_kill_home_self_loader_tag", true);
        PreferenceUtils.putBoolean(launcher, "database_ready_pref_key", false);
        setPersonalScreenSetting(launcher);
        setLauncherPullDownSetting();
        setLauncherSlideUpSetting();
        // A null value is written for this key rather than a computed default.
        Settings.System.putString(launcher.getContentResolver(), "key_home_screen_search_bar", null);
        // Both cell defaults come from the utility classes, so the reset value depends on what
        // they return on this device.
        MiuiSettingsUtils.putBooleanToSystem(AppGlobal.getContentResolver(), "miui_home_enable_auto_fill_empty_cells", LauncherUtils.getDefaultAutoFillEmptyValue());
        MiuiSettingsUtils.putBooleanToSystem(AppGlobal.getContentResolver(), "miui_home_lock_screen_cells", LauncherUtilities.getDefaultScreenCellsLockedValue());
        setAnimationRateSetting(launcher);
        setFsgNavBarSetting(launcher);
        RecentsAndFSGestureUtils.setTaskStackViewLayoutStyle(launcher, 0);
        MiuiHomeSettings.noWordOrOnlyWidgetNoWordClose(AppGlobal.getContentResolver());
        setLauncherMode(launcher);
        setHomeScreenDefaultColumnsSize(launcher);
    }

    /**
     * Clears both the preference marker and the system setting, so neither side keeps a stale
     * animation rate.
     */
    private void setAnimationRateSetting(Context context) {
        PreferenceUtils.removeKeyForce(context, "animation_rate_updated");
        MiuiSettingsUtils.putStringToSystem(context.getContentResolver(), "miui_home_animation_rate", null);
    }

    private void setPersonalScreenSetting(Context context) {
        MiuiSettingsUtils.putBooleanToSystem(AppGlobal.getContentResolver(), "open_personal_assistant", true);
        Settings.System.putString(context.getContentResolver(), "switch_personal_assistant", null);
    }

    private void setHomeScreenDefaultColumnsSize(Context context) {
        PreferenceUtils.removeKeyForce(context, "pref_key_cell_x");
        PreferenceUtils.removeKeyForce(context, "pref_key_layout_type");
    }

    private void setLauncherPullDownSetting() {
        putSystemStringSetting("launcher_pulldown_gesture", null);
    }

    private void setLauncherSlideUpSetting() {
        // The slide-up gesture is left untouched on devices where `isFlip` or `isFoldDevice2` is
        // true; the pull-down reset above has no such check.
        if (!DeviceConfig.isFlip() && !DeviceConfigs.isFoldDevice2()) {
            putSystemStringSetting("launcher_slideup_gesture", null);
        }
    }

    private void putSystemStringSetting(String key, String value) {
        LauncherGestureController.putSystemString(Application.getInstance(), key, value);
    }

    private void setFsgNavBarSetting(Context context) {
        // On Android R or later, when neither default-home check passes, nothing is written and
        // only a log line is left.
        if (AndroidVersionUtils.ATLEAST_R && !BuildConfigUtils.isUseMiuiHomeAsDefaultHome(context) && !BuildConfigUtils.isUsePocoHomeAsCurrentDefaultHome()) {
            MiuiHomeLog.log(TAG, "non system desktop, no settings fsgNavBar are supported");
            return;
        }
        // The written value is true, except on international builds, where false is written.
        boolean forceFsgNavBar = true;
        if (Build.IS_INTERNATIONAL_BUILD) {
            forceFsgNavBar = false;
        }
        MiuiSettingsUtils.putBooleanToGlobal(AppGlobal.getContentResolver(), "force_fsg_nav_bar", forceFsgNavBar);
    }

    /**
     * Writes only when the current mode differs from the default. For example, a default of drawer
     * with `isDrawerMode` true returns early. A default of desktop while in drawer mode writes
     * false to both stores and sets `mEndIsDesktop` to true.
     */
    private void setLauncherMode(Context context) {
        boolean defaultDrawerModeEnable = LauncherModeController.getDefaultDrawerModeEnable();
        if (isInCurrentMode(defaultDrawerModeEnable)) {
            return;
        }
        setLauncherModeClassicOrDrawer(defaultDrawerModeEnable, context);
        DesktopModePreference.mEndIsDesktop = !defaultDrawerModeEnable;
    }

    private boolean isInCurrentMode(boolean drawerModeEnable) {
        // True only when the current mode matches the wanted one. If neither `isDesktopMode` nor
        // `isDrawerMode` is true, this returns false and the mode gets written.
        return (LauncherModeController.isDesktopMode() && !drawerModeEnable) || (LauncherModeController.isDrawerMode() && drawerModeEnable);
    }

    private void setLauncherModeClassicOrDrawer(boolean drawerModeEnable, Context context) {
        // The same value goes to both the controller and the `PreferenceUtils` instance so that
        // the two stores agree.
        LauncherModeController.setDrawerModeEnable(context, drawerModeEnable);
        PreferenceUtils.getInstance().setDrawerModeEnable(drawerModeEnable);
    }

    /**
     * Subset of the full reset: animation rate (preference and system setting), column preferences
     * and the database-ready flag. It touches none of the gesture, navigation-bar or mode
     * settings.
     */
    public void resetHomeSettingSp(Context context) {
        setAnimationRateSetting(context);
        setHomeScreenDefaultColumnsSize(context);
        PreferenceUtils.putBoolean(context, "database_ready_pref_key", false);
    }
}
