/*
 * Gives a view press feedback by animating a black foreground tint in on touch down and back to
 * transparent on touch up. initTouchAnim must run first. Until it has run, or whenever FolmeUtils
 * is disabled, both touch methods do nothing.
 */
package com.miui.home.folder

import android.graphics.Color
import android.view.View
import com.miui.home.common.MiuiHomeLog
import com.miui.home.isolate.folme.FolmeUtils
import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewPropertyExt

class PreViewTouchDelegate {

    private var mStateStyle: IStateStyle? = null // folme使用的动画
    private var mIsAnimDown: Boolean = false
    private var mDownState: AnimState? = null // 按下去的动画状态
    private var mUpState: AnimState? = null // 抬起的动画状态

    fun initTouchAnim(targetView: View) {
        initFolme(targetView)
    }

    private fun initFolme(view: View) {
        if (FolmeUtils.isEnable()) {
            mStateStyle = Folme.useAt(view).state()
            // The down state tints the foreground black with alpha 45 out of 255.
            mDownState = AnimState("myTouchDown")
                .add(
                    ViewPropertyExt.FOREGROUND,
                    getTintColor(0.18f, 0, 0, 0)
                )
            mUpState = AnimState("myTouchUp")
                .add(
                    ViewPropertyExt.FOREGROUND,
                    getTintColor(0.0f, 0, 0, 0)
                )
        }
    }

    /**
     * Each channel is multiplied by 255, so the inputs are fractions from 0 to 1 even though red,
     * green and blue are Ints. For example, alpha 0.18 gives 45.
     */
    fun getTintColor(alpha: Float, red: Int, green: Int, blue: Int): Int {
        return Color.argb(
            (alpha * 255.0f).toInt(),
            (red * 255.0f).toInt(),
            (green * 255.0f).toInt(),
            (blue * 255.0f).toInt()
        )
    }

    fun onTouchUp() {
        // Only reverses a press that actually started, so an up event with no earlier down
        // animates nothing.
        if (FolmeUtils.isEnable() && mIsAnimDown) {
            if (mStateStyle != null) {
                MiuiHomeLog.log("PreviewIconView", "folmeUp")
                mStateStyle?.let {
                    // Cancelling first stops an unfinished down animation before the view moves to
                    // the up state.
                    it.cancel()
                    it.to(mUpState, AnimConfig())
                }
                mIsAnimDown = false
            }
        }
    }

    fun onTouchDown() {
        if (FolmeUtils.isEnable() && mStateStyle != null) {
            MiuiHomeLog.log("PreviewIconView", "folmeDown")
            mStateStyle?.to(mDownState, AnimConfig())
            mIsAnimDown = true
        }
    }
}
