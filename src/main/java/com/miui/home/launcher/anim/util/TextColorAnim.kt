package com.miui.home.launcher.anim.util

import android.animation.ArgbEvaluator

class TextColorAnim(private var mNormalTextColor: Int, private var mTargetTextColor: Int) {
    /**
     * Starts as 0, so a call whose progress lies outside [0, 1] before any in-range call returns
     * 0.
     */
    private var mCurrentTextColor = 0
    private var mArgbEvaluator: ArgbEvaluator? = null

    init {
        initParams()
    }

    private fun initParams() {
        mArgbEvaluator = ArgbEvaluator()
    }

    /**
     * The current color is not recomputed here; the new endpoints apply from the next in-range
     * updateBackgroundColor call.
     */
    fun updateStartEndColor(normalColor: Int, targetColor: Int) {
        mNormalTextColor = normalColor
        mTargetTextColor = targetColor
    }

    // Progress outside [0, 1] keeps the last computed color.
    fun updateBackgroundColor(progress: Float): Int {
        if (progress in 0f..1f) {
            // Progress 0 gives the normal color and progress 1 gives the target color.
            mCurrentTextColor =
                mArgbEvaluator!!.evaluate(progress, mNormalTextColor, mTargetTextColor) as Int
        }
        return mCurrentTextColor
    }
}
