package com.miui.home.recents.event

/**
 * Holds a running task id, where -1 means no task id was supplied.
 */
data class GestureEnterAppHoldEventInfo(val runningTaskId: Int = -1) : EventInfo()
