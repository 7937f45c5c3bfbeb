/*
 * Payload bundling RectFParams, a quick-switch flag and TaskViewsParams. The private flag still
 * counts in the generated equals, hashCode and toString.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.TaskViewsParams

data class GestureAppUpEventInfo(
    val rectFParams: RectFParams,
    private val isQuickSwitchMode: Boolean,
    val taskViewParams: TaskViewsParams
) : EventInfo()
