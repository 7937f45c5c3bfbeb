/*
 * Payload-free event whose only member is its type code, 6301.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class BackGestureUpEvent : Event() {
    override val type = 6301
}
