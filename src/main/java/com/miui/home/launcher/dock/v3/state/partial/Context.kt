/*
 * Mutable context shared by states, where stateCount tallies the states entered but not yet
 * exited.
 */
package com.miui.home.launcher.dock.v3.state.partial

class Context(
    var stateCount: Int = 0,
)
