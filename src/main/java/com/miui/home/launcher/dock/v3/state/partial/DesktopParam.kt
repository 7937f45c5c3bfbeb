/*
 * Immutable pair of flags: whether the action was triggered by gesture and whether it comes from
 * recents.
 */
package com.miui.home.launcher.dock.v3.state.partial

class DesktopParam(val triggerByGesture: Boolean, val fromRecents: Boolean)
