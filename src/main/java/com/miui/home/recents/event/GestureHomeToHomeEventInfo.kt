/*
 * Payload for GestureHomeToHomeEvent holding task view parameters, which may be null, so readers
 * must handle the null case.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.TaskViewParamsInfo

data class GestureHomeToHomeEventInfo(val taskViewInfo: TaskViewParamsInfo?) : EventInfo()
