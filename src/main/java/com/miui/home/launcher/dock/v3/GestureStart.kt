/*
 * Statechart event carrying the GestureTriggerMode given at construction.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.dock.v3.dependencies.GestureTriggerMode
import com.miui.home.launcher.statechart.Event

class GestureStart(val triggerMode: GestureTriggerMode) : Event()
