/*
 * Payload for HalfAppToRecentEvent; isQuickSwitchMode is private yet still counts in equals,
 * hashCode, toString and copy.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.TaskViewsParams

data class HalfAppToRecentEventInfo(
    val rectFParams: RectFParams,
    private val isQuickSwitchMode: Boolean,
    val taskViewParams: TaskViewsParams?,
) : EventInfo()
