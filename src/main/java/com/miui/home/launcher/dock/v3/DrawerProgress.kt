/*
 * Statechart event carrying a single Float progress value.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class DrawerProgress(
    val progress: Float
) : Event()
