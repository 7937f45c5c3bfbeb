/*
 * App-up event that also carries an integer index offset, with type code 6005.
 */
package com.miui.home.recents.event

class AppToAppEvent(info: GestureAppUpEventInfo, val indexOffset: Int) : AppUpEvent(info) {
    override val type = 6005
}
