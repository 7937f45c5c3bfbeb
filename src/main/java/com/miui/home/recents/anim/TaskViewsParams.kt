/*
 * Event payload for task view animations; both builders create mode 4 or 6 with no params info or
 * target view.
 */
package com.miui.home.recents.anim

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class TaskViewsParams(
    val mode: Int,
    val taskViewParamsInfo: TaskViewParamsInfo? = null,
    val targetView: TaskView? = null
):EventInfo() {
    companion object {

        fun buildAppToRecentTaskViewParams() = TaskViewsParams(4)
        fun buildAppToHomeTaskViewParams() = TaskViewsParams(6)
    }
}
