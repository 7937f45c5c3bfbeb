/*
 * Statechart event carrying a single Float scroll value.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class OverlayScroll(
    val scroll: Float
) : Event()
