package com.miui.home.recents.util

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

class TaskViewClipParams {

    private var mIsNeedClipTaskView = false
    private val mClippingRect = RectF()
    private var mClipRadius = 0
    private val mClipPath = Path()

    /**
     * Updates the TaskView clip params.
     * @param rectF clip TaskView need rectF
     * @param clipRadius radius of clip TaskView corner
     * @param isNeedClipTaskView whether need clip TaskView
     */
    fun updateClipParam(
        rectF: RectF,
        clipRadius: Int,
        isNeedClipTaskView: Boolean
    ) {
        // Copies the values, so later changes to the caller's rectF do not affect the clip.
        mClippingRect.set(rectF)
        mClipRadius = clipRadius
        mIsNeedClipTaskView = isNeedClipTaskView
    }

    /**
     * Resets the TaskView clip params.
     */
    fun resetClipParam() {
        mIsNeedClipTaskView = false
        mClippingRect.setEmpty()
        mClipRadius = 0
    }

    /**
     * Clips the canvas to the rounded clip rect, if clipping is needed.
     */
    fun clipTaskView(canvas: Canvas) {
        // Skips clipping when the flag is off or the rect has zero or negative width or height, so
        // a reset instance leaves the canvas untouched.
        if (mIsNeedClipTaskView && !mClippingRect.isEmpty) {
            // The path is reused across draws to avoid allocating one per frame, so it must be
            // cleared before adding the new round rect.
            mClipPath.reset()
            mClipPath.addRoundRect(
                mClippingRect,
                mClipRadius.toFloat(),
                mClipRadius.toFloat(),
                Path.Direction.CW
            )
            canvas.clipPath(mClipPath)
        }
    }
}
