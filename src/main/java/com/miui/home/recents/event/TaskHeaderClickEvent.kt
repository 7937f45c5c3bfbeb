package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7004, carrying the task whose header icon was clicked.
 */
class TaskHeaderClickEvent(info: TaskHeaderIconClickEventInfo) : Event() {
    private var info: TaskHeaderIconClickEventInfo = info
    private var type = 7004

    override fun getType() = type

    override fun getInfo(): TaskHeaderIconClickEventInfo = info
}
