/*
 * Reacts to a window-closing animation that returns to home. On start it sets scenario 320, tells
 * the launch/back-home target that the enter-home animation began and hides that target's view. On
 * end it clears the scenario and reports the finish to the target. With isCloseToElement set, it
 * also runs the system UI proxy's back-to-status-bar and back-to-dynamic-island calls, keyed by
 * the closing target's package and userId.
 */
package com.miui.home.recents.anim

import android.view.View
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import kotlin.jvm.internal.Ref

/**
 * The ref's element is read once, here, and handed to the superclass, so setting a new element in
 * the ref later does not reach this listener.
 */
class ClosingWindowAnimParamsListener(target: Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>,
                                      private val isCloseToElement: Boolean,
                                      private val closingTarget: RemoteAnimationTargetCompat,
                                      private val userId: Int
) : WindowAnimParamsProvider.ClosingWindowAnimListener<RectFParams>(target.element) {

    override fun onAnimationStart(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(320L, true)
        weakTarget?.get()?.let {target ->
            target.onEnterHomeAnimStart()
            target.setAnimTargetVisibility(View.INVISIBLE)
        }
        if (isCloseToElement) {
            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarStart()
            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToDynamicIslandStart(closingTarget.packageName, userId)
        }
    }

    override fun onAnimationEnd(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(320L, false)
        weakTarget?.get()?.let {target ->
            target.onEnterHomeAnimFinish()
        }
        if (isCloseToElement) {
            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToStatusBarEnd()
            // The close-end notice goes out only when the back-to-dynamic-island animation is not
            // marked interrupted; the status-bar end above is sent either way.
            if (!DynamicIslandAnimInterruptHelper.isBackToDynamicIslandAnimInterrupted()) {
                DynamicIslandAnimInterruptHelper.notifyCloseAnimEnd(closingTarget, userId)
            }
        }
    }

    /**
     * Cancel reuses the normal teardown: the superclass's onSurfaceEnd first, then onAnimationEnd,
     * so the scenario is cleared and the proxy end calls still fire.
     */
    override fun onAnimationCancel(anim: Any?) {
        onSurfaceEnd(anim)
        onAnimationEnd(anim)
    }

}
