/*
 * Drives the window side of launcher app transitions. Shell callbacks arrive through the
 * WindowTransitionCompatListener built in init(), hop to the main thread and become
 * AllElementParams for StateManager. StateManager then calls animTo or setTo with RectFParams,
 * which are forwarded to a WindowAnimImplementorDispatcher. The dispatcher, MultiFlyHelper and
 * this class share one WindowAnimContextImpl holding the current RectFParams (main-thread and
 * animation-thread copies), the remote targets and the floating icons. On animation end, resetData
 * and onShellAnimationEnd choose a path into finishTransition, and the shell's onFinishCompleted
 * recycles icons and notifies stateManagerListener. Volatile flags coordinate the threads, and
 * resetWindowElement restores them for reuse.
 */
package com.miui.home.recents.anim

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.android.systemui.shared.recents.system.WindowTransitionCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.android.systemui.shared.recents.utilities.WindowTransitionCallbackHelper
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.recents.FastLaunchData
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.home.recents.views.FloatingIconLayer2
import android.graphics.RectF
import android.view.Surface
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.launcher.util.PauseAdvancedHelper
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.util.RotationHelper
import com.miui.home.recents.views.TaskStackView
import com.miui.home.recents.views.TaskView
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.LauncherState
import com.miui.home.recents.TaskViewUtils
import com.miui.home.recents.event.ResetLauncherPropertyEvent
import com.miui.home.recents.views.RecentsView
import java.lang.ref.WeakReference
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.views.FloatingIconView2
import com.miui.launcher.common.AnimBackgroundThread
import android.content.Context
import android.content.Intent
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.data.LauncherAble
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.recents.anim.windowanim.sfanim.SfWindowAnimImplementor
import com.miui.home.recents.event.PairTaskClickEventInfo
import com.miui.home.recents.event.PairTaskLaunchEventInfo
import com.miui.home.recents.event.RecentTransitionInfo
import com.miui.home.recents.event.RemoteTransitionInfo
import com.miui.home.recents.event.TaskLaunchEventInfo
import com.miui.home.recents.event.TaskLaunchForHalfQuickSwitchEventInfo
import com.miui.home.recents.event.TaskLaunchForSplitEventInfo
import com.miui.home.recents.event.WidgetClickEventInfo
import com.miui.home.recents.util.FloatingIconViewBlurUtils
import android.app.ActivityOptions
import android.os.Trace
import android.window.RemoteTransition
import com.android.systemui.shared.recents.system.ActivityOptionsCompat
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat
import com.android.systemui.shared.system.RemoteTransitionCompat
import com.miui.home.launcher.AppIcon
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.recents.util.RectFSpringAnim.AnimType
import android.app.ActivityManager
import com.android.systemui.shared.recents.utilities.CornerRadii
import com.miui.home.common.utils.SoscUtils
import com.miui.home.recents.views.SmallWindowCrop
import android.text.TextUtils
import com.android.systemui.shared.system.InteractionJankMonitorWrapper
import com.miui.home.app.R
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer
import java.util.function.Predicate

/**
 * Window animation element whose type parameter is the value passed to setTo and animTo; both cast
 * it to RectFParams, and listeners get it back as the animation symbol. stateManagerListener
 * receives start, cancel and end through windowAnimListener and
 * notifyStateManagerEndAndReleaseSelf. init() copies isHalf into windowAnimContext.isHalf, and
 * isHalf also decides whether hideAppTarget filters by task id.
 */
