/*
 * Reports whether a motion event's masked action ends the gesture: up or cancel.
 */
@file:JvmName("InterceptingGestureInputHelperKt")

package com.miui.home.recents

import android.view.MotionEvent

internal fun MotionEvent.isUpOrCancel() = actionMasked == MotionEvent.ACTION_UP
        || actionMasked == MotionEvent.ACTION_CANCEL
