/*
 * Receives event log messages as plain strings.
 */
package com.miui.home.launcher.statechart

interface EventLogger {
    fun logEvent(msg: String)
}
