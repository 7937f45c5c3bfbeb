/*
 * Fades a folder's bottom view in or out with a Folme spring on alpha. When animations are turned
 * off, it sets the end state at once instead. The listener built in getAlphaAnimConfig copies each
 * alpha frame into mWorkSwitchLAyoutAlpha. Because of that, a fade-out started partway through a
 * fade-in begins from the alpha last reached rather than jumping to full.
 */
package com.miui.home.folder.utils

import android.view.View
import com.miui.home.isolate.AnimatorDurationScaleHelper
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo
import miuix.animation.property.ViewProperty

class FolderBottomViewAnimManager(animView: View) {
    interface AlphaAnimCallback {
        fun onComplete()
    }

    /**
     * Holds the last alpha seen during an animation, and a hide starts from it. The no-animation
     * path does not update it.
     */
    var mWorkSwitchLAyoutAlpha = 0f

    private var mAnimView: View = animView
    /**
     * One config is reused for every animation and cleared first, so listeners from earlier calls
     * don't pile up.
     */
    private val mAlphaAnimConfig = AnimConfig()

    fun startAlphaAnim(show: Boolean, callback: AlphaAnimCallback?) {
        // Stops any running animation on the view before a new one starts.
        Folme.useAt(mAnimView).cancel()
        if (show) {
            // A show always starts fully transparent, even if the view was partly faded.
            mAnimView.alpha = 0f
            mAnimView.visibility = View.VISIBLE
        }
        if (AnimatorDurationScaleHelper.isCloseAnimator()) {
            if (show) {
                mAnimView.alpha = 1f
            } else {
                mAnimView.alpha = 0f
                mAnimView.visibility = View.INVISIBLE
            }
        } else {
            // Example: hiding during a fade-in that had reached 0.6 animates alpha from 0.6 to 0.
            val fromState = AnimState().add(ViewProperty.ALPHA, (if (show) 0f else mWorkSwitchLAyoutAlpha).toDouble())
            val toState = AnimState().add(ViewProperty.ALPHA, (if (show) 1f else 0f).toDouble())
            Folme.useAt(mAnimView).state().fromTo(fromState, toState, getAlphaAnimConfig(show, callback))
        }
    }

    private fun getAlphaAnimConfig(show: Boolean, callback: AlphaAnimCallback?): AnimConfig {
        mAlphaAnimConfig.clear()
        mAlphaAnimConfig.addListeners(object : TransitionListener() {
            override fun onComplete(tag: Any) {
                super.onComplete(tag)
                callback?.onComplete()
            }

            override fun onUpdate(tag: Any, items: MutableCollection<UpdateInfo>) {
                super.onUpdate(tag, items)
                val info = UpdateInfo.findBy(items, ViewProperty.ALPHA)
                if (info != null) {
                    mWorkSwitchLAyoutAlpha = info.floatValue
                }
            }
        })
        // Showing waits 100 ms before it starts. It also uses 0.35 as the second spring value,
        // where hiding uses 0.18.
        mAlphaAnimConfig.setDelay(if (show) 100L else 0L)
        mAlphaAnimConfig.setEase(FolmeEase.spring(1.0f, if (show) 0.35f else 0.18f))
        return mAlphaAnimConfig
    }
}
