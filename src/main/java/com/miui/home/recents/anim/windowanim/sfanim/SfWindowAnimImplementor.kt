/*
 * Runs a window launch or close animation as an SfAnim surface animation, driven by RectFParams
 * requests from the surrounding WindowElement. accept decides whether a request qualifies. animTo
 * then seeds state, records the anim type, hides icons when there is no target, blocks until icon
 * layers draw and the leash binds, and finally builds an SfAnimParam to start, replace or retarget
 * the animation. While running, SfAnim reports each frame through a param listener; that frame is
 * stored in currentStatusParam and used to move floating icons and offset surfaces. onActivate and
 * onDeactivate toggle isActive, which gates whether end and cancel callbacks reach the element's
 * own listener.
 */
package com.miui.home.recents.anim.windowanim.sfanim

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.View
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.DimenUtils
import com.miui.home.common.utils.RadiusUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.launcher.Application
import com.miui.home.launcher.anim.DynamicIslandAnimInterruptHelper
import com.miui.home.recents.anim.FastLaunchWindowElement
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.WindowAnimParamsProvider
import com.miui.home.recents.anim.WindowElement
import com.miui.home.recents.anim.windowanim.WindowAnimContext
import com.miui.home.recents.anim.windowanim.WindowAnimImplementor
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.SpringParamsProvider
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.recents.views.FloatingIconLayer2
import com.miui.home.recents.views.TaskView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Bridges one WindowElement to a single SfAnim instance; the element owns the outer listener and
 * transition lifecycle, while this class owns the SfAnim and the per-frame state.
 */
