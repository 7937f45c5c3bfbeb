/*
 * Payload-free event whose only member is its type code, 7016.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ExitRecentsOnNewIntentEvent : Event() {
    override val type = 7016
}
