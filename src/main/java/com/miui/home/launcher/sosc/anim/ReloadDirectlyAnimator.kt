/*
 * Skips the transition animation and reloads right away on the main thread, doing nothing if no
 * launcher exists. It sets the launcher's soscAnimatorView straight to fully visible with no
 * offset and drops any mock view through recycleWithoutEvent. It then reloads the launcher with
 * the stored event. Only for a non-null event whose isPre is false does it also post
 * SoscChangedMessage(false) and reset the controller's sosc-animation flag.
 */
package com.miui.home.launcher.sosc.anim

import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent
import miuix.animation.Folme
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

/**
 * 直接加载
 */
class ReloadDirectlyAnimator(soscEvent: SoscEvent?) : DefaultAnimationStrategy() {
    private val TAG = "ReloadDirectlyAnimator"
    private var mEvent: SoscEvent? = soscEvent

    override fun execute() {
        Executors.MAIN_EXECUTOR.execute {
            val launcher = Application.getLauncher() ?: return@execute

            // setTo applies the state without animating. This undoes the zero alpha or translation
            // that generateAnimViews or an earlier animator may have left on the live view.
            Folme.useAt(launcher.soscAnimatorView).state().setTo(
                AnimState()
                    .add(ViewProperty.AUTO_ALPHA, 1f)
                    .add(ViewProperty.TRANSLATION_X, 0f)
            )
            SplitLandAnimManager.getInstance().recycleWithoutEvent()
            launcher.reloadWithSoscEvent(mEvent)

            // A null event still gets reloaded above, but it posts no change message.
            if (mEvent != null && !mEvent!!.isPre) {
                AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
                LauncherSoscController.getInstance().resetSoscAnimChanged()
            }
        }
    }
}
