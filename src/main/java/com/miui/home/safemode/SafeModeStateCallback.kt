/*
 * Saves the global force_fsg_nav_bar value when safe mode starts and puts it back when safe mode
 * is cleared, keeping it in the "KEY_LAST_SETTINGS" global string between the two calls.
 */
package com.miui.home.safemode

import android.content.Context
import android.util.Log

object SafeModeStateCallback {

    fun onEnterSafeMode(context: Context) {
        Log.d("SafeModeStateCallback", "onEnterSafeMode: ")
        val forceFSGNavBar = isForceFSGNavBar(context)
        val lastSettingsNavBarValue = SafeModeUtil.getGlobalSettingsString(context, "KEY_LAST_SETTINGS")
        // The value is saved only if nothing is stored yet (null or the literal "null"), so
        // repeated entries keep the first saved value.
        if (lastSettingsNavBarValue == null || lastSettingsNavBarValue == "null") {
            SafeModeUtil.putGlobalSettingsString(context, "KEY_LAST_SETTINGS", if (forceFSGNavBar) "true" else "false")
        }
    }

    fun onClearSafeMode(context: Context) {
        Log.d("SafeModeStateCallback", "onClearSafeMode: ")
        val lastSettingsNavBarValue = SafeModeUtil.getGlobalSettingsString(context, "KEY_LAST_SETTINGS")
        // The key is cleared before the restore, so each saved value is used at most once.
        SafeModeUtil.putGlobalSettingsString(context, "KEY_LAST_SETTINGS", null)
        // For example, a saved "false" writes false; a missing value or "null" leaves the nav bar
        // setting untouched.
        lastSettingsNavBarValue?.takeIf { it != "null" }?.let {
            putForceFSGNavBar(context, "true" == it)
        }
    }

    fun putForceFSGNavBar(context: Context, mode: Boolean) {
        SafeSettingsUtils.putBooleanToGlobal(context.contentResolver, "force_fsg_nav_bar", mode)
    }

    private fun isForceFSGNavBar(context: Context): Boolean {
        return SafeSettingsUtils.getGlobalBoolean(context.contentResolver, "force_fsg_nav_bar")
    }
}
