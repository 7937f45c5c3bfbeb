package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7014, carrying the task view and whether a user click started it.
 */
class TaskLaunchForSplitEvent(info: TaskLaunchForSplitEventInfo) : Event() {
    private var type = 7014
    private var info: TaskLaunchForSplitEventInfo = info

    override fun getType() = type

    override fun getInfo(): TaskLaunchForSplitEventInfo = info
}
