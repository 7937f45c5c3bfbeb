/*
 * Payload-free event whose only member is its type code, 2017.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ExitAllAppStateEvent : Event() {
    override val type = 2017
}
