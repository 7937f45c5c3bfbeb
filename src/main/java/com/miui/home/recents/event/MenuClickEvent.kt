/*
 * Open event of type 1003 built the same way as IconClickEvent, with a lateinit MenuClickEventInfo
 * that only the one-argument constructor assigns.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

open class MenuClickEvent : Event {

    override val type: Int = 1003

    private lateinit var infoField: MenuClickEventInfo


    constructor() : super()

    constructor(info: MenuClickEventInfo) : this() {
        this.infoField = info
    }

    /**
     * Reading info on an instance built with the no-argument constructor throws
     * UninitializedPropertyAccessException, because infoField is never set.
     */
    override val info: MenuClickEventInfo get() {
        return infoField
    }

}
