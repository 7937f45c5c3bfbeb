package com.miui.home.recents.anim

import android.graphics.Rect
import android.os.Looper
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherState
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.event.ResetLauncherPropertyEvent
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.RotationHelper
import com.miui.home.recents.views.RecentsView
import java.lang.ref.WeakReference

open class WindowElement<T> : Element<T> {
    private lateinit var TAG: String
    private lateinit var mNotHandleAnimRunnable: Runnable
    @JvmField
    var windowTransitionCompat: WindowTransitionCompat? = null
    private var launcherTargetView: View? = null
    private var isSplitAnim = false
    private var launchPosition = 0
    private var iconLoc: Rect? = null
    var mUserAnimListener: WindowAnimListener<T>? = null
        private set
    private var mShellTransitionCallback: ShellTransitionCallback? = null
    private var mFloatingIconLayerLeash: SurfaceControl? = null
    private val setAnimEndEnableCallbacks: MutableList<(Boolean) -> Unit> = ArrayList()
    private lateinit var windowAnimContext: WindowAnimContextImpl
    private lateinit var windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>
    private fun finishTransitionCompat(toHome: Boolean, needTransitionAnimation: Int, needFinishAnim: Boolean) {
        val shellTransitionCallback = mShellTransitionCallback
        if (shellTransitionCallback == null) {
            getWindowTransitionCompat()?.finishTransition(toHome, needFinishAnim, windowAnimContext.isHalf, needTransitionAnimation)
        } else {
            // The callback is cleared before it is handed on, so a second finish call takes the
            // plain finishTransition branch and the same shell callback is never passed twice.
            mShellTransitionCallback = null
            getWindowTransitionCompat()?.finishRemoteTransitionForCallback(toHome, windowAnimContext.isHalf, needTransitionAnimation,
                    shellTransitionCallback, needFinishAnim)
        }
    }