class SfWindowAnimImplementor<T>(
    private val windowElement: WindowElement<T>,
    private val windowAnimContext: WindowAnimContext,
) : WindowAnimImplementor<T> {
    /**
     * Latest frame reported by SfAnim while running, or the seed set by buildDefaultStatusParams;
     * cleared on start and end, and handed to the context on deactivation.
     */
    private var currentStatusParam: AnimStatusParam? = null
    /**
     * Set only by onActivate/onDeactivate; while true, an SfAnim still in STATE_INIT counts as
     * running and end/cancel callbacks are forwarded.
     */
    private var isActive = false
    override var lastAnimType: RectFSpringAnim.AnimType? = null
    /**
     * Written through the callback registered with the element; read here only for logging.
     */
    private var isEndEnable = true
    /**
     * Replaced by every startSfAnim; appSurfaceAppeared adds app surfaces to it and
     * isAnimAlmostEnded reads its end rect.
     */
    private var sfAnimParam = SfAnimParam()
    /**
     * Fallback start width for progress when the current params have no start rect.
     */
    private val deviceMinSize: Float by lazy { DeviceConfigs.getDeviceMinSize().toFloat() }

    override val animSymbol = SfAnim()
    private val windowAnimListener: WindowAnimListener<SfAnim>
    /**
     * Covers the gap between activation and SfAnim leaving STATE_INIT, so callers do not start a
     * second animation in that window.
     */
    override val isRunning: Boolean
        get() = animSymbol.isRunning() || (isActive && animSymbol.state == AnimState.STATE_INIT)

    init {
        windowAnimListener = object : WindowAnimListener<SfAnim> {
            override fun onAnimationStart(animSymbol: Any?) {
                // Suppresses a start callback that would arrive after the element already finished
                // or was canceled.
                if (windowElement.isFinishCalled() || windowElement.mCanceled) {
                    Log.i(TAG, "finishCalled or canceled, not call onAnimationStart")
                } else {
                    currentStatusParam = null
                    windowElement.windowAnimListener.onAnimationStart(animSymbol)
                }
            }

            override fun onAnimationEnd(symbol: Any?) {
                Log.d(TAG, "onAnimationEnd isActive:$isActive isEndEnable:$isEndEnable")
                // After onDeactivate, ends are not forwarded, but the frame state is still
                // dropped.
                if (isActive) {
                    onWindowAnimEnd(lastAnimType)
                    windowElement.windowAnimListener.onAnimationEnd(symbol)
                }
                currentStatusParam = null
            }

            fun onWindowAnimEnd(animType: RectFSpringAnim.AnimType?) {
                // For APP_TO_APP the state manager listener is re-enabled only when the current
                // params ask to finish on end; every other type always re-enables it before
                // resetData.
                if (animType == RectFSpringAnim.AnimType.APP_TO_APP) {
                    val currentRectFParams = windowAnimContext.currentRectFParamsInThread
                    if (currentRectFParams != null && currentRectFParams.needFinishOnAnimEnd) {
                        Log.i(TAG, "reset mDisableStateManagerListener false.")
                        windowElement.mDisableStateManagerListener = false
                    }
                } else {
                    Log.i(TAG, "reset mDisableStateManagerListener false.")
                    windowElement.mDisableStateManagerListener = false
                }
                windowElement.resetData(true, animType)
            }

            override fun onAnimationCancel(symbol: Any?) {
                Log.d(TAG, "onAnimationCancel isActive:$isActive isRunning:$isRunning")
                // Because isRunning stays true while active and in STATE_INIT, a cancel in that
                // window is not forwarded.
                if (isActive && !isRunning) {
                    windowElement.windowAnimListener.onAnimationCancel(symbol)
                }
            }
        }
        // Lets the element flip isEndEnable on this implementor together with its other
        // implementors.
        windowElement.setAnimEndEnableCallbacks.add(this@SfWindowAnimImplementor::setAnimEndEnable)

        animSymbol.paramListener = (object : SurfaceAnimationParamListener {
            override fun onAnimationParam(param: AnimStatusParam) {
                // Frames arriving after the animation stopped are ignored so they cannot overwrite
                // currentStatusParam.
                if (isRunning) {
                    currentStatusParam = param
                    // If the ancestor transform moves a rect centred at x=500 to x=520, dx is 20
                    // and the surface is shifted by 20; shifts under 0.1px on both axes are
                    // skipped.
                    val offsetRect = RectF(param.rect)
                    windowElement.offsetHelper?.transformPositionRelativeToAncestor(offsetRect)
                    val dx = offsetRect.centerX() - param.rect.centerX()
                    val dy = offsetRect.centerY() - param.rect.centerY()
                    if (Math.abs(dx) >= 0.1f || Math.abs(dy) >= 0.1f) {
                        animSymbol.adjustSurfaceAnimation(dx, dy)
                    }

                    // Progress comes from the width reported for this frame between the start
                    // width and the target width; it is 0 when there is no target rect.
                    var startWidth = windowAnimContext.currentRectFParams?.windowAnimParams?.startRect?.width() ?: deviceMinSize
                    val progress = windowAnimContext.currentRectFParams?.windowAnimParams?.targetRect?.width()?.let {
                        RectFSpringAnim.getWidthProgress(it, startWidth, param.width)
                    } ?: 0f
                    // Only CLOSE_TO_HOME makes the icons follow the window rect in closing state;
                    // other types just mark every icon as opening.
                    if (windowAnimContext.currentRectFParams?.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
                        windowAnimContext.currentRectFParams?.windowAnimParams?.targetRect?.width()?.let {
                            Log.d(
                                TAG,
                                "Calc progress=$progress targetWidth=$it startWidth=$startWidth " +
                                        "param.width=${param.width} windowAnimContext.extraFloatingIcons.size=${windowAnimContext.floatingIcons.size}"
                            )
                            windowAnimContext.floatingIcons.forEach {
                                it.updateOpeningState(false)
                                it.updateProgress(param.rect, progress)
                            }
                        }
                    } else {
                        for (i in windowAnimContext.floatingIcons.indices) {
                            windowAnimContext.floatingIcons[i].updateOpeningState(true)
                        }
                    }
                }
            }
        })
        // setOnScrollChangeListener replaces any scroll listener already set on the workspace
        // view.
        Application.getLauncher()?.workspace?.let { workspace ->
            // Keep the surfaces aligned with the workspace while it scrolls
            workspace.setOnScrollChangeListener { _, _, _, _, _ ->
                tempOffsetRect.setEmpty()
                windowElement.offsetHelper?.transformPositionRelativeToAncestor(tempOffsetRect)
                // The surface shift is built unapplied and merged with the icon transaction so
                // both are applied together on the workspace's next draw.
                if (shouldExecuteOffset()) {
                    val transaction =
                        animSymbol.adjustSurfaceAnimationWithoutApply(tempOffsetRect.left, tempOffsetRect.top)
                    transaction.merge(updateIconOffsetFromHome())
                    SyncRtSurfaceTransactionApplierCompat.applyTransactionOnDraw(workspace, transaction)
                }
            }
        }
        // Attached after the param listener so start, end and cancel all reach the gating logic
        // above.
        animSymbol.windowAnimListener = windowAnimListener
    }

    /**
     * Builds a new SfAnimParam, attaches icon layers, app surfaces and shade color, then either
     * retargets a running SfAnim or starts a new one.
     */
    private fun startSfAnim(params: RectFParams) {
        sfAnimParam = buildSfAnimParam(params)
        windowAnimContext.floatingIcons.firstOrNull()?.validIconRectF?.let {
            sfAnimParam.setIconValidRect(it)
        }

        // Icons are passed only with an anim target; icons without a surface or not
        // FloatingIconLayer2 are dropped by mapNotNull.
        if (params.hasAnimTarget) {
            sfAnimParam.setIcons(windowAnimContext.floatingIcons.mapNotNull {
                val iconSurface = it.floatingIconSurfaceControl
                if (iconSurface != null) {
                    val iconLayer = it as? FloatingIconLayer2
                    iconLayer?.let {
                        SfAnimParam.LayerParam(
                            it, iconSurface.mSurfaceControl,
                            iconLayer.stretchType,
                            it.drawWindowMask
                        )
                    }
                } else {
                    null
                }
            }.toTypedArray())
        }
        // An empty array is used when there are no remote targets; appSurfaceAppeared can inject
        // the app surface later.
        sfAnimParam.setAppScs(windowAnimContext.remoteAnimationTargetSet?.targetAppSurfaceControls ?: arrayOf())
        /* 设置动效默认的背景色，如果传入动画目标对象，就设置目标对象的背景色，否则取统一的白色
         * */
        sfAnimParam.shaderColor = windowAnimContext.floatingIcons.firstOrNull()?.shadeColor ?: Color.WHITE
        Log.d(TAG, "startSfAnim ${animSymbol.state} animType:${params.animType} color: ${sfAnimParam.shaderColor}")
        // A running SfAnim is retargeted instead of restarted: CLOSE_TO_HOME replaces the
        // animation, other types adjust it, and the user listener gets a fresh start callback.
        if (animSymbol.isRunning()) {
            windowElement.mUserAnimListener?.onAnimationStart(animSymbol as T)
            if (sfAnimParam.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
                animSymbol.replaceAnimation(sfAnimParam)
            } else {
                animSymbol.adjustSurfaceAnimation(sfAnimParam)
            }
        } else if (windowElement.isAbleToStartAnim(params.isQuickSwitchMode)) {
            // For OPEN_FROM_HOME the launcher's target view is hidden and told the enter-home
            // animation started before the surface animation begins.
            if (sfAnimParam.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME) {
                (windowElement.launcherTargetView as? LaunchAppAndBackHomeAnimTarget)?.apply {
                    setAnimTargetVisibility(View.INVISIBLE)
                    onEnterHomeAnimStart()
                }
            }
            animSymbol.startAnimation(sfAnimParam)
            animSymbol.startAnimationHomeParamsCallback()
        }
    }

    private val tempOffsetRect = RectF()
    private val tempMatrix = Matrix()
    /**
     * Builds a transaction placing every icon surface at the current frame's top-left plus the
     * scroll offset; with centerX 300, width 200 and offset left 15, the x translation is 215. It
     * is empty when no frame is recorded.
     */
    private fun updateIconOffsetFromHome(): SurfaceControl.Transaction {
        val transaction = SurfaceControl.Transaction()
        tempMatrix.reset()
        currentStatusParam?.let {
            val left = it.centerX - it.width * 0.5F
            val top = it.centerY - it.height * 0.5F
            tempMatrix.postTranslate(left + tempOffsetRect.left, top + tempOffsetRect.top)
            windowAnimContext.floatingIcons.forEach {
                val iconSurface = it.floatingIconSurfaceControl?.mSurfaceControl
                val iconParams = SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(
                    iconSurface
                ).withMatrix(tempMatrix).withShow(true).build()
                iconParams.applyTo(transaction)
            }
        }
        return transaction
    }

    /**
     * all() is true for an empty list, so with no icons only the shift size decides.
     */
    private fun shouldExecuteOffset(): Boolean {
        return (Math.abs(tempOffsetRect.centerX()) >= 0.1f || Math.abs(tempOffsetRect.centerY()) >= 0.1f)
                && windowAnimContext.floatingIcons.all { it is FloatingIconLayer2 }
                && windowAnimContext.floatingIcons.all {
            val sc = it.floatingIconSurfaceControl?.mSurfaceControl
            sc != null && sc.isValid
        }
    }

    /**
     * Accepts only outside recents transitions, when capability checks pass, not in half split
     * mode, and when the target TaskView is absent or holds a single task (a TaskView with a null
     * task is rejected); then either a dynamic island type, or an icon type with at least one
     * FloatingIconLayer2.
     */
    override fun accept(
        params: RectFParams,
        isFromRecentTransition: Boolean,
        context: WindowAnimContext
    ): Boolean {
        val currentTaskView = params.targetView as? TaskView
        return !isFromRecentTransition
                && shouldUseSfAnimWithParam(params, windowAnimContext)
                && !SoscSplitScreenController.getInstance().isHalfSplitMode
                && (currentTaskView == null || currentTaskView.task?.hasMultipleTasks() == false)
                && (isDynamicIslandAnimType(params)
                || (isIconAnimType(params, windowElement, context)) && (windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>().isNotEmpty()))
    }

    /**
     * With withoutEnd the animation is canceled without end callbacks and the transition is not
     * finished here; otherwise end is enabled, SfAnim canceled, and the transition finished for
     * the resolved toHome value.
     */
    override fun cancelAnim(
        reason: String,
        withoutEnd: Boolean,
        isForced: Boolean,
        toHome: Boolean?,
        callback: ShellTransitionCallback?
    ) {
        Log.d(TAG, "cancelAnim, $reason", newThrowableIfDebug())
        if (withoutEnd) {
            cancelAnimWithout(true)
            return
        }
        windowElement.setAnimEndEnable()
        if (animSymbol.isRunning()) {
            animSymbol.cancelAnimation(true, true)
        }
        val currentAnimToHome = windowElement.adjustValueOfToHome(toHome)
        Log.d(
            TAG,
            "cancelAnim isToHome:$currentAnimToHome toHome:$toHome"
        )
        windowElement.finishTransitionSyncIfNeed(currentAnimToHome, callback)
    }

    /**
     * Stops the element's end listener first, then passes !withoutEnd as SfAnim's second cancel
     * flag; does nothing when SfAnim is not running.
     */
    private fun cancelAnimWithout(withoutEnd: Boolean) {
        if (animSymbol.isRunning()) {
            Log.i(TAG, "cancelAnimWithout, withoutEnd:$withoutEnd")
            windowElement.allowEndListener = false
            animSymbol.cancelAnimation(true, !withoutEnd)
        }
    }

    /**
     * The cast makes any non-RectFParams argument throw; the order matters because seeding, type
     * recording and icon hiding must precede building and starting the animation.
     */
    override fun animTo(animParams: T, context: WindowAnimContext) {
        val params = animParams as RectFParams
        buildDefaultStatusParams(params)
        prepareToAnim(params)
        hideIconIfNeeded(params)
        setupStartingSfAnim(params)
    }

    /**
     * Blocks the calling thread up to one second for icons and another for the leash; a timeout is
     * logged and the animation starts anyway.
     */
    private fun setupStartingSfAnim(params: RectFParams) {
        // Wait up to one second for the icon layers to draw and the leash to bind
        val hasNotDrawnIcons = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>().filter {
            !it.isDrawFinished()
        }
        Log.d(TAG, "setupStartingSfAnim. hasNotDrawnIcons:${hasNotDrawnIcons.size} animType:${params.animType}")
        if (hasNotDrawnIcons.isNotEmpty()) {
            // One count per undrawn icon, released by each icon's draw-finished callback.
            val iconsReadyLatch = CountDownLatch(hasNotDrawnIcons.size)
            val onDrawFinishedListener = object : FloatingIconLayer2.OnDrawFinishedListener {
                override fun onIconLayerReady() {
                    iconsReadyLatch.countDown()
                }
            }
            hasNotDrawnIcons.forEach {
                it.setOnDrawFinishedListener(onDrawFinishedListener)
            }
            if (!iconsReadyLatch.await(1, TimeUnit.SECONDS)) {
                // Re-filtered after the timeout so the log shows how many icons are still undrawn.
                val hasNotDrawnIcons = windowAnimContext.floatingIcons.filterIsInstance<FloatingIconLayer2>().filter {
                    !it.isDrawFinished()
                }
                Log.e(TAG, "wait for hasNotDrawnIcons:${hasNotDrawnIcons.size} time out", Exception())
            }
        }

        if (!windowElement.mIsLeashBindFinished) {
            Log.d(TAG, "setupStartingSfAnim. mIsLeashBindFinished not completed")
            val leashBindLatch = CountDownLatch(1)
            val leashBindFinishedListener = WindowElement.OnBindLeashFinishedListener {
                leashBindLatch.countDown()
            }
            windowElement.bindLeashFinishedListener = leashBindFinishedListener
            if (!leashBindLatch.await(1, TimeUnit.SECONDS)) {
                Log.e(TAG, "wait for bind leash time out", Exception())
            } else {
                Log.d(TAG, "setupStartingSfAnim. mIsLeashBindFinished completed")
            }
        }
        Log.d(TAG, "setupStartingSfAnim. startSfAnim")
        startSfAnim(params)
        // FastLaunchWindowElement instances skip the in-thread rect update.
        if (windowElement !is FastLaunchWindowElement<*>) {
            windowElement.updateCurrentRectInThread(params)
        }
    }

    /**
     * Without an anim target startSfAnim passes no icons, so FloatingIconLayer2 icons are hidden
     * here to match.
     */
    private fun hideIconIfNeeded(params: RectFParams) {
        if (!params.hasAnimTarget) {
            windowAnimContext.floatingIcons.forEach {
                val icon = it as? FloatingIconLayer2
                icon?.hideIcon()
            }
        }
    }

    private fun prepareToAnim(params: RectFParams) {
        // lastAnimType later selects end handling and blocks app surface injection for
        // CLOSE_TO_DRAG.
        lastAnimType = params.animType
        windowElement.updateAnimTypeForNavStub(params.animType)
    }

    internal fun setAnimEndEnable(endEnable: Boolean) {
        isEndEnable = endEnable
    }

    /**
     * Only OPEN_FROM_HOME with a start rect is seeded, giving readers such as
     * isOpenAnimBelowBackBreakThreshold a frame before SfAnim reports one.
     */
    private fun buildDefaultStatusParams(params: RectFParams) {
        if (params.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME) {
            params.windowAnimParams.startRect?.let {
                currentStatusParam = AnimStatusParam.getAnimParamFromRect(
                    it,
                    params.windowAnimParams.startRadii.outerCornerRadius,
                    params.windowAnimParams.startAlpha
                )
            }
        }
    }

    /**
     * The start state comes from localAnimLastStatus first, then from currentStatusParam for types
     * other than OPEN_FROM_HOME; only these carry velocities, so an interrupted animation
     * continues smoothly. Otherwise it uses the explicit start rect, then the previous target,
     * then the full screen rect.
     */
    private fun buildSfAnimParam(params: RectFParams): SfAnimParam {
        Log.d(
            TAG,
            "buildSurfaceParams localAnimCurrentStatus:${windowAnimContext.localAnimLastStatus} " +
                    "params.startRect:${params.windowAnimParams.startRect} currentStatusParam:$currentStatusParam"
        )
        val param = SfAnimParam()
        val lastStatus = windowAnimContext.localAnimLastStatus
            ?: if (params.animType != RectFSpringAnim.AnimType.OPEN_FROM_HOME) currentStatusParam else null
        if (lastStatus != null) {
            // Cleared so a handed-over status seeds at most one animation.
            windowAnimContext.localAnimLastStatus = null
            param.setStartRect(lastStatus.rect).setStartRadius(lastStatus.radius)
                .setStartRadiusRatio(lastStatus.radiusRatio)
                .setStartAlpha(lastStatus.alpha)
                .setCenterXVelocity(lastStatus.centerXVelocity)
                .setCenterYVelocity(lastStatus.centerYVelocity)
                .setWidthVelocity(lastStatus.widthVelocity)
                .setHeightVelocity(lastStatus.heightVelocity)
                .setRatioVelocity(lastStatus.ratioVelocity)
                .setAlphaVelocity(lastStatus.alphaVelocity)
                .setRadiusVelocity(lastStatus.radiusVelocity)
                .setRadiusRatioVelocity(lastStatus.radiusRatioVelocity)
        } else {
            // Without a start rect, start from where the previous animation was heading
            val (startRect, startRadius, startAlpha) = if (params.windowAnimParams.startRect == null) {
                val lastParams = windowAnimContext.currentRectFParamsInThread?.windowAnimParams
                Triple(
                    lastParams?.targetRect ?: WindowAnimParamsProvider.getScreenRectF(0),
                    lastParams?.endRadii?.outerCornerRadius ?: WindowCornerRadiusUtil.getCornerRadius().toFloat(),
                    lastParams?.endAlpha ?: 1.0f
                )
            } else {
                val windowAnimParams = params.windowAnimParams
                Triple(
                    windowAnimParams.startRect,
                    windowAnimParams.startRadii.outerCornerRadius,
                    windowAnimParams.startAlpha
                )
            }
            val startRadiusRatio = if (startRect == null) {
                0f
            } else {
                RadiusUtils.getRadiusRatio(startRadius, startRect.width(), startRect.height())
            }
            param.setStartRect(startRect).setStartRadius(startRadius)
                .setStartRadiusRatio(startRadiusRatio).setStartAlpha(startAlpha)
        }
        val windowAnimParams = params.windowAnimParams
        val firstIcon = windowAnimContext.floatingIcons.firstOrNull()
        // With no icons the icon is drawn and treated as not big.
        val isDrawIcon = firstIcon?.isDrawIcon() ?: true
        val isBigIcon = firstIcon?.animTarget?.isBigIcon ?: false
        param.setIconVisibility(isDrawIcon)
        param.setAnimType(params.animType)
        param.setEndRect(windowAnimParams.targetRect)
        param.setEndRadius(windowAnimParams.endRadii.outerCornerRadius)
        param.setEndRadiusRatio(
            RadiusUtils.getRadiusRatio(
                windowAnimParams.endRadii.outerCornerRadius,
                windowAnimParams.targetRect.width(),
                windowAnimParams.targetRect.height()
            )
        )
        param.setEndAlpha(windowAnimParams.endAlpha)
        param.setIsBigIcon(isBigIcon)
        // The multi-fly helper keeps this param for its own surface handling.
        windowElement.multiFlyHelper.setSfAnimParam(param)
        // Damping and response per spring key depend on the anim type and on the start and target
        // rects.
        SpringParamsProvider.generateSpringBundlesByAnimType(
            params.animType,
            params.windowAnimParams.startRect,
            params.windowAnimParams.targetRect
        ).forEach {
            param.setDampingResponseByKey(it.key, it.damping, it.response)
        }
        return param
    }

    /**
     * Injects the first app leash only while running, when it is valid, outside recents
     * transitions, when no app surfaces were set yet, and not for CLOSE_TO_DRAG.
     */
    override fun appSurfaceAppeared(isFromRecentTransition: Boolean) {
        val leash = windowAnimContext.remoteAnimationTargetSet?.firstTarget?.leash
        val surface = leash?.mSurfaceControl
        if (animSymbol.isRunning() && surface != null && surface.isValid
            && !isFromRecentTransition
            && (sfAnimParam.appScs.isEmpty() && lastAnimType != RectFSpringAnim.AnimType.CLOSE_TO_DRAG)
        ) {
            sfAnimParam.setAppScs(arrayOf(surface))
            animSymbol.injectAppAnimation(sfAnimParam)
        } else {
            Log.i(
                TAG,
                "appSurfaceAppeared sfAnim.isRunning:${animSymbol.isRunning()} surface.isValid:${surface?.isValid} " +
                        "isFromRecentTransition:$isFromRecentTransition appScs.isEmpty:${sfAnimParam.appScs.isEmpty()} " +
                        "lastAnimType:$lastAnimType"
            )
        }
    }

    override fun onActivate() {
        isActive = true
    }

    /**
     * isActive is cleared first, so end or cancel callbacks triggered by the cancel below are not
     * forwarded; the last frame is saved in the context for whichever implementor runs next.
     */
    override fun onDeactivate() {
        isActive = false
        windowAnimContext.sfAnimLastStatus = currentStatusParam
        if (isRunning) {
            try {
                // In multi-fly the cancel returns a transaction that the helper uses to hide
                // surfaces; otherwise the running bitmap is cleared and SfAnim canceled with both
                // flags false.
                if (windowElement.multiFlyHelper.isCurrentMultiFly) {
                    windowElement.multiFlyHelper.cancelSfAnimationAndHideSurfaces(animSymbol.cancelAnimationWithTransaction())
                } else {
                    windowElement.clearRunningBitmap()
                    animSymbol.cancelAnimation(false, false)
                }
            } finally {
                // Runs even if a cancel throws, so end is always re-enabled on the element.
                windowElement.setAnimEndEnable()
            }
        }
    }

    /**
     * Goes through the same listener so the isActive gating still applies.
     */
    override fun onAnimationEnd() {
        windowAnimListener.onAnimationEnd(animSymbol)
    }

    override fun animEnd(flag: Boolean) {}

    override fun removeSpringBundle(keySurfaceExtAlpha: String) {}

    /**
     * Returns false on devices below high level, without a current frame, or with a degenerate
     * target; otherwise the element compares the current rect with the target.
     */
    override fun isOpenAnimBelowBackBreakThreshold(): Boolean {
        if (!DeviceLevelUtils.isHighLevelDeviceFromFolme()) {
            Log.v(TAG, "isOpenAnimBelowBackBreakThreshold device is not high level, return false")
            return false
        }
        val currentRect = currentStatusParam
        val endRect = windowAnimContext.currentRectFParams?.windowAnimParams?.targetRect
        if (currentRect == null || endRect == null || endRect.width() <= 0f || endRect.height() <= 0f) {
            Log.d(TAG, "isOpenAnimBelowBackBreakThreshold data invalid return false ")
            return false
        }
        return windowElement.isBackBreakOpenAnimThreshold(currentRect.rect, endRect)
    }

    /**
     * The difference is signed, so any current width below the end width plus 5dp gives true,
     * including 0 when no frame is recorded.
     */
    fun isAnimAlmostEnded(): Boolean {
        val currentWidth = currentStatusParam?.width ?: 0f
        val width = sfAnimParam.endRect.width()
        return currentWidth - width < DimenUtils.dp2px(5F)
    }

    override fun setTo(animParams: T, context: WindowAnimContext) {}

    override fun setTargetAlpha(alpha: Float) {}

    override fun resetWindowElement() {}

    companion object {
        private const val TAG = "SfWindowAnimImplementor"

        /**
         * Requires the global capability, no multi-task remote set (a missing set passes), no
         * quick switch, rotation 0 unless the device config reports landscape, and no held
         * small-window crop for close-to-drag.
         */
        fun shouldUseSfAnimWithParam(params: RectFParams, windowAnimContext: WindowAnimContext): Boolean {
            return SfAnimCapability.shouldUseSfAnim
                    && (windowAnimContext.remoteAnimationTargetSet?.hasMultiTask()?.not() ?: true)
                    && !params.isQuickSwitchMode
                    && (params.currentDisplayRotation == Surface.ROTATION_0 || DeviceConfigs.isScreenOrientationLandscape())
                    && !params.isHoldSmallWindowCropForCloseToDrag
        }
        /**
         * Icon types are OPEN_FROM_HOME, CLOSE_TO_HOME outside multi-fly, and CLOSE_TO_DRAG only
         * when the first remote target has no leash surface.
         */
        fun <T> isIconAnimType(
            params: RectFParams,
            windowElement: WindowElement<T>,
            windowAnimContext: WindowAnimContext
        ): Boolean {
            return acceptIconAnimation(windowAnimContext)
                    && params.targetView != null
                    && (params.animType == RectFSpringAnim.AnimType.OPEN_FROM_HOME
                    || (params.animType == RectFSpringAnim.AnimType.CLOSE_TO_HOME && !windowElement.multiFlyHelper.isCurrentMultiFly)
                    || ((windowAnimContext.remoteAnimationTargetSet?.firstTarget?.leash?.mSurfaceControl == null)
                    && params.animType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG))
        }
        /**
         * Element open and close types qualify only when the dynamic island helper allows SfAnim
         * and the device supports middle-level SfAnim.
         */
        fun isDynamicIslandAnimType(params: RectFParams): Boolean {
            return (params.animType == RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT || params.animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT)
                    && DynamicIslandAnimInterruptHelper.useSfAnim && SfAnimCapability.isMiddleLevelSfAnim()
        }
        /**
         * Big icons are gated by their own capability flag, other icons by the general one.
         */
        private fun acceptIconAnimation(context: WindowAnimContext): Boolean {
            return if (context.floatingIcons.firstOrNull()?.animTarget?.isBigIcon == true) {
                SfAnimCapability.shouldUseSfBigIconAnim
            } else {
                SfAnimCapability.shouldUseSfAnim
            }
        }
    }
}
