/*
 * Event with type code 7013 that exposes its ExitOverviewStateEventInfo argument as info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event

class ExitOverviewStateEvent(override val info: ExitOverviewStateEventInfo) : Event() {
    override val type = 7013
}
