/*
 * Event of type 6105 whose RectFParams and TaskViewParamsInfo are plain non-null properties rather
 * than an overridden info, so a sender needs both values before building it.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.recents.event.Event
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.TaskViewParamsInfo

class GestureHomeStartTaskEvent(
    val rectFParams: RectFParams,
    val taskViewParamsInfo: TaskViewParamsInfo
): Event() {

    override val type: Int = 6105

}
