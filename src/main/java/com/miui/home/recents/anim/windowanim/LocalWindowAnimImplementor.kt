/*
 * Runs a window's open and close transitions inside the launcher by driving a RectFSpringAnim and
 * turning each frame into floating-icon, window-surface, small-window and task-view updates.
 * animTo prepares the spring on the caller's thread, then on the gesture executor either retargets
 * a spring that is still running or resets it from the best start state it can find and starts it;
 * setTo skips animation and jumps straight to the target. Every frame flows through onAnimUpdate
 * into updateElementValue, which fills one reused TransformParams and hands it to the element's
 * ClipAnimationHelper. Spring listener callbacks reach the element only between onActivate and
 * onDeactivate. State read across frames, such as the last drag status and the sync transaction
 * applier, is written into the shared WindowAnimContext.
 */
package com.miui.home.recents.anim.windowanim

import com.android.systemui.shared.recents.utilities.CornerRadii
import android.graphics.Rect
import android.graphics.RectF
import android.os.Trace
import android.util.Log
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.android.systemui.shared.recents.system.TransactionCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.recents.anim.IValueCallBack
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.WindowAnimParamsProvider
import com.miui.home.recents.anim.WindowElement
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.Executors
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RectFSpringAnim.AnimType
import com.miui.home.recents.util.RectFSpringAnim.AnimType.CLOSE_FROM_FEED
import com.miui.home.recents.util.RectFSpringAnim.AnimType.CLOSE_TO_DRAG
import com.miui.home.recents.util.RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
import com.miui.home.recents.util.RectFSpringAnim.AnimType.CLOSE_TO_HOME
import com.miui.home.recents.util.RectFSpringAnim.AnimType.CLOSE_TO_RECENTS
import com.miui.home.recents.util.RectFSpringAnim.AnimType.OPEN_FROM_HOME
import com.miui.home.recents.util.RectFSpringAnim.OnUpdateListener
import com.miui.home.recents.util.RectFSpringAnim.RectFSpringAnimListener
import com.miui.home.recents.util.RectUtil
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.recents.views.FloatingIconLayer2
import com.miui.home.recents.views.FloatingIconView2
import kotlin.ranges.coerceIn

/**
 * Generic over the element's parameter type, but setTo and animTo cast their argument to
 * RectFParams, so any T passed to them must be a RectFParams at runtime or the cast throws
 * ClassCastException.
 */
