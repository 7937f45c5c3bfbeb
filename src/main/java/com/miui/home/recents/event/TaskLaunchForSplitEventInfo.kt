/*
 * Holds the TaskView and the isUserClick flag for a TaskLaunchForSplitEvent.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class TaskLaunchForSplitEventInfo(val taskView: TaskView, val isUserClick: Boolean) : EventInfo()
