/*
 * Works out which surface the launcher's dock is over (home, recents with or without the dock, or
 * an app) and reports each change to a DockStateMachine and a DockWindowModeCallback. Input comes
 * from a task stack listener, a launcher state listener, a fullscreen state broadcast, EventBus
 * events, small window callbacks and direct calls from the owner. Most of these update a few flags
 * and then call evaluateWindowModeChanged, which recomputes the mode on the UI helper executor and
 * turns it into a numbered state machine message. Delayed runnables on the main thread handler
 * clear flags that would otherwise stay set if a closing event never came. initialize must run
 * before any events are expected, and destroy undoes every registration.
 */
package com.miui.home.launcher.dock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.android.systemui.shared.recents.system.TaskStackChangeListener
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.LauncherStateManager
import com.miui.home.launcher.common.Utilities
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.RecentsModel
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.messages.ClickMultiMenuItem
import com.miui.home.recents.messages.DockAppToHomeEvent
import com.miui.home.recents.messages.FsGestureModeAppTouchUpEvent
import com.miui.home.recents.messages.GestureModeAppMultiTouchEvent
import com.miui.home.recents.messages.GestureModeAppStateEvent
import com.miui.home.recents.messages.HideRecentsDecorationsEvent
import com.miui.home.recents.messages.HideRecentsDockDuringHomeGestureEvent
import com.miui.home.recents.messages.MultiWindowStateChangedEvent
import com.miui.home.recents.messages.ShowRecentsDecorationsEvent
import com.miui.home.recents.messages.ShowRecentsDockDuringHomeGestureEvent
import com.miui.home.recents.util.Executors
import com.miui.home.smallwindow.SmallWindowStateHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Sends numbered messages to mDockStateMachine and passes every new mode to
 * mDockWindowModeCallback; the launcher is held only until destroy.
 */
class DockWindowModeHelper(launcher: Launcher, private val mDockStateMachine: DockStateMachine, private val mDockWindowModeCallback: DockWindowModeCallback) : TaskStackChangeListener(), LauncherStateManager.StateListener, SmallWindowStateHelper.SmallWindowStateCallback {
    private val mContext: Context = launcher.applicationContext
    /**
     * Nullable so destroy can drop the launcher; after that, focus reads as false and
     * isAutoCancelDock as false.
     */
    private var mLauncher: Launcher? = launcher
    /**
     * Starts true but initialize overwrites it with the launcher's real focus.
     */
    private var mHasWindowFocus: Boolean = true
    /**
     * -1 means no running task seen yet; updated by isTaskRealChanged and by the MODE_RECENTS
     * branch of evaluateWindowModeChanged.
     */
    private var mLastRunningTaskId: Int = -1
    private var mLauncherVisible: Boolean = false
    /**
     * Starts at MODE_LAUNCHER (0) and is written only inside the executor block of
     * evaluateWindowModeChanged.
     */
    private var mWindowMode: Int = 0
    /**
     * Set by DockAppToHomeEvent and a "toHome" broadcast, and cleared by "toRecents" or by a task
     * change while the launcher is hidden; while true, calculateWindowMode reports MODE_LAUNCHER
     * unless recents wins.
     */
    var mStateToHomeReceived: Boolean = false
    private val mStateBroadcastReceiver = StateBroadcastReceiver()
    private var isInGestureMode: Boolean = false
    private var mInOverView: Boolean = false
    private var mInOverViewSmallWindowEdit: Boolean = false
    private var mIsMultiWindow: Boolean = false
    private var mIsClickToOpeningMultiWindow: Boolean = false
    private var mHideRecentsDecoration: Boolean = false
    private var mHideRecentsDockDuringHomeGesture: Boolean = false
    private var mWaitingGlobalRotationChange: Boolean = false
    var mInAppGestureHandle = false
    private var isFourFingerTouchMode: Boolean = false
    /**
     * Null means no SOSC pre-change has been reported, so the MODE_RECENTS branch falls back to
     * the live isHalfSplitMode value.
     */
    private var isHalfModeByPreChanged: Boolean? = null

    companion object {
        private const val TAG = "DockWindowModeHelper"
        /**
         * windowMode2Msg maps these modes to message codes; calculateWindowMode never returns
         * MODE_FLOATING.
         */
        private const val MODE_LAUNCHER = 0
        private const val MODE_RECENTS = 1
        private const val MODE_RECENTS_WITHOUT_DOCK = 2
        private const val MODE_APP = 3
        private const val MODE_FLOATING = 4
    }

