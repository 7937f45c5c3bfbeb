/*
 * Keeps laptop-mode small windows in step with the launcher. onLaptopModeChanged(true) registers
 * this object with four sources: the launcher state manager, SmallWindowStateHelper, the event bus
 * and the activity observer. Leaving laptop mode, or release() while still in it, removes all
 * four. A move to any launcher state other than NORMAL or LAUNCHPAD_STATE eludes the small
 * windows, and a return to NORMAL shows them again. A small window entering or coming to the front
 * sends the launcher back to NORMAL. The widget picker's resume and destroy events, and the
 * launcher's own resume, also hide or show the windows.
 */
package com.miui.home.launcher.laptop

import android.content.Intent
import android.util.Log
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.common.WidgetManagerUtils
import com.miui.home.common.messages.LauncherLifecycleMessage
import com.miui.home.launcher.laptop.utils.LaptopLogUtils
import com.miui.home.launcher.laptop.utils.LaptopModeUtils
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.ActivityObserverLauncher.ActivityObserverCallback
import com.miui.home.recents.ActivityObserverLauncherImpl
import com.miui.home.recents.OverviewState
import com.miui.home.smallwindow.SmallWindowStateHelper
import com.miui.home.state.api.ILauncherState
import com.miui.home.state.api.StateListener
import miui.app.MiuiFreeFormManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LaptopStateManager(
    private val mLauncher: Launcher,
    private val mAllAppsController: AllAppsController
) : SmallWindowStateHelper.SmallWindowStateCallback,
    ActivityObserverCallback,
    StateListener {

    companion object {
        private const val TAG = "LaptopStateManager"
    }

    /** The state of the last transition start; the listener is told only the new state. */
    private var mLastState: ILauncherState? = null

    /**
     * Kills every small window through the proxy and leaves all registrations in place.
     */
    fun onReEnterHome() {
        Log.d(TAG, "re-enter normal state, kill all small window")
        LaptopSmallWindowProxyWrapper.getInstance().killAllSmallWindow()
    }

    /**
     * Unregisters only while LauncherModeController still reports laptop mode.
     */
    fun release() {
        if (LauncherModeController.isLaptopMode()) {
            onLeaveLaptopMode()
        }
    }

    /**
     * Calls are expected to alternate with onLeaveLaptopMode, since this one adds all four
     * registrations again.
     */
    private fun onEnterLaptopMode() {
        mLauncher.stateManager.addStateListener(this)
        SmallWindowStateHelper.getInstance().addCallback(this)
        AsyncTaskExecutorHelper.getEventBus().register(this)
        ActivityObserverLauncherImpl.getInstance().addCallback(this)
    }

    private fun onLeaveLaptopMode() {
        mLauncher.stateManager.removeStateListener(this)
        SmallWindowStateHelper.getInstance().removeCallback(this)
        AsyncTaskExecutorHelper.getEventBus().unregister(this)
        ActivityObserverLauncherImpl.getInstance().removeCallback(this)
    }

    fun onLaptopModeChanged(enabled: Boolean) {
        if (enabled) {
            onEnterLaptopMode()
        } else {
            onLeaveLaptopMode()
        }
    }

    /**
     * Call back by {@link SmallWindowStateHelper}
     */
    override fun onEnterOrExitSmallWindow(enter: Boolean) {
        // The state check and goToStateBack run on the UI thread. Only enter == true acts, and
        // exiting a small window changes nothing.
        mLauncher.runOnUiThread {
            if (enter && !mLauncher.isInState(LauncherState.NORMAL)) {
                Log.d(TAG, "switch back to NORMAL when small window enter")
                mLauncher.stateManager.goToStateBack(LauncherState.NORMAL)
            }
        }
    }

    /**
     * info is not read, so any bring-to-front while the launcher is outside NORMAL returns it to
     * NORMAL.
     */
    fun onSmallWindowBringToFront(info: MiuiFreeFormManager.MiuiFreeFormStackInfo?) {
        mLauncher.runOnUiThread {
            if (!mLauncher.isInState(LauncherState.NORMAL)) {
                Log.d(TAG, "switch back to NORMAL when small window re-enter")
                mLauncher.stateManager.goToStateBack(LauncherState.NORMAL)
            }
        }
    }

    /**
     * Call back by {@link LauncherStateManager}
     */
    override fun onStateTransitionStart(toState: ILauncherState?) {
        // The previous state is captured before it is overwritten so the NORMAL branch can see
        // where the transition came from.
        val fromState = mLastState
        mLastState = toState
        // A null toState falls to the else branch and eludes the windows.
        when (toState) {
            LauncherState.LAUNCHPAD_STATE -> {
                // Do nothing
            }
            LauncherState.NORMAL -> {
                // For example, going from an OverviewState whose mIsLastTaskCleared is true to
                // NORMAL passes true. Coming from any other state passes false.
                LaptopSmallWindowProxyWrapper.getInstance().showEludedSmallWindow(
                    fromState is OverviewState && fromState.mIsLastTaskCleared
                )
            }
            else -> {
                LaptopSmallWindowProxyWrapper.getInstance().eludeSmallWindow()
            }
        }
    }

    override fun onStateTransitionComplete(finalState: ILauncherState?) {
        // Do nothing
    }

    /**
     * Call back by {@link ActivityObserverLauncherImpl}
     */
    override fun activityResumed(intent: Intent?) {
        // Logging happens before the null checks, so every resume is recorded.
        LaptopLogUtils.printWidgetPickState("activityResumed=$intent")
        if (intent == null) {
            return
        }
        val component = intent.component ?: return

        // The two checks are independent, so a component matching both would be eluded and then
        // shown again.
        if (WidgetManagerUtils.isPickerComponent(component)) {
            LaptopSmallWindowProxyWrapper.getInstance().eludeSmallWindow()
        }

        if (WidgetManagerUtils.isLauncher(component)) {
            LaptopSmallWindowProxyWrapper.getInstance().showEludedSmallWindow(false)
        }
    }

    override fun activityDestroyed(intent: Intent?) {
        LaptopLogUtils.printWidgetPickState("activityDestroyed=$intent,isWidgetThumbnailViewShowing=${mLauncher.isWidgetThumbnailViewShowing()}")
        if (intent == null) {
            return
        }
        val component = intent.component ?: return
        // While the widget thumbnail view is still showing, closing the picker leaves the windows
        // hidden.
        if (WidgetManagerUtils.isPickerComponent(component) && !mLauncher.isWidgetThumbnailViewShowing()) {
            LaptopSmallWindowProxyWrapper.getInstance().showEludedSmallWindow(false)
        }
    }

    /**
     * Call back by EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LauncherLifecycleMessage) {
        // Acts only for lifecycle value 3, and only if LaptopModeUtils reports laptop mode enabled
        // at that moment. The subscription delivers on the main thread, so showHomeScreen runs
        // there.
        if (event.getLifecycle() == 3) {
            if (LaptopModeUtils.isLaptopModeEnable(mLauncher)) {
                mLauncher.showHomeScreen()
            }
        }
    }
}
