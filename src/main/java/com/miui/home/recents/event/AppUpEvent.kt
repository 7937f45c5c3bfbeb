/*
 * Open base for gesture app-up events that exposes the given GestureAppUpEventInfo as the event's
 * info; AppToAppEvent, AppToHomeEvent and AppToRecentEvent extend it and each sets its own type
 * code.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.Event
import com.miui.home.common.recents.event.EventInfo

open class AppUpEvent(override val info: GestureAppUpEventInfo) : Event() {

}
