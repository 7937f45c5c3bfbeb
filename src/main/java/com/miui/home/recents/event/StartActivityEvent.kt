package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Type code 9000; getInfo narrows the return to StartActivityEventInfo.
 */
class StartActivityEvent(private var info: StartActivityEventInfo) : Event() {
    private var type = 9000

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): StartActivityEventInfo {
        return info
    }
}
