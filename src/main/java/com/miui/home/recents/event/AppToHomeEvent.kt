/*
 * App-up event with type code 6004 and no fields beyond the shared gesture info.
 */
package com.miui.home.recents.event

class AppToHomeEvent(info: GestureAppUpEventInfo) : AppUpEvent(info) {
    override val type = 6004
}
