package com.miui.home.recents.anim

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.multithread.BackgroundThread
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.data.LauncherAble
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.sfanim.SfWindowAnimImplementor
import com.miui.home.recents.event.PairTaskClickEventInfo
import com.miui.home.recents.event.PairTaskLaunchEventInfo
import com.miui.home.recents.event.RecentTransitionInfo
import com.miui.home.recents.event.RemoteTransitionInfo
import com.miui.home.recents.event.TaskLaunchEventInfo
import com.miui.home.recents.event.TaskLaunchForHalfQuickSwitchEventInfo
import com.miui.home.recents.event.TaskLaunchForSplitEventInfo
import com.miui.home.recents.event.WidgetClickEventInfo
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.FloatingIconViewBlurUtils
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.util.RotationHelper
import com.miui.home.recents.views.TaskView

/**
 * Window element that drives launcher window transitions: cancels surface
 * animations and handles recent, pair and split task launches.
 */
open class WindowElement<T> : Element<T> {
    private var mCancelSurfaceTask: Runnable? = null
    protected val windowAnimContext = WindowAnimContextImpl()
    private var TAG: String = "WindowElement[${javaClass.simpleName}]"
    var launcherTargetView: View? = null


    lateinit var windowTransitionCompat: WindowTransitionCompat


    private var hasRecentTransition = false
    var clipAnimationHelper: ClipAnimationHelper? = null
        private set


    @Volatile
    private var mSurfaceCanceled = false

