/*
 * Holds a TaskView and two integers, touchRange and currentPairLoadTaskPosition, for a
 * TaskLaunchForHalfQuickSwitchEvent.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.TaskView

data class TaskLaunchForHalfQuickSwitchEventInfo(val taskView: TaskView, val touchRange: Int,
                                                 val currentPairLoadTaskPosition: Int) : EventInfo()
