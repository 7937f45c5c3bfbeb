package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

/**
 * Abort event with type code 9005; getInfo narrows the return to GestureAppAbortEventInfo.
 */
class RemoteShellAbortEvent(private var info: GestureAppAbortEventInfo) : Event() {
    private var type = 9005

    override fun getType(): Int {
        return type
    }

    override fun getInfo(): GestureAppAbortEventInfo {
        return info
    }
}
