/*
 * Statechart EventLogger that writes each message to Logcat at debug level under the given tag.
 */
package com.miui.home.launcher.dock.v3

import android.util.Log

import com.miui.home.launcher.statechart.EventLogger

class DockStateLogger(
    private val tag: String
): EventLogger {

    override fun logEvent(message: String) {
        Log.d(tag, message)
    }
}
