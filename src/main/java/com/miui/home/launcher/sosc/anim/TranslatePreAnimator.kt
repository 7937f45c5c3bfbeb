/*
 * Slides the half-screen view, or the launcher's SOSC animator view when none is set, sideways
 * with a spring while keeping it fully visible. It also finishes the SOSC change once a non-pre
 * run completes. The spring config and target state are built once per instance in init. execute
 * picks the X offset from the view's current left edge and the event state, then starts the Folme
 * transition, and the listener added in init receives onComplete. Pre runs only animate. The later
 * run posts the changed message, resets the controller flag and reloads the launcher with the
 * event.
 */
package com.miui.home.launcher.sosc.anim

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.creation.logger.MLLog
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class TranslatePreAnimator(val event: SoscEvent, val isPre: Boolean) : AnimationStrategy {

    private val damping = 0.9f
    private val response = 0.45f

    private val mTranslateAnimConfig: AnimConfig
    private val mTranslateState: AnimState

    init {
        // -2 selects the spring ease style
        mTranslateAnimConfig =
            AnimConfig().setEase(-2, damping, response)
        mTranslateState = AnimState("state_translate_pre").add(ViewProperty.AUTO_ALPHA, 1f)
        mTranslateAnimConfig.addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                if (isPre) return
                MLLog.i("SOSC_AnimationContext main1", "TranslatePreAnimator complete")
                AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
                LauncherSoscController.getInstance().resetSoscAnimChanged()
                launcher?.reloadWithSoscEvent(event)
                // Posted to the view's queue so that the alpha reset and the manager recycle run
                // after the reload, on a later frame.
                launcher?.soscAnimatorView?.post {
                    launcher?.soscAnimatorView?.alpha = 1f
                    SplitLandAnimManager.getInstance().recycleWithoutEvent()
                }
                AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
                LauncherSoscController.getInstance().resetSoscAnimChanged()
            }
        })
    }

    override fun execute() {
        val state = event.state
        val view =
            SplitLandAnimManager.getInstance().mHalfScreenView ?: launcher?.soscAnimatorView
        if (view == null) {
            return
        }
        // At left 0, state 0 moves the view to the left edge of the preloaded right or bottom 1:1
        // bounds, and any other state keeps it in place. At a non-zero left, state 0 keeps it in
        // place, and any other state shifts it back to screen x 0. For example, left 540 with
        // state 1 gives -540.
        val translateX = if (view.left == 0) {
            if (state == 0) {
                SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1.left.toFloat()
            } else {
                0f
            }
        } else {
            if (state == 0) {
                0f
            } else {
                -view.left.toFloat()
            }
        }
        Folme.useAt(view).state()
            .to(mTranslateState.add(ViewProperty.TRANSLATION_X, translateX), mTranslateAnimConfig)
    }
}
