/*
 * Declares a single shared object that serves as a TouchEvent.Source.
 */
package com.miui.home.launcher.dock.v3.dependencies

object InputMonitor: TouchEvent.Source
