/*
 * Event-bus payload; AbsPortAnimator posts it with isDragging false when its transition completes.
 */
package com.miui.home.launcher.sosc.event

class SoscChangedMessage(val isDragging: Boolean)
