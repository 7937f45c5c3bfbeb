/*
 * Event payload carrying a running task id, which is -1 when none is given.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class GestureEnterAppHoldEventInfo(val runningTaskId: Int = -1) : EventInfo()
