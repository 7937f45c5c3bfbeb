/*
 * Event with type code 2019 that carries a FocusNotifyIconClickEventInfo.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

class FocusNotifyIconClickEvent : Event {

    override val type: Int = 2019
    private lateinit var infoField: FocusNotifyIconClickEventInfo

    /**
     * There is no setter, so reading info from an instance built this way throws.
     */
    constructor()
    constructor(info: FocusNotifyIconClickEventInfo) {
        this.infoField = info
    }


    override val info: EventInfo get() {
        return infoField
    }
}
