/*
 * App-up event with type code 6006 and no fields beyond the shared gesture info.
 */
package com.miui.home.recents.event

class AppToRecentEvent(info: GestureAppUpEventInfo) : AppUpEvent(info) {
    override val type = 6006
}
