/*
 * Event with type code 2025 whose info getter returns the ClickDynamicIslandEventInfo given to the
 * secondary constructor.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class ClickDynamicIslandEvent() : Event() {
    override val type = 2025
    private lateinit var infoField: ClickDynamicIslandEventInfo

    constructor(info: ClickDynamicIslandEventInfo) : this() {
        this.infoField = info
    }

    /**
     * On an instance built with the no-argument constructor the lateinit field is unset, so
     * reading info throws UninitializedPropertyAccessException.
     */
    override val info: EventInfo get() {
        return infoField
    }
}
