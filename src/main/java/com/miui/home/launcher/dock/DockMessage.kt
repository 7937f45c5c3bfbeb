/*
 * Dock message that adds a vertical offset, defaulting to 0.
 */
package com.miui.home.launcher.dock

open class DockMessage(messageId: Int, val yOffest: Int = 0) : BaseDockMessage(messageId)
