/*
 * Throttles repeated state events: checkAllowSendSerialEvent maps an event to a tag, compares the
 * time since that tag's last check against a 200 or 300 ms interval, and records the new time.
 * Home click events are also refused outright while the home-click flag is set, which
 * setHomeClickRunning turns on and off and resetHomeClickRunningStateRunable clears when run.
 */
package com.miui.home.recents.anim

import android.os.SystemClock
import android.util.Log
import com.miui.launcher.utils.ComputilityLevelUtils

class StateManagerEventInterceptor {
    private val serialEventTime = 200
    private val serialEventTimeForMidAndLow = 300
    private val serialEventMap = hashMapOf<Int, Long>()
    private val homeClickEvent = -1
    /**
     * Both tags equal -1, so home and recent click events share one timestamp entry.
     */
    private val recentClickEvent = -1

    /**
     * 认为是点击触发Home
     */
    private val homeClickEventGroup = intArrayOf(1001, 1002, 2025, 2022)

    /**
     * 认为是点击触发Recent
     */
    private val recentClickEventGroup = intArrayOf(7005, 7006, 7014, 7004)

    private var isHomeClickRunning = false

    init {
        val initTime = SystemClock.elapsedRealtime()
        serialEventMap[homeClickEvent] = initTime
        serialEventMap[homeClickEvent] = initTime
    }

    fun setHomeClickRunning(isHomeClickRunning: Boolean) {
        this.isHomeClickRunning = isHomeClickRunning
    }

    fun checkAllowSendSerialEvent(event: Int): Boolean {
        if (isHomeClickRunning && homeClickEventGroup.contains(event)) {
            Log.d("StateManagerEventInterceptor", "checkAllowSendSerialEvent: isHomeClickRunning return")
            return false
        }

        val eventTag = when (event) {
            in homeClickEventGroup -> homeClickEvent
            in recentClickEventGroup -> recentClickEvent
            else -> event
        }
        // Only tags seeded in init are throttled; any other event passes and is not recorded.
        if (!serialEventMap.contains(eventTag)) {
            return true
        }
        val lastTimestamp = serialEventMap[eventTag] ?: throw IllegalArgumentException(
            "Illegal event check, the serial event needs to be initialized before checking")
        val currentTimestamp = SystemClock.elapsedRealtime()
        val diff = currentTimestamp - lastTimestamp
        // Computility levels below 5 use the longer interval for mid and low end devices
        val intervalTime = if (ComputilityLevelUtils.getComputilityLevel() < 5) {
            serialEventTimeForMidAndLow
        } else serialEventTime
        // Strict comparison: on a device at level 5 or above, a diff of exactly 200 ms is still
        // refused.
        val isAllow = diff > intervalTime
        if (!isAllow) {
            Log.i("StateManagerEventInterceptor", "not allow send serial event $event in $eventTag,time diff is $diff" +
                " ,last = $lastTimestamp cur = $currentTimestamp")
        }
        // Stored even when refused, so taps 150 ms apart (1000, 1150, 1300) keep being blocked.
        serialEventMap[eventTag] = currentTimestamp
        return isAllow
    }

    val resetHomeClickRunningStateRunable = Runnable {
        isHomeClickRunning = false
    }

    companion object
}
