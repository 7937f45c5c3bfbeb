/*
 * Holds the one TaskView that a TaskClickEvent carries as its info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class TaskClickEventInfo(val taskView: TaskView) : EventInfo()
