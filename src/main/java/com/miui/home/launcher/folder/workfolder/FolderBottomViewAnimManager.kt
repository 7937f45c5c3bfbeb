/*
 * Fades one view in or out by animating its alpha with a Folme spring. If
 * AnimatorDurationScaleHelper.isCloseAnimator() returns true, the view is set straight to its
 * final alpha instead. Every call first cancels whatever animation is running on the view. While a
 * fade runs, the update listener stores its alpha in mWorkSwitchLAyoutAlpha, and a later hide
 * starts from that value. A single AnimConfig is cleared and rebuilt on every animated call.
 */
package com.miui.home.launcher.folder.workfolder

import android.view.View
import com.miui.home.recents.AnimatorDurationScaleHelper
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

class FolderBottomViewAnimManager(animView: View) {

    private var mAnimView : View = animView
    private val mAlphaAnimConfig : AnimConfig = AnimConfig()

    /**
     * Alpha last reported by the update listener. A hide uses it as its starting value, so it
     * starts from 0 until an animation has reported an update.
     */
    var mWorkSwitchLAyoutAlpha : Float = 0f

    fun startAlphaAnim(isShow: Boolean, callback: AlphaAnimCallback?) {
        // Cancelling first stops an earlier fade from overwriting the state this call sets up.
        Folme.useAt(mAnimView).cancel()
        if (isShow) {
            // A show always restarts from alpha 0, even if an earlier show had partly run.
            mAnimView.alpha = 0f
            mAnimView.visibility = View.VISIBLE
        }
        if (AnimatorDurationScaleHelper.isCloseAnimator()) {
            if (isShow) {
                mAnimView.setAlpha(1f);
            } else {
                mAnimView.alpha = 0f
                mAnimView.visibility = View.INVISIBLE;
            }
        } else {
            // For example, a show interrupted at alpha 0.6 leaves 0.6 here, so the hide then runs
            // from 0.6 to 0 without a jump.
            val fromState: AnimState = AnimState().add(ViewProperty.ALPHA, if (isShow) 0f else mWorkSwitchLAyoutAlpha)
            val toState: AnimState = AnimState().add(
                ViewProperty.ALPHA, if (isShow) 1f else 0f)
            Folme.useAt(mAnimView).state().fromTo(fromState, toState, getAlphaAnimConfig(isShow, callback))
        }
    }

    private fun getAlphaAnimConfig(isShow: Boolean, callback: AlphaAnimCallback?): AnimConfig {
        mAlphaAnimConfig.clear()
        mAlphaAnimConfig.addListeners(object : TransitionListener(){
            override fun onComplete(toTag: Any) {
                super.onComplete(toTag)
            }

            override fun onUpdate(toTag: Any, updateList: MutableCollection<out UpdateInfo>) {
                super.onUpdate(toTag, updateList)
                UpdateInfo.findBy(updateList, ViewProperty.ALPHA)?.apply {
                    mWorkSwitchLAyoutAlpha = this.floatValue
                }
            }
        })

        // A show waits 100 ms before it starts and uses spring response 0.35. A hide starts at
        // once with response 0.18.
        mAlphaAnimConfig.setDelay(if (isShow) 100L else 0L)
        mAlphaAnimConfig.setEase(FolmeEase.spring(1f, if (isShow) 0.35f else 0.18f))
        return mAlphaAnimConfig
    }

    interface AlphaAnimCallback {

    }
}
