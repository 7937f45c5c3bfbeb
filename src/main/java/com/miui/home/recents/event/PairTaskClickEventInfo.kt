/*
 * Payload for PairTaskClickEvent holding a TaskView and a freezeTaskList flag, and equality
 * compares both.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class PairTaskClickEventInfo(
    val taskView: TaskView,
    val freezeTaskList: Boolean
) : EventInfo()