    /**
     * Registers this object with every event source it listens to; destroy removes the same set.
     */
    fun initialize() {
        ActivityManagerWrapper.getInstance().registerTaskStackListener(this)
        if (mLauncher != null) {
            mLauncher!!.stateManager?.addStateListener(this)
        }
        mContext.registerReceiver(mStateBroadcastReceiver, IntentFilter("com.miui.fullscreen_state_change"))
        AsyncTaskExecutorHelper.getEventBus().register(this)
        SmallWindowStateHelper.getInstance().addCallback(this)
        // Focus is read once here, and after that only onWindowFocusChanged updates it.
        mHasWindowFocus = mLauncher?.hasWindowFocus() ?: false
    }

    /**
     * Clears mLauncher last, so removeStateListener can still reach the launcher's state manager.
     */
    fun destroy() {
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this)
        mLauncher?.stateManager?.removeStateListener(this)
        mContext.unregisterReceiver(mStateBroadcastReceiver)
        AsyncTaskExecutorHelper.getEventBus().unregister(this)
        SmallWindowStateHelper.getInstance().removeCallback(this)
        mLauncher = null
    }

    fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        mHasWindowFocus = hasWindowFocus
        handleResolveRunningTask(reason = "onWindowFocusChanged($hasWindowFocus)")
    }

    override fun onTaskStackChangedBackground() {
        handleResolveRunningTask(reason = "onTaskStackChangedBackground")
    }

    /**
     * isRemove becomes dueToOpenSmallApp, so when it is true and the mode stays MODE_APP, message
     * 29 is sent even if the running task id did not change.
     */
    override fun onEnterOrExitSmallWindow(isRemove: Boolean) {
        handleResolveRunningTask(isRemove, "onEnterOrExitSmallWindow=($isRemove)")
    }

    /**
     * Also stores the current running task id, so a second call without a stack change returns
     * false. Split-screen example: last=5, running=7, split tasks {5,7} means last is in the split
     * pair, so the result is false; last=3, running=7, split {7,8} gives true.
     */
    private fun isTaskRealChanged(): Boolean {
        val model = RecentsModel.getInstance(mContext)
        var isTaskChanged = mLastRunningTaskId != model.runningTaskId
        var hasTaskInSplitScreenTasks = false
        var hasTaskLastRunningTaskId = false

        // Entries may be null; a null entry matches neither id.
        ActivityManagerWrapper.getInstance().splitScreenTasks?.forEach {
            if (it?.taskId == model.runningTaskId && !hasTaskInSplitScreenTasks)
                hasTaskInSplitScreenTasks = true
            if (it?.taskId == mLastRunningTaskId && !hasTaskLastRunningTaskId)
                hasTaskLastRunningTaskId = true
        }
        if (hasTaskInSplitScreenTasks) {
            /**
             * 正常情况下,Dock State 由MODE_APP -> MODE_RECENTS时,Task栈会发生改变,mLastRunningTaskId != model.getRunningTaskId()
             * 任务栈没发生改变,mode为MODE_APP时，mLastRunningTaskId == model.getRunningTaskId()
             * 分屏情况下,DockState 由MODE_APP -> MODE_RECENTS时,Task栈可能不会发生改变,
             * 因为MODE_APP时model.getRunningTaskId()只是分屏中的某一个taskId，在MODE_RECENTS时model.getRunningTaskId()会变，
             * 便会走恢复Dock状态的流程
             * 重新判断model.getRunningTaskId()的变化,可能mLastRunningTaskId或者model.getRunningTaskId()是分屏中的一个,
             * 所以再确认后即使mLastRunningTaskId != model.getRunningTaskId()
             * 不是分屏中的两个taskId就不恢复Dock的状态,这样均解决了分屏和非分屏的恢复Dock的情况
             */
            isTaskChanged = !hasTaskLastRunningTaskId
        }
        // This side effect is what makes the next comparison relative to this call.
        mLastRunningTaskId = model.runningTaskId
        Log.i("TASK_TEST","onTaskStackChangedBackground: isTaskChanged=$isTaskChanged")
        return isTaskChanged
    }

    /**
     * Re-evaluates the window mode as caused by a task stack change.
     * @param dueToOpenSmallApp 因为需要打开小窗app，但是Recents悬浮窗未关闭，就需要恢复Dock状态
     */
    private fun handleResolveRunningTask(
        dueToOpenSmallApp: Boolean = false,
        reason: String = "handleResolveRunningTask"
    ) {
        Log.d(TAG, "handleResolveRunningTask: mLauncherVisible = $mLauncherVisible")
        // A stale "to home" flag must not keep the dock in MODE_LAUNCHER once the launcher is no
        // longer visible.
        if (!mLauncherVisible) {
            mStateToHomeReceived = false
        }
        evaluateWindowModeChanged(true, dueToOpenSmallApp = dueToOpenSmallApp, reason = reason)
    }

    override fun onStateTransitionStart(state: LauncherState) {
        mInOverView = state == LauncherState.OVERVIEW
        // Entering overview while the device is in fixed rotation hides the dock until
        // onDisplayChanged sees matching rotation, or until the timeout armed at touch-up runs.
        mWaitingGlobalRotationChange = mInOverView && !isGlobalRotationSameAsHomeRotation
        evaluateWindowModeChanged(reason = "onStateTransitionStart")
    }

    override fun onStateTransitionCancel() {}

    override fun onStateTransitionComplete(state: LauncherState) {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MultiWindowStateChangedEvent) {
        // A real multi-window event cancels the one-second fallback armed by ClickMultiMenuItem.
        mIsMultiWindow = event.inMultiWindow
        mIsClickToOpeningMultiWindow = false
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mOpeningMultiWindowRunnable)
        evaluateWindowModeChanged(reason = "MultiWindowStateChangedEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: ClickMultiMenuItem) {
        mIsClickToOpeningMultiWindow = true
        // If no MultiWindowStateChangedEvent arrives within 1000 ms, mOpeningMultiWindowRunnable
        // clears the flag and re-evaluates.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.postDelayed(mOpeningMultiWindowRunnable, 1000)
    }

    private val mOpeningMultiWindowRunnable = Runnable {
        mIsClickToOpeningMultiWindow = false
        evaluateWindowModeChanged(reason = "mOpeningMultiWindowRunnable")
        Log.e(TAG, "mOpeningMultiWindowRunnable: onMultiWindowModeChanged time out")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: HideRecentsDecorationsEvent) {
        mHideRecentsDecoration = true
        evaluateWindowModeChanged(reason = "HideRecentsDecorationsEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: ShowRecentsDecorationsEvent) {
        mHideRecentsDecoration = false
        evaluateWindowModeChanged(reason = "ShowRecentsDecorationsEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: DockAppToHomeEvent) {
        mStateToHomeReceived = true
        evaluateWindowModeChanged(reason = "DockAppToHomeEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShowRecentsDockDuringHomeGestureEvent) {
        mHideRecentsDockDuringHomeGesture = false
        // Without mUpdateNow the cleared flag only takes effect at the next evaluation from some
        // other trigger.
        if (event.mUpdateNow) {
            evaluateWindowModeChanged(reason = "ShowRecentsDockDuringHomeGestureEvent")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: HideRecentsDockDuringHomeGestureEvent) {
        mHideRecentsDockDuringHomeGesture = true
        evaluateWindowModeChanged(reason = "HideRecentsDockDuringHomeGestureEvent")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GestureModeAppStateEvent) {
        Log.i(TAG, "onMessageEvent: mInAppGestureHandle=$mInAppGestureHandle, event=$event isAutoCancelDock=${mLauncher?.dockController?.isAutoCancelDock}")
        // When the gesture starts, a pending reset from an earlier gesture is cancelled, and the
        // dock is hidden if half mode or auto-cancel applies. When it ends, the reset waits 500 ms
        // and does not re-evaluate on its own.
        if (event.isStarted) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mGestureEndRunnable)
            mInAppGestureHandle = event.isHalfMode || (mLauncher?.dockController?.isAutoCancelDock ?: false)
            isInGestureMode = true
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.postDelayed(mGestureEndRunnable, 500L)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GestureModeAppMultiTouchEvent) {
        // A start cancels any pending clear and sets the flag. An end posts a clear 500 ms later.
        // An event whose state already matches the flag changes nothing.
        if (event.isStarted) TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mFourFingerTouchModeRunnable)
        if (isFourFingerTouchMode != event.isStarted) {
            if (!event.isStarted) {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.postDelayed(mFourFingerTouchModeRunnable, 500)
            } else {
                TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mFourFingerTouchModeRunnable)
                isFourFingerTouchMode = event.isStarted
            }
        }
    }

    private val mGestureEndRunnable = Runnable {
        Log.i(TAG, "Reset mInAppGestureHandle=false")
        mInAppGestureHandle = false
        isInGestureMode = false
    }

    /**
     * Only clears the flag; the mode is recomputed by whatever evaluation runs next.
     */
    private val mFourFingerTouchModeRunnable = Runnable {
        isFourFingerTouchMode = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: FsGestureModeAppTouchUpEvent) {
        // Arms the fallback that stops waiting for rotation one second after touch-up;
        // onDisplayChanged cancels it if the rotation arrives first.
        if (mWaitingGlobalRotationChange) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.postDelayed(mWaitGlobalRotationRunnable, 1000)
        }
    }

    /**
     * Runs the gesture reset right away instead of after the 500 ms delay, then re-evaluates so
     * the dock can reappear.
     */
    fun onHalfModeGestureEnd() {
        mGestureEndRunnable.run()
        evaluateWindowModeChanged(reason = "onGestureEnd")
    }

    /**
     * Only stores the value; it is read in the MODE_RECENTS branch of evaluateWindowModeChanged.
     */
    fun onSoscPreChanged(isHalfMode: Boolean?) {
        Log.i(TAG, "onSoscPreChanged: isHalfMode=$isHalfMode")
        this.isHalfModeByPreChanged = isHalfMode
    }

    private fun evaluateWindowModeChanged(
        dueToTaskStackChanged: Boolean = false,
        dueToOpenSmallApp: Boolean = false,
        reason: String = "Unknown"
    ) {
        // Flags are read when the block runs on the executor, not when the trigger fired, so two
        // quick triggers may both see the later state.
        Executors.UI_HELPER_EXECUTOR.execute {
            val newWindowMode = calculateWindowMode()
            val taskId = RecentsModel.getInstance(mContext).runningTaskId
            val isHalfMode = SoscSplitScreenController.getInstance().isHalfSplitMode
            Log.d(TAG, "evaluateWindowModeChanged: reason=$reason\n[WindowMode: from ${modeToString(mWindowMode)} to ${modeToString(newWindowMode)}\n[taskId: from $mLastRunningTaskId to $taskId]\n" +
                     "tsc = $dueToTaskStackChanged, isHalfMode=$isHalfMode, isInGestureMode=$isInGestureMode, isHalfModeByPreChanged=$isHalfModeByPreChanged, state=${mDockStateMachine.currentState?.name}, hasFinish=${mDockStateMachine.hasEmptyMessage(7)}")

            if (mWindowMode != newWindowMode) {
                val lastWindowMode = mWindowMode
                mWindowMode = newWindowMode
                // Only a RECENTS to APP change during a gesture outside half mode is suppressed.
                // Example: last=1, new=3, isHalfMode=false, isInGestureMode=true sends nothing,
                // yet mWindowMode and the callback still update.
                if (isHalfMode || lastWindowMode != MODE_RECENTS || mWindowMode != MODE_APP || !isInGestureMode) {
                    mDockStateMachine.sendMessage(windowMode2Msg(newWindowMode), lastWindowMode)
                } else {
                    Log.w(TAG, "evaluateWindowModeChanged: invalid state change , do not send msg.")
                }
                mDockWindowModeCallback.onDockWindowModeChanged(mWindowMode)
            } else if (newWindowMode == MODE_APP && dueToTaskStackChanged) {
                if (isTaskRealChanged() || dueToOpenSmallApp) {
                    mDockStateMachine.sendMessage(29, mWindowMode)
                }
            } else if (newWindowMode == MODE_RECENTS) {
                // When hasEmptyMessage(7) is true, a resize-finish is sent instead of a mode
                // message. Otherwise && binds tighter than ||, so focus alone resends 27; without
                // focus, 27 needs half mode (the pre-change value overrides the live one) and
                // hasEmptyMessage(10) false.
                if (mDockStateMachine.hasEmptyMessage(7)) {
                    mDockStateMachine.soscScreenResizingFinishMessage(false)
                } else if (mHasWindowFocus
                    || (isHalfModeByPreChanged == true || (isHalfModeByPreChanged == null && isHalfMode))
                    && !mDockStateMachine.hasEmptyMessage(10)
                ) {
                    mDockStateMachine.sendMessage(27, mWindowMode)
                }
                mLastRunningTaskId = taskId //task未切换时状态栈在Recents下会刷新taskid
            }
        }
    }

    /**
     * True only while the last computed mode is MODE_APP.
     */
    val isDockInApp: Boolean
        get() = mWindowMode == MODE_APP

    /**
     * Priority order is recents, then launcher, then app. Example: overview visible with
     * decorations hidden gives MODE_RECENTS_WITHOUT_DOCK (2); on U+ with no focus and no "to home"
     * flag it gives MODE_APP (3).
     */
    private fun calculateWindowMode(): Int {
        var inRecents = mInOverView && mLauncherVisible
        // Before U, half split mode also needs window focus to count as recents.
        if (!Utilities.ATLEAST_U && SoscSplitScreenController.getInstance().isHalfSplitMode) {
            inRecents = inRecents && mHasWindowFocus
        }
        //SOSC状态变化未完成时不按Recents处理
        if (SoscSplitScreenController.getInstance().state != -1 && mDockStateMachine.hasEmptyMessage(10)) {
            inRecents = false
        }
        // Any one of these flags is enough to drop the dock while in recents; none of them affects
        // the launcher or app result.
        val hideDock = mHideRecentsDecoration
                || mHideRecentsDockDuringHomeGesture
                || mWaitingGlobalRotationChange
                || mInAppGestureHandle
                || isFourFingerTouchMode

        // U and later go by window focus, earlier versions by launcher visibility; either way a
        // "to home" signal forces launcher.
        val inLauncher = if (Utilities.ATLEAST_U) mHasWindowFocus || mStateToHomeReceived
        else mLauncherVisible || mStateToHomeReceived
        Log.d(TAG, "calculateWindowMode: inRecents = $inRecents" +
                ",inLauncher = $inLauncher, mInOverView = $mInOverView, mLauncherVisible = $mLauncherVisible, isInMutilWindow = ${isInMutilWindow()}" +
                ", hideDock = $hideDock, mInOverViewSmallWindowEdit = $mInOverViewSmallWindowEdit, mHideRecentsDecoration = $mHideRecentsDecoration" +
                ", mHasWindowFocus = $mHasWindowFocus" +
                ", mHideRecentsDockDuringHomeGesture = $mHideRecentsDockDuringHomeGesture, mWaitingGlobalRotationChange = $mWaitingGlobalRotationChange" +
                ", mStateToHomeReceived = $mStateToHomeReceived" +
                ",mInAppGestureHandle = $mInAppGestureHandle" +
                "\tisMultiTouchMode=${isFourFingerTouchMode}")
        return when {
            inRecents && hideDock -> MODE_RECENTS_WITHOUT_DOCK
            inRecents -> MODE_RECENTS
            inLauncher -> MODE_LAUNCHER
            else -> MODE_APP
        }
    }

    /**
     * An unknown mode falls back to 28, the same code as MODE_LAUNCHER.
     */
    private fun windowMode2Msg(windowMode: Int): Int {
        Log.d(TAG, "windowMode2Msg: windowMode = $windowMode")
        return when (windowMode) {
            MODE_LAUNCHER -> 28
            MODE_RECENTS -> 27
            MODE_RECENTS_WITHOUT_DOCK -> 31
            MODE_APP -> 26
            MODE_FLOATING -> 15
            else -> 28
        }
    }

    private fun isInMutilWindow(): Boolean {
        return mIsMultiWindow || mIsClickToOpeningMultiWindow
    }

    /**
     * A fixed-rotating device counts as having a global rotation that differs from home.
     */
    private val isGlobalRotationSameAsHomeRotation: Boolean
        get() = !DeviceConfig.isIsFixedRotating()

    /**
     * A setter despite its name; it does not re-evaluate, so the new value is used by the next
     * trigger.
     */
    fun isLauncherVisible(launcherVisible: Boolean) {
        mLauncherVisible = launcherVisible
    }

    fun onDisplayChanged() {
        // Acts only while waiting and once the rotation matches, which cancels the touch-up
        // timeout.
        if (mWaitingGlobalRotationChange && isGlobalRotationSameAsHomeRotation) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mWaitGlobalRotationRunnable)
            mWaitingGlobalRotationChange = false
            evaluateWindowModeChanged(reason = "onDisplayChanged")
        }
    }

    /**
     * Fallback for when onDisplayChanged never reports a matching rotation.
     */
    private val mWaitGlobalRotationRunnable = Runnable {
        mWaitingGlobalRotationChange = false
        evaluateWindowModeChanged(reason = "mWaitGlobalRotationRunnable")
        Log.e(TAG, "mWaitGlobalRotationRunnable: onDisplayChanged time out")
    }

    private inner class StateBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val state = intent?.getStringExtra("state")
            // Other or missing state values are ignored; "toRecents" clears the home flag and
            // "toHome" sets it.
            if ("toRecents" == state || "toHome" == state) {
                mStateToHomeReceived = "toHome" == state
                evaluateWindowModeChanged(reason = "stateChanged")
            }
        }
    }

    /**
     * Used only for log output; unknown values print "Unknow".
     */
    fun modeToString(windowMode: Int): String {
        return when (windowMode) {
            MODE_LAUNCHER -> "MODE_LAUNCHER"
            MODE_APP -> "MODE_APP"
            MODE_RECENTS -> "MODE_RECENTS"
            MODE_RECENTS_WITHOUT_DOCK -> "MODE_RECENTS_WITHOUT_DOCK"
            MODE_FLOATING -> "MODE_FLOATING"
            else -> "Unknow"
        }
    }
}
