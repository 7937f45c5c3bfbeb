/*
 * Payload-free event whose only member is its type code, 2008.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class CloseFolderEvent : Event() {
    override val type = 2008
}
