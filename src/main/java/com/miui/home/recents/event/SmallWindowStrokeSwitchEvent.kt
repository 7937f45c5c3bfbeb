package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Type code 8002; open so subclasses can reuse it, and getInfo returns the stroke payload.
 */
open class SmallWindowStrokeSwitchEvent(smallWindowStrokeSwitchEventInfo: SmallWindowStrokeSwitchEventInfo) : Event() {
    private var info = smallWindowStrokeSwitchEventInfo
    private var type = 8002
    override fun getType(): Int {
        return type
    }

    override fun getInfo(): SmallWindowStrokeSwitchEventInfo {
        return info
    }
}
