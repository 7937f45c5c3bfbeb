/*
 * Payload-free event whose only member is its type code, 2006.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class EnterEditStateEvent : Event() {
    override val type = 2006
}
