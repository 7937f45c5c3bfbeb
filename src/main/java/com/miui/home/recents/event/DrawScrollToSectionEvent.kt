/*
 * Payload-free event whose only member is its type code, 2012.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class DrawScrollToSectionEvent : Event() {
    override val type = 2012
}
