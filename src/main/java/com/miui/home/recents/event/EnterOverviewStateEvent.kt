/*
 * Event with type code 7012 carrying the target LauncherState as a public property rather than as
 * info.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.common.recents.event.Event
import com.miui.home.launcher.LauncherState

class EnterOverviewStateEvent(val toState: LauncherState) : Event() {
    override val type: Int = 7012
}
