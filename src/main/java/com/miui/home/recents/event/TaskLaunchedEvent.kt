package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7011, carrying the appeared remote animation targets.
 */
class TaskLaunchedEvent(info: TaskLaunchedEventInfo) : Event() {
    private var type = 7011
    private var info: TaskLaunchedEventInfo = info

    override fun getType() = type

    override fun getInfo(): TaskLaunchedEventInfo = info
}
