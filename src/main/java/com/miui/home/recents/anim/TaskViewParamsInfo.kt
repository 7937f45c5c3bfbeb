/*
 * Holds the layout and animation inputs a task view transition reads.
 */
package com.miui.home.recents.anim

import android.graphics.RectF
import com.android.systemui.shared.recents.utilities.CornerRadii

/**
 * rectF, referenceIndex, useAnim, curFullScreenProgress and mPer are vars, so holders can update
 * one instance in place; equality and hashing cover every field, including those.
 */
data class TaskViewParamsInfo(var rectF: RectF, var referenceIndex: Int, val gap: Float,
                              val initHorizontalStyle: Boolean, var useAnim: Boolean,val damping: Float,
                              val response: Float, val ignoreQuickSwitchingTask: Boolean, val endRunnable: Runnable?,
                              val curTaskRadii: CornerRadii, var curFullScreenProgress: Float,
                              val isQuickSwitchMode: Boolean, val quickSwitchTaskIndex: Int,
                              var mPer: Float, val windowMode: Int, val runningTaskId: Int, val touchRegion: Int)
