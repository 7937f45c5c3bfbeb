/*
 * Decides, when a shortcut is clicked, whether to return a deep link intent for its cached
 * operation icon instead of a normal launch. A null result means no deep link is used. Every click
 * that reaches a cached icon is reported to the event tracker.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.ShortcutInfo

class OperationIconClickInterceptor private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconClickInterceptor()
        }
    }

    fun getLaunchDpIntent(info: ShortcutInfo?): Intent? {
        // In these early returns nothing is tracked.
        if (!DeviceConfig.isDefaultIcon()) {
            return null
        }
        info ?: return null
        val iconInfo = info.packageName?.let {
            OperationIconCache.instance.get(it)
        } ?: return null
        var deepLinkIntent: Intent? = null
        if (iconInfo.dpEnable(System.currentTimeMillis())) {
            // A cached intent is reused. Otherwise one is generated and stored on the record, so
            // later clicks skip generation.
            val delayDpIntent = iconInfo.delayDeepLinkIntent
                ?: iconInfo.generateDeepLinkIntent()?.apply {
                    iconInfo.delayDeepLinkIntent = this
                }
            deepLinkIntent = delayDpIntent
            deepLinkIntent?.let {
                // The user profile is added, and the opened state is recorded, only when an intent
                // exists.
                it.putExtra("profile",info.user)
                iconInfo.syncOpenDpState(true)
            }
        }
        // Sent whether or not an intent was produced, with that result as the flag.
        OperationIconEventTracker.instance.onAppDeepLinkClick(iconInfo, deepLinkIntent != null, isFirstLaunch(info))
        return deepLinkIntent
    }

    // item flag 4 marks an app that has not been launched yet
    private fun isFirstLaunch(info: ShortcutInfo): Boolean {
        return (info.itemFlags and 4) == 4
    }
}
