/*
 * Event payload pairing a task view with a flag for freezing the task list.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class PairTaskLaunchEventInfo(
    val taskView: TaskView,
    val freezeTaskList: Boolean
) : EventInfo()
