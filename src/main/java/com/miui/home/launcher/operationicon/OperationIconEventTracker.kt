/*
 * Reports click and exposure events for operation icons as a JSON array, which it sends through a
 * service intent. A click is sent at once on a background executor. Exposures are throttled:
 * onLauncherExpose checks at most once per exposeCheckInterval of elapsed realtime. It collects
 * enabled icons on the current workspace and hotseat screens that have not been exposed within
 * their own interval, stamps them and sends them as one batch. The JSON building and sending run
 * off the calling thread, but the throttle fields are read and written by the caller.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import org.json.JSONArray
import org.json.JSONObject

class OperationIconEventTracker private constructor() {

    /**
     * In milliseconds. It starts at 5000 and, after each sent batch, takes the value from the
     * first exposed icon.
     */
    private var exposeCheckInterval = 5 * 1000
    /**
     * In elapsedRealtime milliseconds. Starting at 0 lets the first call pass once uptime exceeds
     * the interval.
     */
    private var lastExposeCheckTime = 0L

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconEventTracker()
        }
    }

    fun onAppDeepLinkClick(iconInfo: OperationIconInfo, isOpenDp: Boolean, isFirstOpen: Boolean) {
        AsyncTaskExecutorHelper.execParallel {
            Log.d("OperationIconEventTracker","onAppDeepLinkClick pkg=${iconInfo.packageName}" +
                    ",isOpenDp=${isOpenDp},dp=${iconInfo.delayDeepLink},dpType=${iconInfo.delayDeepLinkType}")

            val iconList = ArrayList<OperationIconInfo>()
            iconList.add(iconInfo)
            val eventList = buildEventList("click", isOpenDp, isFirstOpen, iconList)
            sendMarketService(eventList)
        }
    }

    fun onLauncherExpose(launcher: Launcher) {
        val currentTime = SystemClock.elapsedRealtime()
        // For example, a last check at 10000 and a call at 13000 gives 3000 < 5000, so the call
        // returns without scanning.
        if (currentTime - lastExposeCheckTime < exposeCheckInterval) {
            return
        }
        val exposeList = getExposeIcons(launcher, currentTime)
        if(exposeList.isNotEmpty()) {
            // Only the first icon's value is used; null falls back to 5000.
            exposeCheckInterval = exposeList[0].exposeCheckInterval ?: 5 * 1000
            AsyncTaskExecutorHelper.execParallel {
                Log.d("OperationIconEventTracker","onLauncherExpose exposeSize=${exposeList.size}")
                val eventList = buildEventList("expose", false, false, exposeList)
                sendMarketService(eventList)
            }
        }
        // Updated even when nothing was exposed, so the next scan waits a full interval.
        lastExposeCheckTime = currentTime
    }

    private fun getExposeIcons(launcher: Launcher, currentTime: Long): List<OperationIconInfo> {
        val exposeIcons = ArrayList<OperationIconInfo>()
        val currentSystemTime = System.currentTimeMillis()
        launcher.workspace?.let {
            val workspaceIcons = it.currentShowShortcutIcons
                workspaceIcons?.forEach { icon ->
                    val shortcutInfo = icon.tag as? ShortcutInfo ?: return@forEach
                    val operateIcon = OperationIconCache.instance.get(shortcutInfo.packageName) ?: return@forEach
                    // The enable check uses wall-clock time, while the exposure interval uses
                    // elapsed realtime.
                    if (operateIcon.iconEnable(currentSystemTime)
                        and checkIconExposeTime(currentTime, operateIcon)
                    ) {
                        // Stamping here means that the same package shown again in the hotseat
                        // fails the interval check, because 0 seconds is not over the limit, so it
                        // is reported once.
                        operateIcon.lastExposeTimestamp = currentTime
                        exposeIcons.add(operateIcon)
                    }
                }
        }

        launcher.hotSeats?.let {
            val hotSeatIcons = it.currentShowShortcutIcons
            hotSeatIcons?.forEach { icon ->
                val hotSeatInfo = icon.tag as? ShortcutInfo ?: return@forEach
                val operateIcon = OperationIconCache.instance.get(hotSeatInfo.packageName) ?: return@forEach
                if (operateIcon.iconEnable(currentSystemTime)
                    and checkIconExposeTime(currentTime, operateIcon)
                ) {
                    operateIcon.lastExposeTimestamp = currentTime
                    exposeIcons.add(operateIcon)
                }
            }
        }

        return exposeIcons
    }

    /**
     * Integer seconds must strictly exceed the interval, 180 by default. For example, 200000 ms
     * since the last exposure gives 200 > 180, which is true, while exactly 180 s gives false.
     */
    private fun checkIconExposeTime(
        currentTime: Long,
        operateIcon: OperationIconInfo
    ) = ((currentTime - operateIcon.lastExposeTimestamp) / 1000) > (operateIcon.exposeIntervalSec ?: 3 * 60)

    private fun buildEventList(
        eventName: String,
        isOpenDp: Boolean,
        isFirstOpen: Boolean,
        icons: List<OperationIconInfo>
    ): String {
        val eventArray = JSONArray()
        icons.forEach { operationIcon ->
            eventArray.put(buildEventJson(eventName, isOpenDp, isFirstOpen, operationIcon))
        }
        return eventArray.toString() ?: ""
    }

    private fun buildEventJson(
        eventName: String,
        isOpenDp: Boolean,
        isFirstOpen: Boolean,
        iconInfo: OperationIconInfo
    ): JSONObject {
        val eventJsonObject = JSONObject()
        eventJsonObject.put("eventName", eventName)

        val eventParamObject = JSONObject()
        eventParamObject.put("package_name", iconInfo.packageName ?: "")
        // Missing fields are sent as -1 for the operate id and as empty strings elsewhere.
        eventParamObject.put("operate_id", iconInfo.operateId ?: -1)
        eventParamObject.put("icon_style_id", iconInfo.iconId ?: "")
        eventParamObject.put("delay_deeplink", iconInfo.delayDeepLink ?: "")
        eventParamObject.put("return_result", isOpenDp)
        eventParamObject.put("is_first_open", isFirstOpen)
        eventParamObject.put("icon_expose_interval", iconInfo.exposeIntervalSec ?: 3 * 60)
        eventParamObject.put("ref", "miui_desktop")
        eventParamObject.put("delay_dp_type", iconInfo.delayDeepLinkType)
        eventJsonObject.put("eventParams", eventParamObject)
        return eventJsonObject
    }

    private fun sendMarketService(eventList: String) {
        val intent = Intent("com.miui.home.action.trace_event")
        intent.setPackage("com.xiaomi.market")
        intent.putExtra("android.intent.extra.event_list", eventList)
        try {
            // Any exception while starting the service is logged and the events are dropped, with
            // no retry.
            Application.getInstance().startService(intent)
        } catch (e: Exception) {
            Log.e("OperationIconEventTracker", "sendMarketService error=${e.message}")
        }
    }
}
