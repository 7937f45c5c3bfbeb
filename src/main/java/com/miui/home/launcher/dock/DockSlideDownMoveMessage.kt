/*
 * Dock message that also records the starting Y of a slide-down move.
 */
package com.miui.home.launcher.dock

class DockSlideDownMoveMessage(messageId: Int, yOffest: Int, val startY: Int) : DockMessage(messageId, yOffest)
