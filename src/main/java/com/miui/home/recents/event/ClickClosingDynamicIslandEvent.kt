/*
 * Event with type code 2021; the secondary constructor keeps a DynamicIslandAnimInterruptInfo in a
 * private lateinit field, which the no-argument constructor leaves unset.
 */
package com.miui.home.recents.event

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.miui.home.common.recents.event.Event

class ClickClosingDynamicIslandEvent() : Event() {
    override val type = 2021
    private lateinit var infoField: DynamicIslandAnimInterruptInfo

    constructor(info: DynamicIslandAnimInterruptInfo) : this() {
        this.infoField = info
    }
}
