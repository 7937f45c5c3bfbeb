/*
 * Base for SOSC strategies that animate alpha and horizontal translation with one shared config,
 * report completion through onAnimationComplete, and finish an event through onStateChange.
 */
package com.miui.home.launcher.sosc.anim

import android.view.View
import com.miui.creation.logger.MLLog
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

abstract class DefaultAnimationStrategy : AnimationStrategy {

    /** The reload version taken when a subclass's animation starts, for its completion reload. */
    var version = 0

    /**
     * Counts onComplete callbacks. It is never reset here, so onAnimationComplete fires only on
     * the second callback, at most once per instance.
     */
    private var mCompleteCount = 0
    val mViewAnimConfig =
        AnimConfig()
            .setSpecial(ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionAppearEase)
            .setSpecial(ViewProperty.TRANSLATION_X, AnimationConfig.screenTransitionSlideEase)
            .addListeners(object : TransitionListener() {
                override fun onComplete(toTag: Any?) {
                    mCompleteCount++

                    // 透明度与位移两个属性都完成后才算动画结束
                    if (mCompleteCount != 2) return

                    onAnimationComplete()
                }

            })

    open fun onAnimationComplete() {}

    /**
     * With useStartState and a start state, the view jumps to startState and then animates to
     * endState. Otherwise it animates from its current values.
     */
    fun startAnim(
        iStateStyle: IStateStyle,
        startState: AnimState?,
        endState: AnimState,
        config: AnimConfig,
        useStartState: Boolean
    ) {
        if (useStartState && startState != null) {
            iStateStyle.setTo(startState).to(endState, config)
        } else {
            iStateStyle.to(endState, config)
        }
    }

    /**
     * A quarter of the fl_container width, or 0 when the launcher or the view is missing. For
     * example, a width of 1080 pixels gives 270f.
     */
    val offsetX: Float
        get() = (Application.getLauncher()?.findViewById<View>(R.id.fl_container)?.width
            ?: 0) / 4f

    fun onStateChange(soscEvent: SoscEvent) {
        // A canceled event only recycles the mock views; posting the change message and resetting
        // the controller flag are skipped.
        if (soscEvent.cancel) {
            MLLog.e("SOSC_AnimationContext main1", "${this::class.java.simpleName}/ event cancel: ${soscEvent.state}")
            SplitLandAnimManager.getInstance().recycleWithoutEvent()
        } else {
            SplitLandAnimManager.getInstance().recycle(soscEvent)
            AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
            LauncherSoscController.getInstance().resetSoscAnimChanged()
        }
    }

}
