/*
 * Animates the launcher from full screen into a half-screen split on the main thread. The
 * full-width view is set invisible at once, while the half-width view fades in, scales to 1 and
 * slides to an X chosen from the current split side. When that show transition completes, the
 * listener asks ReloadLauncherForSoscHelper to reload with the version captured at start and the
 * event. The target state is filled in during each run, before the animation begins.
 */
package com.miui.home.launcher.sosc.anim

import android.graphics.Rect
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.sosc.LauncherSoscStateMachine
import com.miui.home.launcher.sosc.MockViewManager
import com.miui.home.launcher.sosc.State
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class FullScreenToHalfScreenDefaultAnimator(val event: SoscEvent?) : DefaultAnimationStrategy() {
    private val TAG = "FullScreenToHalfScreenDefaultAnimator main1"

    /**
     * The listener stays attached to this config, so every completed transition it drives triggers
     * a reload.
     */
    private val mHalfViewShowAnimConfig = AnimConfig().setSpecial(
        ViewProperty.AUTO_ALPHA, AnimationConfig.screenTransitionAppearConfig
    ).setSpecial(
        ViewProperty.X, AnimationConfig.screenTransitionSlideConfig
    ).setSpecial(
        ViewProperty.SCALE_X, AnimationConfig.scaleInAnimationConfig
    ).setSpecial(
        ViewProperty.SCALE_Y, AnimationConfig.scaleInAnimationConfig
    ).addListeners(
        object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
            }

            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                ReloadLauncherForSoscHelper.reloadLauncherForSosc(version, event)
            }
        }
    )

    /**
     * This state is applied with setTo, so the full-screen view jumps to these values without a
     * visible animation.
     */
    private val mFullScreenViewHideState = AnimState("fullscreen_hide_state").add(
        ViewProperty.AUTO_ALPHA, 0f
    ).add(
        ViewProperty.SCALE_X, 1f
    ).add(
        ViewProperty.SCALE_Y, 1f
    )

    /**
     * This state starts with alpha only. handleFlingState adds X and scale to this same shared
     * state on each run.
     */
    private val mHalfViewShowState = AnimState("half_show_state").add(
        ViewProperty.AUTO_ALPHA, 1f
    )


    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            version = ReloadLauncherForSoscHelper.updateVersion()
            handleFlingState()
            // The mock view is added first because obtainAnimView picks its result depending on
            // it.
            MockViewManager.instance.addMockViewToLauncher()
            val showView = LauncherSoscAnimHelper.obtainAnimView(true)
            val hideView = LauncherSoscAnimHelper.obtainAnimView(false)
            Folme.useValue(hideView).setTo(
                mFullScreenViewHideState,
                AnimationConfig.screenTransitionDisappearConfig
            )
            Folme.useValue(showView).to(mHalfViewShowState, mHalfViewShowAnimConfig)
        }
    }


    private fun handleFlingState() {
        mHalfViewShowState.add(
            ViewProperty.X, getHalfViewTranslateInfo()[1]
        ).add(
            ViewProperty.SCALE_X, 1f
        ).add(
            ViewProperty.SCALE_Y, 1f
        )
    }

    /**
     * @return translate info for split screen state
     */
    fun getHalfViewTranslateInfo(): IntArray {
        val splitMachine = LauncherSoscStateMachine.instance
        val currentLauncherState: State = splitMachine.currentLauncherState
        Log.d(TAG, "getHalfViewTranslateInfo: $currentLauncherState")
        // In SplitRight with a right half whose left edge is 1280, this returns [0, 1280] and the
        // half view slides to X 1280. In SplitLeft it returns [1280, 0] and slides to X 0. Any
        // other state gives X 0.
        return if (currentLauncherState == State.SplitRight) {
            intArrayOf(0, getHalfRightRect().left)
        } else if (currentLauncherState == State.SplitLeft) {
            intArrayOf(getHalfRightRect().left, 0)
        } else {
            intArrayOf(0, 0)
        }
    }

    fun getHalfRightRect(): Rect {
        //get from system
        return SoscSplitScreenController.getInstance().preloadBoundsLandRightOrBottomPad_1_1
    }

}
