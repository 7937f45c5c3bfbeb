/*
 * Statechart event with no fields; only its class identifies it.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class ExitDesktop: Event()
