/*
 * Open event of type 1001 whose info is a lateinit IconClickEventInfo, which only the one-argument
 * constructor assigns.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

open class IconClickEvent : Event {
    override val type: Int = 1001

    private lateinit var infoField: IconClickEventInfo


    constructor() : super()

    constructor(info: IconClickEventInfo) : this() {
        this.infoField = info
    }

    /**
     * Reading info on an instance built with the no-argument constructor throws
     * UninitializedPropertyAccessException, because infoField is never set.
     */
    override val info: IconClickEventInfo get() {
        return infoField
    }

}
