/*
 * Forwards touch events into the launcher on the UI thread and tracks whether the assistant picker
 * is in its "continue add" state. A delivered touch enters that state, which registers this object
 * on the event bus. A launcher edit-mode change into state 7 that does not come from state 17, or
 * any uninstall dialog message, then ends the state. Ending it unregisters the object and
 * broadcasts an exit action to the personal assistant package.
 */
package com.miui.home.launcher.overlay.assistant

import android.content.Intent
import android.view.MotionEvent
import com.miui.home.launcher.common.messages.EditModeChangedMessage
import com.miui.home.common.messages.LauncherShowUninstallDialogMessage
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object AssistantPickerCallback {
    private var isPickerInContinueAddState: Boolean = false

    fun deliverTouchEvent(launcher: BaseLauncher?, event: MotionEvent) {
        try {
            launcher?.runOnUiThread(Runnable {
                // The state is set before dispatching, so the bus subscription exists by the time
                // the touch can change the launcher's edit mode.
                changeContinueAddState(true)
                launcher.dispatchTouchEvent(event)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // Only failures raised while posting the runnable reach this handler; an exception
            // inside the runnable surfaces later on the UI thread.
            changeContinueAddState(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLauncherStateChange(message: EditModeChangedMessage) {
        // Every other transition, including 17 to 7, leaves the picker in its continue-add state.
        if (message.currentEditState == 7 && message.lastEditState != 17) {
            exitPickerContinueAddState()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLauncherShowUninstallDialog(message: LauncherShowUninstallDialogMessage) {
        exitPickerContinueAddState()
    }

    private fun changeContinueAddState(continueAddState: Boolean) {
        // The guard keeps register and unregister calls paired, since EventBus throws when an
        // already registered subscriber registers again.
        if (continueAddState != isPickerInContinueAddState) {
            isPickerInContinueAddState = continueAddState
            if (isPickerInContinueAddState) {
                AsyncTaskExecutorHelper.getEventBus().register(this)
            } else {
                AsyncTaskExecutorHelper.getEventBus().unregister(this)
            }
        }
    }

    private fun exitPickerContinueAddState() {
        changeContinueAddState(false)
        // The flag is cleared even when no launcher exists; only the broadcast is skipped then.
        Application.getLauncher()?.let {
            val intent = Intent("action_exit_picker_continue_add")
            intent.setPackage("com.miui.personalassistant")
            it.sendBroadcast(intent)
        }
    }
}
