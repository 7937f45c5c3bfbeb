/*
 * Payload-free statechart event, distinguished from others solely by its class.
 */
package com.miui.home.launcher.dock.v3

import com.miui.home.launcher.statechart.Event

class DisableEdit: Event()
