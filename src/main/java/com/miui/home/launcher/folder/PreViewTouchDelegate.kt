/*
 * Drives a press-feedback animation on one view. initTouchAnim builds a Folme state style with two
 * states: a down state that sets the foreground to black at 18% alpha, and an up state with zero
 * alpha. onTouchDown animates to the down state and records it. onTouchUp runs only after such a
 * down; it cancels any running transition and returns to the up state. If FolmeUtils reports
 * disabled at init, the style stays null and both touch calls do nothing, so initTouchAnim must
 * run first.
 */
package com.miui.home.launcher.folder

import android.graphics.Color
import android.view.View
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.folme.FolmeUtils
import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewPropertyExt

class PreViewTouchDelegate{
    /**
     * Set by onTouchDown and cleared by onTouchUp, so an up with no earlier down is ignored.
     */
    private var mIsAnimDown = false

    private var mStateStyle: IStateStyle? = null

    private var mDownState: AnimState? = null

    private var mUpState: AnimState? = null

    fun initTouchAnim(targetView : View){
        initFolme(targetView)
    }

    private fun initFolme(view: View) {
        if (FolmeUtils.isEnable()) {
            mStateStyle = Folme.useAt(view).state()
            mDownState = AnimState("myTouchDown")
                .add(ViewPropertyExt.FOREGROUND, getTintColor(0.18f, 0, 0, 0))
            mUpState = AnimState("myTouchUp")
                .add(ViewPropertyExt.FOREGROUND, getTintColor(0f, 0, 0, 0))
        }
    }

    /**
     * Each channel is scaled by 255: alpha 0.18f gives (0.18*255).toInt() = 45, and an Int channel
     * of 0 gives 0 while 1 gives 255.
     */
    fun getTintColor(alpha: Float, red: Int, green: Int, blue: Int): Int {
        return Color.argb(
            (alpha * 255).toInt(),
            (red * 255f).toInt(),
            (green * 255f).toInt(),
            (blue * 255f).toInt()
        )
    }


    fun onTouchUp() {
        if (FolmeUtils.isEnable() && mIsAnimDown && mStateStyle!=null) {
            MiuiHomeLog.log("PreviewIconView","folmeUp")
            mStateStyle?.cancel()
            mStateStyle?.to(mUpState, AnimConfig())
            mIsAnimDown = false
        }
    }

    fun onTouchDown(){
        if (FolmeUtils.isEnable() && mStateStyle!=null) {
            MiuiHomeLog.log("PreviewIconView","folmeDown")
            mStateStyle?.to(mDownState, AnimConfig())
            mIsAnimDown = true
        }
    }
}
