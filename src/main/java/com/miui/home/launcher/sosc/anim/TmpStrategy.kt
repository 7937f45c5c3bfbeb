/*
 * Applies a SOSC event with no animation: the pre pass does nothing, and the later pass announces
 * the change as finished, clears the controller's anim-changed flag, then reloads the launcher
 * with the event.
 */
package com.miui.home.launcher.sosc.anim

import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherSoscController
import com.miui.home.launcher.sosc.event.SoscChangedMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.module.SoscEvent

class TmpStrategy(
    private val event: SoscEvent?,
    private val isPre: Boolean
) : AnimationStrategy {

    override fun execute() {
        if (!isPre) {
            AsyncTaskExecutorHelper.getEventBus().post(SoscChangedMessage(false))
            LauncherSoscController.getInstance().resetSoscAnimChanged()
            Application.getLauncher()?.reloadWithSoscEvent(event)
        }
    }
}