    private val mCancelSurfaceRunnable = object : Runnable {
        override fun run() {
            MiuiHomeLog.debug("cancelSurfaceAnimOnly", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
            // Reads mFinishSurface when the runnable runs, not when it was scheduled, so whatever
            // value is set before the deferred task fires is the one used.
            finishTransition(mFinishSurface)
        }
    }
    private var mDisableStateManagerListener = false
    private var mShellTransitionCallback: ShellTransitionCallback? = null
    private var mFinishSurface = false
    private var mFloatingIconLayerLeash: SurfaceControl? = null
    private var isPairCloseToRecent = false
    private var mRunningBitmap: Bitmap? = null
    private var launchPosition = 0
    private var mRunningTaskId = 0

    @JvmOverloads
    fun cancelSurfaceAnimOnly(
        reason: String,
        finishSurface: Boolean = false,
        shellTransitionCallback: ShellTransitionCallback? = null,
        screenshotTaskForU: Boolean? = false,
        keepIcon: Boolean = false,
        unkeepPairTransitionCallback: ShellTransitionCallback? = null,
        unkeepPreMergeTransitionCallback: ShellTransitionCallback? = null
    ) {
        val launcherApplication = Application.getLauncher()

        // The cancel runnable is scheduled only on the first call; later calls still refresh the
        // callbacks and flags below, but the flag is set to true regardless, so a second
        // scheduling never happens until something resets it.
        if (!mSurfaceCanceled) { // only schedule the cancel task once
            mCancelSurfaceTask = mCancelSurfaceRunnable
            if (!keepIcon) {
                val targetView = launcherTargetView
                if (targetView is LaunchAppAndBackHomeAnimTarget) {
                    targetView.showIcon()
                }
            }
            // The finish is deferred until the recents container's pending view transaction
            // commits, then run on the main thread through a TimeOutTask, so the surface is not
            // finished before the view state it depends on is on screen.
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(launcherApplication?.recentsContainer,
                TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR, mCancelSurfaceTask))
        }
        mSurfaceCanceled = true

        mDisableStateManagerListener = true

        // Hands any captured running-task screenshot to every floating icon, so the icons can show
        // it in place of the live surface once that surface is cancelled.
        if (mRunningBitmap != null) {
            for (fii in windowAnimContext.getFloatingIcons()) {
                fii.setAppScreenShotBitmap(mRunningBitmap!!)
            }
        }
        
        Log.i(TAG, "cancelSurfaceAnimOnly reason= $reason, finishSurface=$mFinishSurface,  screenshotTaskForU, bitmap=$mRunningBitmap")
        // A null callback leaves a previously stored callback untouched rather than clearing it.
        if (shellTransitionCallback != null) {
            mShellTransitionCallback = shellTransitionCallback
        }

        if (unkeepPreMergeTransitionCallback != null) {
            windowTransitionCompat?.setFinishTransitionCallback(unkeepPreMergeTransitionCallback)
        }

        MiuiHomeLog.debug("cancelSurfaceAnimOnly", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        Log.d(TAG, "$this cancelSurfaceAnimOnly, $reason", newThrowableIfDebug())
    }

    fun clearSurfaceData() {
        clipAnimationHelper = null
        windowAnimContext.remoteAnimationTargetSet = null
    }

    open fun requestRemoteTransition(intent: Intent, bundle: Any?, view: View) {
        Log.i(TAG, "requestRemoteTransition package=" + intent.component?.packageName)
        val launcher = Application.getInstance().getLauncher(Application.getInstance())
        launcher?.onLaunchActivityProcessStart()
        launcher?.startActivity(intent, bundle, view, getActivityOptions(view))

    }

    open fun requestRemoteTransition(info: WidgetClickEventInfo) {
        Log.i(TAG, "requestRemoteTransition WidgetClickEventInfo=$info")
        val launcher = Application.getInstance().getLauncher(Application.getInstance())
        launcher?.onLaunchActivityProcessStart()
        val view = info.viewRef?.get() as View?
        val activityOptions = getActivityOptions(view, null,
            if (view != null) FastLaunchData(info.fillInIntent, view, null) else null)
        if (info.intent != null) {
            info.options?.putAll(activityOptions.toBundle())
            launcher?.superStartIntentSender(info.intent, info.fillInIntent, info.flagsMask,
                info.flagsValues, info.extraFlags, info.options)
        } else {
            launcher?.superStartActivity(info.fillInIntent, activityOptions.toBundle(), true)
        }
    }

    fun startActivityFromRecents(taskView: TaskView) {
        Log.i(TAG, "TransitionTest startActivityFromRecents, taskView=$taskView")
        val task = taskView.task
        val options = getActivityOptions(taskView)
        ActivityManagerWrapper.getInstance().startActivityFromRecents(task.key, options)
    }

    open fun injectRemoteTransition(info: RemoteTransitionInfo) {
        if (!info.isMerge) {
            launchPosition = TaskViewUtils.getSoscLaunchPosition()
        }
        Log.i(TAG, "injectRemoteTransition params=$info")

        windowTransitionCompat?.wrapRemoteTransition(info.token,
                info.mainInfoDebugId,
                info.transitionInfo,
                info.t,
                info.finishCallback,
                info.isMerge,
                info.mergeTarget,
                info.transitionType)
    }



    open fun injectRecentTransition(info: RecentTransitionInfo) {
        Log.d(TAG, "$this injectRecentTransition")

        windowTransitionCompat?.setRecentsAnimationListener(info.recentsAnimationListenerImpl)

        windowTransitionCompat?.wrapRecentTransition(info.controller)
        val appRemoteTarget = appRemoteTarget
        // The two targets are combined only when the stored app target has a positive task id, a
        // task id that differs from the first incoming target's, and not the same non-null surface
        // control; otherwise the incoming set is used alone. For example, a stored task 12 against
        // incoming task 12 keeps only info.targetSet.
        windowAnimContext.remoteAnimationTargetSet = if ((appRemoteTarget?.taskId ?: -1) > 0
                && appRemoteTarget!!.taskId != info.targetSet.firstTarget?.taskId
                && !(appRemoteTarget.leash?.mSurfaceControl != null && appRemoteTarget.leash?.mSurfaceControl == info.targetSet.firstTarget?.leash?.mSurfaceControl)) {
            RemoteAnimationTargetSet(info.targetSet, appRemoteTarget)
        } else {
            info.targetSet
        }
        // Counter captured by the runnable below, limiting how often it reposts.
        var setHomeSurfaceAlphaCount = 0
        val setHomeSurfaceAlphaTask = object : Runnable {
            override fun run() {
                val targetSet = windowAnimContext.remoteAnimationTargetSet
                targetSet?.homeTarget?.leash?.mSurfaceControl?.let {
                    // Sets the home leash alpha to 1 and reposts itself on the root view. Because
                    // the check is "<= 5" with the count starting at 0, it applies at most six
                    // times, and it stops early once the leash is no longer valid.
                    if (it.isValid && setHomeSurfaceAlphaCount <= 5) {
                        val transaction = SurfaceControl.Transaction()
                        transaction.setAlpha(it, 1f)
                        transaction.apply()
                        setHomeSurfaceAlphaCount++
                        Application.getLauncher()?.rootView?.post(this)
                    }
                }
            }
        }
        Application.getLauncher()?.rootView?.post(setHomeSurfaceAlphaTask)
        clipAnimationHelper = Application.getInstance().recentsImpl?.navStubView?.clipAnimationHelper

        val launcherApplication = Application.getLauncher()
        // In landscape, while no leash has been chosen yet, the floating icon layer uses the
        // launcher root view's surface; otherwise it uses the home target's surface from the
        // incoming set, and this overwrites any earlier value.
        if (mFloatingIconLayerLeash == null && RotationHelper.isLandscapeRotation(launcherApplication?.currentDisplayRotation?: Surface.ROTATION_0)) {
            mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(launcherApplication?.rootView)?.mSurfaceControl
        } else {
            mFloatingIconLayerLeash = info.targetSet.homeSurfaceControlCompat?.mSurfaceControl
        }
        // Set before the screenshot request so that callers of hasRecentTransition() see the
        // recent transition as started.
        hasRecentTransition = true
        screenshotForMultiWindowIfNeeded()
    }

    fun screenshotForMultiWindowIfNeeded() {
        // The screenshot runs at the front of the background queue. mNeedRunningBitmap is checked
        // again after capture, so a bitmap that arrives after the need has been cleared is thrown
        // away and does not become mRunningBitmap.
        if (mNeedRunningBitmap) BackgroundThread.postAtFrontOfQueue{
            val bitmap = Application.getInstance()?.recentsImpl?.navStubView?.screenshotForMultiWindow(mRunningTaskId)
            if (bitmap != null && mNeedRunningBitmap) {
                mRunningBitmap = bitmap
            }
            Log.i(TAG, " screenshotTask injectRecentTransition taskId =$mRunningTaskId, bitmap=$bitmap")
        }
    }

    open fun hasRecentTransition(): Boolean {
        return hasRecentTransition
    }

    open fun hasRecentInit(): Boolean {
        MiuiHomeLog.debug(TAG, "hasRecentInit isRecentTransitionRequested=" + windowTransitionCompat?.isRecentTransitionRequested)

        // False when windowTransitionCompat reports no request or null; only an explicit true
        // counts.
        return windowTransitionCompat?.isRecentTransitionRequested == true
    }

    


    open fun onTaskLaunched() {
        // Passes false, so the transition finishes without the surface-finish path; the floating
        // icon reset and state manager release come after it.
        finishTransition(false)

        MiuiHomeLog.debug("onTaskLaunched", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        resetFloatingIcon()
        notifyStateManagerEndAndReleaseSelf(animSymbol)
    }

    fun clickPairTask(info: PairTaskClickEventInfo) {
        val pairRemoteTransition = getPairRemoteTransition(false)
        info.taskView.onLaunchPairTask(info.freezeTaskList, pairRemoteTransition)
    }

    fun isWaitingPairCloseToRecent(): Boolean {
        // Waiting only when the recents launch began in split mode and no main callback has been
        // registered yet.
        return isPairCloseToRecent && !windowTransitionCompat.hasMainCallback()
    }

    fun launchPairTask(info: PairTaskLaunchEventInfo) {
        // A null task key falls back to id 0.
        windowTransitionCompat?.launchTask(info.taskView?.task?.key?.id ?: 0)
        val pairRemoteTransition = getPairRemoteTransition(true)
        info.taskView.onLaunchPairTask(info.freezeTaskList, pairRemoteTransition)
        // With no recent transition in progress, nothing else will tear this element down, so the
        // icon, the state manager and the surface data are released here directly.
        if (!hasRecentTransition()) {
            resetFloatingIcon()
            notifyStateManagerEndAndReleaseSelf(animSymbol)
            clearSurfaceData()
        }
    }
    
    fun launchTaskForSplitMode(info: TaskLaunchForSplitEventInfo) {
        Application.getLauncher()?.onLaunchActivityProcessStart()
        info.taskView.onLaunchTaskForSplitMode(info.isUserClick, getActivityOptions(info.taskView).toBundle())
    }

    fun launchTaskForHalfQuickSwitch(info: TaskLaunchForHalfQuickSwitchEventInfo) {
        info.taskView.onLaunchTaskForHalfQuickSwitch(info.touchRange, info.currentPairLoadTaskPosition, getActivityOptions(info.taskView).toBundle())
    }

    fun launchTask(info: TaskLaunchEventInfo) {
        windowTransitionCompat?.launchTask(info.taskKey.id)
        ActivityManagerWrapper.getInstance().startActivityFromRecents(info.taskKey, info.opts)

        // Quick switch mode is read from the params last stored for the thread; a null value
        // counts as not quick switch.
        val isFreeformQuickSwitch = windowAnimContext.currentRectFParamsInThread?.isQuickSwitchMode == true

        if (isHomeGestureQuickSwitch(isFreeformQuickSwitch)) {
            // The state manager listener is re-enabled before completion so that onFinishCompleted
            // reaches it, undoing an earlier disable from cancelSurfaceAnimOnly.
            mDisableStateManagerListener = false
            onFinishCompleted()
        }
    }

    open fun startRecentsActivity(context: Context, intent: Intent) {
        val options = getActivityOptions(null)
        // Records split mode at launch time; isWaitingPairCloseToRecent depends on it.
        isPairCloseToRecent = SoscSplitScreenController.getInstance().isSplitMode
        context.startActivity(intent, options.toBundle())

    }

    open fun startRecentAnimation() {
        Log.d(TAG, "startRecentAnimation")

        val recentsImpl = Application.getLauncherApplication().recentsImpl
        // The recents transition is requested and started only when the nav stub view exists; the
        // floating icon setup below runs either way.
        if (recentsImpl?.navStubView != null) {
            windowTransitionCompat?.onRecentsTransitionRequest()
            recentsImpl.navStubView.startRecentsAnimation(windowTransitionCompat)
        }
        if (!isRunning()) {
            initFloatingIcon()
        }

    }

    private fun useFloatingIconLayer(rectFParams: RectFParams): Boolean {
        // Uses the floating icon layer for the simple or SF animation path, but only when the
        // target view does not support blur. The cast assumes launcherTargetView is null or a
        // LaunchAppAndBackHomeAnimTarget; any other view type throws.
        return (DeviceLevelUtils.isUseSimpleAnim() || SfWindowAnimImplementor.shouldUseSfAnimWithParam(rectFParams, windowAnimContext))
                && !FloatingIconViewBlurUtils.isViewSupportBlur(launcherTargetView as LaunchAppAndBackHomeAnimTarget?)
    }

    /**
     * Returns an empty Rect for null or unsupported views, never null.
     */
    fun getIconRect(view: View?): Rect {
        return if (view is LauncherAble) {
            view.iconLocation
        } else if (view is WidgetTypeAnimTarget) {
            view.animTargetOriginalLocation
        } else {
            Rect()
        }
    }
}
