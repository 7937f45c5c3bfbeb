/*
 * Event of type code 9005 that carries a gesture app abort info payload.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class RemoteShellAbortEvent(override val info: GestureAppAbortEventInfo) : Event() {
    override val type: Int = 9005


}
