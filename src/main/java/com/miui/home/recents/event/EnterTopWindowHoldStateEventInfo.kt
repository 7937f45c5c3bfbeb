/*
 * Info for EnterTopWindowHoldStateEvent wrapping a TaskViewsParams, compared by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.TaskViewsParams

data class EnterTopWindowHoldStateEventInfo(val params: TaskViewsParams) : EventInfo()