open class LocalWindowAnimImplementor<T>(
    private val windowElement: WindowElement<T>,
    private val windowAnimContext: WindowAnimContext
) : WindowAnimImplementor<T> {
    /**
     * Registered in init as a callback on the element, so the element can switch ending on or off
     * for whichever spring is current; cancelAnim also uses it to re-enable ending when the spring
     * was never started.
     */
    internal fun setAnimEndEnable(endEnable: Boolean) {
        mAnim.setEndEnable(endEnable)
    }

    /**
     * The initial animation gets its listener in init; animTo adds it again on every reset.
     */
    protected var mAnim: RectFSpringAnim = RectFSpringAnim()
        /**
         * Only prepareAnim swaps in a new instance, and that replacement gets its listeners from
         * animTo's reset branch, not from init.
         */
        private set
    /**
     * One TransformParams object is reused for every frame, so its sync transaction applier stays
     * set between frames until setToReset or onAnimationEnd clears it.
     */
    private var mTransformParams = ClipAnimationHelper.TransformParams()

    /**
     * Gates every listener callback; while false, start, end and cancel are only logged and never
     * reach the element.
     */
    protected var isActive = false
        private set
    protected val clipAnimationHelper: ClipAnimationHelper?
        get() = windowElement.clipAnimationHelper

    protected val currentRectFParams: RectFParams?
        get() = windowAnimContext.currentRectFParams

    /**
     * Frame code and animResetReady read this; animTo records new params through the element only
     * after its work on the gesture executor, so during animResetReady this still holds the
     * previous request.
     */
    private val currentRectFParamsInThread: RectFParams?
        get() = windowAnimContext.currentRectFParamsInThread

    /**
     * Adapts the spring's per-frame callback to onAnimUpdate, keeping only the top-left corner
     * radius and ignoring the value callback.
     */
    private val mOnUpdateListener =
        OnUpdateListener { currentRect: RectF, progress: Float, currentRadius: CornerRadii, currentAlpha: Float, _: IValueCallBack ->
            onAnimUpdate(
                currentRect,
                progress, currentAlpha, currentRadius.radiusTL
            )
        }

    /**
     * Shared by every spring instance this implementor attaches to, so it reads mAnim rather than
     * the anim argument to learn the animation type.
     */
    private val rectFSpringAnimListener: RectFSpringAnimListener =
        object : RectFSpringAnimListener {
            override fun onAnimationStart(anim: RectFSpringAnim) {
                // Before the first frame, a layer-style floating icon is placed on the start rect
                // with full alpha and zero progress, so it does not show a stale position.
                if (windowAnimContext.floatingIcon is FloatingIconLayer2) {
                    val iconLayer = windowAnimContext.floatingIcon
                    if (iconLayer != null) {
                        iconLayer.update(
                            currentRectFParams?.startRect ?: RectF(),
                            currentRectFParams?.startRect ?: RectF(),
                            1.0f,
                            0.0f,
                            currentRectFParams?.startRadius ?: 0.0f,
                            mAnim.getLastAminType() == OPEN_FROM_HOME,
                            mAnim.getLastAminType() == CLOSE_TO_HOME,
                            mAnim.getLastAminType() != CLOSE_TO_HOME
                        )
                    }
                }
                // Forwarding depends on isActive at callback time, not at start time.
                if (isActive) {
                    windowElement.windowAnimListener.onAnimationStart(anim)
                } else {
                    Log.d(TAG, "onAnimationStart running in inactive")
                }
            }

            override fun onAnimationEnd(anim: RectFSpringAnim) {
                if (isActive) {
                    // The type recorded at cancel is what resetData receives, so an ended drag is
                    // reported as CLOSE_TO_DRAG.
                    val animType = mAnim.getCancelAnimType()
                    windowElement.resetData(true, animType, mTransformParams)
                    // The applier survives when ending into a drag, when the element has disabled
                    // end listeners (as cancelAnimWithoutEndListener does), or during a merge;
                    // otherwise both the local and context copies are dropped so the next frame
                    // can create a new one.
                    if (animType != CLOSE_TO_DRAG && windowElement.allowEndListener && !windowElement.mDuringMerge) {
                        mTransformParams.setSyncTransactionApplier(null)
                        windowAnimContext.syncTransactionApplier = null
                    }
                    windowElement.windowAnimListener.onAnimationEnd(anim)
                } else {
                    Log.d(TAG, "onAnimationEnd running in inactive")
                }
            }

            override fun onAnimationCancel(anim: RectFSpringAnim) {
                if (isActive) {
                    windowElement.windowAnimListener.onAnimationCancel(anim)
                } else {
                    Log.d(TAG, "onAnimationCancel running in inactive")
                }
            }
        }

    /**
     * Attaches the listener to the initial spring and subscribes to the element's end-enable
     * toggles for the lifetime of this object.
     */
    init {
        addListener(mAnim)
        windowElement.setAnimEndEnableCallbacks.add { endEnable ->
            setAnimEndEnable(
                endEnable
            )
        }
    }

    override val isRunning: Boolean
        get() = mAnim.isRunning()

    override val animSymbol: RectFSpringAnim
        get() = mAnim

    /**
     * Setting this does more than store a value: it applies the spring parameters tied to that
     * type.
     */
    override var lastAnimType: AnimType?
        get() = mAnim.getLastAminType()
        set(lastAnimType) {
            mAnim.setAnimParamByType(lastAnimType)
        }

    /**
     * Jumps without animating: any running spring is cancelled silently, floating icons are reset,
     * then a single frame is pushed at the target rect.
     */
    override fun setTo(rectFParams: T, context: WindowAnimContext) {
        val params = rectFParams as RectFParams
        setToReset()
        // Arguments mean end alpha as the window alpha, task progress 0 and isAnimating false, so
        // the task view is forced to full screen.
        updateElementValue(
            params.endAlpha,
            1.0f,
            params.targetRect,
            params.endRadius,
            0.0f,
            false,
            clipAnimationHelper?.getSourceStackBounds(),
            windowElement.getRotationRect(params.targetRect), null, true
        )
    }

    /**
     * Runs in two phases: prepareAnim on the calling thread, then the retarget-or-reset decision
     * on the gesture executor, where all later state changes happen.
     */
    override fun animTo(rectFParams: T, context: WindowAnimContext) {
        val params = rectFParams as RectFParams
        // Done before posting, so a quick-switch request replaces the spring before the executor
        // task reads mAnim.
        prepareAnim(params)
        RectFSpringAnim.getGestureAnimRunningExecutor().execute {
            Log.d(
                TAG,
                "animTo, params=" + params + ", isRunningAndNotRequestEndOrCancel()=" + isRunningAndNotRequestEndOrCancel
            )

            // A spring that is still running and has no pending end or cancel request is
            // retargeted in place; otherwise it is reset and started again with fresh listeners.
            if (isRunningAndNotRequestEndOrCancel) {
                runningAnimUpdate(params)
            } else {
                animResetReady(params)
                mAnim.addOnUpdateListener(mOnUpdateListener)
                addListener(mAnim)
                windowElement.bindIconLayerLeashIfNeeded()
                // When the element refuses to start, the spring is left reset and listening but
                // not started.
                if (windowElement.isAbleToStartAnim(params.isQuickSwitchMode)) {
                    // Simple-animation devices step the spring on the gesture thread; others step
                    // it on the main thread.
                    if (DeviceLevelUtils.isUseSimpleAnim()) {
                        mAnim.startInGestureThread()
                    } else {
                        mAnim.startInMainThread()
                    }
                }
            }
            // Runs after either branch, so the next animTo treats these params as the current
            // ones.
            windowElement.updateCurrentRectInThread(params)
        }
    }

    /**
     * Stops the spring and finishes the transition; the callback runs once the finish has been
     * requested, immediately or after the recents view commits.
     */
    override fun cancelAnim(
        cancelReason: String,
        withoutEndList: Boolean,
        endNow: Boolean,
        toHome: Boolean?,
        callback: ShellTransitionCallback?
    ) {
        Log.d(
            TAG,
            this.toString() + " cancelAnim, " + cancelReason + " toHome:" + toHome + " withoutEndAndEndListener:" + withoutEndList,
            Exception()
        )
        // With withoutEndList the spring is cancelled silently and neither finishTransition nor
        // the callback runs.
        if (withoutEndList) {
            cancelAnimWithoutEndListener(true)
            return
        }
        // A started spring is cancelled; an unstarted one only has ending re-enabled.
        if (mAnim.isStart()) {
            mAnim.cancel(endNow, true)
        } else {
            setAnimEndEnable(true)
        }
        // Computed once, before branching, so the immediate and deferred finishes use the same
        // home visibility.
        val homeVisible: Boolean = windowElement.adjustValueOfToHome(toHome)
        // Closing to recents waits until the recents container's view transaction commits, or the
        // timeout task fires on the main executor, then hides the app target and finishes with the
        // second flag false.
        if (mAnim.getLastAminType() == CLOSE_TO_RECENTS) {
            windowElement.isWaitViewDrawCommitWhenAppToRecentAnimEnd = true
            SyncRtSurfaceTransactionApplierCompat.execRunnableWhenViewTransactionCommit(
                if (Application.getLauncher() != null) Application.getLauncher()
                    .getRecentsContainer() else null,
                TimeOutTask(Executors.MAIN_EXECUTOR) {
                    windowElement.isWaitViewDrawCommitWhenAppToRecentAnimEnd = false
                    windowAnimContext.remoteAnimationTargetSet?.hideAppTarget()
                    windowElement.finishTransition(homeVisible, false)
                    if (null != callback) {
                        callback.onFinish()
                    }
                })
        } else {
            windowElement.finishTransition(homeVisible)
            if (null != callback) {
                callback.onFinish()
            }
        }
    }

    /**
     * Decides between retargeting and resetting in animTo; both the element and the spring must
     * agree that the animation is live.
     */
    val isRunningAndNotRequestEndOrCancel: Boolean
        get() = windowElement.isRunning && mAnim.isNotRequestEndOrCancel()

    override fun onActivate() {
        isActive = true
    }

    /**
     * Cancels while isActive is still true, so callbacks delivered during that cancel call are
     * still forwarded; only then is forwarding switched off.
     */
    override fun onDeactivate() {
        if (this.isRunning) {
            mAnim.cancel(false, false)
        }
        isActive = false
    }

    /**
     * Lets a caller run the end handling directly, with the same active check, without the spring
     * having ended.
     */
    override fun onAnimationEnd() {
        rectFSpringAnimListener.onAnimationEnd(mAnim)
    }

    /**
     * Open so subclasses can attach different or additional listeners; called from init and on
     * every reset in animTo.
     */
    protected open fun addListener(anim: RectFSpringAnim) {
        anim.addAnimatorListener(rectFSpringAnimListener)
    }

    /**
     * Only the switch into quick-switch mode replaces the spring: current non-quick params and a
     * quick request cancel the old spring and create a new one, while two quick requests in a row
     * keep the same spring.
     */
    private fun prepareAnim(rectFParams: RectFParams) {
        if (rectFParams.isQuickSwitchMode) {
            val currentRectFParams = currentRectFParams
            if (null != currentRectFParams && !currentRectFParams.isQuickSwitchMode) {
                // Cancels with callbacks but with element end listeners disabled, so the old
                // spring's end does not clear the applier.
                cancelAnimWithoutEndListener(false)
                mAnim = RectFSpringAnim()
            }
        }
    }

    /**
     * Retargets a spring already in flight; the async trace section closed here is named after the
     * previous request's type.
     */
    protected fun runningAnimUpdate(params: RectFParams) {
        Trace.endAsyncSection(
            "MHWAnimation# " + currentRectFParamsInThread?.animType?.name, 0
        )
        // Compared before updateAllAnimValues, which takes the new type, so the nav stub is
        // notified only on a real type change.
        val typeChanged = mAnim.getLastAminType() != params.animType
        mAnim.updateAllAnimValues(
            params.targetRect,
            params.windowAnimParams.endRadii,
            params.startAlpha,
            params.endAlpha,
            params.animType,
            params.windowAnimParams.extraSpringsBundles
        )
        if (typeChanged) {
            windowElement.updateAnimTypeForNavStub(params.animType)
        }
    }

    /**
     * Clears the applier so the next frame binds a fresh one to the current floating icon or small
     * window.
     */
    private fun setToReset() {
        cancelAnimWithoutEndListener(true)
        windowElement.resetFloatingIcon(false, windowAnimContext.floatingIcons)
        mTransformParams.setSyncTransactionApplier(null)
    }

    /**
     * No-op if the spring never started. withoutAnimCallback true cancels without any end; false
     * cancels without ending immediately but still through the normal cancel path.
     */
    private fun cancelAnimWithoutEndListener(withoutAnimCallback: Boolean) {
        if (mAnim.isStart()) {
            Log.i(
                TAG, "TransitionTest cancelAnimWithoutEndListener withoutCallback:" +
                        withoutAnimCallback
            )
            // Also prevents onAnimationEnd from clearing the sync transaction applier.
            windowElement.allowEndListener = false
            if (withoutAnimCallback) {
                mAnim.cancelWithoutEnd()
            } else {
                mAnim.cancel(false, true)
            }
        }
    }

    /**
     * Only a CLOSE_TO_DRAG request can continue from the surface-flinger animation's last status;
     * any other type gets null.
     */
    private fun getLastAnimStartData(rectFParams: RectFParams): AnimStartData? {
        val lastStatus = if (rectFParams.animType == CLOSE_TO_DRAG)
            {
                val lastStatus = windowAnimContext.sfAnimLastStatus
                if (lastStatus != null) {
                    AnimStartData(
                        lastStatus.rect, lastStatus.radius,
                        lastStatus.alpha
                    ).also {
                        // Consumed on read, so a later drag cannot resume from a stale status.
                        windowAnimContext.sfAnimLastStatus = null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        return lastStatus
    }

    /**
     * Resets the spring from the best start state available, then applies the type parameters and
     * split-launch flag before the spring starts.
     */
    protected fun animResetReady(params: RectFParams) {
        // Priority order: the last surface-flinger drag status, then an explicit startRect in the
        // params, then the derived fallbacks below.
        val animStartData = getLastAnimStartData(params)
        if (null != animStartData) {
            mAnim.reset(
                animStartData.startRect, params.targetRect,
                animStartData.startRadius, params.endRadius,
                animStartData.startAlpha, params.endAlpha
            )
        } else if (null == params.startRect) {
            // Without a startRect, the spring starts from the previous request's target, radius
            // and alpha; without a previous request it starts from the running task's bounds
            // rotated to the display in half mode, or from the full screen for the home rotation,
            // with the window corner radius and alpha 1.
            mAnim.reset(
                if (null != windowAnimContext.currentRectFParamsInThread)
                    windowAnimContext.currentRectFParamsInThread!!.targetRect else
                    if (null != windowAnimContext.remoteAnimationTargetSet && windowAnimContext.isHalf)
                        CoordinateTransforms.transformCoordinate2(
                            params.currentDisplayRotation,
                            0, RectF(
                                WindowAnimParamsProvider.getWindowTargetBoundsForStartRect(
                                    windowAnimContext.remoteAnimationTargetSet,
                                    params.runningTaskId, true
                                )
                            )
                        )
                    else WindowAnimParamsProvider.getScreenRectF(params.homeRotation),
                params.targetRect, if (null != windowAnimContext.currentRectFParamsInThread)
                    windowAnimContext.currentRectFParamsInThread!!.endRadius else
                    WindowCornerRadiusUtil.getCornerRadius().toFloat(),
                params.endRadius, if (null != windowAnimContext.currentRectFParamsInThread)
                    windowAnimContext.currentRectFParamsInThread!!.endAlpha else
                    1.0f,
                params.endAlpha
            )
        } else {
            mAnim.reset(
                params.startRect, params.targetRect,
                params.startRadius, params.endRadius,
                params.startAlpha, params.endAlpha
            )
        }
        // Closing from the feed starts with a fixed initial velocity of -4000 in one component and
        // zero in the others, and records whether the launcher is in NORMAL state, assuming true
        // when there is no launcher.
        if (params.animType == CLOSE_FROM_FEED) {
            mAnim.setVelocity(0f, 0f, 0f, -4000f, 0f)
            mTransformParams.launcherStateNormal =
                if (Application.getLauncher() != null)
                    Application.getLauncher().isInState(
                        LauncherState.NORMAL
                    ) else true
        }
        Log.d(
            TAG,
            "animResetReady, reset mAnim=" + mAnim.getAnimParamsString()
        )
        windowElement.updateAnimTypeForNavStub(params.animType)
        mAnim.setAnimParamByType(params.animType)
        // The drag start state is published before the first frame; onAnimUpdate then keeps it
        // current, velocities included.
        if (params.animType == CLOSE_TO_DRAG) {
            val rect = mAnim.getStartRect()
            windowAnimContext.localAnimLastStatus =
                AnimStatusParam.getAnimParamFromRect(
                    rect,
                    mAnim.getStartRadius(), mAnim.getStartAlpha()
                )
        }
        // Any launch position other than 1 marks the animation as a split launch.
        mAnim.setIsSplitLaunchAnimation(windowElement.launchPosition != 1)
    }

    /**
     * Called on every frame; the task view always moves, while icons and surfaces update only when
     * the element asks for it.
     */
    private fun onAnimUpdate(
        currentRect: RectF,
        progress: Float,
        currentAlpha: Float,
        currentRadius: Float
    ) {
        // While dragging, each frame stores position, size, aspect ratio, alpha and radius, each
        // with its spring velocity, so whatever continues the drag can pick up from this state.
        if (lastAnimType == CLOSE_TO_DRAG && isActive) {
            windowAnimContext.localAnimLastStatus =
                AnimStatusParam(
                    mAnim.getCurrentRectF().centerX(),
                    mAnim.getPropertyVelocity("centerX"),
                    mAnim.getCurrentRectF().centerY(),
                    mAnim.getPropertyVelocity("centerY"),
                    mAnim.getCurrentRectF().width(),
                    mAnim.getPropertyVelocity("Width"),
                    mAnim.getCurrentRectF().height(),
                    mAnim.getPropertyVelocity("Height"),
                    mAnim.getCurrentRectF().height() / mAnim.getCurrentRectF()
                        .width(),
                    mAnim.getPropertyVelocity("Ratio"),
                    mAnim.getCurrentAlpha(),
                    mAnim.getPropertyVelocity("Alpha"),
                    mAnim.getCurrentRadius(),
                    mAnim.getPropertyVelocity("Radius"),
                    mAnim.getCurrentRadiusRatio(),
                    mAnim.getPropertyVelocity("RadiusRatio")
                )
        }
        MiuiHomeLog.debug(
            TAG, "update currentRect = " + currentRect + " progress = " + progress + " currentAlpha = " + currentAlpha + " currentRadius = " + currentRadius + " " +
                    "currentRectFParams?.showTask = " + currentRectFParams?.showTask + " animType = " + mAnim.getLastAminType() + " currentDisplayRotation = " + currentRectFParams?.currentDisplayRotation
        )
        windowElement.updateTaskView(currentRect, progress)
        // When this is false, only the task view follows the frame.
        if (windowElement.isNeedUpdateIconAndSurface) {
            // The launcher alpha is derived from the window alpha; see mapAlpha.
            val launcherAlpha = mapAlpha(currentAlpha)
            val rotatedRect = windowElement.getRotationRect(currentRect)
            // Only a quick-switch close to home with a layer-style icon fades the icon in with
            // progress; every other case keeps it opaque.
            val floatingIconAlpha: Float = if (lastAnimType == CLOSE_TO_HOME)
                {
                    if (null != currentRectFParams
                        && currentRectFParams!!.isQuickSwitchMode && windowAnimContext.floatingIcon is FloatingIconLayer2
                    ) progress else 1.0f
                } else {
                    1.0f
                }
            var transaction: TransactionCompat? = null
            // An uninitialised icon yields no transaction, so the surface update then runs without
            // one.
            if (windowAnimContext.floatingIcon?.isInit() == true) {
                transaction = windowAnimContext.floatingIcon?.update(
                    windowElement.getFloatingIconRotationRect(currentRect),
                    rotatedRect,
                    floatingIconAlpha,
                    progress,
                    currentRadius,
                    mAnim.getLastAminType() == OPEN_FROM_HOME,
                    mAnim.getLastAminType() == CLOSE_TO_HOME,
                    mAnim.getLastAminType() != CLOSE_TO_HOME
                )
                windowElement.updateLauncherTargetView(launcherAlpha)
            }
            updateElementValue(
                launcherAlpha,
                currentAlpha,
                windowElement.getSurfaceRotationRect(currentRect),
                currentRadius,
                progress,
                true,
                clipAnimationHelper?.getSourceStackBounds(),
                windowElement.getSurfaceRotationRect(currentRect),
                transaction,
                false
            )
        }
    }

    /**
     * Pushes one frame's geometry to the window surface, the small window and the task view; with
     * no clip helper or source bounds, only the icon transaction is applied and the task view is
     * updated.
     */
    protected fun updateElementValue(
        currentAlpha: Float,
        progress: Float,
        targetRect: RectF,
        currentRadius: Float,
        taskProgress: Float,
        isAnimating: Boolean,
        mSourceStackBounds: Rect?,
        rotatedRect: RectF,
        transaction: TransactionCompat?,
        forceUpdateTransaction: Boolean
    ) {
        var transformedRadius = currentRadius
        // Creates the applier lazily, once per reset, and only for an initialised view-style
        // floating icon; the context copy lets end handling clear it.
        if (null == mTransformParams.getSyncTransactionApplier() && windowAnimContext.floatingIcon is FloatingIconView2 && windowAnimContext.floatingIcon?.isInit() == true) {
            mTransformParams.setSyncTransactionApplier(
                SyncRtSurfaceTransactionApplierCompat(
                    windowAnimContext.floatingIcon as FloatingIconView2
                )
            )
            windowAnimContext.syncTransactionApplier = mTransformParams.getSyncTransactionApplier()
        }
        // In quick-switch mode the window is hidden and fully transparent regardless of the
        // animated alpha.
        mTransformParams.setTargetAlpha(if (currentRectFParamsInThread != null && currentRectFParamsInThread!!.isQuickSwitchMode) 0f else currentAlpha)
        mTransformParams.setVerticalClip(windowElement.checkVerticalClip(targetRect))
        mTransformParams.setElementHidden(currentRectFParamsInThread != null && currentRectFParamsInThread!!.isQuickSwitchMode)
        var stackedTaskRect: RectF? = null
        // Both the helper and the source stack bounds are needed to scale the radius and transform
        // the surface.
        if (clipAnimationHelper != null && mSourceStackBounds != null) {
            MiuiHomeLog.debug(
                TAG, "rotationRectF= $rotatedRect bounds= $mSourceStackBounds"
            )
            // Returns the corner radius scaled from the source bounds to the rotated rect, which
            // the task view then uses as its stacked radius.
            transformedRadius = updateTransformParams(
                mSourceStackBounds,
                rotatedRect, currentRadius
            )
            updateSmallWindow(transformedRadius, rotatedRect, taskProgress)
            setSmallWindowSyncTransactionApplierIfNeeded()
            var transformedRect: RectF? = null
            // Full-screen tasks use applyTransformNew, honouring split-mode back; half mode uses
            // applyTransformHalfTask with the running task id, or 0 when there is no current
            // request.
            if (!windowAnimContext.isHalf) {
                transformedRect = clipAnimationHelper?.applyTransformNew(
                    windowAnimContext.remoteAnimationTargetSet, mTransformParams,
                    null, windowElement.launchPosition,
                    null != currentRectFParamsInThread && currentRectFParamsInThread!!.isSplitModeBack,
                    transaction
                )
            } else {
                transformedRect = clipAnimationHelper?.applyTransformHalfTask(
                    windowAnimContext.remoteAnimationTargetSet, mTransformParams,
                    null,
                    if (currentRectFParamsInThread != null) currentRectFParamsInThread!!
                        .runningTaskId else 0,
                    windowElement.launchPosition, transaction
                )
            }
            // When the helper returns no rect, the task view is placed from the rotated rect
            // instead.
            if (null == transformedRect) {
                transformedRect = rotatedRect
            }
            stackedTaskRect = windowElement.getTaskViewRotationRect(transformedRect)
        } else {
            // With no transform to apply, the icon transaction from this frame is still committed
            // on its own.
            transaction?.apply()
        }
        // The task view follows the stacked task rect when there is one; the current alpha is its
        // alpha, and a jump (not animating) forces it to full screen.
        windowElement.updateTaskView(
            stackedTaskRect ?: targetRect,
            CornerRadii(currentRadius),
            taskProgress,
            windowAnimContext.remoteAnimationTargetSet?.hasMultiTask() == true,
            rotatedRect,
            stackedTaskRect,
            CornerRadii(transformedRadius),
            mAnim.getStartRect(),
            !isAnimating,
            currentAlpha,
            null
        )
    }

    /**
     * Overwritten on the next frame, since updateElementValue sets the target alpha every time.
     */
    override fun setTargetAlpha(targetAlpha: Float) {
        mTransformParams.setTargetAlpha(targetAlpha)
    }

    /** ensureEnd also runs the final frame, so the end values are applied before returning. */
    override fun animEnd(ensureEnd: Boolean) {
        if (ensureEnd) {
            mAnim.endAndDoFrame()
        } else {
            mAnim.end()
        }
    }

    override fun removeSpringBundle(key: String) {
        mAnim.removeSpringBundle(key)
    }

    /** Nothing here is bound to one element, as in the surface-flinger implementor. */
    override fun resetWindowElement() {
    }

    /**
     * Only high-level devices check this, and only with a current target rect of positive width
     * and height; otherwise the answer is false.
     */
    override fun isOpenAnimBelowBackBreakThreshold(): Boolean {
        if (!DeviceLevelUtils.isHighLevelDeviceFromFolme()) {
            return false
        }
        val endRect = windowAnimContext.currentRectFParams?.windowAnimParams?.targetRect
        if (endRect == null || endRect.width() <= 0f || endRect.height() <= 0f) {
            return false
        }
        return windowElement.isBackBreakOpenAnimThreshold(mAnim.getCurrentRectF(), endRect)
    }

    override fun appSurfaceAppeared(leashed: Boolean) {
    }

    // Linearly maps i from [fromStart, fromEnd] onto [toStart, toEnd], clamped to the target range when clean is set.
    private fun map(
        i: Float,
        fromStart: Float,
        fromEnd: Float,
        toStart: Float,
        toEnd: Float,
        clean: Boolean
    ): Float {
        // Example from mapAlpha: i = 0.3 over [0.2, 0.4] onto [0, 1] gives (0.1 / 0.2) * 1 + 0 =
        // 0.5; i = 0.1 gives -0.5, clamped to 0. coerceIn requires toStart <= toEnd, which both
        // callers keep.
        val result = ((i - fromStart) / (fromEnd - fromStart) * (toEnd - toStart) + toStart)
        return if (clean) {
            result.coerceIn(toStart, toEnd)
        } else {
            result
        }
    }

    /**
     * With a shared element, the launcher goes from fully hidden to fully shown while the window
     * alpha moves from 0.2 to 0.4, for example 0.3 maps to 0.5 and anything above 0.4 maps to 1;
     * otherwise the window alpha is only clamped to [0, 1].
     */
    fun mapAlpha(currentAlpha: Float): Float {
        return if (this.hasShared) {
            map(currentAlpha, 0.2f, 0.4f, 0.0f, 1.0f, true)
        } else {
            map(currentAlpha, 0.0f, 1.0f, 0.0f, 1.0f, true)
        }
    }

    /**
     * True when closing to an element, when the element has a notify package, or when an
     * initialised floating icon is drawing its icon.
     */
    private val hasShared: Boolean
        get() = currentRectFParams?.animType == CLOSE_TO_ELEMENT || windowElement
            .notifyPackage != null
                || (windowAnimContext.floatingIcon?.isInit() == true
                    && windowAnimContext.floatingIcon?.isDrawIcon() == true)

    /**
     * Stores the rotated rect and the scaled radius in the transform params. While the small
     * window is exiting from hold, the helper computes the scale; otherwise RectUtil computes it
     * from both sizes and the vertical clip flag.
     */
    private fun updateTransformParams(rect: Rect, rectF: RectF, radius: Float): Float {
        val smallWindow = if (Application.getLauncher() != null) Application.getLauncher()
            .getSmallWindow() else null
        val radiusScale = if (null != smallWindow && smallWindow.isExitInHold)
            {
                clipAnimationHelper?.getScaleBySmallWindow(
                    rect,
                    rectF
                )
            } else {
                RectUtil.calculateRadiusScale(
                    rect.width().toFloat(),
                    rect.height().toFloat(),
                    rectF.width(),
                    rectF.height(),
                    mTransformParams.isVerticalClip
                )
            }
        // The non-null assertion holds because the only caller checks clipAnimationHelper first.
        val cornerRadius = radius * radiusScale!!
        mTransformParams.setRect(rectF).setRadius(cornerRadius)
        return cornerRadius
    }

    /**
     * Binds to the small window only while it is in hold and no applier exists yet, so a
     * floating-icon applier created earlier in the frame takes precedence.
     */
    private fun setSmallWindowSyncTransactionApplierIfNeeded() {
        if (null != Application.getLauncher() && null != Application.getLauncher()
                .getSmallWindow() && Application.getLauncher().getSmallWindow().isInHoldState
            && null == mTransformParams.getSyncTransactionApplier()
        ) {
            mTransformParams.setSyncTransactionApplier(
                SyncRtSurfaceTransactionApplierCompat(
                    Application.getLauncher().getSmallWindow()
                )
            )
        }
    }

    /**
     * Sends the small window the same radius, rect and task progress the surface transform uses,
     * every frame a transform is applied.
     */
    private fun updateSmallWindow(radius: Float, rect: RectF, taskProgress: Float) {
        if (Application.getLauncher() != null && Application.getLauncher()
                .getSmallWindow() != null
        ) {
            Application.getLauncher().getSmallWindow()
                .updateParams(radius, rect, taskProgress)
        }
    }

    /**
     * Accepts every request, whatever the params or scene.
     */
    override fun accept(params: RectFParams, isNewScene: Boolean, context: WindowAnimContext): Boolean {
        return true
    }

    companion object {
        private const val TAG = "LocalWindowAnimImplementor"
    }
}
