package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

/**
 * Statechart event sent when folder editing ends.
 */
internal class EndEditFolder: Event()
