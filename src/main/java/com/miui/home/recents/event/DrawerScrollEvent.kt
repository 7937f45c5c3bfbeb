/*
 * Event with type code 2003 whose info getter returns the DrawerScrollInfo given to the secondary
 * constructor.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class DrawerScrollEvent() : Event() {
    override val type = 2003
    private lateinit var infoField: DrawerScrollInfo

    constructor(info: DrawerScrollInfo) : this() {
        this.infoField = info
    }

    /**
     * Throws UninitializedPropertyAccessException when the event came from the no-argument
     * constructor.
     */
    override val info: EventInfo get() {
        return infoField
    }
}
