package com.miui.home.recents.anim

import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.View
import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.launcher.util.PauseAdvancedHelper
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.RotationHelper
import com.miui.home.recents.views.TaskStackView
import com.miui.home.recents.views.TaskView

open class WindowElement<T>(
    private val windowAnimContext: WindowAnimContextImpl,
    val windowAnimListener: WindowAnimListener<T>
) : Element<T> {
    private var TAG = "WindowElement"
    private var mUseShellAnimListener = false
    private var couldExecuteShellAnimEnd = false
    private var hasRecentTransition = false
    private var clipAnimationHelper: ClipAnimationHelper? = null
    private var offsetHelper: WindowElementOffsetHelper? = null
    private var launcherTargetView: View? = null
    private var mHandler = Handler(Looper.getMainLooper())
    @Volatile
    private var mFinishComplete = false
    var windowTransitionCompat: WindowTransitionCompat? = null
    val remoteTargetSet: RemoteAnimationTargetSet?
        get() = windowAnimContext.remoteAnimationTargetSet
    val appRemoteTarget: RemoteAnimationTargetCompat?
        get() {
            val appRemoteTargetSet = remoteTargetSet
            return if (appRemoteTargetSet != null) appRemoteTargetSet.firstTarget else null
        }
    /**
     * True when a valid surface exists, during a home-gesture quick switch, or while closing to
     * home after the surface finished. The && binds tighter than ||, so mFinishSurface only
     * matters for CLOSE_TO_HOME.
     */
    val isNeedUpdateIconAndSurface: Boolean
        get() = (hasValidSurface() || isHomeGestureQuickSwitch(
            windowAnimContext.currentRectFParams?.isQuickSwitchMode() ?: false
        )) || currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && mFinishSurface
    /**
     * Evaluated once at construction, so later changes to rect params or the small window do not
     * change it. It is true for particularAppType 3, for vertical fold voice mode with
     * particularAppType 2, or when the small window's half height by rotation equals 1155 on
     * ten-bit devices or 813 otherwise.
     */
    private val isHalf: Boolean = run {
        val currentRectFParams = windowAnimContext.currentRectFParams
        val isVerticalFoldModeVoice = (currentRectFParams != null) && currentRectFParams.isVerticalFoldModeVoice() && currentRectFParams.particularAppType == 2
        if (currentRectFParams?.particularAppType == 3 || isVerticalFoldModeVoice) {
            return@run true
        }
        val smallWindow = Application.getLauncher()?.smallWindow
        if (smallWindow != null) {
            if (smallWindow.isTenBitDevice) {
                if (smallWindow.taskDisplayAreaHalfHeightByRotation == 1155) {
                    return@run true
                }
            } else if (smallWindow.taskDisplayAreaHalfHeightByRotation == 813) {
                return@run true
            }
        }
        false
    }
    private var mFinishSurface = false
    var notifyPackage: String? = null
        private set
    @Volatile
    private var isWaitViewDrawCommitWhenAppToRecentAnimEnd = false

    // 缓存上次开启动画的裁剪方向，OPEN_FROM_HOME 时沿用
    private var lastOpenFromHomeIsVerticalClip: Boolean? = null

    /**
     * Only logs; it serves as a diagnostic for elements collected before onFinishCompleted() set
     * mFinishComplete.
     */
    protected fun finalize() {
        if (!mFinishComplete) {
            Log.i(TAG, "NOTE: Finalized but didn't call onFinishCompleted()!!!")
        }
    }

    fun sendWindowInterruptInfoToRemote() {
        val info: DynamicIslandAnimInterruptInfo = wrapInterruptInfo()
        Log.d(
            TAG, "onDynamicIslandInterruptedBySystemUI: $info"
        )
        val launcher = Application.getLauncher()
        if (launcher != null) {
            val userId = WindowAnimParamsProvider.getUserIdFromRemoteTarget(
                launcher, appRemoteTarget
            )
            MiuiSystemUiProxyWrapper.senDynamicIslandInterruptInfoToSystemUI(info, userId)
        }
    }

    fun getSurfaceRotationRect(rectF: RectF): RectF {
        val rectFParams = windowAnimContext.currentRectFParams
        // When the display is at rotation 0 but home is rotated, home-anchored animations map from
        // the home rotation; everything else maps from rotation 0 to the current display rotation.
        if (rectFParams != null && rectFParams.currentDisplayRotation == Surface.ROTATION_0 && rectFParams.homeRotation != Surface.ROTATION_0) {
            if (rectFParams.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                || rectFParams.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
            ) {
                return CoordinateTransforms.transformCoordinate2(
                    rectFParams.homeRotation,
                    rectFParams.currentDisplayRotation,
                    rectF
                )
            }
        }
        return getRotationRect(rectF)
    }

    /**
     * Uses the in-thread params, and a missing rotation falls back to 0, which leaves the rect in
     * rotation-0 coordinates.
     */
    fun getRotationRect(rectF: RectF): RectF {
        return CoordinateTransforms.transformCoordinate2(
            0,
            windowAnimContext.currentRectFParamsInThread?.currentDisplayRotation ?: 0,
            rectF
        )
    }

    fun updateLauncherTargetView(alpha: Float) {
        if (currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME) {
            val launcherTargetView = launcherTargetView as? LaunchAppAndBackHomeAnimTarget
            launcherTargetView?.let {
                if (it.needChangeIconAlpha()) {
                    it.onLaunchAppWindowAlphaChange(alpha)
                }
            }
        }
    }

    fun updateTaskView(currentRect: RectF, alpha: Float) {
        if (correctTargetView(windowAnimContext.currentRectFParams)) {
            offsetHelper?.transformPositionRelativeToAncestor(currentRect)
        }
        updateTaskViewIfNeeded(currentAnimType, launcherTargetView, alpha)
    }

    private fun setScenarioState(animType: RectFSpringAnim.AnimType?) {
        if (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            // Only closing to home reports the scenario, with the fixed state 260 and false.
            ScenarioRecognitionUtil.setScenarioState(260L, false)
        }
    }

    /**
     * Header updates are posted to the main thread because this can be called from the animation
     * thread.
     */
    fun updateTaskViewIfNeeded(type: RectFSpringAnim.AnimType?, launcherTargetView: View?, alpha: Float) {
        if (type == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && launcherTargetView is TaskView) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                launcherTargetView.setHeaderTranslationAndAlpha(0f, 0f, alpha)
            }
        }
    }

    fun checkVerticalClip(currentRect: RectF): Boolean {
        val shouldVertical: Boolean
        if (windowAnimContext.currentRectFParamsInThread?.animType ==
            RectFSpringAnim.AnimType.CLOSE_TO_RECENTS) {
            shouldVertical = true
        } else {
            when (windowAnimContext.currentRectFParamsInThread?.animType) {
                RectFSpringAnim.AnimType.CLOSE_TO_HOME,
                RectFSpringAnim.AnimType.CLOSE_FROM_FEED ->  {
                    shouldVertical = clipAnimationHelper?.shouldElementVerticalClip(
                        isPortraitRotation(windowAnimContext?.currentRectFParams),
                        windowAnimContext?.currentRectFParams?.windowAnimParams?.startRect,
                        windowAnimContext?.currentRectFParams?.windowAnimParams?.targetRect,
                    ) == true
                    // Cache the close direction so a following OPEN_FROM_HOME clips the same way
                    // instead of flipping orientation mid-transition.
                    lastOpenFromHomeIsVerticalClip =
                        shouldVertical
                }
                RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT,
                RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE -> {
                    // Start and target are passed in reverse order here compared with
                    // CLOSE_TO_HOME; when no start rect exists the full screen rect for the home
                    // rotation stands in.
                    shouldVertical = clipAnimationHelper?.shouldElementVerticalClip(
                        isPortraitRotation(windowAnimContext?.currentRectFParamsInThread),
                        windowAnimContext?.currentRectFParamsInThread?.windowAnimParams?.targetRect,
                        windowAnimContext?.currentRectFParamsInThread?.windowAnimParams?.startRect ?:
                        WindowAnimParamsProvider.getScreenRectF(windowAnimContext?.currentRectFParamsInThread?.homeRotation ?: Surface.ROTATION_0)
                    ) == true
                }
                RectFSpringAnim.AnimType.OPEN_FROM_HOME -> {
                    if (lastOpenFromHomeIsVerticalClip != null &&
                        Application.getLauncher()?.smallWindow?.isInHoldProgress() == false) {
                        // Reuses the clip direction cached by the last CLOSE_TO_HOME or
                        // CLOSE_FROM_FEED pass, but only while the small window is not in its hold
                        // progress; otherwise it is recomputed from the drag rectangle. The elvis
                        // fallback to true is never reached because the null check precedes it.
                        return lastOpenFromHomeIsVerticalClip ?: true
                    }
                    // Without rect params there is nothing to measure against, so vertical
                    // clipping is the default.
                    val rectFParams = windowAnimContext.currentRectFParams ?: return true
                    return ClipAnimationHelper.shouldDragVerticalClip(
                        rectFParams.currentDisplayRotation == rectFParams.homeRotation,
                        WindowAnimParamsProvider.getScreenRectF(rectFParams.homeRotation),
                        currentRect
                    )
                }
                else -> {
                    shouldVertical = true
                }
            }
        }
        return shouldVertical
    }

    fun isPortraitRotation(rectFParams: RectFParams?): Boolean {
        return RotationHelper.isPortraitRotation(
            rectFParams?.currentDisplayRotation ?: Surface.ROTATION_0
        )
    }

    /**
     * Always returns a new RectF so callers can mutate the result without touching the input.
     * Rotation applies only on fold devices in large-screen mode when home is not at rotation 0.
     */
    fun getFloatingIconRotationRect(rectF: RectF): RectF {
        var newRectF = rectF
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance()
                .isInFoldLargeScreenMode()
        ) {
            // 开启动画结束时，判断是否要做旋转操作
            val rectFParams = windowAnimContext.currentRectFParamsInThread

            if (rectFParams != null && rectFParams.homeRotation == Surface.ROTATION_0) {
                return RectF(rectF)
            } else {
                newRectF = getRotationRect(rectF)
            }
        }

        return RectF(newRectF)
    }

    /**
     * Maps from the current display rotation back to home rotation, the inverse direction of
     * getSurfaceRotationRect; otherwise returns the same instance, not a copy.
     */
    fun getTaskViewRotationRect(rectF: RectF): RectF {
        val rectFParams = windowAnimContext.currentRectFParams
        if (rectFParams != null && DeviceTypeUtils.isFoldDevice() && Application.getInstance()
                .isInFoldLargeScreenMode()
        ) {
            return CoordinateTransforms.transformCoordinate2(
                rectFParams.currentDisplayRotation,
                rectFParams.homeRotation,
                rectF
            )
        }
        return rectF
    }

    fun onShellAnimationEnd(type: RectFSpringAnim.AnimType) {
        // An end callback for the element still pending as the icon view belongs to an animation
        // that has been handed over, so it must not finish the transition.
        if (StateManager.getInstance().pendingIconViewWeakRef != null && isSameElement(
                StateManager.getInstance().pendingIconViewWeakRef!!
            )
        ) {
            Log.d(
                TAG, "mOnShellAnimListener onAnimationEnd: pendingIconView is same as " +
                        "current, should not end"
            )
            return
        }
        if (!mUseShellAnimListener) {
            return
        }
        if (!couldExecuteShellAnimEnd) {
            Log.i(TAG, "Calling onShellAnimationEnd() and couldExecuteShellAnimEnd is false")
            return
        }
        Log.d(
            TAG,
            "" + this + " mOnShellAnimListener end " + type + " " + this + " needFinish = " + windowAnimContext.currentRectFParams?.needFinishOnAnimEnd
        )
        // Every CLOSE_* type ends at home, recents or a home-side target, so only those count as
        // toHome; OPEN types and anything unlisted pass false.
        val toHome = when (type) {
            RectFSpringAnim.AnimType.CLOSE_TO_HOME,
            RectFSpringAnim.AnimType.CLOSE_TO_RECENTS,
            RectFSpringAnim.AnimType.CLOSE_FROM_FEED,
            RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT,
            RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE,
            RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW,
            RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE,
            RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER -> true
            else -> false
        }
        // When rect params exist but do not ask to finish on animation end, the shell end is
        // ignored; with no params at all, finishing proceeds.
        if (windowAnimContext.currentRectFParamsInThread != null &&
            windowAnimContext.currentRectFParamsInThread?.needFinishOnAnimEnd != true) {
            return
        }
        val launcher = Application.getLauncher()
        var taskStackView: TaskStackView? = null
        if (launcher != null) {
            taskStackView = launcher.taskStackView
        }
        if (type == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && taskStackView != null
        ) {
            // Set before the wait so other code can tell the app-to-recents end is pending until
            // the task stack view's next draw commits; the flag is cleared inside the same task
            // that finishes the transition.
            isWaitViewDrawCommitWhenAppToRecentAnimEnd = true
            // Hiding the app target and finishing only after the recents view has committed a
            // frame keeps the task stack from appearing blank. TimeOutTask is used so the finish
            // still runs on the main thread if no commit arrives.
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(
                taskStackView,
                TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR) {
                    isWaitViewDrawCommitWhenAppToRecentAnimEnd = false
                    hideAppTarget()
                    // Passes false for isWithoutInputConsumer, unlike every other finish path
                    // here, which uses the default true.
                    finishTransition(toHome, false)
                })
        } else {
            if (windowAnimContext.currentRectFParamsInThread != null) {
                // 返回元素时延迟结束过渡
                if (windowAnimContext.currentRectFParamsInThread?.animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT) {
                    // Finishing is delayed 200 ms when returning to an element.
                    TouchInteractionService.MAIN_THREAD_EXECUTOR.executeDelay({
                        finishTransition(toHome)
                    }, 200)
                } else {
                    finishTransitionSyncIfNeed(toHome)
                }
            } else {
                finishTransitionSyncIfNeed(toHome)
            }
        }
        MiuiHomeLog.debug(
            "onShellAnimListener_onAnimationEnd", "finishTransition, "
                    + Log.getStackTraceString(newThrowableIfDebug())
        )
    }

    fun changeToBelowBlurView() {
        val launcher = Application.getLauncher()
        windowAnimContext.floatingIcons.forEach {
            it.changeToBelowBlurView(launcher)
        }
        return
    }

    fun changeToAboveBlurView() {
        val launcher = Application.getLauncher()
        windowAnimContext.floatingIcons.forEach {
            it.changeToAboveBlurView(launcher)
        }
        return
    }

    open fun finishTransition(
        toHome: Boolean,
        isWithoutInputConsumer: Boolean = true
    ) {
        Log.e(
            TAG, "" + this + " finishTransition toHome = " + toHome
                    + " isHalf = " + isHalf + " runningTaskId = "
                    + windowAnimContext.currentRectFParams?.runningTaskId
        )
        // All teardown runs on the main thread so removing pending handler callbacks, re-enabling
        // animation end and finishing the compat transition happen in one ordered step regardless
        // of the calling thread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
            // Clears every pending runnable and message on this element's main-looper handler so
            // nothing queued earlier fires after the transition is finished.
            mHandler.removeCallbacksAndMessages(null)
            setAnimEndEnable()
            // Pause-advanced is released only when a recents transition was requested; the
            // argument is the inverse of toHome.
            if (windowTransitionCompat?.isRecentTransitionRequested == true) {
                PauseAdvancedHelper.unSetPauseAdvanced(!toHome)
            }
            finishTransitionCompat(
                toHome,
                windowAnimContext.currentRectFParamsInThread?.runningTaskId ?: 0, isWithoutInputConsumer
            )
            hasRecentTransition = false
        }
    }
}
