/*
 * Event with type code 2024 whose info getter returns the DynamicIslandPositionChangeEventInfo
 * held in infoField.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class DynamicIslandPositionChangeEvent() : Event() {
    override val type = 2024
    /**
     * Unlike the other events' fields this one is public, so it can be assigned after no-argument
     * construction; reading info while it is still unset throws.
     */
    lateinit var infoField: DynamicIslandPositionChangeEventInfo

    constructor(info: DynamicIslandPositionChangeEventInfo) : this() {
        this.infoField = info
    }

    override val info: EventInfo get() {
        return infoField
    }
}
