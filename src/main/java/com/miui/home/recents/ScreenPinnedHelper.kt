/*
 * Tracks whether screen pinning is enabled, and starts or stops pinning through the system UI
 * proxy with haptic feedback on success. The enabled flag is read once when the object is first
 * used. After that, a settings observer keeps it current, but only once registerPinContentObserver
 * has registered it. Turning pinning off in settings stops any active pin and posts a
 * PinSettingsStateChangedEvent. A separate short-lived flag marks entry into an app through
 * recents pinning and clears itself after one second.
 */
package com.miui.home.recents

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import android.util.Log

import com.android.systemui.shared.recents.model.Task
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.messages.PinSettingsStateChangedEvent

object ScreenPinnedHelper {
    private var isPinEnabled: Boolean = DeviceConfig.isScreenPinningEnabled(Application.getInstance())
    private var isEnteringAppFromRecentPin = false

    /**
     * Posted on the main-thread handler with a 1000 ms delay; it clears the flag if nothing resets
     * it sooner.
     */
    private val mResetEnteringAppFromRecentPinRunnable = Runnable {
        isEnteringAppFromRecentPin = false
        Log.d("ScreenPinnedHelper", "stopForbidGesture, callback time out")
    }
    /**
     * Top activity class names whose tasks canTaskPin refuses.
     */
    private val blackList =
        listOf(
            "com.miui.securityspace.ui.activity.PrivateSpaceMainActivity",
            "com.miui.child.home.kidspace.activity.KidModeActivity",
            "com.miui.powercenter.savemode.PowerSaveActivity",
            "com.android.incallui.InCallActivity",
            "com.xiaomi.incallui.InCallActivity",
            "com.android.dialer.incall.activity.ui.InCallActivity"
        )
    private val mPinSettingsObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            isPinEnabled = DeviceConfig.isScreenPinningEnabled(Application.getInstance())
            if (!ScreenPinnedHelper.isPinEnabled) {
                stopScreenPinning(true)
            }
            AsyncTaskExecutorHelper.getEventBus().post(PinSettingsStateChangedEvent(ScreenPinnedHelper.isPinEnabled))
        }
    }

    /**
     * 通过最近任务钉住进入应用时为 true，1s 后自动重置
     */
    fun isEnteringAppFromRecentPin() = isEnteringAppFromRecentPin

    fun setEnteringAppFromRecentPin(isEnteringAppFromRecentPin: Boolean) {
        // Any pending reset is removed first, so each true call restarts the one-second window and
        // a false call cancels the timer.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mResetEnteringAppFromRecentPinRunnable)
        if (isEnteringAppFromRecentPin) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.handler
                .postDelayed(mResetEnteringAppFromRecentPinRunnable, 1000)
        }
        ScreenPinnedHelper.isEnteringAppFromRecentPin = isEnteringAppFromRecentPin
    }

    fun isPinEnabled(): Boolean {
        return isPinEnabled
    }

    fun setPinEnabled(isPinEnabled: Boolean) {
        ScreenPinnedHelper.isPinEnabled = isPinEnabled
    }

    fun registerPinContentObserver(context: Context) {
        context.contentResolver
                .registerContentObserver(Settings.System.getUriFor("lock_to_app_enabled"), false, mPinSettingsObserver)
    }

    /**
     * A task is refused if it has multiple tasks, if its top class is in blackList, or if the
     * device is in half split mode.
     */
    fun canTaskPin(task: Task): Boolean {
        return !task.hasMultipleTasks() && !blackList.contains(
            task.topComponent.className
        ) && !DeviceConfig.isInHalfSoscSplitMode()
    }

    @SuppressLint("BlockedPrivateApi")
    fun startScreenPinning(taskId: Int) {
        if (MiuiSystemUiProxyWrapper.INSTANCE.startScreenPinning(taskId)) {
            performHapticFeedback()
        }
    }

    fun stopScreenPinning(showFeedback: Boolean) {
        if (MiuiSystemUiProxyWrapper.INSTANCE.stopScreenPinning()) {
            if (showFeedback) {
                performHapticFeedback()
            }
        }
    }

    /**
     * The same stop-pinning haptic is used for both starting and stopping; nothing happens without
     * a launcher and a root view.
     */
    private fun performHapticFeedback() {
        val launcher = Application.getLauncher() ?: return
        val rootView = launcher.getRootView()
        if (rootView != null) {
            HapticFeedbackCompat.getInstance().performStopScreenPinning(rootView)
        }
    }

    /**
     * Only LOCK_TASK_MODE_PINNED counts, so full lock-task mode returns false, as does a missing
     * ActivityManager.
     */
    fun isInPinned(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return activityManager != null && activityManager.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_PINNED
    }
}
