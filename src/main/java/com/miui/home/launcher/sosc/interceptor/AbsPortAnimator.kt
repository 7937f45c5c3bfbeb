/*
 * Base for the portrait animators that build one AnimationStrategy per layout case (top/bottom,
 * left/right, full screen) for a single view. It creates a Folme state style on that view and an
 * AnimConfig with the slide ease, and subclasses pass both into their strategies, adding further
 * listeners to the same config. On completion for a non-pre event on the Workspace, the launcher
 * receives the event, a SoscChangedMessage(false) is posted and the controller's anim-changed flag
 * is reset.
 */
package com.miui.home.launcher.sosc.interceptor

import android.view.View

import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.Workspace
import com.miui.home.launcher.sosc.anim.AnimationConfig
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent

import miuix.animation.Folme
import miuix.animation.IStateStyle
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener

abstract class AbsPortAnimator(soscEvent: SoscEvent, animatorView: View) {

    val style: IStateStyle = Folme.useAt(animatorView).state()
    val config: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                // Pre events and views other than the Workspace skip this step, so the result is
                // applied only when the workspace finishes a real transition.
                if (!soscEvent.isPre && animatorView is Workspace) {
                    Application.getLauncher()?.updateSoscEvent(soscEvent)
                    AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
                    LauncherSoscController.getInstance().resetSoscAnimChanged()
                }
            }
        })
    }.setEase(AnimationConfig.screenTransitionSlideEase)

    abstract fun createTopBottomAnimator(): AnimationStrategy

    abstract fun createLeftRightAnimator(): AnimationStrategy

    abstract fun createFullScreenAnimator(): AnimationStrategy
}
