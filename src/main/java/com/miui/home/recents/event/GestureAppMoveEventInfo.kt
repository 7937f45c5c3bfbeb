/*
 * Payload for event type 6003 that bundles progress, alpha, rotations, task view parameters and a
 * GestureHomeCalculator. As a data class, equality compares all eight fields, and the calculator
 * is compared through its own equals.
 */
package com.miui.home.recents.event

import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.GestureHomeCalculator
import com.miui.home.recents.anim.TaskViewParamsInfo

data class GestureAppMoveEventInfo(
    val per: Float,
    val alpha: Float,
    val showTask: Boolean,
    val currentDisplayRotation: Int,
    val homeRotation: Int,
    val taskViewParamsInfo: TaskViewParamsInfo,
    val gestureHomeCalculator: GestureHomeCalculator,
    val isHoldSmallWindowCrop: Boolean
) : EventInfo()
