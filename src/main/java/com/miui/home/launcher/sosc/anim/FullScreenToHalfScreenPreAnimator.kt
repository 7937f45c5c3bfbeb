/*
 * Animates the switch from full screen to split screen on the two views that SplitLandAnimManager
 * prepared. The half-screen view moves from an offset, transparent state to its resting position
 * and fades in. The full-screen view slides by offsetX from wherever it is and fades out. execute
 * does this on the main executor and does nothing if either view is null, so generateAnimViews
 * must have run first. Only when isPre is false does onAnimationComplete pass the stored event to
 * onStateChange.
 */
package com.miui.home.launcher.sosc.anim

import android.graphics.Rect
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.sosc.interceptor.helper.AnimStrategyHelper
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

/**
 * 全屏 -> 分屏
 */
class FullScreenToHalfScreenPreAnimator(soscEvent: SoscEvent?, private val isPre: Boolean) : DefaultAnimationStrategy() {
    /**
     * When isPre is false this must be non-null by completion time, because onAnimationComplete
     * dereferences it with !!.
     */
    private var evnent : SoscEvent ?= soscEvent

    override fun onAnimationComplete() {
        if (isPre) {
            return
        }
        Log.d("SOSC_AnimationContext main1", "FullScreenToHalfScreenPreAnimator complete, refreshSoscEvent will be executed: $evnent")
        onStateChange(evnent!!)
    }

    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            val halfScreenView = SplitLandAnimManager.getInstance().mHalfScreenView ?: return@execute
            val fullScreenView = SplitLandAnimManager.getInstance().mFullScreenView ?: return@execute

            val offsetX = offsetX
            val isEnterHalfScreen = (evnent?.state == 0)
            // The half-screen view enters from the side opposite its own position: with offsetX
            // 100 it starts at +100 when its left edge is 0, and at -100 otherwise.
            val fromFullScreenX: Float = if (halfScreenView.left == 0) offsetX else -offsetX
            // Resting x of the half-screen view. When state is 0, a view at left 0 rests at
            // halfRightRect.left; otherwise it rests at 0. When state is not 0, a view whose left
            // is 1200 rests at -1200, pulling it back to the left edge.
            val fromHalfScreenX: Float = if (isEnterHalfScreen) {
                if (halfScreenView.left == 0) halfRightRect.left.toFloat() else 0f // 右侧 : 0
            } else {
                if (halfScreenView.left != 0) -(halfScreenView.left.toFloat()) else 0f // 左侧 : 0
            }
            val toFullScreenX: Float = if (isEnterHalfScreen) offsetX else -offsetX

            val fromFullScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, fromFullScreenX)
                .add(ViewProperty.AUTO_ALPHA, 0f)

            // Despite its name, this is the end state of the half-screen view in the first
            // startAnim call, not a start state.
            val fromHalfScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, fromHalfScreenX)
                .add(ViewProperty.AUTO_ALPHA, 1f)

            val toFullScreen = AnimState()
                .add(ViewProperty.TRANSLATION_X, toFullScreenX)
                .add(ViewProperty.AUTO_ALPHA, 0f)

            // True unless this same class ran last; recycleInner resets the name, so the first run
            // after a teardown counts as new.
            val isNewStrategy = AnimStrategyHelper.lastExecutedStrategyName != FullScreenToHalfScreenPreAnimator::class.java.simpleName

            startAnim(Folme.useAt(halfScreenView).state(), fromFullScreen, fromHalfScreen, mViewAnimConfig.setSpecial(ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionAppearEase), isNewStrategy)
            // The null start state makes the full-screen view animate from its current translation
            // and alpha; the flag is false here, so isNewStrategy only affects the half-screen
            // view.
            startAnim(Folme.useAt(fullScreenView).state(), null, toFullScreen, mViewAnimConfig.setSpecial(ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionDisappearEase), false)
        }
    }

    /**
     * Read from the controller on every access, so it reflects the current preloaded right-side
     * bounds.
     */
    val halfRightRect: Rect
        /**
         * 分屏后位于右侧的区域
         */
        get() = SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1

    override fun needMockView(): Boolean {
        return true
    }
}
