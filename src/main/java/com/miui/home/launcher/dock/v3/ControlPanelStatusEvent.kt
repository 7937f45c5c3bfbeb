/*
 * Statechart event carrying one isExpanded flag, fixed at construction.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class ControlPanelStatusEvent(val isExpanded: Boolean): Event()
