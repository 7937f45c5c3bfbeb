/*
 * Pairs the ActivityOptions for a launch with the TaskKey of the task; neither may be null.
 */
package com.miui.home.recents.event

import android.app.ActivityOptions
import com.android.systemui.shared.recents.model.Task
import com.miui.home.common.recents.event.EventInfo

data class TaskLaunchEventInfo(val opts: ActivityOptions, val taskKey: Task.TaskKey) : EventInfo()
