/*
 * Animates the return from split screen to full screen on SplitLandAnimManager's two views. The
 * half-screen view fades out and slides by offsetX from its current state. The full-screen view is
 * first placed offset and transparent, then slides to 0 and fades in. The work runs on the main
 * executor and stops if either view is null. When isPre is false, completion passes the stored
 * event to onStateChange.
 */
package com.miui.home.launcher.sosc.anim

import android.util.Log
import com.miui.home.launcher.sosc.interceptor.helper.AnimStrategyHelper
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

/**
 * 分屏 -> 全屏
 */
class HalfScreenToFullScreenPreAnimator(
    soscEvent: SoscEvent?,
    private val isPre: Boolean
) :
    DefaultAnimationStrategy() {
    /**
     * Dereferenced with !! on completion when isPre is false, so it must be non-null then.
     */
    private var evnent: SoscEvent? = soscEvent
    override fun onAnimationComplete() {
        if (isPre) return
        Log.d("SOSC_AnimationContext main1", "HalfScreenToFullScreenPreAnimator complete, refreshSoscEvent will be executed: $evnent")
        onStateChange(evnent!!)
    }

    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            val fullScreenView = SplitLandAnimManager.getInstance().mFullScreenView ?: return@execute
            val halfScreenView = SplitLandAnimManager.getInstance().mHalfScreenView ?: return@execute
            val offsetX = offsetX
            // Only the event's lastState decides the full-screen view's start side. With offsetX
            // 100, a lastState of 0 starts it at +100; any other value starts it at -100.
            val isEnterLeft: Boolean = evnent?.lastState == 0
            // The half-screen view leaves toward the side it sits on. A view whose left edge is
            // not 0 moves to -offsetX, and one at 0 moves to +offsetX.
            val isGestureLeft = halfScreenView.left != 0
            val fullScreenX = if (isEnterLeft) offsetX else -offsetX
            val halfScreenX = if (isGestureLeft) -offsetX else offsetX

            val fromHalfScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, halfScreenX)
                .add(ViewProperty.AUTO_ALPHA, 0f)

            val fromFullScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, fullScreenX)
                .add(ViewProperty.AUTO_ALPHA, 0f)

            val toFullScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, 0f)
                .add(ViewProperty.AUTO_ALPHA, 1f)

            val isNewStrategy =
                AnimStrategyHelper.lastExecutedStrategyName != HalfScreenToFullScreenPreAnimator::class.java.simpleName

            // Null start state: the half-screen view animates from wherever it currently is, and
            // it is never flagged as a new strategy.
            startAnim(
                Folme.useAt(halfScreenView).state(),
                null,
                fromHalfScreen,
                mViewAnimConfig.setSpecial(ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionDisappearEase),
                false
            )
            // Only this animation receives isNewStrategy, which is true unless this same class was
            // the last one executed.
            startAnim(
                Folme.useAt(fullScreenView).state(),
                fromFullScreen,
                toFullScreen,
                mViewAnimConfig.setSpecial(ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionAppearEase),
                isNewStrategy
            )
        }
    }

    override fun needMockView(): Boolean {
        return true
    }
}
