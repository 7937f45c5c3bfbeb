/*
 * Event with type code 2022 that stores a DynamicIslandAnimInterruptInfo from its secondary
 * constructor and hands it back through getInterruptInfo rather than through info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.miui.home.common.recents.event.Event

class ClickOpeningDynamicIslandEvent() : Event() {
    override val type = 2022
    private lateinit var infoField: DynamicIslandAnimInterruptInfo

    constructor(info: DynamicIslandAnimInterruptInfo) : this() {
        this.infoField = info
    }

    /**
     * Throws UninitializedPropertyAccessException if the event was built with the no-argument
     * constructor, since only the secondary constructor sets the field.
     */
    fun getInterruptInfo(): DynamicIslandAnimInterruptInfo {
        return infoField
    }
}
