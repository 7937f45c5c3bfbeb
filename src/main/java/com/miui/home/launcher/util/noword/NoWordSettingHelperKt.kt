/*
 * These top-level helpers for the no-word mode reload its settings, start the switch animation,
 * check whether the mode is available and give a default icon scale.
 */
@file:JvmName("NoWordSettingHelperKt")

package com.miui.home.launcher.util.noword

import android.content.Context
import android.util.Log
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.HyperOsVersionUtils
import com.miui.home.launcher.anim.NoWordSwitchAnimHelper
import com.miui.home.launcher.common.Utilities

fun checkNoWordSettings(context: Context) {
    // Both refreshes run before the log line, so the logged value reflects the reloaded settings.
    Utilities.refreshNoWordModel(context)
    Utilities.refreshOnlyWidgetNoWordModel(context)
    Log.i("NoWordSettingHelper", "checkNoWordSettings = " + Utilities.isNoWordModel())
}

fun switchNoWordSetting(callback: Runnable) {
    // The flag is raised before the animation starts, so it is already true when
    // startSwitchNoWordAnim runs.
    NoWordSettingHelper.switchingNoWordModel = true
    NoWordSwitchAnimHelper.startSwitchNoWordAnim(callback, false, false)
}

fun isNoWordAvailable(): Boolean {
    // The mode is unavailable on lite or middle devices, and it also needs ATLEAST_MIUI_13.
    return !DeviceConfigs.isMiuiLiteOrMiddleVersion() && HyperOsVersionUtils.ATLEAST_MIUI_13
}

/** Icons without titles take the largest of the classic icon scales. */
fun getNoWordIconDefaultScale(): Float =
    com.miui.home.common.gridconfig.IconScaleProvider.OLD_ICON_SCALE_MAX_SCALE
