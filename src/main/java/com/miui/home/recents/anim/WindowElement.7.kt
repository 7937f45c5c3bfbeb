package com.miui.home.recents.anim

import android.app.ActivityManager
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.android.systemui.shared.recents.utilities.CornerRadii
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.utils.SoscUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.event.ResetLauncherPropertyEvent
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.SmallWindowCrop
import com.miui.home.recents.views.TaskView

open class WindowElement<T> : Element<T> {
    private lateinit var TAG: String

    lateinit var windowTransitionCompat: WindowTransitionCompat
    private var clipAnimationHelper: ClipAnimationHelper? = null
    private var clickedView: View? = null
    private val isHalf: Boolean

    private var launchPosition = -1
    private var mRunningTaskId = -1
    private var mDisableStateManagerListener = false
    var mOpeningRectFParams: RectFParams? = null
        private set

    @Volatile
    private var mCanceled = false
    private var launcherTargetView: View? = null
    private val setAnimEndEnableCallbacks: MutableList<(Boolean) -> Unit>

    @Volatile
    private var mFinishComplete = false

    private val windowAnimContext: WindowAnimContextImpl
    val windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>

    companion object

    fun onRecentAnimToFullScreen() {
        Application.getInstance()?.getRecentsImpl()?.navStubView?.disableInputProxy()
        windowTransitionCompat?.onRecentAnimToFullScreen()
    }

    fun onGestureAppDown() {
        if (this.isRunning()) {
            // The drag type is recorded only while the element is running; otherwise the call does
            // nothing.
            this.windowAnimImplementorDispatcher.setLastAnimType(RectFSpringAnim.AnimType.CLOSE_TO_DRAG)
        }
    }

    fun onAppToTopWindow() {
        // Every registered callback is told that ending the animation is allowed again before the
        // floating icons are recycled.
        this.setAnimEndEnableCallbacks.forEach { it.invoke(true) }
        this.windowAnimContext.floatingIcons.forEach {
            // The argument passed to recycle is false only for an open from home.
            it.recycle(this.getCurrentAnimType() != RectFSpringAnim.AnimType.OPEN_FROM_HOME)
        }
    }

    fun setAnimEndEnable() {
        setAnimEndEnableCallbacks.forEach { it.invoke(true) }
    }

    open fun getSourceStackBounds(): Rect? {
        return this.clipAnimationHelper?.sourceStackBounds
    }

    fun init() {

        mNativeWindowTransitionCompatListener = object : WindowTransitionCompatListener {
            override fun onOpeningWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                helper: WindowTransitionCallbackHelper,
                taskInfo: ActivityManager.RunningTaskInfo?,
                extra: Int
            ) {
                Log.i(TAG, "onOpeningWindowTransitionStart")
                processOnOpeningWindowTransitionStart(
                    targets,
                    helper,
                    taskInfo,
                    null
                )
            }

            override fun onOpeningWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                helper: WindowTransitionCallbackHelper,
                taskInfo: ActivityManager.RunningTaskInfo?,
                dockDividers: Array<RemoteAnimationTargetCompat>?
            ) {
                Log.i(TAG, "onOpeningWindowTransitionStart")
                processOnOpeningWindowTransitionStart(
                    targets,
                    helper,
                    taskInfo,
                    dockDividers
                )
            }

