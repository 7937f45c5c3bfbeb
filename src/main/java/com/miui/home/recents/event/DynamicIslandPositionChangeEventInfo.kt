/*
 * Info for DynamicIslandPositionChangeEvent holding a package name and a Rect; data-class equality
 * compares the Rect by its coordinates.
 */
package com.miui.home.recents.event

import android.graphics.Rect
import com.miui.home.common.recents.event.EventInfo

data class DynamicIslandPositionChangeEventInfo(val pkg: String, val rect: Rect) : EventInfo()
