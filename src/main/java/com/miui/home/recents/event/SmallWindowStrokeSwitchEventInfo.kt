/*
 * Payload that pairs a small-window crop with a freeform leash and its color, alpha and stroke
 * values.
 */
package com.miui.home.recents.event

import android.view.SurfaceControl
import com.miui.home.common.recents.event.EventInfo
import com.miui.home.recents.views.SmallWindowCrop

/**
 * Data-class equality compares freeformColor by array reference, not by its contents.
 */
data class SmallWindowStrokeSwitchEventInfo(
    val smallWindow: SmallWindowCrop,
    val freeformLeash: SurfaceControl,
    val freeformColor: FloatArray,
    val freeformAlpha: Float,
    val freeformStroke: Float
) : EventInfo()
