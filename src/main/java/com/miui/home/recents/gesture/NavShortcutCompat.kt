/*
 * Decides by build region whether the navigation shortcut feature is shown. On international
 * builds, it requires the settings circle-to-search switch to be deleted and input support for nav
 * shortcut settings. Devices without the circle-to-search feature must also not force the
 * full-screen gesture nav bar. Other builds defer to the CN check, which needs a non-international
 * build, voice assistant support for the home shortcut entry, and input support.
 */
package com.miui.home.recents.gesture

import android.provider.Settings
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.launcher.ApplicationConfig
import com.miui.home.recents.cts.CircleToSearchHelper
import com.miui.home.recents.util.Utilities
import miui.os.Build

object NavShortcutCompat {

    private val TAG = "NavShortcutCompat"

    /**
     * 国内rom：由 isSupportNavShortcutSettingsInCNRom 判断
     * 国际rom：需设置中的圈搜开关已删除且Input支持按键设置；不支持小圈搜时还要求未强制全面屏手势
     */
    fun isShowNavShortcutFeature(): Boolean {
        val isSupport = when {
            Build.IS_INTERNATIONAL_BUILD -> {
                if (CircleToSearchHelper.hasCircleToSearchFeature(Application.getInstance())) {
                    ApplicationConfig.isSettingsCircleToSearchSwitchDeleted() && NavShortcutConfigManager.isInputSupportNavShortcutSettings()
                } else {
                    val isHiddenFsgTuples =
                        Utilities.isForceFSGNavBar(Application.getInstance())
                    // This is the only branch that looks at the forced full-screen gesture nav
                    // bar.
                    !isHiddenFsgTuples && ApplicationConfig.isSettingsCircleToSearchSwitchDeleted() && NavShortcutConfigManager.isInputSupportNavShortcutSettings()
                }
            }

            else -> isSupportNavShortcutSettingsInCNRom()
        }
        Log.d(
            TAG,
            "IS_INTERNATIONAL_BUILD: ${Build.IS_INTERNATIONAL_BUILD}" + "isShowNavShortcutFeature :$isSupport"
        )
        return isSupport
    }

    /**
     *  老版本判定：long_press_home_key_no_ui 不为 none 时视为圈搜开关已开启
     */
    fun isCircleToSearchSwitchEnabledInOldVersion(): Boolean {
        // getString returns null when the key is absent, and null != "none" holds, so an unset key
        // counts as enabled.
        val longPressKey = Settings.System.getString(
            Application.getInstance().contentResolver, "long_press_home_key_no_ui"
        )
        Log.d(TAG, "isCircleToSearchSwitchEnabledByOldVersion: $longPressKey")
        return longPressKey != "none"
    }


    fun isSupportNavShortcutSettingsInCNRom(): Boolean {
        // The region check is repeated here so that a direct call on an international build still
        // returns false.
        return !Build.IS_INTERNATIONAL_BUILD && ApplicationConfig.isVoiceAssistSupportHomeShortcutEntry()
                && NavShortcutConfigManager.isInputSupportNavShortcutSettings()
    }
}
