/*
 * Payload-free event whose only member is its type code, 2009.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ColorFilterClickEvent : Event() {
    override val type = 2009
}
