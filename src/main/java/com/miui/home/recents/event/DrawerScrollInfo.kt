/*
 * Info for DrawerScrollEvent: top and bottom integers and a forceStop flag, compared by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class DrawerScrollInfo(val top: Int, val bottom: Int, val forceStop: Boolean) : EventInfo()
