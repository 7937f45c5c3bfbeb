/*
 * Base exit reason, with one shared default instance.
 */
package com.miui.home.launcher.statechart

open class Reason {
    companion object {
        private val Default = Reason()
        val default: Reason = Default
    }
}
