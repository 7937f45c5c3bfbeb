/*
 * Statechart event without payload, matched only by its runtime class.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class EnterDesktop: Event()
