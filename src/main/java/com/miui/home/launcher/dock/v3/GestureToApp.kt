/*
 * Statechart event carrying one Int upType, fixed at construction.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class GestureToApp(val upType: Int): Event()
