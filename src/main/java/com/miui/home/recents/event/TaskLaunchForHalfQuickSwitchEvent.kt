package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Event tagged with type code 7015, carrying the task view plus touch range and pair position.
 */
class TaskLaunchForHalfQuickSwitchEvent(info: TaskLaunchForHalfQuickSwitchEventInfo) : Event() {
    private var type = 7015
    private var info: TaskLaunchForHalfQuickSwitchEventInfo = info

    override fun getType() = type

    override fun getInfo(): TaskLaunchForHalfQuickSwitchEventInfo = info
}