    open fun finishTransitionSyncIfNeed(toHome: Boolean, shellTransitionCallback: ShellTransitionCallback? = null) {
        // When closing to home onto a LaunchAppAndBackHomeAnimTarget, finishing waits until that
        // view's pending transaction commits, or until the TimeOutTask fires on the main executor.
        // Otherwise the transition and the callback finish right away, in that order.
        if (currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && launcherTargetView is LaunchAppAndBackHomeAnimTarget) {
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(launcherTargetView,
                    TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR) {
                        finishTransition(toHome)
                        shellTransitionCallback?.onFinish()
                    })
        } else {
            finishTransition(toHome)
            shellTransitionCallback?.onFinish()
        }
    }

    fun startRemoteAnimation(targets: Array<RemoteAnimationTargetCompat?>, openingTargets: RemoteAnimationTargetSet) {
        val allElementParams = WindowAnimParamsProvider.getOpeningAnimParams(targets, openingTargets,
                launcherTargetView, launchPosition, iconLoc)
        // If either the window params or the current window element is missing, the transition is
        // finished toward home and the StateManager still gets an all-null STATE_IDLE params set,
        // so its state is not left waiting for params.
        if (allElementParams?.windowParams == null || StateManager.instance.currentWindowElement == null) {
            finishTransition(true)
            MiuiHomeLog.debug("startRemoteAnimation", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
            Log.d("startRemoteAnimation", "finishTransition, allElementParams?.windowParams=" + allElementParams?.windowParams
                    + ", current=" + StateManager.instance.currentWindowElement)
            StateManager.instance.onAnimParamsReady(AllElementParams(null, null, null, null,
                    null, null, StateType.STATE_IDLE, null, null, null, null))
        } else {
            val homeTarget = openingTargets.homeSurfaceControlCompat
            if (homeTarget != null) {
                val homeLayerElement = HomeLayerElement.instance
                homeLayerElement.bindHomeLeash(homeTarget)
                // The first leash assigned is kept. Later transitions do not replace it until it
                // is cleared elsewhere.
                if (mFloatingIconLayerLeash == null) {
                    mFloatingIconLayerLeash = homeTarget.mSurfaceControl
                }
            }
            // Every path that reaches onAnimParamsReady with real params installs
            // mNotHandleAnimRunnable first, so the empty-window case has a handler.
            allElementParams.setWindowEmptyRunnable(mNotHandleAnimRunnable)
            // stopOpenBlock is passed as the ready callback only for opening animations. The
            // closing and split paths pass none.
            StateManager.instance.onAnimParamsReady(allElementParams) {
                Application.getInstance().stopOpenBlock()
            }
        }
    }

    open val clickIconPackage: String?
        get() {
            val target = appRemoteTarget
            return target?.packageName
        }

    fun onClosingWindowTransitionExecute(targets: Array<RemoteAnimationTargetCompat?>,
                                         nonApps: Array<RemoteAnimationTargetCompat?>,
                                         fastLaunchData: FastLaunchData? = null, isCanceled: Boolean = false) {
        // Every registered callback is told the animation end is enabled before any work is
        // queued, so this runs on the caller's thread and is never skipped by the canceled path
        // below.
        setAnimEndEnableCallbacks.forEach { it(java.lang.Boolean.TRUE) }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            // The cancel check runs on the main thread, after the callbacks above have already
            // been told TRUE.
            if (isCanceled) {
                Log.i(TAG, "onClosingWindowTransitionStart end,already canceled")
                finishTransition(true)
                return@execute
            }
            // The closing set is built with mode 1. The opening set arrives already built from the
            // caller.
            val closingTargets = RemoteAnimationTargetSet(targets, 1, nonApps)
            val closingTarget = closingTargets.getFirstTarget()
            val elementTarget = closingTargets.elementTarget
            Log.i(TAG, "MAIN_THREAD:onClosingWindowTransitionStart closingTarget=" + closingTarget
                    + ", closingTargets.homeTarget=" + closingTargets.homeTarget)
            val allElementParams = WindowAnimParamsProvider.getClosingAnimParams(targets, closingTargets,
                    nonApps, fastLaunchData, launcherTargetView)
            // Unlike the opening failure path, the idle params here carry home-state values for
            // the shortcut menu, wallpaper and recent blur, so those layers settle in their home
            // state.
            if (closingTarget == null || allElementParams?.windowParams == null) {
                finishTransition(true)
                MiuiHomeLog.debug("onClosingWindowTransitionExecute", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
                StateManager.instance.onAnimParamsReady(AllElementParams(null, null,
                        ShortcutMenuLayerParams.getHomeStateParams(), null,
                        WallpaperParam.getHomeStateParams(), null, StateType.STATE_IDLE, null,
                        RecentBlurParams.getHomeStateParams(), null, null))
            } else {
                val homeTarget = closingTargets.homeSurfaceControlCompat
                if (homeTarget != null) {
                    val homeLayerElement = HomeLayerElement.instance
                    homeLayerElement.bindHomeLeash(homeTarget)
                    val launcher = Application.getLauncher()
                    if (mFloatingIconLayerLeash == null) {
                        val displayRotation = launcher?.currentDisplayRotation ?: 0
                        //横屏时使用桌面根视图的图层
                        if (RotationHelper.isLandscapeRotation(displayRotation)) {
                            mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(launcher?.rootView)?.mSurfaceControl
                        } else {
                            mFloatingIconLayerLeash = homeTarget.mSurfaceControl
                        }
                    }
                }
                allElementParams.setWindowEmptyRunnable(mNotHandleAnimRunnable)
                StateManager.instance.onAnimParamsReady(allElementParams)
            }
        }
    }

    fun onPairTaskOpeningWindowTransitionExecute(targets: Array<RemoteAnimationTargetCompat?>,
                                                 wallpapers: Array<RemoteAnimationTargetCompat?>,
                                                 nonApps: Array<RemoteAnimationTargetCompat?>, isCanceled: Boolean) {
        Log.i(TAG, "onPairTaskOpeningWindowTransitionStart")
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (isCanceled) {
                Log.i(TAG, "onPairTaskOpeningWindowTransitionStart end,already canceled")
                // A canceled pair launch finishes with toHome false, unlike the closing path,
                // which finishes toward home.
                finishTransition(false)
                MiuiHomeLog.debug("onPairTaskOpeningWindowTransitionExecute", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
                return@execute
            }
            Log.i(TAG, "MAIN_THREAD:onPairTaskOpeningWindowTransitionStart")
            // Outside split-select state the pair is launched through LaunchPairForSosc. Inside
            // it, the second split is animated from the recents task view.
            if (!DeviceConfig.isInSplitSelectState()) {
                LaunchPairForSosc(targets, nonApps)
            } else {
                launchSecondSplit(targets, wallpapers, nonApps)
            }
        }
    }

    fun onAnimCancelByShellFinishedExecute(needComplete: Boolean) {
        Log.i(TAG, "onAnimCancelByShellFinished needComplete = $needComplete")
        val homeLayerElement = HomeLayerElement.instance
        homeLayerElement.releaseHomeLeash()
        // forceStop is always run on the main thread, inline if already there, otherwise posted.
        // The lines after this call may therefore run before a posted forceStop does.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            forceStop("onAnimCancelByShellFinished")
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { forceStop("onAnimCancelByShellFinished") }
        }
        val launcher = Application.getLauncher()
        // The reset event is only sent when the launcher exists and is not in OVERVIEW.
        if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
            StateManager.instance.sendEvent(ResetLauncherPropertyEvent())
        }
        // With needComplete set, the element also resets the icon, reports its end to the
        // StateManager and drops its surface data. Without it, only the cancel and leash release
        // happen.
        if (needComplete) {
            resetFloatingIcon()
            notifyStateManagerEndAndReleaseSelf(getAnimSymbol())
            clearSurfaceData()
        }
    }

    fun launchSecondSplit(targets: Array<RemoteAnimationTargetCompat?>,
                          wallpapers: Array<RemoteAnimationTargetCompat?>,
                          nonApps: Array<RemoteAnimationTargetCompat?>) {
        val launcher = Application.getLauncher() ?: return
        val recentsView = launcher.overviewPanel as RecentsView
        val primaryTaskView = TaskViewUtils.findTaskViewToLaunch(launcher, null, targets)
        val in2Fold = DeviceConfigs.isInMultiWindowMode()
        // Both animators are built from the same task view with the same arguments, except the
        // second flag (true against the multi-window state) and the trailing index, 2 against 3.
        val primaryAnimation = TaskViewUtils.getRecentsWindowAnimatorNew(primaryTaskView, true, -1, targets, wallpapers,
                nonApps, recentsView, 0, 2, false)
        val secondAnimation = TaskViewUtils.getRecentsWindowAnimatorNew(primaryTaskView, in2Fold, -1, targets, wallpapers,
                nonApps, recentsView, 0, 3, false)
        // Params are published only when both animators exist. The listener goes on the second
        // animation only, so completion follows that one.
        if (primaryAnimation != null && secondAnimation != null) {
            // The non-null assertion relies on both animators being built, which implies a task
            // view was found.
            val allElementParams = WindowAnimParamsProvider.getLaunchSecondSplitTaskAnimParams(primaryTaskView!!)
            allElementParams.setWindowEmptyRunnable(mNotHandleAnimRunnable)
            StateManager.instance.onAnimParamsReady(allElementParams)
            secondAnimation.addAnimatorListener(LaunchSecondSplitListener(recentsView, launcher, this))
            primaryAnimation.startInGestureThread()
            secondAnimation.startInGestureThread()
        } else {
            finishTransition(false)
            MiuiHomeLog.debug("launchSecondSplit", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        }
    }

    fun LaunchPairForSosc(targets: Array<RemoteAnimationTargetCompat?>, nonApps: Array<RemoteAnimationTargetCompat?>) {
        val allElementParams = WindowAnimParamsProvider.getRecentLaunchPairAnimParams(targets, nonApps)
        if (allElementParams?.windowParams == null) {
            finishTransition(false)
            MiuiHomeLog.debug("LaunchPairForSosc", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        } else {
            // isSplitAnim is set only on success, so a failed pair launch leaves it unchanged.
            isSplitAnim = true
            allElementParams.setWindowEmptyRunnable(mNotHandleAnimRunnable)
            StateManager.instance.onAnimParamsReady(allElementParams)
        }
    }

    fun mainAnimNoFinishClear(): Boolean {
        return getWindowTransitionCompat()?.mainAnimNoFinishClear() == true
    }

    fun forceStop(reason: String, toHome: Boolean? = true, finishCallBack: Runnable? = null) {
        Log.i(TAG, "forceStop toHome=$toHome, reason=$reason, finishCallBack=$finishCallBack")
        // The finish callback is held weakly, so cancelAnim's lambda does not keep it alive. If it
        // has been collected by the time the cancel completes, it is not run.
        val weakFinishCallBack = WeakReference(finishCallBack)
        if (finishCallBack != null) {
            cancelAnim(reason, true, {
                val refCallback = weakFinishCallBack.get()
                Log.i(TAG, "forceStop shellTransitionCallback callback forceStop toHome=$toHome, reason=$reason, callback=$refCallback")
                refCallback?.run()
            }, toHome)
        } else {
            cancelAnim(reason, true, null, toHome)
        }
        // Old queued state lists are cancelled and the floating icon is reset on every forceStop,
        // whether a callback was given or not.
        StateManager.instance.cancelOldList(reason)
        resetFloatingIcon()
    }

    open val isRunning: Boolean
        get() {
            if (windowAnimImplementorDispatcher.isRunning) {
                // A running dispatcher counts as running only when a valid surface remains, or for
                // a home-gesture quick switch. isAnimRunning, below, reports the dispatcher alone.
                return hasValidSurface() || isHomeGestureQuickSwitch(windowAnimContext.currentRectFParamsInThread?.isQuickSwitchMode == true)
            }
            return false
        }

    final override val isAnimRunning: Boolean
        get() = windowAnimImplementorDispatcher.isRunning

    fun hasMergeCallback(): Boolean {
        return getWindowTransitionCompat()?.hasMergeCallback() == true
    }

    fun isAnimInterrupted(): Boolean {
        return getWindowTransitionCompat()?.isAnimInterrupted == true
    }

    companion object
}
