/*
 * Payload-free event whose only member is its type code, 2010.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class AllAppsEnterSearchEvent : Event() {
    override val type = 2010
}
