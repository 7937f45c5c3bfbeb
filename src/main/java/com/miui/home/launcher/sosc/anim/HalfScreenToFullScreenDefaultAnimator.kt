/*
 * Animates the launcher from a half-screen split back to full screen on the main thread. The
 * full-width view fades to alpha 1 at scale 1 and X 0, while the half-width view fades out, and
 * both changes are animated. Once the show transition completes, ReloadLauncherForSoscHelper
 * reloads with the version captured at the start of the run and the event.
 */
package com.miui.home.launcher.sosc.anim

import android.util.Log
import com.miui.home.launcher.sosc.MockViewManager
import com.miui.home.launcher.sosc.config.LauncherWindowState
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.listener.TransitionListener
import miuix.animation.property.ViewProperty

class HalfScreenToFullScreenDefaultAnimator(val event: SoscEvent?,
                                            private val lastState:LauncherWindowState):DefaultAnimationStrategy() {
    private val TAG = "HalfScreenToFullScreenDefaultAnimator"

    /**
     * The listener stays on this config, so each completed show transition triggers a reload.
     */
    private val mFullScreenViewAnimConfig = AnimConfig().setSpecial(
        ViewProperty.ALPHA, AnimationConfig.screenTransitionAppearConfig
    ).setSpecial(
        ViewProperty.X, AnimationConfig.screenTransitionSlideConfig
    ).setSpecial(
        ViewProperty.SCALE_X, AnimationConfig.scaleInAnimationConfig
    ).setSpecial(
        ViewProperty.SCALE_Y, AnimationConfig.scaleInAnimationConfig
    ).addListeners(
        object : TransitionListener() {
            override fun onComplete(toTag: Any?) {
                super.onComplete(toTag)
                ReloadLauncherForSoscHelper.reloadLauncherForSosc(version, event )
            }
        }
    )


    private val mFullScreenViewShowState = AnimState("fullscreen_show_state").add(
        ViewProperty.ALPHA, 1f
    )

    private val mHalfViewHideState = AnimState("half_hide").add(
        ViewProperty.ALPHA, 0f
    )


    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            // version is set before any animation starts because the completion listener reads it.
            version = ReloadLauncherForSoscHelper.updateVersion()
            handleFlingState()
            MockViewManager.instance.addMockViewToLauncher()

            // The arguments are the reverse of the full-to-half case: false gives the full-width
            // view to show, and true gives the half-width view to hide.
            val showView = LauncherSoscAnimHelper.obtainAnimView(false)
            val hideView = LauncherSoscAnimHelper.obtainAnimView(true)
            Log.d(
                TAG,
                "anim is executed: halfView： " + hideView + " and halfWidth : " + hideView?.width + " fullScreenView:" + showView+" and fullWidth: "+showView?.width
            )
            if (LauncherSoscAnimHelper.MULTI_TASK_DEBUG){
                Log.d(TAG, "full to state: $mFullScreenViewShowState")
            }
            Folme.useValue(showView).to(mFullScreenViewShowState, mFullScreenViewAnimConfig)
            Folme.useValue(hideView).to(
                mHalfViewHideState,
                AnimationConfig.screenTransitionDisappearConfig
            )
        }
    }

    private fun handleFlingState() {
        // Adds scale and X targets to the shared show state, which starts with alpha only. It runs
        // before the to call, so the full view lands at X 0, unscaled.
        mFullScreenViewShowState
            .add(ViewProperty.SCALE_X, 1f)
            .add(ViewProperty.SCALE_Y, 1f)
            .add(ViewProperty.X, 0)
    }
}
