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

open class WindowElement<T>(
    val stateManagerListener: WindowAnimListener<T>?,
    val isHalf: Boolean = false
) : Element<T> {

    interface OnBindLeashFinishedListener {
        fun onLeashReady()
    }

    val setAnimEndEnableCallbacks: MutableList<(Boolean) -> Unit> = mutableListOf()

    @Volatile
    var isWaitViewDrawCommitWhenAppToRecentAnimEnd = false

    var allowEndListener = true
    open var allowFastLaunch: Boolean = false
        protected set

    @Volatile
    var mCanceled = false

    @Volatile
    var mSurfaceCanceled = false
        private set
    @Volatile
    var mSurfaceCanceledExecute = false
    var mFinishSurface = false

    @Volatile
    private var mFinishComplete = false
    private var mShellTransitionCallback: ShellTransitionCallback? = null

    private var couldExecuteShellAnimEnd = true
    var clipAnimationHelper: ClipAnimationHelper? = null
    var mNativeHyperRemoteTransition: HyperRemoteTransition? = null
    lateinit var mNativeWindowTransitionCompatListener: WindowTransitionCompatListener
    @Volatile
    var pendingTaskViewParams: TaskViewParamsInfo? = null

    var hasRecentTransition = false
        private set
    private var isSplitAnim = false

    fun setSplitAnim(isSplitAnim: Boolean) {
        this.isSplitAnim = isSplitAnim
    }

    private var isQuickSwitchStartNewTask = false
    var launcherTargetView: View? = null
        private set
    var mDisableStateManagerListener = false
    private var mCorrectNum = 0
    private var mIsInDrawerApps = false
    var mFastLaunchData: FastLaunchData? = null
    var mOpeningRectFParams: RectFParams? = null
    protected var mFloatingIconLayerLeash: SurfaceControl? = null

    var offsetHelper: WindowElementOffsetHelper? = null
        private set

    fun refreshTransitionCallbackHelper(
        targets: Array<RemoteAnimationTargetCompat>,
        helper: WindowTransitionCallbackHelper,
        compats: Array<RemoteAnimationTargetCompat>?
    ): RemoteAnimationTargetSet {
        // Builds a temporary target set so the opening and element leashes can be saved in the
        // helper. Each save is skipped when its target is missing. A null compats array becomes an
        // empty one.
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

    lateinit var windowTransitionCompat: WindowTransitionCompat

    /**
     * Callbacks are posted to the main looper.
     */
    protected var mHandler: Handler = Handler(Looper.getMainLooper())
        private set
    /**
     * -1 means no running task id has been set.
     */
    private var mRunningTaskId = -1

    fun setMRunningTaskId(mRunningTaskId: Int) {
        this.mRunningTaskId = mRunningTaskId
    }

    private var mUseShellAnimListener = true

    fun setMUseShellAnimListener(mUseShellAnimListener: Boolean) {
        this.mUseShellAnimListener = mUseShellAnimListener
    }

    private var notifyPackage: String? = null

    fun setNotifyPackage(pkg: String) {
        notifyPackage = pkg
    }

    @Volatile
    var mDuringMerge = false
        protected set
    @Volatile
    var mEndWaitingMerge = false
        protected set

    private var lastOpenFromHomeIsVerticalClip: Boolean? = null

    private var isPairCloseToRecent = false

    @Volatile
    var mIsLeashBindFinished = true
        private set

    private var bindLeashFinishedListener: OnBindLeashFinishedListener? = null

    private var TAG: String = "WindowElement"

    private var mInitPackageName = ""
    private var mUserAnimListener: WindowAnimListener<T>? = null

    @Volatile
    private var mNeedRunningBitmap = true
    private var mCancelSurfaceTask: Runnable? = null
    private var clickedView: View? = null

    /**
     * True only while a running bitmap is still wanted and the multi-window-element flag is
     * enabled.
     */
    fun getMNeedRunningBitmap(): Boolean {
        return mNeedRunningBitmap && StateManager.ENABLE_MUTI_WINDOWELEMENT
    }

    private var iconLoc: Rect? = null
    var launchPosition = 1
        private set

    /**
     * Upper bound for mCorrectNum.
     */
    private val CORRECT_NUM_MAX = 3

    fun getCurrentAnimType(): RectFSpringAnim.AnimType? {
        return windowAnimImplementorDispatcher.lastAnimType
    }

    protected val windowAnimContext = WindowAnimContextImpl()
    val windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>
    val multiFlyHelper: MultiFlyHelper<T>

    var mRunningBitmap: Bitmap? = null
    /**
     * Used when no element runs the animation. It still finishes the transition so it does not
     * hang.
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
        get() = windowAnimImplementorDispatcher.animSymbol

    /**
     * This block runs before the second init block. Both fields must exist before init() and
     * initFloatingIcon() run, because Kotlin runs initializers in declaration order.
     */
    init {
        windowAnimImplementorDispatcher =
            WindowAnimImplementorDispatcher<T>(this, windowAnimContext)
        multiFlyHelper = MultiFlyHelper<T>(windowAnimContext, windowAnimImplementorDispatcher)
    }

    /**
     * Wraps the user listener and the state manager listener so they receive start and cancel on
     * the main thread, and so floating icons are reset after every end or cancel.
     */
    private val windowAnimListener =
        object : WindowAnimListener<T?> {
            private var animFloatingIcons: Array<FloatingIconInterface?> = arrayOf()

            override fun onAnimationStart(symbol: T?) {
                animFloatingIcons = windowAnimContext.floatingIcons
                // Only the dispatch of listener callbacks is posted to the main thread. The icons
                // are recorded right away so the matching end or cancel can find them.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    getMUserAnimListener()?.onAnimationStart(symbol)
                    stateManagerListener?.onAnimationStart(symbol)
                }
            }

            override fun onAnimationEnd(animSymbol: T?) {
                // The icons are captured and the field cleared before the reset, so a new
                // onAnimationStart cannot mix its icons into this end callback.
                val floatingIcons = animFloatingIcons
                animFloatingIcons = arrayOf()
                setScenarioState(getCurrentAnimType())
                multiFlyHelper.resetFloatingMultiFlyIconViewByEnd(
                    AnimationEndFloatingIconsCallback(this@WindowElement, floatingIcons)
                )
            }

            override fun onAnimationCancel(animSymbol: T?) {
                // The user listener is read here on the calling thread. The main-thread task then
                // uses the listener that was current when the cancel arrived, even if it is
                // replaced afterwards.
                val anInterface = WindowElement@ getMUserAnimListener()
                val floatingIcons =
                    animFloatingIcons
                animFloatingIcons = arrayOf()
                // Listener callbacks and the icon reset run on the main thread in this order: PIP
                // alpha type, user listener, state manager listener, icon reset.
                TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                    setPipAnimationTypeToAlpha(getCurrentAnimType())
                    if (anInterface != null) {
                        anInterface.onAnimationCancel(animSymbol)
                    }
                    if (stateManagerListener != null) {
                        stateManagerListener.onAnimationCancel(animSymbol)
                    }
                    multiFlyHelper.resetFloatingMultiFlyIconViewByCancel(
                        AnimationCancelFloatingIconsCallback(this@WindowElement, floatingIcons)
                    )
                }
            }
        }

    init {
        // The hash suffix tells instances apart in the logs, since several elements can be alive
        // at once.
        TAG += Integer.toHexString(hashCode())
        Log.i(TAG, "$this window init isHalf = $isHalf", newThrowableIfDebug())
        init()
        initFloatingIcon()
    }

    /**
     * Returns null when there is no target set or no last animation status. In that case there is
     * no interrupted animation state to pass on.
     */
    private fun wrapInterruptInfo(): DynamicIslandAnimInterruptInfo? {
        val targetSet = windowAnimContext.remoteAnimationTargetSet ?: return null
        val animStatus = windowAnimImplementorDispatcher.getAnimLastStatus() ?: return null
        // The last rect is mapped through the surface rotation first, so the center and size below
        // are in rotated surface coordinates.
        val targetRectF = getSurfaceRotationRect(animStatus.rect)
        val clickIconPackage = getClickIconPackage()
        // A missing click icon package is sent as an empty string, because a package string is
        // always passed in.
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

    companion object

    /**
     * Cancels only the surface animation. The flags are set before animEnd and finishTransition so
     * code reached from those calls already sees this element as canceled. Target alpha 0 hides
     * the window before the transition finishes. The pending cancel task is cleared last so it is
     * not run a second time.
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
                // Switched off only after finishTransition(true), so that call still runs with
                // whatever shell listener setting was in place before.
                mUseShellAnimListener = false
                if (StateManager.ENABLE_MUTI_WINDOWELEMENT) {
                    mFinishSurface = true
                }
                setMCancelSurfaceTask(null)
            }
        }

    /**
     * Only FloatingIconLayer2 instances are released. The array is then emptied so the same icons
     * cannot be released twice.
     */
    fun releaseFloatingIcons() {
        val floatingIcons = windowAnimContext.floatingIcons
        for (floatingIcon in floatingIcons) {
            val floatingIconLayer2 = floatingIcon as? FloatingIconLayer2
            floatingIconLayer2?.release()
        }
        windowAnimContext.floatingIcons = arrayOf()
    }

}
