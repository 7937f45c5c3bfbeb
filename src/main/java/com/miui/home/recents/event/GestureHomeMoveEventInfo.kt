/*
 * Immutable payload for GestureHomeMoveEvent holding a mode, a float per value and optional task
 * view parameters, and as a data class its equality compares all three.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.TaskViewParamsInfo

data class GestureHomeMoveEventInfo(
    val mode: Int,
    val per: Float,
    val params: TaskViewParamsInfo?,
) : EventInfo() {
    companion object
}
