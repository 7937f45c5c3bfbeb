/*
 * Singleton object used as a TouchEvent.Source to identify the dock container.
 */
package com.miui.home.launcher.dock.v3.dependencies

object DockContainer : TouchEvent.Source