open class WindowElement<T>(
    val stateManagerListener: WindowAnimListener<T>?,
    val isHalf: Boolean = false
) : Element<T> {

    /**
     * Callback for the end of floating icon leash binding. setBindLeashFinishedListener calls it
     * at once if binding is already done and otherwise stores it. bindIconLayerLeashIfNeeded calls
     * and clears it on the background thread once the binding transaction is applied.
     */
    fun interface OnBindLeashFinishedListener {
        /**
         * called after leash bind operation is finished
         */
        fun onLeashReady()
    }

    /**
     * Listeners fired with true by setAnimEndEnable and onAppToTopWindow, and by
     * onClosingWindowTransitionExecute on the calling thread before its main-thread hop.
     * finishTransition and onFinishCompleted reach them through setAnimEndEnable.
     */
    val setAnimEndEnableCallbacks: MutableList<(Boolean) -> Unit> = mutableListOf()

    /**
     * True only while onShellAnimationEnd waits for the TaskStackView transaction to commit before
     * it hides the app target and finishes a CLOSE_TO_RECENTS transition. The waiting task and
     * resetWindowElement set it back to false.
     */
    @Volatile
    var isWaitViewDrawCommitWhenAppToRecentAnimEnd = false

    /**
     * When false, resetData skips the before/surface/end listener chain and onShellAnimationEnd
     * for one animation end. Both branches of resetData set it back to true, so it suppresses at
     * most a single end.
     */
    var allowEndListener = true
    /**
     * Read when init() constructs WindowTransitionCompat and passed to its constructor; subclasses
     * override it together with useFastLaunch.
     */
    open val allowFastLaunch: Boolean = false

    /**
     * Set by cancelAnim and by the cancel-surface runnable, and cleared only in
     * resetWindowElement. While it is set, updateTaskView stops feeding OPEN_FROM_ELEMENT progress
     * to the task views.
     */
    @Volatile
    var mCanceled = false

    /**
     * Latched by cancelSurfaceAnimOnly so the cancel runnable is scheduled on the first call only;
     * later calls just update callbacks. Because of the private setter, resetWindowElement is the
     * only way back to false.
     */
    @Volatile
    var mSurfaceCanceled = false
        private set
    /**
     * Set when the scheduled cancel runnable actually runs. That can be well after
     * mSurfaceCanceled was set, because the runnable waits for the recents container's view
     * transaction commit.
     */
    @Volatile
    var mSurfaceCanceledExecute = false
    /**
     * Set by the cancel-surface runnable when multiple window elements are enabled. With
     * CLOSE_TO_HOME it keeps isNeedUpdateIconAndSurface true after the app surface is gone.
     */
    var mFinishSurface = false

    /**
     * Written on the main thread in onFinishCompleted. finalize logs when an instance is collected
     * without it being set, and isFinishComplete exposes it.
     */
    @Volatile
    private var mFinishComplete = false
    /**
     * Shell callback to answer when the transition finishes. cancelAnim and cancelSurfaceAnimOnly
     * store it, and finishTransitionCompat takes it exactly once: it clears the field before
     * finishing through finishRemoteTransitionForCallback.
     */
    private var mShellTransitionCallback: ShellTransitionCallback? = null
    /**
     * cancelAnim sets this to false so that a later onShellAnimationEnd from the cancelled
     * animation returns without finishing the transition.
     */
    private var couldExecuteShellAnimEnd = true
    /**
     * Source of clip geometry for checkVerticalClip and getSourceStackBounds.
     * injectRecentTransition takes it from the nav stub view, and animTo takes it from params only
     * while the dispatcher is idle, so a running animation keeps its helper. clearSurfaceData and
     * resetWindowElement drop it.
     */
    var clipAnimationHelper: ClipAnimationHelper? = null
        protected set
    /**
     * This class only tells it to cancel (in cancelAnim and the cancel-surface runnable), and
     * resetWindowElement nulls it.
     */
    var mNativeHyperRemoteTransition: HyperRemoteTransition? = null
    /**
     * Assigned by init(), which runs from the constructor, so it is set before any method can use
     * it. resetWindowElement calls init() again and replaces it together with
     * windowTransitionCompat.
     */
    lateinit var mNativeWindowTransitionCompatListener: WindowTransitionCompatListener
    @Volatile
    var pendingTaskViewParams: TaskViewParamsInfo? = null

    /**
     * True from the end of injectRecentTransition until finishTransition's main-thread block or
     * resetWindowElement clears it. isReusefulAnimRunning requires it, and launchPairTask releases
     * the element itself when it is false.
     */
    var hasRecentTransition = false
        private set
    /**
     * Set by setSplitAnim or LaunchPairForSosc so that isSplitScreenRunning reports true even when
     * launchPosition is 1. The end branch of resetData and resetWindowElement clear it.
     */
    private var isSplitAnim = false

    fun setSplitAnim(isSplitAnim: Boolean) {
        this.isSplitAnim = isSplitAnim
    }

    /**
     * Only startQuickSwitchNewTask writes this, always setting it to true;
     * hasQuickSwitchStartNewTask reads it back.
     */
    private var isQuickSwitchStartNewTask = false
    /**
     * Launcher view the window animates from or back to. getActivityOptions and initTargetView set
     * it; onFinishCompleted and notifyStateManagerEndAndReleaseSelf clear it. Many paths branch on
     * its concrete type, such as LaunchAppAndBackHomeAnimTarget or TaskView.
     */
    var launcherTargetView: View? = null
        private set
    /**
     * While true, onFinishCompleted skips resetting icons, notifying stateManagerListener and
     * clearing surface data, and both isSameElement overloads return false. animClear sets it when
     * params do not finish on anim end, and cancelSurfaceAnimOnly sets it. cancelAnim, the
     * quick-switch path of launchTask and resetWindowElement clear it.
     */
    var mDisableStateManagerListener = false
    /**
     * Count of failed lookups in correctTargetView. initShortcutData resets it to 0, and
     * correctTargetView stops searching once it reaches CORRECT_NUM_MAX.
     */
    private var mCorrectNum = 0
    /**
     * Whether the launcher was in ALL_APPS when the current CLOSE_TO_HOME started;
     * correctTargetView searches the category list only when this is true.
     */
    private var mIsInDrawerApps = false
    /**
     * Fast launch data forwarded to the closing params when useFastLaunch() is true.
     * initFloatingIconIfNeeded also reads its package name, starting-window colour and
     * starting-window type, using -1 for missing values.
     */
    var mFastLaunchData: FastLaunchData? = null
    /**
     * Opening params whose targetView and animListener the listener's onFinishCompleted nulls, so
     * the finished transition no longer references the launcher view.
     */
    var mOpeningRectFParams: RectFParams? = null
        protected set
    /**
     * Parent surface under which FloatingIconLayer2 instances are bound. It comes from the home
     * target, from the launcher root view in landscape, or from the target view in a CLOSE_TO_HOME
     * quick switch. startRemoteAnimation, the closing path and initTargetView fill it only when it
     * is null; injectRecentTransition overwrites it except in the landscape-and-unset case.
     */
    protected var mFloatingIconLayerLeash: SurfaceControl? = null

    /**
     * Maps the window rect into launcher view coordinates, and animClear rebuilds it for each
     * animation. It is a recents helper for CLOSE_TO_RECENTS, a helper tied to the target view and
     * shortcut menu layer for CLOSE_TO_HOME, a helper built from the status bar rect for
     * CLOSE_TO_ELEMENT, and null otherwise.
     */
    var offsetHelper: WindowElementOffsetHelper? = null
        private set

    /**
     * Wraps opening targets in a RemoteAnimationTargetSet, passing 0 where the closing path passes
     * 1, and treats null dock dividers as an empty array. The first app target's task id and
     * leash, and the element target's leash, are saved in the callback helper before the set is
     * returned to openingWindowTransitionStart.
     */
    fun refreshTransitionCallbackHelper(
        targets: Array<RemoteAnimationTargetCompat>,
        helper: WindowTransitionCallbackHelper,
        compats: Array<RemoteAnimationTargetCompat>?
    ): RemoteAnimationTargetSet {
        val tmpTargetSet = RemoteAnimationTargetSet(
            targets,
            0,
            compats ?: arrayOf()
        )
        if (tmpTargetSet.firstTarget != null) {
            helper.tempSaveOpenLeash(
                tmpTargetSet.firstTarget.taskId,
                tmpTargetSet.firstTarget.leash.mSurfaceControl
            )
        }
        if (tmpTargetSet.getElementTarget() != null) {
            helper.tempSaveElementLeash(
                tmpTargetSet.getElementTarget().leash.mSurfaceControl
            )
        }
        return tmpTargetSet
    }
    /**
     * Wrapper around the shell transition, created in init() with this element's listener. Callers
     * here use safe calls, so a null value reads as false in the boolean queries.
     */
    @JvmField
    var windowTransitionCompat: WindowTransitionCompat? = null

    /**
     * Main-looper handler. finishTransition removes all its callbacks and messages, and so does
     * each transition listener callback before it proceeds.
     */
    protected var mHandler: Handler = Handler(Looper.getMainLooper())
        private set
    /**
     * Task id used by screenshotForMultiWindowIfNeeded; it is -1 after resetWindowElement.
     */
    @JvmField
    protected var mRunningTaskId = -1

    fun setMRunningTaskId(mRunningTaskId: Int) {
        this.mRunningTaskId = mRunningTaskId
    }
    /**
     * When false, onShellAnimationEnd returns without finishing. cancelAnim and the cancel-surface
     * runnable clear it so a cancelled animation's end does not finish again; resetWindowElement
     * restores it.
     */
    private var mUseShellAnimListener = true

    fun setMUseShellAnimListener(mUseShellAnimListener: Boolean) {
        this.mUseShellAnimListener = mUseShellAnimListener
    }
    /**
     * animClear clears this for CLOSE_TO_RECENTS, CLOSE_TO_HOME and APP_TO_APP animations, and
     * resetWindowElement clears it too.
     */
    var notifyPackage: String? = null
        private set

    fun setNotifyPackage(pkg: String) {
        notifyPackage = pkg
    }

    /**
     * Set to true on the calling thread as soon as a merge starts, and cleared on the main thread
     * when the merge is done. While it is set, resetData does not run the end chain but marks
     * mEndWaitingMerge instead.
     */
    @Volatile
    var mDuringMerge = false
        protected set
    /**
     * Records that an animation end arrived during a merge. When the merge finishes without a new
     * animation, the listener replays the dispatcher's onAnimationEnd, and it clears this flag in
     * either case.
     */
    @Volatile
    var mEndWaitingMerge = false
        protected set

    // 缓存上次开启动画的裁剪方向，OPEN_FROM_HOME 时沿用
    private var lastOpenFromHomeIsVerticalClip: Boolean? = null

    /**
     * Whether split mode was active when startRecentsActivity ran; isWaitingPairCloseToRecent
     * stays true until WindowTransitionCompat has a main callback.
     */
    private var isPairCloseToRecent = false

    /**
     * False while the background thread binds floating icon layers to mFloatingIconLayerLeash. The
     * completing path and setBindLeashFinishedListener both read or write it under
     * synchronized(this), so a listener is either called at once or stored before completion reads
     * it.
     */
    @Volatile
    var mIsLeashBindFinished = true
        private set

    @JvmField
    var bindLeashFinishedListener: OnBindLeashFinishedListener? = null
    /**
     * The second init block appends the instance hash in hex, so log lines from concurrent
     * elements can be told apart.
     */
    private var TAG: String = "WindowElement[${javaClass.simpleName}]"

    /**
     * Package of the ShortcutIcon a CLOSE_TO_HOME started with, or empty when the target was not a
     * shortcut; correctTargetView searches the drawer list for this package.
     */
    private var mInitPackageName = ""
    /**
     * Per-animation listener, taken from params.animListener in animClear. It is dropped when
     * params ask to clear the last listener, or when resetData finishes with clearListener.
     */
    var mUserAnimListener: WindowAnimListener<T>? = null
        private set

    /**
     * Requests a screenshot of the running task. The getter also requires
     * StateManager.ENABLE_MUTI_WINDOWELEMENT, while screenshotForMultiWindowIfNeeded reads the raw
     * field.
     */
    @Volatile
    @JvmField
    protected var mNeedRunningBitmap = false
    /**
     * Pending cancel runnable. cancelSurfaceAnimOnly points it at mCancelSurfaceRunnable, which
     * clears it when it runs.
     */
    private var mCancelSurfaceTask: Runnable? = null
    private var clickedView: View? = null

    fun getMNeedRunningBitmap(): Boolean {
        return mNeedRunningBitmap && StateManager.ENABLE_MUTI_WINDOWELEMENT
    }

    private var iconLoc: Rect? = null
    /**
     * Launch position taken from TaskViewUtils or SoscUtils; isSplitScreenRunning treats any value
     * other than the default of 1 as a split launch.
     */
    var launchPosition = 1
        private set

    /**
     * Limit on failed correctTargetView lookups per CLOSE_TO_HOME; after three misses the rect is
     * no longer offset through offsetHelper.
     */
    private val CORRECT_NUM_MAX = 3

    /**
     * Reads the dispatcher's last anim type, so it reflects what the dispatcher last ran;
     * onGestureAppDown can overwrite it with CLOSE_TO_DRAG.
     */
    val currentAnimType: RectFSpringAnim.AnimType?
        get() = windowAnimImplementorDispatcher.getLastAnimType()

    /**
     * State shared with the dispatcher and multiFlyHelper: both copies of the current params, the
     * remote targets, the floating icons, the sync applier and isHalf.
     */
    protected val windowAnimContext = WindowAnimContextImpl()
    internal lateinit var windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>
    val multiFlyHelper: MultiFlyHelper<T>

    var mRunningBitmap: Bitmap? = null
    /**
     * Attached as windowEmptyRunnable to every AllElementParams this class hands to StateManager;
     * when it runs, the transition finishes toward home.
     */
    val mNotHandleAnimRunnable =
        Runnable {
            Log.d(
                TAG,
                "anim has no element execute $this"
            )
            finishTransition(true)
        }

    val animSymbol: Any?
        get() = windowAnimImplementorDispatcher.getAnimSymbol()

    /**
     * Runs before the windowAnimListener initializer and the second init block, because Kotlin
     * executes initializers in declaration order. The dispatcher and multiFlyHelper receive this
     * element and the shared context while construction is still in progress.
     */
    init {
        windowAnimImplementorDispatcher =
            WindowAnimImplementorDispatcher<T>(this, windowAnimContext)
        multiFlyHelper = MultiFlyHelper<T>(windowAnimContext, windowAnimImplementorDispatcher)
    }

    /**
     * Bridges dispatcher callbacks to mUserAnimListener and stateManagerListener on the main
     * thread. It snapshots the floating icons at start, so end and cancel act on this animation's
     * icons even if the context array is replaced meanwhile.
     */
    val windowAnimListener: WindowAnimListener<Any?> =
        object : WindowAnimListener<Any?> {
            private var animFloatingIcons: Array<FloatingIconInterface> = arrayOf()

            override fun onAnimationStart(symbol: Any?) {
                // The snapshot is taken before the main-thread hop; listeners receive the symbol
                // cast to T.
                animFloatingIcons = windowAnimContext.floatingIcons
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    mUserAnimListener?.onAnimationStart(symbol as T)
                    stateManagerListener?.onAnimationStart(symbol as T)
                }
            }

            override fun onAnimationEnd(animSymbol: Any?) {
                // Takes the snapshot and clears it, so a repeated end gets an empty array;
                // notifying listeners is left to the callback passed to multiFlyHelper.
                val floatingIcons = animFloatingIcons
                animFloatingIcons = arrayOf()
                setScenarioState(currentAnimType)
                multiFlyHelper.resetFloatingMultiFlyIconViewByEnd(
                    AnimationEndFloatingIconsCallback(this@WindowElement, floatingIcons)
                )
            }

            override fun onAnimationCancel(animSymbol: Any?) {
                // The listener and icons are captured before posting, so a listener change made
                // before the posted block runs does not redirect this cancel.
                val anInterface = mUserAnimListener
                val floatingIcons =
                    animFloatingIcons
                animFloatingIcons = arrayOf()
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    // For close animations, the nav stub's PIP animation is switched to alpha
                    // before listeners hear of the cancel.
                    setPipAnimationTypeToAlpha(currentAnimType)
                    if (anInterface != null) {
                        anInterface.onAnimationCancel(animSymbol as T)
                    }
                    if (stateManagerListener != null) {
                        stateManagerListener.onAnimationCancel(animSymbol as T)
                    }
                    multiFlyHelper.resetFloatingMultiFlyIconViewByCancel(
                        AnimationCancelFloatingIconsCallback(this@WindowElement, floatingIcons)
                    )
                }
            }
        }

    init {
        // Appending the hash works here because TAG was initialised above. init() then builds the
        // transition listener and WindowTransitionCompat, and initFloatingIcon is a subclass hook.
        TAG += Integer.toHexString(hashCode())
        Log.i(TAG, "$this window init isHalf = $isHalf", newThrowableIfDebug())
        init()
        initFloatingIcon()
    }

    /**
     * Snapshot of the interrupted window animation for the dynamic island. The dispatcher's last
     * status supplies velocities, scale, corner ratio and alpha, and the geometry comes from its
     * rect converted by getSurfaceRotationRect. Returns null when there is no target set or no
     * last status. A missing click package becomes an empty string, and the leashes are those of
     * the first app target and the element target.
     */
    private fun wrapInterruptInfo(): DynamicIslandAnimInterruptInfo? {
        val targetSet = windowAnimContext.remoteAnimationTargetSet ?: return null
        val animStatus = windowAnimImplementorDispatcher.getAnimLastStatus() ?: return null
        val targetRectF = getSurfaceRotationRect(animStatus.rect)
        val clickIconPackage = this.clickIconPackage
        val finalClickIconPkg = clickIconPackage ?: ""
        val startBounds = targetSet.firstTarget?.startBounds
        val previousAppCenterX = targetRectF.centerX()
        val previousAppCenterY = targetRectF.centerY()
        val previousAppWidth = targetRectF.width()
        val previousAppHeight = targetRectF.height()
        val previousAppSurfaceAlpha = animStatus.ratio
        val previousAppCornerRadius = animStatus.radiusRatio
        val previousAppAlpha = animStatus.alpha
        val previousAppLeash = targetSet.firstTarget?.leash?.mSurfaceControl
        val floatingIconLeash = targetSet.elementTarget?.leash?.mSurfaceControl
        val currentVelocityOfCenterX = animStatus.centerXVelocity
        val currentVelocityOfCenterY = animStatus.centerYVelocity
        val currentVelocityOfWidth = animStatus.widthVelocity
        val currentVelocityOfHeight = animStatus.heightVelocity
        val currentVelocityOfScale = animStatus.ratioVelocity
        val currentVelocityOfCornerRadius = animStatus.radiusRatioVelocity
        val currentVelocityOfAlpha = animStatus.alphaVelocity

        val interruptInfo =
            DynamicIslandAnimInterruptInfo(
                finalClickIconPkg,
                startBounds,
                previousAppCenterX,
                previousAppCenterY,
                previousAppWidth,
                previousAppHeight,
                previousAppSurfaceAlpha,
                previousAppCornerRadius,
                previousAppAlpha,
                previousAppLeash,
                floatingIconLeash,
                currentVelocityOfCenterX,
                currentVelocityOfCenterY,
                currentVelocityOfWidth,
                currentVelocityOfHeight,
                currentVelocityOfScale,
                currentVelocityOfCornerRadius,
                currentVelocityOfAlpha
            )
        return interruptInfo
    }



    companion object {
        /**
         * Remote animation durations in milliseconds, chosen by getActivityOptions: 230 on
         * low-level or lite devices and 600 otherwise, with 350 used for launches from recents.
         */
        private const val ANIM_REMOTE_ANIMATION_DURATION_LOW_END_DEVICE: Long = 230

        private const val ANIM_REMOTE_ANIMATION_DURATION: Long = 600

        /**
         * Limits on the ratio of current to target size, used by isBackBreakOpenAnimThreshold.
         * Both must be crossed: width below 0.92 and height below 0.9.
         */
        private const val OPEN_WINDOW_BREAK_OF_WIDTH = 0.92

        private const val OPEN_WINDOW_BREAK_OF_HEIGHT = 0.9

    }

    /**
     * Scheduled by the first cancelSurfaceAnimOnly and run once the recents container commits its
     * view transaction. It marks the element cancelled, tells both native listeners, ends the
     * dispatcher animation and sets the target alpha to 0 before finishing toward home. It then
     * disables the shell end listener, so onShellAnimationEnd does not finish again.
     */
    private val mCancelSurfaceRunnable =
        object : Runnable {
            override fun run() {
                MiuiHomeLog.debug("cancelSurfaceAnimOnly", "execute finishTransition")
                mSurfaceCanceledExecute = true
                mCanceled = true
                mNativeHyperRemoteTransition?.setCancel(true)
                mNativeWindowTransitionCompatListener.setCancel(true)
                windowAnimImplementorDispatcher.animEnd(false)
                windowAnimImplementorDispatcher.setTargetAlpha(0.0f)
                finishTransition(true)
                mUseShellAnimListener = false
                if (StateManager.ENABLE_MUTI_WINDOWELEMENT) {
                    mFinishSurface = true
                }
                setMCancelSurfaceTask(null)
            }
        }

    /**
     * Only FloatingIconLayer2 entries get release(); icons of any other type are dropped from the
     * context without being recycled.
     */
    fun releaseFloatingIcons() {
        val floatingIcons = windowAnimContext.floatingIcons
        for (floatingIcon in floatingIcons) {
            val iconLayer = floatingIcon as? FloatingIconLayer2
            iconLayer?.release()
        }
        windowAnimContext.floatingIcons = arrayOf()
    }

    val remoteTargetSet: RemoteAnimationTargetSet?
        get() = windowAnimContext.remoteAnimationTargetSet

    /**
     * First app target of the current set, or null. hasValidSurface and the running checks treat
     * its presence as the app surface existing.
     */
    val appRemoteTarget: RemoteAnimationTargetCompat?
        get() {
            val appRemoteTargetSet = remoteTargetSet
            return if (appRemoteTargetSet != null) appRemoteTargetSet.firstTarget else null
        }

    /**
     * True while there is an app surface or a home-gesture quick switch. It is also true after a
     * surface-only cancel of a CLOSE_TO_HOME that set mFinishSurface.
     */
    val isNeedUpdateIconAndSurface: Boolean
        get() = (hasValidSurface() || isHomeGestureQuickSwitch(
            windowAnimContext.currentRectFParams?.isQuickSwitchMode ?: false
        )) || currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && mFinishSurface

    /**
     * Only logs and releases nothing, so a missed onFinishCompleted shows up as a log line when
     * the element is collected.
     */
    protected fun finalize() {
        if (!mFinishComplete) {
            Log.i(TAG, "NOTE: Finalized but didn't call onFinishCompleted()!!!")
        }
    }

    /**
     * Does nothing when wrapInterruptInfo returns null or no launcher exists. The user id is
     * derived from the launcher and the app target before the info goes to SystemUI.
     */
    fun sendWindowInterruptInfoToRemote() {
        val info: DynamicIslandAnimInterruptInfo = wrapInterruptInfo() ?: return
        Log.d(
            TAG, "onDynamicIslandInterruptedBySystemUI: $info"
        )
        val launcher = Application.getLauncher()
        if (launcher != null) {
            val userId = WindowAnimParamsProvider.getUserIdFromRemoteTarget(
                launcher, appRemoteTarget
            )
            MiuiSystemUiProxyWrapper.INSTANCE.senDynamicIslandInterruptInfoToSystemUI(info, userId)
        }
    }

    /**
     * Converts an animation rect into surface coordinates. When the display is at ROTATION_0 but
     * home was laid out in another rotation, CLOSE_TO_HOME and OPEN_FROM_HOME rects are
     * transformed from home rotation to display rotation. Every other case goes through
     * getRotationRect.
     */
    fun getSurfaceRotationRect(rectF: RectF): RectF {
        val rectFParams = windowAnimContext.currentRectFParams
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
     * Transforms from rotation 0 to the display rotation of the animation-thread params, using 0
     * when there are no params.
     */
    fun getRotationRect(rectF: RectF): RectF {
        return CoordinateTransforms.transformCoordinate2(
            0,
            windowAnimContext.currentRectFParamsInThread?.currentDisplayRotation ?: 0,
            rectF
        )
    }

    /**
     * During OPEN_FROM_HOME, passes the window alpha to the launcher icon, but only when the
     * target reports that its icon alpha needs changing.
     */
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

    /**
     * correctTargetView runs first because it may replace params.targetView and the offset
     * helper's descendant with the matching drawer item; the rect goes through offsetHelper only
     * when it returns true. The header update afterwards applies only to CLOSE_TO_RECENTS onto a
     * TaskView.
     */
    fun updateTaskView(currentRect: RectF, alpha: Float) {
        if (correctTargetView(windowAnimContext.currentRectFParams)) {
            offsetHelper?.transformPositionRelativeToAncestor(currentRect)
        }
        updateTaskViewIfNeeded(currentAnimType, launcherTargetView, alpha)
    }

    /**
     * Only CLOSE_TO_HOME reports to ScenarioRecognitionUtil; other types leave the scenario state
     * alone.
     */
    private fun setScenarioState(animType: RectFSpringAnim.AnimType?) {
        if (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            ScenarioRecognitionUtil.setScenarioState(260L, false)
        }
    }

    /**
     * On the main thread, moves the TaskView header to zero translation with the given alpha; this
     * happens only for CLOSE_TO_RECENTS onto a TaskView.
     */
    fun updateTaskViewIfNeeded(type: RectFSpringAnim.AnimType?, launcherTargetView: View?, alpha: Float) {
        if (type == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && launcherTargetView is TaskView) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                launcherTargetView.setHeaderTranslationAndAlpha(0f, 0f, alpha)
            }
        }
    }

    /**
     * Chooses vertical or horizontal clipping from the animation-thread anim type.
     * CLOSE_TO_RECENTS and unlisted types clip vertically. CLOSE_TO_HOME and CLOSE_FROM_FEED ask
     * the clip helper with start then target rect and cache the answer for a later OPEN_FROM_HOME.
     * CLOSE_TO_ELEMENT and CLOSE_TO_WORLD_CIRCLE pass target then start, falling back to the
     * screen rect. A missing helper gives false in those branches.
     */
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
                    lastOpenFromHomeIsVerticalClip =
                        shouldVertical
                }
                RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT,
                RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE -> {
                    shouldVertical = clipAnimationHelper?.shouldElementVerticalClip(
                        isPortraitRotation(windowAnimContext?.currentRectFParamsInThread),
                        windowAnimContext?.currentRectFParamsInThread?.windowAnimParams?.targetRect,
                        windowAnimContext?.currentRectFParamsInThread?.windowAnimParams?.startRect ?:
                        WindowAnimParamsProvider.getScreenRectF(windowAnimContext?.currentRectFParamsInThread?.homeRotation ?: Surface.ROTATION_0)
                    ) == true
                }
                RectFSpringAnim.AnimType.OPEN_FROM_HOME -> {
                    // The cached value is reused unless the small window is in hold progress. With
                    // a null launcher the comparison with false fails, so the drag clip is
                    // computed instead; with no params that branch returns true.
                    if (lastOpenFromHomeIsVerticalClip != null &&
                        Application.getLauncher()?.smallWindow?.isInHoldProgress() == false) {
                        return lastOpenFromHomeIsVerticalClip ?: true
                    }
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

    /**
     * Missing params are treated as ROTATION_0.
     */
    fun isPortraitRotation(rectFParams: RectFParams?): Boolean {
        return RotationHelper.isPortraitRotation(
            rectFParams?.currentDisplayRotation ?: Surface.ROTATION_0
        )
    }

    /**
     * Always returns a new RectF. On a fold device in large-screen mode, the rect is rotated
     * through getRotationRect unless the home rotation is ROTATION_0; elsewhere it is copied
     * unchanged.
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
     * Converts from display rotation to home rotation, the reverse of getSurfaceRotationRect's
     * special case, and only on a fold device in large-screen mode. Otherwise it returns the same
     * RectF object, not a copy.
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

    /**
     * Decides whether and how the transition finishes after the window animation ends. It returns
     * early when the pending icon view is this element's target, when the shell listener is
     * disabled, after a cancel, or when the animation-thread params do not ask to finish on end.
     * Close types give toHome true: CLOSE_TO_SMALL_WINDOW finishes toward home, while
     * OPEN_FROM_HOME does not.
     */
    fun onShellAnimationEnd(type: RectFSpringAnim.AnimType?) {
        if (StateManager.instance.pendingIconViewWeakRef != null && isSameElement(
                StateManager.instance.pendingIconViewWeakRef!!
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
        // Without animation-thread params this check passes, so such a transition still finishes.
        if (windowAnimContext.currentRectFParamsInThread != null &&
            windowAnimContext.currentRectFParamsInThread?.needFinishOnAnimEnd != true) {
            return
        }
        val launcher = Application.getLauncher()
        var taskStackView: TaskStackView? = null
        if (launcher != null) {
            taskStackView = launcher.taskStackView
        }
        // For CLOSE_TO_RECENTS, the app target is hidden and the transition finished only after
        // the task stack view's transaction commits; this path passes false as the input-consumer
        // flag.
        if (type == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && taskStackView != null
        ) {
            isWaitViewDrawCommitWhenAppToRecentAnimEnd = true
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(
                taskStackView,
                TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR) {
                    isWaitViewDrawCommitWhenAppToRecentAnimEnd = false
                    hideAppTarget()
                    finishTransition(toHome, false)
                })
        } else {
            if (windowAnimContext.currentRectFParamsInThread != null) {
                // 返回元素时延迟结束过渡
                if (windowAnimContext.currentRectFParamsInThread?.animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT) {
                    // This delayed call goes straight to finishTransition and skips the
                    // view-commit wait in finishTransitionSyncIfNeed.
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

    /**
     * Moves each floating icon below the launcher blur view; changeToAboveBlurView does the
     * reverse.
     */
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

    /**
     * May be called from any thread; the work runs on the main thread. It removes the dynamic
     * island finish runnable and all mHandler callbacks, and fires the anim-end-enable callbacks.
     * When a recent transition was requested, it undoes pause-advanced, passing !toHome. It then
     * finishes through finishTransitionCompat with the running task id (0 without params) and
     * clears hasRecentTransition.
     */
    open fun finishTransition(
        toHome: Boolean,
        isWithoutInputConsumer: Boolean = true
    ) {
        Log.e(
            TAG, "" + this + " finishTransition toHome = " + toHome
                    + " isHalf = " + isHalf + " runningTaskId = "
                    + windowAnimContext.currentRectFParams?.runningTaskId
        )
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            DynamicIslandAnimInterruptHelper.removeFinishAnimRunnable()
            mHandler.removeCallbacksAndMessages(null)
            setAnimEndEnable()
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

    /**
     * With no stored shell callback, the transition is finished directly. Otherwise the callback
     * is cleared first, so it is answered once, and the finish goes through
     * finishRemoteTransitionForCallback together with that callback.
     */
    private fun finishTransitionCompat(toHome: Boolean, needTransitionAnimation: Int, needFinishAnim: Boolean) {
        val shellTransitionCallback = mShellTransitionCallback
        if (shellTransitionCallback == null) {
            windowTransitionCompat?.finishTransition(toHome, needFinishAnim, windowAnimContext.isHalf, needTransitionAnimation)
        } else {
            mShellTransitionCallback = null
            windowTransitionCompat?.finishRemoteTransitionForCallback(toHome, windowAnimContext.isHalf, needTransitionAnimation,
                    shellTransitionCallback, needFinishAnim)
        }
    }

    /**
     * For CLOSE_TO_HOME onto a launcher icon target, finishing waits until that view's transaction
     * commits; other cases finish at once. In both paths the optional callback's onFinish follows
     * finishTransition.
     */
    open fun finishTransitionSyncIfNeed(toHome: Boolean, shellTransitionCallback: ShellTransitionCallback? = null) {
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

    /**
     * Opening path: builds all element params from the targets plus the launch state recorded by
     * getActivityOptions. Without window params or a current window element, the transition
     * finishes toward home and StateManager gets an idle, all-null AllElementParams. Otherwise the
     * home leash is bound and the icon layer parent is taken from it if still unset. The params
     * are then posted with a callback that stops the open block started in getActivityOptions.
     */
    fun startRemoteAnimation(targets: Array<RemoteAnimationTargetCompat>, openingTargets: RemoteAnimationTargetSet) {
        val allElementParams = WindowAnimParamsProvider.getOpeningAnimParams(targets, openingTargets,
                launcherTargetView, launchPosition, iconLoc)
        if (allElementParams?.windowParams == null || StateManager.instance.getCurrentWindowElement() == null) {
            finishTransition(true)
            MiuiHomeLog.debug("startRemoteAnimation", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
            Log.d("startRemoteAnimation", "finishTransition, allElementParams?.windowParams=" + allElementParams?.windowParams
                    + ", current=" + StateManager.instance.getCurrentWindowElement())
            StateManager.instance.onAnimParamsReady(AllElementParams(null, null, null, null,
                    null, null, StateType.STATE_IDLE, null, null, null, null))
        } else {
            val homeTarget = openingTargets.homeSurfaceControlCompat
            if (homeTarget != null) {
                val homeLayerElement = HomeLayerElement.instance
                homeLayerElement.bindHomeLeash(homeTarget)
                if (mFloatingIconLayerLeash == null) {
                    mFloatingIconLayerLeash = homeTarget.mSurfaceControl
                }
            }
            allElementParams.windowEmptyRunnable = mNotHandleAnimRunnable
            StateManager.instance.onAnimParamsReady(allElementParams) {
                Application.getInstance().stopOpenBlock()
            }
        }
    }

    /**
     * Package of the first app target; subclasses may override it.
     */
    open val clickIconPackage: String?
        get() {
            val target = appRemoteTarget
            return target?.packageName
        }

    /**
     * Closing path. The anim-end-enable callbacks fire on the calling thread; everything else runs
     * on the main thread, where a cancelled transition finishes toward home. Without a closing
     * target or window params, it finishes and gives StateManager an idle state with home-state
     * parameters for the shortcut menu, wallpaper and recent blur. Otherwise it binds the home
     * leash, picks the icon layer parent and posts the params.
     */
    fun onClosingWindowTransitionExecute(targets: Array<RemoteAnimationTargetCompat>,
                                         nonApps: Array<RemoteAnimationTargetCompat>,
                                         fastLaunchData: FastLaunchData? = null, isCanceled: Boolean = false) {
        setAnimEndEnableCallbacks.forEach { it(java.lang.Boolean.TRUE) }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (isCanceled) {
                Log.i(TAG, "onClosingWindowTransitionStart end,already canceled")
                finishTransition(true)
                return@execute
            }
            val closingTargets = RemoteAnimationTargetSet(targets, 1, nonApps)
            val closingTarget = closingTargets.getFirstTarget()
            val elementTarget = closingTargets.elementTarget
            Log.i(TAG, "MAIN_THREAD:onClosingWindowTransitionStart closingTarget=" + closingTarget
                    + ", closingTargets.homeTarget=" + closingTargets.homeTarget)
            val allElementParams = WindowAnimParamsProvider.getClosingAnimParams(targets, closingTargets,
                    nonApps, fastLaunchData, launcherTargetView)
            if (closingTarget == null || allElementParams?.windowParams == null) {
                finishTransition(true)
                MiuiHomeLog.debug("onClosingWindowTransitionExecute", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
                StateManager.instance.onAnimParamsReady(AllElementParams(null, null,
                        ShortcutMenuLayerParams.getHomeStateParams(), null,
                        WallpaperParam.getHomeStateParams(), null, StateType.STATE_IDLE, null,
                        RecentBlurParams.homeStateParams, null, null))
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
                            // In landscape, floating icons are parented to the launcher root
                            // view's surface rather than to the home target.
                            mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(launcher?.rootView)?.mSurfaceControl
                        } else {
                            mFloatingIconLayerLeash = homeTarget.mSurfaceControl
                        }
                    }
                }
                allElementParams.windowEmptyRunnable = mNotHandleAnimRunnable
                StateManager.instance.onAnimParamsReady(allElementParams)
            }
        }
    }

    /**
     * Opens a task pair. A cancelled transition finishes with toHome false. Outside split-select
     * state the pair opens through LaunchPairForSosc; inside it, the second split is launched from
     * recents.
     */
    fun onPairTaskOpeningWindowTransitionExecute(targets: Array<RemoteAnimationTargetCompat>,
                                                 wallpapers: Array<RemoteAnimationTargetCompat>,
                                                 nonApps: Array<RemoteAnimationTargetCompat>, isCanceled: Boolean) {
        Log.i(TAG, "onPairTaskOpeningWindowTransitionStart")
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (isCanceled) {
                Log.i(TAG, "onPairTaskOpeningWindowTransitionStart end,already canceled")
                finishTransition(false)
                MiuiHomeLog.debug("onPairTaskOpeningWindowTransitionExecute", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
                return@execute
            }
            Log.i(TAG, "MAIN_THREAD:onPairTaskOpeningWindowTransitionStart")
            if (!DeviceConfig.isInSplitSelectState()) {
                LaunchPairForSosc(targets, nonApps)
            } else {
                launchSecondSplit(targets, wallpapers, nonApps)
            }
        }
    }

    /**
     * Handles a cancel from the shell side. The home leash is released first. forceStop then runs
     * directly when already on the main looper, so it completes before the next steps, or is
     * posted otherwise. Outside OVERVIEW the launcher properties are reset. When needComplete (the
     * listener's backToApp) is true, icons are reset, stateManagerListener is notified and surface
     * data is dropped.
     */
    fun onAnimCancelByShellFinishedExecute(needComplete: Boolean) {
        Log.i(TAG, "onAnimCancelByShellFinished needComplete = $needComplete")
        val homeLayerElement = HomeLayerElement.instance
        homeLayerElement.releaseHomeLeash()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            forceStop("onAnimCancelByShellFinished")
        } else {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { forceStop("onAnimCancelByShellFinished") }
        }
        val launcher = Application.getLauncher()
        if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
            StateManager.instance.sendEvent(ResetLauncherPropertyEvent())
        }
        if (needComplete) {
            resetFloatingIcon()
            notifyStateManagerEndAndReleaseSelf(animSymbol)
            clearSurfaceData()
        }
    }

    /**
     * Launches the second half of a split from recents. Two window animators are built for the
     * same task view, differing in the multi-window flag and an index argument. Only when both
     * exist are the second-split params posted and both animators started on the gesture thread,
     * with SecondSplitAnimListener on the second. Otherwise the transition finishes with toHome
     * false.
     */
    fun launchSecondSplit(targets: Array<RemoteAnimationTargetCompat>,
                          wallpapers: Array<RemoteAnimationTargetCompat>,
                          nonApps: Array<RemoteAnimationTargetCompat>) {
        val launcher = Application.getLauncher() ?: return
        val recentsView = launcher.getOverviewPanel<RecentsView>()
        val primaryTaskView = TaskViewUtils.findTaskViewToLaunch(launcher, null, targets)
        val in2Fold = DeviceConfigs.isInMultiWindowMode()
        val primaryAnimation = TaskViewUtils.getRecentsWindowAnimatorNew(primaryTaskView, true, -1, targets, wallpapers,
                nonApps, recentsView, 0, 2, false)
        val secondAnimation = TaskViewUtils.getRecentsWindowAnimatorNew(primaryTaskView, in2Fold, -1, targets, wallpapers,
                nonApps, recentsView, 0, 3, false)
        if (primaryAnimation != null && secondAnimation != null) {
            val allElementParams = WindowAnimParamsProvider.getLaunchSecondSplitTaskAnimParams(primaryTaskView!!)
            allElementParams?.windowEmptyRunnable = mNotHandleAnimRunnable
            allElementParams?.let { StateManager.instance.onAnimParamsReady(it) }
            secondAnimation.addAnimatorListener(SecondSplitAnimListener(recentsView, launcher, this))
            primaryAnimation.startInGestureThread()
            secondAnimation.startInGestureThread()
        } else {
            finishTransition(false)
            MiuiHomeLog.debug("launchSecondSplit", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        }
    }

    /**
     * Posts the pair-launch params and marks the animation as split; without window params, the
     * transition finishes with toHome false.
     */
    fun LaunchPairForSosc(targets: Array<RemoteAnimationTargetCompat>, nonApps: Array<RemoteAnimationTargetCompat>) {
        val allElementParams = WindowAnimParamsProvider.getRecentLaunchPairAnimParams(targets, nonApps)
        if (allElementParams?.windowParams == null) {
            finishTransition(false)
            MiuiHomeLog.debug("LaunchPairForSosc", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        } else {
            isSplitAnim = true
            allElementParams.windowEmptyRunnable = mNotHandleAnimRunnable
            StateManager.instance.onAnimParamsReady(allElementParams)
        }
    }

    fun mainAnimNoFinishClear(): Boolean {
        return windowTransitionCompat?.mainAnimNoFinishClear() == true
    }

    /**
     * Cancels the animation, clears StateManager's older elements and resets floating icons. A
     * finish callback is held only through a WeakReference inside the shell callback, so if it has
     * been collected by the time the shell answers, nothing runs.
     */
    fun forceStop(reason: String, toHome: Boolean? = true, finishCallBack: Runnable? = null) {
        Log.i(TAG, "forceStop toHome=$toHome, reason=$reason, finishCallBack=$finishCallBack")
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
        StateManager.instance.cancelOldList(reason)
        resetFloatingIcon()
    }

    /**
     * Running means the dispatcher is running and there is either an app surface or a home-gesture
     * quick switch. A dispatcher running without targets outside a quick switch counts as not
     * running.
     */
    open val isRunning: Boolean
        get() {
            if (windowAnimImplementorDispatcher.isRunning()) {
                return hasValidSurface() || isHomeGestureQuickSwitch(windowAnimContext.currentRectFParamsInThread?.isQuickSwitchMode == true)
            }
            return false
        }

    val isAnimRunning: Boolean
        get() = windowAnimImplementorDispatcher.isRunning()

    fun hasMergeCallback(): Boolean {
        return windowTransitionCompat?.hasMergeCallback() == true
    }

    fun isAnimInterrupted(): Boolean {
        return windowTransitionCompat?.isAnimInterrupted == true
    }

    fun isAnimAlmostEnded(): Boolean {
        return windowAnimImplementorDispatcher.isAnimAlmostEnded()
    }

    fun isUsingSfAnim(): Boolean {
        return windowAnimImplementorDispatcher.isUsingSfAnim()
    }

    /**
     * A running open animation counts as split-screen when launchPosition differs from 1 or the
     * split flag is set.
     */
    open fun isSplitScreenRunning(): Boolean {
        return isRunning && isOpenAnim && (launchPosition != 1 || isSplitAnim)
    }

    /**
     * Both pair checks require more than one task in the target set. The CLOSE_TO_HOME check reads
     * the animation-thread params, while the CLOSE_TO_RECENTS check reads the main-thread copy.
     */
    val isPairCloseToHomeAnimRunning: Boolean
        get() {
            return isRunning && windowAnimContext.currentRectFParamsInThread?.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && windowAnimContext.remoteAnimationTargetSet?.hasMultiTask() == true
        }

    val isPairCloseToRecentAnimRunning: Boolean
        get() {
            return isRunning && windowAnimContext.currentRectFParams?.animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS && windowAnimContext.remoteAnimationTargetSet?.hasMultiTask() == true
        }

    val isReusefulOpeningAnimRunning: Boolean
        get() {
            Log.i(TAG, "isReusefulOpeningAnimRunning=" + isReusefulAnimRunning + ", mAnim.lastAminType=" + currentAnimType)
            return isReusefulAnimRunning && isOpenAnim
        }

    /**
     * Open types are OPEN_FROM_HOME, OPEN_FROM_ELEMENT, OPEN_FROM_RECENTS and APP_TO_APP.
     */
    val isOpenAnim: Boolean
        get() = (isOpenFromIconOrElement(currentAnimType) || currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS
                || currentAnimType == RectFSpringAnim.AnimType.APP_TO_APP)

    /**
     * Narrower than the toHome lists: only CLOSE_TO_HOME, CLOSE_TO_ELEMENT, CLOSE_TO_RECENTS and
     * CLOSE_TO_HOME_CENTER, used to decide the PIP switch to alpha.
     */
    private fun isCloseAnim(animType: RectFSpringAnim.AnimType?): Boolean {
        return (((animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) || (animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT)
                || (animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS)) || (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER))
    }

    /**
     * Parents unparented FloatingIconLayer2 instances under mFloatingIconLayerLeash. It returns
     * early if every layer already has a parent, and does nothing when the leash is null, leaving
     * mIsLeashBindFinished untouched. Otherwise the flag drops to false and the background thread
     * binds all layers in one transaction. It then marks completion and hands off to the waiting
     * listener under the element's lock.
     */
    fun bindIconLayerLeashIfNeeded() {
        Log.d(TAG, "bindIconLayerLeashIfNeeded " + (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true) + "  " + (windowAnimContext.floatingIcons.firstOrNull() as? FloatingIconLayer2)?.hasParent() + "  " + mFloatingIconLayerLeash + " target = " + windowAnimContext.currentRectFParams?.targetView)
        Log.d(TAG, "bindIconLayerLeashIfNeeded " + windowAnimContext.floatingIcons.size)
        val floatingIconLayers: List<FloatingIconLayer2> = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
        val floatingIconsWithoutParent = floatingIconLayers.filter { !it.hasParent() }
        if (floatingIconsWithoutParent.isEmpty()) {
            Log.i(TAG, "FloatingIconLayer2 is empty,return!")
            return
        }
        mFloatingIconLayerLeash?.let { floatingIconLayerLeash ->
            mIsLeashBindFinished = false
            AnimBackgroundThread.execute {
                val transaction = TransactionCompat()
                //reread the floating layers from the thread
                val freshLayers = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
                // The context array may be replaced between scheduling and running, so the
                // background task binds the layers current at that moment, not the list checked
                // above.
                freshLayers.forEach {
                    if (!it.hasParent()) {
                        it.bindHomeLeash(floatingIconLayerLeash, transaction)
                    }
                }
                transaction.apply(false)
                synchronized(this@WindowElement) {
                    mIsLeashBindFinished = true
                    bindLeashFinishedListener?.onLeashReady()
                    bindLeashFinishedListener = null
                }
            }
        }
    }

    /**
     * Prepares floating icons for params whose target is a launcher icon target and whose icon is
     * not ignored. Icons that are already initialised only need leash binding. Without a layer, a
     * single FloatingIconView2 is created and initialised with the fast-launch shade colour. A
     * non-empty array of initialised layers is kept as is. Otherwise preloaded layers are reused
     * when they belong to the same view, or new ones are loaded. Binding follows in every case.
     */
    fun initFloatingIconIfNeeded(launcher: BaseLauncher, params: RectFParams) {
        if (isUpdate(params)) {
            if (windowAnimContext.floatingIcons.firstOrNull()?.isInit() == true) {
                bindIconLayerLeashIfNeeded()
                return
            }
            val isOpenFromHome = params.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
            // True only for OPEN_FROM_HOME when surface-flinger animation is not used.
            val wasAnimRunning = if (isOpenFromHome) !SfAnimCapability.shouldUseSfAnim else false
            // The cast holds because isUpdate has already checked the type.
            val elementView = params.targetView as LaunchAppAndBackHomeAnimTarget
            val backSurfaceControlCompat = SurfaceControlCompat(mFloatingIconLayerLeash)
            if (!useFloatingIconLayer(params)) {
                // without a floating icon layer, fall back to a single floating icon view
                windowAnimContext.floatingIcons = arrayOf<FloatingIconInterface>(FloatingIconView2(launcher.applicationContext))
            }
            val iconViews = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconView2>()
            if (iconViews.isNotEmpty()) {
                val floatingShaderColor =
                    FastLaunchUtils.getFloatingShaderColor(
                        mFastLaunchData?.packageName,
                        mFastLaunchData?.startingWindowColor ?: -1,
                        mFastLaunchData?.startingWindowType ?: -1
                    )
                windowAnimContext.floatingIcons.forEach {
                    it.init(
                        launcher, elementView, null, SurfaceControlCompat(mFloatingIconLayerLeash),
                        isOpenFromHome, wasAnimRunning, SfAnimCapability.shouldUseSfAnim, false,
                        IconLayerType.ALL, true, true
                    )
                    it.shadeColor = floatingShaderColor
                }
            } else if (windowAnimContext.floatingIcons.size != 0 &&
                windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>()
                    .filter { !it.isInit() }
                    .isEmpty()
            ) {
                // every FloatingIconLayer2 is already initialised, only the leash needs binding
            } else {
                // The preloaded pair is taken and cleared at once, so it is used at most once. A
                // pair for another view is recycled on the background thread before fresh layers
                // load into the context.
                val manager = StateManager.instance
                val preFloatIconLayersPair: Pair<LaunchAppAndBackHomeAnimTarget, Array<FloatingIconInterface>>? =
                    manager.preFloatIconLayersPair
                manager.preFloatIconLayersPair = null

                if (preFloatIconLayersPair?.second != null && elementView == preFloatIconLayersPair.first) {
                    windowAnimContext.floatingIcons = preFloatIconLayersPair.second
                } else {
                    AnimBackgroundThread.execute {
                        // recycle the unused preloaded icons off the calling thread
                        preFloatIconLayersPair?.second?.forEach { it.recycle(true) }
                    }
                    manager.loadFloatIconLayers(elementView, windowAnimContext)
                }
            }
            bindIconLayerLeashIfNeeded()
        }
    }

    private fun isOpenFromIconOrElement(type: RectFSpringAnim.AnimType?): Boolean {
        return (type == RectFSpringAnim.AnimType.OPEN_FROM_HOME || type == RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT)
    }

    val isWaitFinishMainAnim: Boolean
        get() = windowTransitionCompat?.isWaitFinishMainAnim() == true

    /**
     * The running queries below combine isRunning, which requires a surface or a quick switch,
     * with the current anim type.
     */
    val isRecentOpenAnimRunning: Boolean
        get() = isRunning && currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_RECENTS

    val isClosingAnimRunning: Boolean
        get() = isRunning && currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME

    val isOpenFromHomeAnimRunning: Boolean
        get() = isRunning && currentAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME

    val isOpenAnimRunning: Boolean
        get() = isRunning && isOpenAnim

    val isClosingToRecentsAnimRunning: Boolean
        get() = isRunning && currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS

    /**
     * @return If the app surface exists
     */
    fun hasValidSurface(): Boolean {
        return appRemoteTarget != null
    }

    /**
     * @return If remote animation targets exist or this is a home gesture quick switch
     */
    open fun isAbleToStartAnim(homeGestureQuickSwitch: Boolean): Boolean {
        // A quick switch counts only while no recent transition has been requested.
        return windowAnimContext.remoteAnimationTargetSet != null || isHomeGestureQuickSwitch(homeGestureQuickSwitch)
    }

    /**
     * If a recent window transition exists and the animation is running
     */
    open val isReusefulAnimRunning: Boolean
        get() {
            MiuiHomeLog.debug(TAG, this.toString() + " isReusefulAnimRunning hasRecentTransition = " + hasRecentTransition + " isRunning() = " + isRunning)
            return hasRecentTransition && isRunning
        }

    /**
     * Also false during a quick switch and while the state manager listener is disabled, so
     * StateManager does not treat this element as the one animating that view.
     */
    fun isSameElement(view: View): Boolean {
        MiuiHomeLog.debug(TAG, this.toString() + " isSameElement view = " + view + " launcherTargetView = " + launcherTargetView + " mAllowStateManagerListener = " + mDisableStateManagerListener)
        return (view == launcherTargetView) && !mDisableStateManagerListener && (windowAnimContext.currentRectFParams?.isQuickSwitchMode != true)
    }

    /**
     * Unlike the View overload, this does not check quick switch mode, and a null
     * launcherTargetView never matches, even against a cleared reference.
     */
    fun isSameElement(view: WeakReference<View>): Boolean {
        var isSameElement = false
        MiuiHomeLog.debug(TAG, this.toString() + " isSameElement view = " + view + " launcherTargetView = " + launcherTargetView + " mAllowStateManagerListener = " + mDisableStateManagerListener)
        if (launcherTargetView != null &&
            view.get() == launcherTargetView && !mDisableStateManagerListener
        ) {
            isSameElement = true
        }
        return isSameElement
    }

    /**
     * Cancel current animation
     */
    fun cancelAnim(
        reason: String,
        toHome: Boolean = false,
        shellTransitionCallback: ShellTransitionCallback? = null,
        startWindowAnimDelay: Boolean? = null,
        endAnimListener: ShellTransitionCallback? = null
    ) {
        // Flags are raised before the dispatcher is cancelled. Both native listeners are told, and
        // a given shell callback replaces the stored one; passing none keeps the old one. The
        // shell end path is disabled, so onShellAnimationEnd for this animation returns early. The
        // dispatcher is also told whether a multi-fly animation is in progress.
        mCanceled = true
        mNativeHyperRemoteTransition?.setCancel(true)
        mNativeWindowTransitionCompatListener.setCancel(true)
        mDisableStateManagerListener = false
        if (shellTransitionCallback != null) mShellTransitionCallback = shellTransitionCallback
        mUseShellAnimListener = false
        couldExecuteShellAnimEnd = false
        windowAnimImplementorDispatcher.cancelAnim(reason,
            false,
            toHome,
            startWindowAnimDelay,
            endAnimListener,
            multiFlyHelper.isCurrentMultiFly
        )
    }

    /**
     * Cancels through the dispatcher with its second argument true, where cancelAnim passes false,
     * and changes none of the element flags.
     */
    fun cancelAnimWithoutEndAndEndListener() {
        windowAnimImplementorDispatcher.cancelAnim("cancelAnimWithoutEndAndEndListener", true)
    }

    /**
     * An explicit value wins; null is resolved from the current anim type, giving true for close
     * types. For example, null with CLOSE_TO_RECENTS gives true, and null with OPEN_FROM_HOME
     * gives false.
     */
    fun adjustValueOfToHome(toHome: Boolean?): Boolean {
        val toHomeValue = toHome ?: currentAnimType.let { animType ->
            (animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS
                    || animType == RectFSpringAnim.AnimType.CLOSE_FROM_FEED
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_WORLD_CIRCLE
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_SMALL_WINDOW_ROTATE
                    || animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME_CENTER)
        }
        return toHomeValue
    }

    fun setMCancelSurfaceTask(mCancelSurfaceTask: Runnable?) {
        this.mCancelSurfaceTask = mCancelSurfaceTask
    }

    /**
     * Cancels only the surface part. The first call restores the launcher icon unless keepIcon is
     * set, points the task at the cancel runnable and schedules it for when the recents
     * container's view transaction commits; later calls skip this. Each call disables the state
     * manager listener and gives floating icons the running screenshot if one exists. It also
     * stores the shell callback and hands unkeepPreMergeTransitionCallback to
     * WindowTransitionCompat.
     */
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

        if (!mSurfaceCanceled) { // only schedule the cancel task once
            mCancelSurfaceTask = mCancelSurfaceRunnable
            if (!keepIcon) {
                val targetView = launcherTargetView
                if (targetView is LaunchAppAndBackHomeAnimTarget) {
                    targetView.showIcon()
                }
            }
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(launcherApplication?.recentsContainer,
                TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR, mCancelSurfaceTask))
        }
        mSurfaceCanceled = true

        mDisableStateManagerListener = true

        if (mRunningBitmap != null) {
            for (fii in windowAnimContext.floatingIcons) {
                fii.setAppScreenShotBitmap(mRunningBitmap!!)
            }
        }
        
        Log.i(TAG, "cancelSurfaceAnimOnly reason= $reason, finishSurface=$mFinishSurface,  screenshotTaskForU, bitmap=$mRunningBitmap")
        if (shellTransitionCallback != null) {
            mShellTransitionCallback = shellTransitionCallback
        }

        if (unkeepPreMergeTransitionCallback != null) {
            windowTransitionCompat?.setFinishTransitionCallback(unkeepPreMergeTransitionCallback)
        }

        MiuiHomeLog.debug("cancelSurfaceAnimOnly", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        Log.d(TAG, "$this cancelSurfaceAnimOnly, $reason", newThrowableIfDebug())
    }

    /**
     * Drops the clip helper and the remote targets, which makes hasValidSurface and isRunning
     * false from then on.
     */
    fun clearSurfaceData() {
        clipAnimationHelper = null
        windowAnimContext.remoteAnimationTargetSet = null
    }

    /**
     * getActivityOptions records the target view, icon rect and launch position that
     * startRemoteAnimation reads later.
     */
    open fun requestRemoteTransition(intent: Intent, tag: Any?, view: View?) {
        Log.i(TAG, "requestRemoteTransition package=" + intent.component?.packageName)
        val launcher = Application.getInstance().getLauncher(Application.getInstance())
        launcher?.onLaunchActivityProcessStart()
        launcher?.startActivity(intent, tag, view, getActivityOptions(view))

    }

    /**
     * Options are built with fast launch data from the fill-in intent when the widget view is
     * still reachable. With an intent sender, they are merged into the caller's options bundle;
     * otherwise the fill-in intent is started directly.
     */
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

    /**
     * getActivityOptions also records the task view as the launcher target, which
     * getOpeningAnimParams later reads.
     */
    fun startActivityFromRecents(taskView: TaskView) {
        Log.i(TAG, "TransitionTest startActivityFromRecents, taskView=$taskView")
        val task = taskView.task
        val options = getActivityOptions(taskView)
        ActivityManagerWrapper.getInstance().startActivityFromRecents(task.key, options)
    }

    /**
     * Only a non-merge transition recomputes launchPosition, so a merge keeps the position of the
     * transition it joins.
     */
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



    /**
     * Attaches the recents transition. When the current app target belongs to another task (id
     * above 0) and has a different leash, the old target is combined with the new set. The home
     * surface alpha is then forced to 1. The icon layer parent comes from the root view in
     * landscape when it is unset, and from the home target otherwise.
     */
    open fun injectRecentTransition(info: RecentTransitionInfo) {
        Log.d(TAG, "$this injectRecentTransition")

        windowTransitionCompat?.setRecentsAnimationListener(info.recentsAnimationListenerImpl)

        windowTransitionCompat?.wrapRecentTransition(info.controller)
        val appRemoteTarget = appRemoteTarget
        windowAnimContext.remoteAnimationTargetSet = if ((appRemoteTarget?.taskId ?: -1) > 0
                && appRemoteTarget!!.taskId != info.targetSet.firstTarget?.taskId
                && !(appRemoteTarget.leash?.mSurfaceControl != null && appRemoteTarget.leash?.mSurfaceControl == info.targetSet.firstTarget?.leash?.mSurfaceControl)) {
            RemoteAnimationTargetSet(info.targetSet, appRemoteTarget)
        } else {
            info.targetSet
        }
        // The task re-posts itself on the root view while the home leash is valid. Because the
        // count is checked before the increment, it applies alpha at most six times (counts 0 to
        // 5), stopping earlier if the surface becomes invalid.
        var setHomeSurfaceAlphaCount = 0
        val setHomeSurfaceAlphaTask = object : Runnable {
            override fun run() {
                val targetSet = windowAnimContext.remoteAnimationTargetSet
                targetSet?.homeTarget?.leash?.mSurfaceControl?.let {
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
        if (mFloatingIconLayerLeash == null && RotationHelper.isLandscapeRotation(launcherApplication?.currentDisplayRotation?: Surface.ROTATION_0)) {
            mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(launcherApplication?.rootView)?.mSurfaceControl
        } else {
            mFloatingIconLayerLeash = info.targetSet.homeSurfaceControlCompat?.mSurfaceControl
        }
        hasRecentTransition = true
        screenshotForMultiWindowIfNeeded()
    }

    fun screenshotForMultiWindowIfNeeded() {
        // Posted to the front of the background queue. The flag is checked again after capture, so
        // a clearRunningBitmap in the meantime discards the bitmap.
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

    /**
     * Reports whether a recents transition was requested on WindowTransitionCompat, not whether
     * one has been injected.
     */
    open fun hasRecentInit(): Boolean {
        MiuiHomeLog.debug(TAG, "hasRecentInit isRecentTransitionRequested=" + windowTransitionCompat?.isRecentTransitionRequested)

        return windowTransitionCompat?.isRecentTransitionRequested == true
    }

    


    /**
     * Finishes the transition away from home and releases the element at once.
     */
    open fun onTaskLaunched() {
        finishTransition(false)

        MiuiHomeLog.debug("onTaskLaunched", "finishTransition, " + Log.getStackTraceString(newThrowableIfDebug()))
        resetFloatingIcon()
        notifyStateManagerEndAndReleaseSelf(animSymbol)
    }

    /**
     * Pair launches use the pair remote transition from WindowTransitionCompat, requested with
     * false for a click and true for a launch.
     */
    fun clickPairTask(info: PairTaskClickEventInfo) {
        val pairRemoteTransition = getPairRemoteTransition(false)
        info.taskView.onLaunchPairTask(info.freezeTaskList, pairRemoteTransition)
    }

    fun isWaitingPairCloseToRecent(): Boolean {
        return isPairCloseToRecent && windowTransitionCompat?.hasMainCallback() != true
    }

    fun launchPairTask(info: PairTaskLaunchEventInfo) {
        windowTransitionCompat?.launchTask(info.taskView?.task?.key?.id ?: 0)
        val pairRemoteTransition = getPairRemoteTransition(true)
        info.taskView.onLaunchPairTask(info.freezeTaskList, pairRemoteTransition)
        // Without a recents transition, the element resets icons, notifies the state manager and
        // drops surface data right after the launch.
        if (!hasRecentTransition()) {
            resetFloatingIcon()
            notifyStateManagerEndAndReleaseSelf(animSymbol)
            clearSurfaceData()
        }
    }
    
    fun launchTaskForSplitMode(info: TaskLaunchForSplitEventInfo) {
        Application.getLauncher()?.onLaunchActivityProcessStart()
        // Building options here records the task view and launch position; the bundle goes to the
        // task view.
        info.taskView.onLaunchTaskForSplitMode(info.isUserClick, getActivityOptions(info.taskView).toBundle())
    }

    fun launchTaskForHalfQuickSwitch(info: TaskLaunchForHalfQuickSwitchEventInfo) {
        info.taskView.onLaunchTaskForHalfQuickSwitch(info.touchRange, info.currentPairLoadTaskPosition, getActivityOptions(info.taskView).toBundle())
    }

    /**
     * In a home-gesture quick switch, where no recents transition was requested, the element
     * re-enables its state manager listener and completes directly after starting the task.
     */
    fun launchTask(info: TaskLaunchEventInfo) {
        windowTransitionCompat?.launchTask(info.taskKey.id)
        ActivityManagerWrapper.getInstance().startActivityFromRecents(info.taskKey, info.opts)

        val isFreeformQuickSwitch = windowAnimContext.currentRectFParamsInThread?.isQuickSwitchMode == true

        if (isHomeGestureQuickSwitch(isFreeformQuickSwitch)) {
            mDisableStateManagerListener = false
            onFinishCompleted()
        }
    }

    /**
     * Records whether split mode is active, so isWaitingPairCloseToRecent can report a pair
     * returning to recents.
     */
    open fun startRecentsActivity(context: Context, intent: Intent) {
        val options = getActivityOptions(null)
        isPairCloseToRecent = SoscSplitScreenController.getInstance().isSplitMode
        context.startActivity(intent, options.toBundle())

    }

    /**
     * The recents transition is marked as requested before the nav stub starts it, so
     * isHomeGestureQuickSwitch sees the request. Floating icons are reinitialised only when no
     * animation is running.
     */
    open fun startRecentAnimation() {
        Log.d(TAG, "startRecentAnimation")

        val recentsImpl = Application.getLauncherApplication().recentsImpl
        if (recentsImpl?.navStubView != null) {
            windowTransitionCompat?.onRecentsTransitionRequest()
            recentsImpl.navStubView.startRecentsAnimation(windowTransitionCompat)
        }
        if (!isRunning) {
            initFloatingIcon()
        }

    }

    /**
     * Layers are used on simple-animation devices or when the surface-flinger implementor accepts
     * the params, unless the target view supports blur.
     */
    private fun useFloatingIconLayer(rectFParams: RectFParams): Boolean {
        return (DeviceLevelUtils.isUseSimpleAnim() || SfWindowAnimImplementor.shouldUseSfAnimWithParam(rectFParams, windowAnimContext))
                && !FloatingIconViewBlurUtils.isViewSupportBlur(launcherTargetView as LaunchAppAndBackHomeAnimTarget?)
    }

    /**
     * Icon bounds for the launch: a LauncherAble reports its icon location, a widget target its
     * original location, and anything else gives an empty Rect.
     */
    fun getIconRect(view: View?): Rect {
        return if (view is LauncherAble) {
            view.iconLocation ?: Rect()
        } else if (view is WidgetTypeAnimTarget) {
            view.animTargetOriginalLocation
        } else {
            Rect()
        }
    }

    private val mTAG = javaClass.simpleName

    /**
     * Applies params without the animTo setup: both param copies are replaced and the dispatcher
     * is told directly.
     */
    override fun setTo(target: T) {
        val params = target as RectFParams
        updateCurrentDisplayRotation(params)
        MiuiHomeLog.debug(
            mTAG,
            "$this setTo params.ignoreIcon = ${params.ignoreIcon} floatingIcon.isInit() = ${windowAnimContext.floatingIcons.firstOrNull()?.isInit()}  needFinish=${params.needFinishOnAnimEnd}",
            newThrowableIfDebug()
        )
        windowAnimContext.currentRectFParams = params
        windowAnimContext.currentRectFParamsInThread = params
        windowAnimImplementorDispatcher.setTo(target, windowAnimContext)
    }

    /**
     * Stamps the launcher's current display rotation into the params; without a launcher, the
     * caller's value stays.
     */
    private fun updateCurrentDisplayRotation(params: RectFParams) {
        Application.getLauncher()?.let {
            params.currentDisplayRotation = it.currentDisplayRotation
        }
    }

    /**
     * Icons are recycled with true only when the current type is CLOSE_TO_HOME.
     */
    fun resetFloatingIcon(){
        resetFloatingIcon(currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME, windowAnimContext.floatingIcons)
    }

    /**
     * Runs on the main thread. If the first floating icon was initialised, the original launcher
     * icon is shown again, and every given icon is recycled. The context array is cleared only if
     * it still holds these icons, so a newer set installed meanwhile survives.
     */
    fun resetFloatingIcon(result:Boolean, icons:  Array<FloatingIconInterface>){
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            icons.firstOrNull()?.run {
                if (isInit() && launcherTargetView is LaunchAppAndBackHomeAnimTarget) {
                    (launcherTargetView as LaunchAppAndBackHomeAnimTarget).showIcon()
                }
            }
            for (floatingIcon in icons) {
                floatingIcon.recycle(result)
            }
            if (windowAnimContext.floatingIcons.contentEquals(icons)) {
                windowAnimContext.floatingIcons = arrayOf()
            }
        }
    }

    /**
     * Hook for subclasses, which receive the launch context; here a given remote transition wins
     * over WindowTransitionCompat's opening transition.
     */
    open fun makeRemoteAnimationForActivityOptions(
        launcherTargetView: View?,
        windowTransition: RemoteTransition?,
        fastLaunchData: FastLaunchData?,
        launchingFromRecents: Boolean,
        remoteAnimationAdapterCompat: RemoteAnimationAdapterCompat
    ): ActivityOptions {
        val transition = (windowTransition
            ?: windowTransitionCompat?.openRemoteTransition)
        return ActivityOptionsCompat.makeRemoteAnimation(
            remoteAnimationAdapterCompat,
            RemoteTransitionCompat(transition)
        )!!
    }

    /**
     * Has side effects the opening path depends on: it starts the open block and records launch
     * position, target view, clicked view and icon rect. Duration is 350 ms from recents, 230 on
     * low-end devices and 600 otherwise. Unless the status bar follows the window, its delay is
     * the duration minus 216: 600 gives 384, and 230 gives 14.
     */
    fun getActivityOptions(
        launcherTargetView: View?,
        windowTransition: RemoteTransition? = null,
        fastLaunchData: FastLaunchData? = null
    ): ActivityOptions {
        val launchingFromRecents = isLaunchingFromRecents(launcherTargetView, null)
        Application.getInstance().startOpenBlock()
        launchPosition = TaskViewUtils.getPreSoscLaunchPosition(launcherTargetView)
        this.launcherTargetView = launcherTargetView
        this.clickedView = launcherTargetView
        this.iconLoc = getIconRect(launcherTargetView)

        val duration = if ( launchingFromRecents ){
            350L
        } else {
            if (DeviceLevelUtils.isLowLevelOrLiteDevice()) {
                ANIM_REMOTE_ANIMATION_DURATION_LOW_END_DEVICE
            } else {
                ANIM_REMOTE_ANIMATION_DURATION
            }
        }
        val statusBarTransitionDelay =  if (DeviceConfigs.isSupportBarFollow()) 0L else duration - 120 - 96
        return this.makeRemoteAnimationForActivityOptions(
            launcherTargetView,
            windowTransition,
            fastLaunchData,
            launchingFromRecents,
            RemoteAnimationAdapterCompat(
                null,
                duration, statusBarTransitionDelay
            )
        )
    }



    private fun getPairRemoteTransition(isPair: Boolean): RemoteTransition? {
        return windowTransitionCompat?.getPairRemoteTransition(isPair)
    }

    /**
     * True only for a TaskView while the launcher is in OVERVIEW and that view is found to launch;
     * false without a launcher.
     */
    fun isLaunchingFromRecents(
        v: View?,
        targets: kotlin.Array<RemoteAnimationTargetCompat>?
    ): Boolean {
        Application.getLauncher()?.also {
            return v is TaskView && it.stateManager.state == LauncherState.OVERVIEW &&
                    TaskViewUtils.findTaskViewToLaunch(it, v, targets) != null
        }
        return false
    }

    /**
     * Rejects a CLOSE_TO_DRAG that would interrupt an APP_TO_APP animation that does not finish on
     * end; everything else passes.
     */
    fun checkTypeValid(params: RectFParams): Boolean {
        if (windowAnimContext.currentRectFParamsInThread?.animType == AnimType.APP_TO_APP &&
            windowAnimContext.currentRectFParamsInThread?.needFinishOnAnimEnd == false &&
            params.animType == AnimType.CLOSE_TO_DRAG
        ) {
            Log.i(mTAG, "Illegal Anim Params,Abort.")
            return false
        }
        return true
    }

    /**
     * Per-animation setup before the dispatcher runs. The target view and floating icons are
     * updated, the user listener is replaced or cleared, and offsetHelper is rebuilt for the anim
     * type. Params that do not finish on end disable the state manager listener. Nothing happens
     * without a launcher.
     */
    fun animClear(params: RectFParams) {
        val launcher = Application.getLauncher() ?: return
        initTargetView(launcher, params)
        if (params.clearLastListener) {
            mUserAnimListener = null
        }
        if (!params.needFinishOnAnimEnd) {
            mDisableStateManagerListener = true
        }

        offsetHelper = null
        when (params.animType) {
            AnimType.CLOSE_TO_RECENTS -> {
                notifyPackage = null
                offsetHelper =
                    CloseToRecentWindowElementOffsetHelper.createWindowElementHelper(
                        launcher.taskStackView,
                        params.currentTaskIndex
                    )
            }
            AnimType.CLOSE_TO_HOME -> {
                notifyPackage = null
                offsetHelper = WindowElementOffsetHelper(
                    params.targetView,
                    launcher.getShortcutMenuLayer()
                )
            }
            AnimType.CLOSE_TO_ELEMENT ->
                offsetHelper =
                    WindowElementOffsetHelper(StatusBarIconTypeAnimHelper.mRect)

            AnimType.APP_TO_APP ->
                notifyPackage = null
            else ->{}

        }
        params.animListener?.let {
            mUserAnimListener = it as WindowAnimListener<T>
        }
    }

    fun updateCurrentRectFParams(params: RectFParams) {
        windowAnimContext.currentRectFParams = params
    }

    /**
     * Every type except CLOSE_TO_DRAG opens a trace section and a jank session here. resetData
     * closes them using the animation-thread params that are current at the end.
     */
    fun updateCurrentRectInThread(params: RectFParams) {
        if (params.animType != AnimType.CLOSE_TO_DRAG) {
            Trace.beginAsyncSection("MHWAnimation# ${params.animType.name}", 0)
            interactionJank(params, true)
        }
        windowAnimContext.currentRectFParamsInThread = params
    }

    /**
     * Layers change only for opens from an icon or element, and only once StateManager reports
     * that it is ready.
     */
    fun changeLayers(params: RectFParams) {
        val stateManager = StateManager.instance
        if (stateManager.readyToChangeLayer && isOpenFromIconOrElement(params.animType)) {
            stateManager.changeWindowElementLayers()
        }
    }

    /**
     * Order matters. Rotation is stamped, invalid types are rejected, shortcut data is recorded
     * and layers are changed. animClear then sets up the target view, icons and offsetHelper
     * before the params become current. After that, a pending icon view matching this element is
     * cleared, targets from the params replace the context set, icon leashes are bound, and the
     * dispatcher starts.
     */
    override fun animTo(target: T) {
        val params = target as RectFParams
        Log.d(mTAG, "animTo, params=$params, isRunning()=${isRunning}", newThrowableIfDebug())

        updateCurrentDisplayRotation(params)
        if (!checkTypeValid(params)) {
            return
        }

        initShortcutData(params)

        changeLayers(params)
        animClear(params)
        val pendingIconViewWeakRef = StateManager.instance.pendingIconViewWeakRef
        if (pendingIconViewWeakRef != null && isSameElement(pendingIconViewWeakRef)) {
            StateManager.instance.pendingIconViewWeakRef = null
        }
        updateCurrentRectFParams(params)
        params.targetApps?.let {
            windowAnimContext.remoteAnimationTargetSet = it
        }

        if (!windowAnimImplementorDispatcher.isRunning() && params.clipAnimationHelper != null) {
            clipAnimationHelper = params.clipAnimationHelper
        }
        bindIconLayerLeashIfNeeded()
        windowAnimImplementorDispatcher.animTo(target, windowAnimContext)
    }

    /**
     * A CLOSE_TO_HOME quick switch takes the icon layer parent from the target view's surface when
     * none is set yet.
     */
    fun initTargetView(launcher: BaseLauncher, params: RectFParams) {
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && params.isQuickSwitchMode ){
            if(mFloatingIconLayerLeash == null){
                mFloatingIconLayerLeash = SurfaceControlUtils.getSurfaceControlCompat(params.targetView)?.mSurfaceControl
            }
        }
        launcherTargetView = params.targetView
        updateFloatingIconView(launcher, params)
    }

    /**
     * Rebuilds floating icons only when the target really changes. CLOSE_TO_DRAG and an unchanged
     * target keep them, as does an AppIcon target replaced by one for the same component. A null
     * target resets the icons. A view that is not a launcher icon target hides them and resets;
     * otherwise the content is replaced.
     */
    fun updateFloatingIconView(launcher: BaseLauncher, params: RectFParams) {
        Log.d(mTAG, "updateFloatingIconView, animType=${params.animType}")
        resetIsDrawIconIfNeed(params)
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) {
            return
        }
        val oldTargetView = windowAnimContext.floatingIcons.firstOrNull()?.animTarget
        Log.d(mTAG, "updateFloatingIconView, oldTargetView=$oldTargetView, params.targetView=${params.targetView}")
        if (oldTargetView == params.targetView) {
            Log.d(mTAG, "updateFloatingIconView, targetView is same")
            return
        }
        // An app icon pointing at the same component counts as the same target
        if (oldTargetView is AppIcon && (params.targetView as? ShortcutIcon)?.shortcutInfo?.componentName == (oldTargetView as? ShortcutIcon)?.shortcutInfo?.componentName){
            Log.d(mTAG, "updateFloatingIconView, ALL_APPS and targetView is same")
            return
        }

        if (params.targetView == null) {
            handleFloatingIconViewWhenNewTargetViewNull(params, oldTargetView)
            Log.d(mTAG, "updateFloatingIconView, handleFloatingIconViewWhenNewTargetViewNull handled")
            return
        }

        if (params.targetView !is LaunchAppAndBackHomeAnimTarget) {
            windowAnimContext.floatingIcons.forEach { it.hideFloatingIcon() }
            handleFloatingIconViewWhenNotHomeAnimTarget(params)
            Log.d(mTAG, "updateFloatingIconView, handleFloatingIconViewClass handled")
            return
        }
        replaceFloatingIconViewContent(oldTargetView, launcher, params)
    }

    open fun handleFloatingIconViewWhenNewTargetViewNull(params: RectFParams, oldTargetView: LaunchAppAndBackHomeAnimTarget?) {
        Log.d(mTAG, "handleFloatingIconViewWhenNewTargetViewNull, reset")
        resetFloatingIcon()
    }

    open fun handleFloatingIconViewWhenNotHomeAnimTarget(params: RectFParams) {
        Log.d(mTAG, "handleFloatingIconViewWhenNotHomeAnimTarget, reset")
        resetFloatingIcon()
    }

    /**
     * Old icons are reset. FloatingIconView2 instances stay in the array for reuse, while an array
     * holding no such view is emptied so new layers load. A CLOSE_TO_HOME quick switch then
     * replaces the array with a fresh view before initialisation.
     */
    fun replaceFloatingIconViewContent(oldTargetView: LaunchAppAndBackHomeAnimTarget?,launcher: BaseLauncher,params: RectFParams) {
        if (oldTargetView != null) {
            Log.d(mTAG, "replaceFloatingIconViewContent, reset oldTargetView")
            resetFloatingIcon()
            val oldFloatingIcons = windowAnimContext.floatingIcons
            val iconViewInterfaces = ArrayList<FloatingIconInterface>()
            oldFloatingIcons.forEach {
                if (it is FloatingIconView2){
                    iconViewInterfaces.add(it)
                }
            }
            if (iconViewInterfaces.isEmpty()){
                windowAnimContext.floatingIcons = arrayOf()
            }
        }
        //QuickSwitch force use view instead of layer
        if (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && params.isQuickSwitchMode  ){
            Log.d(mTAG, "replaceFloatingIconViewContent, using view instead of layer for quick switch")
            windowAnimContext.floatingIcons = arrayOf(FloatingIconView2(Application.getInstance()))
        }
        Log.d(mTAG, "replaceFloatingIconViewContent, init floatingIconView if needed floatingIcon = " + windowAnimContext.floatingIcons + " params = " + params + " isInit ")
        initFloatingIconIfNeeded(launcher, params)
    }

    /**
     * Icons are updated only for a non-null launcher icon target whose params do not ignore the
     * icon.
     */
    fun isUpdate(params: RectFParams): Boolean{
        return !params.ignoreIcon && params.targetView != null && params.targetView is LaunchAppAndBackHomeAnimTarget
    }

    /**
     * Uses the same lock as completion, so the listener either runs now or is stored in time; a
     * stored listener replaces one still pending.
     */
    fun setBindLeashFinishedListener(listener: OnBindLeashFinishedListener?) {
        synchronized(this) {
            if (mIsLeashBindFinished) {
                listener?.onLeashReady()
            } else {
                bindLeashFinishedListener = listener
            }
        }
    }

    /**
     * While no icons exist yet, asks StateManager to preload floating icon layers for the tapped
     * icon.
     */
    fun earlyInitFloatingIconLayer(intent: Intent?, icon: View) {
        if (windowAnimContext.floatingIcons.isEmpty() && icon is LaunchAppAndBackHomeAnimTarget) {
            windowAnimContext.floatingIcons.firstOrNull()?.shadeColor = FastLaunchUtils.getFloatingShaderColor(intent?.component?.packageName, -1)
            StateManager.instance.preLoadFloatIconLayers(icon)
        }
    }

    fun updateAnimTypeForNavStub(animType: AnimType?) {
        Application.getInstance()
            ?.recentsImpl
            ?.navStubView
            ?.setWindowAnimType(animType)
    }

    /**
     * Disables the nav stub's input proxy before the transition switches the recents animation to
     * full screen.
     */
    fun onRecentAnimToFullScreen() {
        Application.getInstance()?.getRecentsImpl()?.navStubView?.disableInputProxy()
        windowTransitionCompat?.onRecentAnimToFullScreen()
    }

    /**
     * While running, overrides the dispatcher's last anim type with CLOSE_TO_DRAG, which resetData
     * ignores when it sees it as the end type.
     */
    fun onGestureAppDown() {
        if (this.isRunning) {
            this.windowAnimImplementorDispatcher.setLastAnimType(RectFSpringAnim.AnimType.CLOSE_TO_DRAG)
        }
    }

    /**
     * Icons are recycled with true unless the animation is OPEN_FROM_HOME.
     */
    fun onAppToTopWindow() {
        this.setAnimEndEnableCallbacks.forEach { it.invoke(true) }
        this.windowAnimContext.floatingIcons.forEach {
            it.recycle(this.currentAnimType != RectFSpringAnim.AnimType.OPEN_FROM_HOME)
        }
    }

    fun setAnimEndEnable() {
        setAnimEndEnableCallbacks.forEach { it.invoke(true) }
    }

    /**
     * Null when no clip helper is set.
     */
    open fun getSourceStackBounds(): Rect? {
        return this.clipAnimationHelper?.sourceStackBounds
    }

    /**
     * Builds the shell transition listener and WindowTransitionCompat; called from the constructor
     * and again by resetWindowElement. Each callback clears mHandler before acting. The opening
     * callbacks hop to the main thread, where a cancel seen there finishes the transition instead
     * of animating.
     */
    fun init() {

        mNativeWindowTransitionCompatListener = object : WindowTransitionCompatListener() {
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
                mHandler.removeCallbacksAndMessages(null)
                // Fast launch data is passed only when the subclass enables fast launch.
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
                mHandler.removeCallbacksAndMessages(null)
                onPairTaskOpeningWindowTransitionExecute(
                    targets,
                    wallpapers,
                    nonApps,
                    this.hasCancel()
                )
            }

            override fun onAnimCancelByShellFinished(backToApp: Boolean) {
                mHandler.removeCallbacksAndMessages(null)
                onAnimCancelByShellFinishedExecute(backToApp)
            }

            override fun onTransitionMerged(done: Boolean, hasNewAnim: Boolean) {
                Log.i(TAG, "onTransitionMerged, done = $done hasNewAnim = $hasNewAnim")
                // Set on the calling thread, so resetData calls after this point defer their end
                // even before the posted block runs.
                if (!done) {
                    this@WindowElement.mDuringMerge = true
                }
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    if (done) {
                        this@WindowElement.mDuringMerge = false
                        if (!hasNewAnim && this@WindowElement.mEndWaitingMerge) {
                            windowAnimImplementorDispatcher.onAnimationEnd()
                        }
                        this@WindowElement.mEndWaitingMerge = false
                    }
                }
            }

            // Drops the opening params' references to the launcher view and listener before the
            // element-level completion runs.
            override fun onFinishCompleted() {
                mOpeningRectFParams?.targetView = null
                mOpeningRectFParams?.animListener = null
                this@WindowElement.onFinishCompleted()
            }

            private fun processOnOpeningWindowTransitionStart(
                targets: Array<RemoteAnimationTargetCompat>,
                helper: WindowTransitionCallbackHelper,
                taskInfo: ActivityManager.RunningTaskInfo?,
                dockDividers: Array<RemoteAnimationTargetCompat>?
            ) {
                Log.i(TAG, "onOpeningWindowTransitionStart dockDividers: $dockDividers")
                // Clears the recorded last back-closed app before the opening proceeds.
                Application.getLauncherApplication().recentsImpl.setLastBackCloseApp("")
                mHandler.removeCallbacksAndMessages(null)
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
        // Replaces any earlier compat, so it reports to the freshly created listener.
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

    /**
     * Open hook: on the main thread it rebuilds the target set, saving leashes in the helper,
     * attaches the task info and starts the remote animation.
     */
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

    /**
     * Counts as a home-gesture quick switch only when the condition holds and no recents
     * transition was requested; for example, true with a requested recents transition gives false.
     */
    fun isHomeGestureQuickSwitch(condition: Boolean): Boolean {
        return condition && this.windowTransitionCompat?.isRecentTransitionRequested != true
    }

    fun isRecentTransitionRequested(): Boolean {
        return this.windowTransitionCompat?.isRecentTransitionRequested == true
    }

    /**
     * Reached from the listener's onFinishCompleted and from a quick-switch launchTask. The home
     * leash is released at once. On the main thread, the element is marked complete,
     * WindowTransitionCompat is reset and the anim-end callbacks fire. Unless the state manager
     * listener is disabled, icons are reset, the listener notified and surface data cleared. The
     * target and clicked views are dropped either way.
     */
    fun onFinishCompleted() {
        Log.i(TAG, "onFinishCompleted mDisableStateManagerListener = $mDisableStateManagerListener")
        HomeLayerElement.instance.releaseHomeLeash()
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            this.mFinishComplete = true
            this.windowTransitionCompat?.reset()
            this.setAnimEndEnable()
            if (!this.mDisableStateManagerListener) {
                this.resetFloatingIcon()
                this.notifyStateManagerEndAndReleaseSelf(this.animSymbol)
                this.clearSurfaceData()
            }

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

    fun resetLauncherPropertyIfNeeded(animType: RectFSpringAnim.AnimType?) {
        if (isOpenFromIconOrElement(animType)) {
            val launcher = Application.getLauncher()
            if (launcher != null && !launcher.isInState(LauncherState.OVERVIEW)) {
                StateManager.instance.sendEvent(ResetLauncherPropertyEvent())
            }
        }
    }

    fun updateLaunchPosition(position: Int) {
        launchPosition = SoscUtils.getHalfSplitLaunchPosition(position)
    }

    /**
     * Returns false when no sync transaction applier exists. Otherwise the stroke animation runs,
     * and its end callback finishes the small window, which requires a launcher.
     */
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
                Application.getLauncher()!!.smallWindow.finish()
            }
        )
    }

    /**
     * Feeds the window's progress to the task views on the main thread when showTask is set.
     * CLOSE_TO_RECENTS drives the close-to-recents update, and OPEN_FROM_ELEMENT drives the
     * opening update unless cancelled. Other types update task views from the crop rect, rotated
     * by the gesture calculator, except during a quick switch back home or while the gesture holds
     * the top window. Split layout applies only outside a quick switch.
     */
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
                    currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME)
        ) {
            return
        }
        // The crop is copied before posting, because the caller may change the rect before the
        // main thread runs.
        val cropRect = if (crop == null) null else RectF(crop)
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            // Pending task view params are applied before this frame's update.
            if (params != null) {
                Log.d(TAG, "updateTaskView: apply pendingTaskViewParams ref=${params.referenceIndex}")
                TaskViewsElement.instance.setTaskViewParamsInfo(params)
            }
            val isAnim = !(windowAnimContext.currentRectFParams?.isQuickSwitchMode == true && this.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME)
            val rectFParams =
                this.windowAnimContext.currentRectFParams
            if (rectFParams?.showTask == true) {
                when (rectFParams.animType) {
                    RectFSpringAnim.AnimType.CLOSE_TO_RECENTS -> {
                        TaskViewsElement.instance.onTaskCloseToRecentUpdateTaskView(
                            this.launcherTargetView as? TaskView,
                            rectF,
                            progress,
                            startProgress, progress,
                            this.windowAnimContext.currentRectFParams!!.currentTaskIndex,
                            radii
                        )
                    }

                    RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT -> {
                        if (!this.mCanceled) {
                            TaskViewsElement.instance.onTaskOpeningUpdateTaskView(
                                this.launcherTargetView as? TaskView,
                                progress, startProgress,
                                startRect, rotationRectF, slip, surfaceRadii
                            )
                        }
                    }

                    else -> {
                        if (isAnim) {
                            val currentTaskViewRect = cropRect
                            val taskViewsHelper = TaskViewsElement.instance
                            if (!taskViewsHelper.isInGestureTopWindowHoldState && currentTaskViewRect != null) {
                                val rotateTaskViewRect = this.windowAnimContext.currentRectFParams
                                    ?.gestureHomeCalculator?.getRotateTaskViewRect(currentTaskViewRect)
                                    ?: currentTaskViewRect
                                TaskViewsElement.instance.updateTaskViewNew(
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

    /**
     * End handling when a window animation stops. CLOSE_TO_DRAG ends are ignored, and during a
     * merge the end is deferred through mEndWaitingMerge. Otherwise, when allowed, the main thread
     * runs beforeSurfaceEnd, onShellAnimationEnd and onSurfaceEnd. With clearListener it also runs
     * onAnimationEnd and resets the icons, then resets the per-animation flags. In that branch,
     * the trace section and jank session opened in updateCurrentRectInThread are closed.
     */
    fun resetData(
        clearListener: Boolean,
        type: RectFSpringAnim.AnimType?,
        params: ClipAnimationHelper.TransformParams? = null
    ) {
        Log.i(
            TAG,
            "$this TransitionTest onAnimationEnd AnimType = $type allowShellListener = $allowEndListener, isDuringMerge=$mDuringMerge, mUserAnimListener=$mUserAnimListener"
        )

        if (type == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) {
            return
        }
        if (mDuringMerge) {
            // 正在合成中, 稍后处理结束
            mEndWaitingMerge = true
        }
        setPipAnimationTypeToAlpha(type)
        // In the skipped case, only the nav stub anim type is cleared and allowEndListener
        // restored.
        if (allowEndListener && !mDuringMerge) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                mUserAnimListener?.beforeSurfaceEnd(type as T)

                onShellAnimationEnd(type)

                mUserAnimListener?.onSurfaceEnd(type as T)

                if (clearListener) {
                    mUserAnimListener?.onAnimationEnd(type as T)
                    mUserAnimListener = null
                    Log.d(TAG, "onWindowAnimEnd: resetFloatingIcon")
                    resetFloatingIcon()
                    windowAnimContext.currentRectFParams?.targetView = null
                    windowAnimContext.currentRectFParams?.animListener = null
                }

                resetLauncherPropertyIfNeeded(type)
                allowEndListener = true
                isSplitAnim = false
                params?.syncTransactionApplier = null
                updateAnimTypeForNavStub(null)
            }
            windowAnimContext.currentRectFParamsInThread?.let {
                Trace.endAsyncSection("MHWAnimation# " + it.animType.name, 0)
                interactionJank(it, false)
            }
        } else {
            updateAnimTypeForNavStub(null)
            allowEndListener = true
        }
    }

    /**
     * Returns the element to its initial state for reuse. A new listener and
     * WindowTransitionCompat are built and the dispatcher is reset. Cancel, surface, merge,
     * recent-transition and finish flags are cleared, along with screenshots, targets, clip
     * helper, shell callback and running task id.
     */
    open fun resetWindowElement() {
        Log.i(TAG, "resetWindowElement")
        init()
        windowAnimImplementorDispatcher.resetWindowElement()
        mUseShellAnimListener = true
        mCanceled = false
        mFinishSurface = false
        mSurfaceCanceled = false
        mSurfaceCanceledExecute = false
        windowAnimContext.floatingIcons.forEach {
            it.setAppScreenShotBitmap(null)
        }
        windowTransitionCompat?.reset()
        windowAnimContext.remoteAnimationTargetSet = null
        hasRecentTransition = false
        notifyPackage = null
        clipAnimationHelper = null
        mDisableStateManagerListener = false
        allowEndListener = true
        isSplitAnim = false
        mFinishComplete = false
        mDuringMerge = false
        isWaitViewDrawCommitWhenAppToRecentAnimEnd = false
        mShellTransitionCallback = null
        mRunningTaskId = -1
        mRunningBitmap = null
        mNativeHyperRemoteTransition = null
    }

    /**
     * Drops the target view from both param copies, so neither holds the launcher view any longer.
     */
    fun resetTargetViewInWindowElement() {
        windowAnimContext.currentRectFParams?.targetView = null
        windowAnimContext.currentRectFParamsInThread?.targetView = null
    }

    /**
     * Stops screenshot capture and removes the screenshot from the icons; a capture still running
     * sees the cleared flag and discards its bitmap.
     */
    fun clearRunningBitmap() {
        windowAnimContext.floatingIcons.forEach {
            it.setAppScreenShotBitmap(null)
        }
        mNeedRunningBitmap = false
        mRunningBitmap = null
    }

    fun isOpenAnimBelowBackBreakThreshold(): Boolean {
        return windowAnimImplementorDispatcher.isOpenAnimBelowBackBreakThreshold()
    }

    /**
     * Notifies the state manager of the end, then drops the view references.
     */
    private fun notifyStateManagerEndAndReleaseSelf(animType: Any?) {
        stateManagerListener?.onAnimationEnd(animType as T)
        launcherTargetView = null
        clickedView = null
    }

    fun setPipAnimationTypeToAlpha(type: RectFSpringAnim.AnimType?) {
        if (isCloseAnim(type)) {
            Application.getInstance()?.recentsImpl?.navStubView?.setPipAnimationTypeToAlpha()
        }
    }

    /**
     * Opens or closes an interaction jank session for the anim type. Each handled type maps to a
     * fixed CUJ id, chosen further by multi-task targets or a widget target. Other types give -1,
     * which skips monitoring.
     */
    fun interactionJank(params: RectFParams, begin: Boolean) {
        // CUJ 类型编号
        val cuj = when (params.animType) {
            RectFSpringAnim.AnimType.OPEN_FROM_RECENTS -> {
                if (params.targetApps?.hasMultiTask() == true) {
                    92
                } else {
                    7
                }
            }
            RectFSpringAnim.AnimType.OPEN_FROM_HOME -> {
                if (params.targetApps?.hasMultiTask() == true) {
                    91
                } else if (params.targetView is WidgetTypeAnimTarget) {
                    27
                } else {
                    8
                }
            }
            RectFSpringAnim.AnimType.CLOSE_TO_HOME -> {
                9
            }
            RectFSpringAnim.AnimType.CLOSE_TO_RECENTS -> {
                66
            }
            else -> -1
        }
        if (cuj >= 0) {
            if (begin) {
                InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(cuj)
            } else {
                InteractionJankMonitorWrapper.end(cuj)
            }
        }
    }

    /**
     * In half mode, only the running task's target is hidden, through a predicate on the task id.
     * Otherwise, or when the id is 0, a null predicate is passed.
     */
    fun hideAppTarget() {
        val taskId = if (isHalf) {
            windowAnimContext.currentRectFParamsInThread?.let {
                if (it.runningTaskId == 0) 0 else it.runningTaskId
            } ?: 0
        } else {
            0
        }
        windowAnimContext.remoteAnimationTargetSet?.hideAppTarget(
            if (taskId != 0) Predicate<Int> { value ->
                value == taskId
            } else null
        )
    }

    /**
     * 获取点击的 view 对应的动画目标, 快速切换模式下不返回
     * */
    fun getClickedLaunchAppAndBackHomeAnimTarget(): LaunchAppAndBackHomeAnimTarget? {
        // Null unless the current params are present and not in quick switch mode. With no
        // launcher, the ALL_APPS check does not filter out an AppIcon. Hotseat icons on the large
        // fold inner screen are excluded.
        return if (clickedView is LaunchAppAndBackHomeAnimTarget && windowAnimContext.currentRectFParams?.isQuickSwitchMode == false) {
            if (clickedView is AppIcon && Application.getLauncher()?.isInState(LauncherState.ALL_APPS) == false) {
                // app点击需要在app list里才会拦截
                null
            } else {
                (clickedView as? LaunchAppAndBackHomeAnimTarget)?.takeIf { !it.isOnLargeFoldInnerScreenHotSeat }
            }
        } else null
    }

    /**
     * Only CLOSE_TO_HOME records shortcut data: whether the drawer was open, the shortcut package
     * (empty when the target is not a shortcut or has none), and a reset counter.
     */
    fun initShortcutData(params: RectFParams?) {
        if (params == null || params.animType != RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            return
        }
        mIsInDrawerApps = Application.getLauncher()?.run { isInState(LauncherState.ALL_APPS) } ?: false
        val packageName = (params.targetView as? ShortcutIcon)?.shortcutInfo?.packageName
        // A missing package name is stored as an empty string, so the isNotEmpty check in
        // correctTargetView filters it out.
        mInitPackageName = packageName ?: ""
        mCorrectNum = 0
    }

    /**
     * Reports whether startQuickSwitchNewTask has been called on this element.
     */
    fun hasQuickSwitchStartNewTask(): Boolean {
        return isQuickSwitchStartNewTask
    }

    fun startQuickSwitchNewTask() {
        isQuickSwitchStartNewTask = true
    }

    /**
     * 在抽屉分类列表中按包名校正 targetView
     */
    private fun correctTargetView(params: RectFParams?): Boolean {
        // True lets updateTaskView offset the rect; false skips it. Exhausted attempts or a target
        // without a package give false. The answer is true outside the drawer, with no recorded
        // package, with a matching package, without a launcher, or after an exception. On a
        // mismatch, the category list is searched for the first ShortcutIcon with the recorded
        // package, which is swapped in with true returned. A miss counts and returns false; after
        // three misses the answer is false until initShortcutData runs.
        if (mCorrectNum >= CORRECT_NUM_MAX) {
            return false
        }
        if (mIsInDrawerApps && mInitPackageName.isNotEmpty()) {
            //  当前在 抽屉的分类列表
            // 查看记录的 targetView 是否是 点击快捷方式打开的, 不是则过滤无需处理, 是则校验 targetView 是否一致, 不一致则去更新 targetView
            val packageName = (params?.targetView as? ShortcutIcon)?.shortcutInfo?.packageName
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            try {
                if (mInitPackageName != packageName) {
                    val launcher = Application.getLauncher() ?: return true

                    launcher.getShortcutMenuLayer()?.apply {
                        val listContainer =
                            findViewById<AllAppsCategoryListContainer>(R.id.category_list_container)
                        listContainer?.currentRecyclerView?.let { recyclerView ->
                            val count = recyclerView.adapter?.itemCount ?: 0
                            for (i in 0 until count) {
                                // findViewHolderForAdapterPosition returns null for positions
                                // without a bound holder, so items that are not laid out cannot
                                // match.
                                val iWeakRef = recyclerView.findViewHolderForAdapterPosition(i)
                                val iItemView = iWeakRef?.itemView
                                if (iItemView is ShortcutIcon) {
                                    val iPackageName = iItemView.shortcutInfo.packageName
                                    if (mInitPackageName == iPackageName) {
                                        // 更新 targetView 为第一个包名相同的 ShortcutIcon
                                        params?.targetView = iItemView
                                        offsetHelper?.updateDescendantRef(iItemView)
                                        return true
                                    }
                                }
                            }
                        }
                    }
                    // 走到最后表示没有找到, 计数加1
                    mCorrectNum++
                    return false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to correctDescendantRef", e)
            }
        }
        return true
    }

    /**
     * Whether the current transition animation has broken the start window threshold.
     */
    fun isBackBreakOpenAnimThreshold(currentRect: RectF, targetRect: RectF): Boolean {
        val width = currentRect.width()
        val height = currentRect.height()
        val targetWidth = targetRect.width()
        val targetHeight = targetRect.height()
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            Log.d(TAG, "isBreakThreshold data invalid return false ")
            return false
        }
        val scaleWidth = width / targetWidth
        val scaleHeight = height / targetHeight

        Log.d(TAG, "isBreakThreshold width scale= $scaleWidth, height scale= $scaleHeight")

        return scaleWidth < OPEN_WINDOW_BREAK_OF_WIDTH && scaleHeight < OPEN_WINDOW_BREAK_OF_HEIGHT
    }

    /**
     * Hook for subclasses; this base version does nothing, and it runs from the constructor and
     * from startRecentAnimation.
     */
    open fun initFloatingIcon() {
        //do nothings
    }

    /**
     * Hook called at the start of updateFloatingIconView; this base version does nothing.
     */
    open fun resetIsDrawIconIfNeed(params: RectFParams) {
        //do nothings
    }

    /**
     * When a subclass returns true, onClosingWindowTransitionExecute passes mFastLaunchData to the
     * closing params.
     */
    open fun useFastLaunch(): Boolean {
        return false
    }

    /**
     * Subclass hook reporting a fast opening animation; the base always answers false.
     */
    open fun isFastOpeningAnimRunning(): Boolean {
        return false
    }

}
