/*
 * Payload for event type 2019, holding a package name as a String.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo

data class FocusNotifyIconClickEventInfo(val pkgName: String) : EventInfo()
