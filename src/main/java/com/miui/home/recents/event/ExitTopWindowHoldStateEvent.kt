/*
 * Payload-free event whose only member is its type code, 6010.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ExitTopWindowHoldStateEvent : Event() {
    override val type = 6010
}
