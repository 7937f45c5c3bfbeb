package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7010, carrying launch options and task key.
 */
class TaskLaunchEvent(info: TaskLaunchEventInfo) : Event() {
    private var type = 7010
    private var info: TaskLaunchEventInfo = info

    override fun getType() = type

    override fun getInfo(): TaskLaunchEventInfo = info
}
