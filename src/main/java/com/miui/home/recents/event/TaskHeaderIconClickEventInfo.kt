/*
 * Holds the single Task passed along by a TaskHeaderClickEvent as its info.
 */
package com.miui.home.recents.event

import com.android.systemui.shared.recents.model.Task
import com.miui.home.common.recents.event.EventInfo

data class TaskHeaderIconClickEventInfo(val task: Task) : EventInfo()
