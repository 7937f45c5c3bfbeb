package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7005, carrying the clicked task view.
 */
class TaskClickEvent(info: TaskClickEventInfo) : Event() {
    private var type = 7005
    private var info: TaskClickEventInfo = info

    override fun getType() = type

    override fun getInfo(): TaskClickEventInfo = info
}
