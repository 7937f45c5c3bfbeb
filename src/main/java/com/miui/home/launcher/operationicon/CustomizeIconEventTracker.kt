/*
 * Reports exposure and deeplink-click events for market-customized shortcut icons by starting a
 * service in the market package with a JSON event list. onLauncherExpose gathers visible workspace
 * and hotseat icons that have cached params, throttles both the check and each icon's report, and
 * sends in the background. Clicks arrive from MarketCustomizeIconManager through
 * onAppDeepLinkClick. Both paths share the JSON builders and sendMarketService, and the single
 * instance holds the throttle state.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.miui.home.icon.CustomIconParams
import com.miui.home.icon.IShortcutIcon
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import org.json.JSONArray
import org.json.JSONObject

class CustomizeIconEventTracker private constructor() {
    /**
     * Minimum gap in milliseconds between exposure checks; it starts at 180, becomes 5000 once any
     * check finds icons to report, and is never lowered again.
     */
    private var exposeCheckInterval = 180
    private var lastExposeCheckTime: Long = 0

    companion object {

        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CustomizeIconEventTracker()
        }
    }

    fun onLauncherExpose(launcher: BaseLauncher) {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is measured since boot, so a change to the wall clock cannot skew this
        // throttle.
        if (now - lastExposeCheckTime < exposeCheckInterval) {
            return
        }

        val exposeIcons = getExposeIcons(launcher, now)
        if (exposeIcons.isNotEmpty()) {
            this.exposeCheckInterval = 5000
            AsyncTaskExecutorHelper.execParallel {
                Log.d("OperationIconEventTracker", "onLauncherExpose exposeSize=" + exposeIcons.size)
                val eventList = buildEventList("expose", false, false, exposeIcons)
                sendMarketService(eventList)
            }
        }

        // Stamped even when nothing was reported, so an empty check also holds off the next one.
        lastExposeCheckTime = now
    }

    private fun getExposeIcons(launcher: BaseLauncher, now: Long): List<CustomIconParams> {
        val exposeIcons = ArrayList<CustomIconParams>()
        for (icon in getCurrentVisibleShortcuts(launcher)) {
            val info = icon.tag as? ShortcutInfo
            // Icons whose tag is not a ShortcutInfo, that have no package, or whose package has no
            // cached params are skipped.
            val iconParams = MarketCustomizeIconManager[info?.packageName ?: continue] ?: continue
            if (iconParams.isDeeplinkValid and checkIconExposeTime(now, iconParams)) {
                // Stamped before the background send, so this package stays quiet for the next 180
                // seconds even if that send fails.
                iconParams.lastExposeTimestamp = now
                exposeIcons.add(iconParams)
            }
        }
        return exposeIcons
    }

    private fun getCurrentVisibleShortcuts(launcher: BaseLauncher): List<IShortcutIcon> {
        val currentVisibleShortcuts = arrayListOf<IShortcutIcon>()
        launcher.workspace?.currentShowShortcutIcons?.also { currentVisibleShortcuts.addAll(it) }
        launcher.hotSeats?.currentShowShortcutIcons?.also { currentVisibleShortcuts.addAll(it) }
        return currentVisibleShortcuts
    }

    fun onAppDeepLinkClick(iconInfo: CustomIconParams, isFirstOpen: Boolean, returnResult: Boolean) {
        AsyncTaskExecutorHelper.execParallel {
            val iconParams = ArrayList<CustomIconParams>().apply {
                add(iconInfo)
            }
            sendMarketService(buildEventList("click", returnResult, isFirstOpen, iconParams))
        }
    }

    private fun buildEventList(eventName: String, returnResult: Boolean, isFirstOpen: Boolean, iconParams: List<CustomIconParams>): String {
        val jsonArray = JSONArray()
        for (it in iconParams) {
            jsonArray.put(buildEventJson(eventName, returnResult, isFirstOpen, it))
        }
        return jsonArray.toString() ?: ""
    }

    private fun checkIconExposeTime(now: Long, iconParams: CustomIconParams): Boolean {
        // Whole seconds since the last exposure must exceed 180: a gap of 180999 ms gives 180 and
        // fails, while 181000 ms gives 181 and passes. A timestamp of 0 passes at once.
        return (now - iconParams.lastExposeTimestamp) / 1000 > 180L
    }

    private fun buildEventJson(eventName: String, returnResult: Boolean, isFirstOpen: Boolean, iconParams: CustomIconParams): JSONObject {
        // Produces {eventName, eventParams:{...}}, with null strings written as empty.
        // icon_expose_interval is the same fixed 180 used by checkIconExposeTime.
        val jsonObject = JSONObject().apply {
            put("eventName", eventName)
            put("eventParams", JSONObject().apply {
                put("package_name", iconParams.packageName.orEmpty())
                put("operate_id", iconParams.operateId)
                put("icon_style_id", iconParams.iconId.orEmpty())
                put("delay_deeplink", iconParams.delayDeepLink.orEmpty())
                put("return_result", returnResult)
                put("is_first_open", isFirstOpen)
                put("icon_expose_interval", 180)
                put("ex", iconParams.ex)
                put("ref", "miui_desktop")
            })
        }
        return jsonObject
    }

    private fun sendMarketService(eventList: String) {
        val intent = Intent("com.miui.home.action.trace_event")
        intent.setPackage("com.xiaomi.market")
        intent.putExtra("android.intent.extra.event_list", eventList)
        // Any exception from startService is logged and the events are dropped, with no retry.
        try {
            Application.getInstance().startService(intent)
        } catch (e: Exception) {
            Log.e("OperationIconEventTracker", "sendMarketService error=" + e.message)
        }
    }
}
