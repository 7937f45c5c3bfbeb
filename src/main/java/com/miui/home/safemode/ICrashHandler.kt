/*
 * Callback that returns true when it has handled an uncaught exception.
 */
package com.miui.home.safemode

interface ICrashHandler {
    fun onUncaughtException(t: Thread?, e: Throwable?): Boolean
}
