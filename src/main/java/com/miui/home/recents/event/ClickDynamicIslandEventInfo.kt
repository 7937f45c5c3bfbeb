/*
 * Info for ClickDynamicIslandEvent naming a package and a user id, compared by value.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class ClickDynamicIslandEventInfo(val pkgName: String, val userId: Int) : EventInfo()
