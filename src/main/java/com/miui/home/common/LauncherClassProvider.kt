/*
 * Holds the launcher activity class; it must be set before it is read.
 */
package com.miui.home.common

object LauncherClassProvider {
    lateinit var launcherClass: Class<*>
}