            override fun onClosingWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                nonApps: Array<RemoteAnimationTargetCompat>
            ) {
                Log.i(TAG, "onClosingWindowTransitionStart")
                // Pending handler work is dropped first, and the fast-launch data is passed only
                // when fast launch is in use; otherwise the closing path gets null.
                mHandler.removeCallbacksAndMessages(null)
                if (useFastLaunch()) {
                    onClosingWindowTransitionExecute(
                        targets,
                        nonApps,
                        mFastLaunchData,
                        this.hasCancel()
                    )
                } else {
                    onClosingWindowTransitionExecute(
                        targets,
                        nonApps,
                        null,
                        this.hasCancel()
                    )
                }
            }

            override fun onPairTaskOpeningWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                wallpapers: Array<RemoteAnimationTargetCompat>,
                nonApps: Array<RemoteAnimationTargetCompat>
            ) {
                // Pending handler work is dropped so delayed callbacks from an earlier transition
                // do not run against the paired-task animation.
                mHandler.removeCallbacksAndMessages(null)
                onPairTaskOpeningWindowTransitionExecute(
                    targets,
                    wallpapers,
                    nonApps,
                    this.hasCancel()
                )
            }

            override fun onAnimCancelByShellFinished(backToApp: Boolean) {
                // Pending handler work is dropped before the cancel result is handled, so nothing
                // scheduled earlier runs after the shell has finished.
                mHandler.removeCallbacksAndMessages(null)
                onAnimCancelByShellFinishedExecute(backToApp)
            }

            override fun onTransitionMerged(done: Boolean, hasNewAnim: Boolean) {
                Log.i(TAG, "onTransitionMerged, done = $done hasNewAnim = $hasNewAnim")
                if (!done) {
                    this@WindowElement.mDuringMerge = true
                }
                // A merge that is not done sets the flag immediately on the calling thread;
                // clearing it and ending the animation run on the main thread, so the end is only
                // dispatched when it was deferred while waiting for the merge and no new animation
                // replaced it.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    if (done) {
                        this@WindowElement.mDuringMerge = false
                        if (!hasNewAnim && this@WindowElement.mEndWaitingMerge) {
                            windowAnimImplementorDispatcher.onAnimationEnd()
                        }
                        // Cleared on every completed merge so a later merge cannot end an
                        // animation that has already been handled.
                        this@WindowElement.mEndWaitingMerge = false
                    }
                }
            }

            override fun onFinishCompleted() {
                // The target view and listener are detached before the element finishes, so the
                // opening params do not keep the view or listener alive afterwards.
                mOpeningRectFParams?.setTargetView(null)
                mOpeningRectFParams?.setAnimListener(null)
                this@WindowElement.onFinishCompleted()
            }

            private fun processOnOpeningWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                helper: WindowTransitionCallbackHelper,
                taskInfo: ActivityManager.RunningTaskInfo?,
                dockDividers: Array<RemoteAnimationTargetCompat>?
            ) {
                Log.i(TAG, "onOpeningWindowTransitionStart dockDividers: $dockDividers")
                Application.getLauncherApplication().recentsImpl.setLastBackCloseApp("")
                // Pending handler work is dropped before the opening animation starts, so delayed
                // callbacks from an earlier transition cannot act on this one.
                mHandler.removeCallbacksAndMessages(null)
                // The cancel check runs on the main thread so it sees a cancel posted before this
                // callback; a canceled element finishes the transition at once instead of starting
                // the remote animation.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    if (this.hasCancel()) {
                        Log.i(TAG, "onOpeningWindowTransitionStart end,already canceled.")
                        finishTransition(false)
                        MiuiHomeLog.debug(
                            TAG + "_onOpeningWindowTransitionStart", "finishTransition, " +
                                    Log.getStackTraceString(newThrowableIfDebug())
                        )
                        return@execute
                    }
                    this@WindowElement.openingWindowTransitionStart(
                        targets,
                        helper,
                        taskInfo,
                        dockDividers
                    )
                }
            }
        }
        // The compat object is built only after the listener exists, since it receives the
        // listener together with the fast launch flag.
        windowTransitionCompat =
            WindowTransitionCompat(mNativeWindowTransitionCompatListener, allowFastLaunch)
        windowAnimContext.isHalf = isHalf
        Log.i(
            TAG, "$this" +
                    "  window init mNativeWindowTransitionCompatListener=" + mNativeWindowTransitionCompatListener +
                    ", windowTransitionCompat=" + windowTransitionCompat,
            newThrowableIfDebug()
        )
    }

    open fun openingWindowTransitionStart(
        targets: Array<RemoteAnimationTargetCompat>,
        helper: WindowTransitionCallbackHelper,
        taskInfo: ActivityManager.RunningTaskInfo?,
        dockDividers: Array<RemoteAnimationTargetCompat>?
    ) {
        Log.i(TAG, "openingWindowTransitionStart windowElement taskId=$mRunningTaskId")
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            Log.i(TAG, "MAIN_THREAD:onOpeningWindowTransitionStart")
            val refreshTransitionCallbackHelper = refreshTransitionCallbackHelper(
                targets,
                helper,
                dockDividers
            )
            refreshTransitionCallbackHelper.setAppTaskInfo(taskInfo)

            startRemoteAnimation(targets, refreshTransitionCallbackHelper)
        }
    }

    fun isHomeGestureQuickSwitch(condition: Boolean): Boolean {
        // True only when the caller's condition holds and no recent transition has been requested;
        // a missing compat counts as not requested.
        return condition && this.windowTransitionCompat?.isRecentTransitionRequested != true
    }

    fun isRecentTransitionRequested(): Boolean {
        return this.windowTransitionCompat?.isRecentTransitionRequested == true
    }

    fun onFinishCompleted() {
        Log.i(TAG, "onFinishCompleted mDisableStateManagerListener = $mDisableStateManagerListener")
        // The home leash is released on the calling thread; everything else is deferred to the
        // main thread.
        HomeLayerElement.instance.releaseHomeLeash()
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            this.mFinishComplete = true
            this.windowTransitionCompat?.reset()
            this.setAnimEndEnable()
            // When the state manager listener is disabled, floating icons, state manager
            // notification and surface data are left untouched; only the view references below are
            // always cleared.
            if (!this.mDisableStateManagerListener) {
                this.resetFloatingIcon()
                this.notifyStateManagerEndAndReleaseSelf(this.getAnimSymbol())
                this.clearSurfaceData()
            }

            // Dropping these views after finishing keeps the element from holding the clicked and
            // target views once the transition is over.
            launcherTargetView = null
            clickedView = null
        }
    }

    fun isFinishComplete(): Boolean {
        return this.mFinishComplete
    }

    fun isFinishCalled(): Boolean {
        return this.windowTransitionCompat?.isFinishCalled == true
    }

    fun hasMainTransition(): Boolean {
        return this.windowTransitionCompat?.hasMainCallback() == true
    }

    fun resetLauncherPropertyIfNeeded(animType: RectFSpringAnim.AnimType) {
        if (isOpenFromIconOrElement(animType)) {
            val launcher = Application.getLauncher()
            // The reset event is sent only for opens from an icon or element, and never while the
            // launcher is in overview or when no launcher exists.
            if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
                StateManager.getInstance().sendEvent(ResetLauncherPropertyEvent())
            }
        }
    }

    fun updateLaunchPosition(position: Int) {
        // The raw position is mapped through the half-split helper, so the stored value may differ
        // from the argument.
        launchPosition = SoscUtils.getHalfSplitLaunchPosition(position)
    }

    fun strokeSwitch(
        view: SmallWindowCrop,
        leash: SurfaceControl,
        color: FloatArray,
        width: Float,
        radio: Float
    ): Boolean {
        val optionalTransactionApplier =
            windowAnimContext.syncTransactionApplier ?: return false
        return optionalTransactionApplier.strokeSwitch(
            view,
            SyncRtSurfaceTransactionApplierCompat.SmallWindowParams(
                leash, color, width, radio
            ) {
                // The launcher is assumed to exist when the small window finish callback fires.
                Application.getLauncher()!!.smallWindow.finish()
            }
        )
    }

    fun updateTaskView(
        rectF: RectF,
        radii: CornerRadii,
        progress: Float,
        isSplit: Boolean,
        rotationRectF: RectF,
        crop: RectF?,
        surfaceRadii: CornerRadii,
        startRect: RectF,
        slip: Boolean,
        startProgress: Float,
        params: TaskViewParamsInfo?
    ) {
        val windowRectFParams = this.windowAnimContext.currentRectFParams
        // Task views follow the window only while shown, or during a quick switch back home.
        if (windowRectFParams?.showTask != true &&
            !(windowAnimContext.currentRectFParams?.isQuickSwitchMode == true &&
                    getCurrentAnimType() == RectFSpringAnim.AnimType.CLOSE_TO_HOME)
        ) {
            return
        }
        // The crop is copied before posting, so later changes by the caller to the same object do
        // not reach the deferred update.
        val cropRect = if (crop == null) null else RectF(crop)
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (params != null) {
                Log.d(TAG, "updateTaskView: apply pendingTaskViewParams ref=${params.getReferenceIndex()}")
                TaskViewsElement.getInstance().setTaskViewParamsInfo(params)
            }
            // In a quick switch that closes to home the generic task view update is skipped, even
            // though the early return above let this call through.
            val isAnim = !(windowAnimContext.currentRectFParams?.isQuickSwitchMode == true && this.getCurrentAnimType() == RectFSpringAnim.AnimType.CLOSE_TO_HOME)
            val rectFParams =
                this.windowAnimContext.currentRectFParams
            // The params are read again on the main thread, since they may have changed between
            // posting and running.
            if (rectFParams?.showTask == true) {
                when (rectFParams.animType) {
                    RectFSpringAnim.AnimType.CLOSE_TO_RECENT -> {
                        TaskViewsElement.getInstance().onTaskCloseToRecentUpdateTaskView(
                            this.launcherTargetView as? TaskView,
                            rectF,
                            progress,
                            startProgress, progress,
                            this.windowAnimContext.currentRectFParams!!.currentTaskIndex,
                            radii
                        )
                    }

                    RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT -> {
                        // A canceled element stops moving the opening task view.
                        if (!this.mCanceled) {
                            TaskViewsElement.getInstance().onTaskOpeningUpdateTaskView(
                                this.launcherTargetView as? TaskView,
                                progress, startProgress,
                                startRect, rotationRectF, slip, surfaceRadii
                            )
                        }
                    }

                    else -> {
                        if (isAnim) {
                            val currentTaskViewRect = cropRect
                            val taskViewsHelper = TaskViewsElement.getInstance()
                            // While the gesture holds the top window, or when no crop was given,
                            // the task view is not updated.
                            if (!taskViewsHelper.isInGestureTopWindowHoldState && currentTaskViewRect != null) {
                                // Falls back to the unrotated crop when there is no gesture home
                                // calculator or it returns null.
                                val rotateTaskViewRect = this.windowAnimContext.currentRectFParams
                                    ?.gestureHomeCalculator?.getRotateTaskViewRect(currentTaskViewRect)
                                    ?: currentTaskViewRect
                                TaskViewsElement.getInstance().updateTaskViewNew(
                                    rotateTaskViewRect,
                                    surfaceRadii, isSplit && this.windowAnimContext.currentRectFParams?.isQuickSwitchMode == false
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
