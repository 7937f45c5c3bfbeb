/*
 * Runs the launcher-side fast-launch window animation as a RectFSpringAnim and turns each frame
 * into updates for the task view, the floating icons, the launcher target view and the app
 * surface. animTo either passes new params to a running spring or prepares, wires and starts a new
 * one; every frame then arrives in onAnimUpdate through the stored update listener. Frames share
 * state with the window element: mUseSurfaceShade can be switched off mid-animation, and that
 * changes which alpha the surface receives. appSurfaceAppeared adds the SurfaceExtAlpha spring,
 * whose value later frames read back through the IValueCallBack.
 */
package com.miui.home.recents.anim.windowanim

import android.graphics.RectF
import android.util.Log
import com.android.systemui.shared.recents.system.TransactionCompat
import com.android.systemui.shared.recents.utilities.CornerRadii
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.FastLaunchWindowElement
import com.miui.home.recents.anim.IValueCallBack
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.windowanim.sfanim.AnimStatusParam
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RectFSpringAnim.AnimType
import com.miui.home.recents.views.FloatingIconLayer2

class FastLaunchLocalWindowAnimImplementor<T>(windowElement: FastLaunchWindowElement<T>,
                                              windowAnimContext: WindowAnimContext)
    : LocalWindowAnimImplementor<T>(windowElement, windowAnimContext) {
    /**
     * Copies of the constructor arguments typed for this subclass, assigned in the init block at
     * the end of the class.
     */
    private val windowElement: FastLaunchWindowElement<T>
    private val windowAnimContext: WindowAnimContext
    /**
     * Adapts the spring's callback to onAnimUpdate, which takes alpha before radius. The lambda
     * reads the fields only when a frame arrives, which is after init has run.
     */
    private val mFastLaunchOnUpdateListener = RectFSpringAnim.OnUpdateListener { currentRect: RectF, progress: Float, currentRadius: CornerRadii, currentAlpha: Float, valueCallBack: IValueCallBack -> onAnimUpdate(currentRect, progress, currentAlpha, currentRadius, valueCallBack) }

    /**
     * If the spring is running, the user listener gets a start with the anim symbol and the params
     * go to runningAnimUpdate. Otherwise animResetReady prepares the spring and the frame and
     * outer listeners are attached. The spring starts only if isAbleToStartAnim allows it for the
     * quick-switch flag: on the gesture thread when isUseSimpleAnim is true, and on the main
     * thread otherwise.
     */
    override fun animTo(windowParams: T, context: WindowAnimContext) {
        val rectFParams = windowParams as RectFParams
        if (mAnim.isRunning) {
            if (windowElement.mUserAnimListener != null) {
                windowElement.mUserAnimListener!!.onAnimationStart(windowElement.windowAnimImplementorDispatcher.getAnimSymbol() as T)
            }
            runningAnimUpdate(rectFParams)
        } else {
            animResetReady(rectFParams)
            mAnim.addOnUpdateListener(mFastLaunchOnUpdateListener!!)
            addListener(mAnim)
            if(windowElement.isAbleToStartAnim(rectFParams.isQuickSwitchMode)){
                if (DeviceLevelUtils.isUseSimpleAnim()) {
                    mAnim.startInGestureThread()
                } else {
                    mAnim.startInMainThread()
                }
            }
        }
    }

    /**
     * Handles every spring frame: moves the task view, updates the initialized icons, posts the
     * launcher alpha, picks the surface alpha, then pushes the surface state.
     */
    private fun onAnimUpdate(currentRect: RectF, progress: Float, currentAlpha: Float, currentRadius: CornerRadii, valueCallBack: IValueCallBack?) {
        val startRect = windowAnimContext.remoteAnimationTargetSet?.firstTarget?.startBounds
        val endRect = windowAnimContext.remoteAnimationTargetSet?.firstTarget?.sourceContainerBounds
        MiuiHomeLog.debug(TAG, "update start bound = $startRect" +
                " end bound = $endRect")
        val currentRectFParams = currentRectFParams
        val showTask = currentRectFParams?.showTask
        val animType = mAnim.lastAminType
        val floatingIcon = windowAnimContext.floatingIcons.firstOrNull()
        val floatingIconInited = floatingIcon?.isInit()

        val iconAlpha = valueCallBack?.getValue("SurfaceExtAlpha", -1f)
        MiuiHomeLog.debug(TAG, "update currentRect = $currentRect progress = $progress，currentAlpha = $currentAlpha " +
                "，currentRadius = ${currentRadius}，currentRectFParams?.showTask = $showTask animType = ${animType} floatingIcon?.isInit()=${floatingIconInited}, KEY_SURFACE_EXT_ALPHA=${iconAlpha}")
        // While a CLOSE_TO_DRAG animation is active, each frame stores the spring's current values
        // and property velocities in windowAnimContext.localAnimLastStatus.
        if (lastAnimType == AnimType.CLOSE_TO_DRAG && isActive) {
            windowAnimContext.localAnimLastStatus = AnimStatusParam(mAnim.currentRectF.centerX(),
                    mAnim.getPropertyVelocity("centerX"), mAnim.currentRectF.centerY(),
                    mAnim.getPropertyVelocity("centerY"), mAnim.currentRectF.width(),
                    mAnim.getPropertyVelocity("Width"), mAnim.currentRectF.height(),
                    mAnim.getPropertyVelocity("Width"), mAnim.currentRectF.height() / mAnim.currentRectF.width(),
                    mAnim.getPropertyVelocity("Ratio"), mAnim.currentAlpha,
                    mAnim.getPropertyVelocity("Alpha"), mAnim.currentRadius,
                    mAnim.getPropertyVelocity("Radius"), mAnim.currentRadiusRatio,
                    mAnim.getPropertyVelocity("RadiusRatio"))
        }

        windowElement.updateTaskView(currentRect, progress)
        val launcherAlpha = mapAlpha(currentAlpha)
        MiuiHomeLog.debug(TAG, "targetAlpha = $launcherAlpha")
        val rotationRect = windowElement.getRotationRect(currentRect)
        var taskAlpha = launcherAlpha
        // With fast launch data present, the surface shade is switched off once the
        // SurfaceExtAlpha value equals the launcher alpha at exactly 0 or 1, e.g. both are 1f. A
        // value of -1f means there is no such spring. Nothing in this method turns the shade back
        // on.
        windowElement.mFastLaunchData?.run {
            valueCallBack?.let {
                val extAlpha = it.getValue("SurfaceExtAlpha", -1f)
                if (extAlpha != -1f && extAlpha == taskAlpha && (extAlpha == 0f || extAlpha == 1f)) {
                    windowElement.mUseSurfaceShade = false
                }
            }
        }
        var firstAnimProgress = 1f
        val rectFParams = currentRectFParams
        // Icons normally get a first progress of 1. Only a quick-switch CLOSE_TO_HOME whose first
        // icon is a FloatingIconLayer2 passes the live progress.
        if (lastAnimType == AnimType.CLOSE_TO_HOME && rectFParams != null && rectFParams.isQuickSwitchMode) {
            if (windowAnimContext.floatingIcons.firstOrNull() is FloatingIconLayer2) {
                firstAnimProgress = progress
            }
        }

        val floatingIcons: Array<FloatingIconInterface> = windowAnimContext.floatingIcons
        var transaction: TransactionCompat? = null
        val floatingMultiFlyIconView = windowElement.multiFlyHelper.floatingMultiFlyIconView
        // A multi-fly icon view, when present, is updated alone instead of the regular icons;
        // uninitialized icons are skipped.
        for (floatingIcon in if (floatingMultiFlyIconView != null) arrayOf<FloatingIconInterface>(floatingMultiFlyIconView) else floatingIcons) {
            if (floatingIcon.isInit()) {
                var needMergeTransaction = transaction
                transaction = floatingIcon.update(
                        windowElement.getFloatingIconRotationRect(currentRect),
                        rotationRect,
                        firstAnimProgress,
                        progress,
                        currentRadius.outerCornerRadius,
                        mAnim.lastAminType == AnimType.OPEN_FROM_HOME,
                        mAnim.lastAminType == AnimType.CLOSE_TO_HOME,
                        mAnim.lastAminType != AnimType.CLOSE_TO_HOME,
                        windowElement.mUseSurfaceShade,
                        launcherAlpha)
                // Each returned transaction is merged into the first non-null one, which is kept.
                // updateElementValue therefore gets one combined transaction, or null when no icon
                // is initialized or every icon returns null.
                if (needMergeTransaction != null) {
                    transaction?.let { needMergeTransaction!!.merge(it.transaction) }
                    transaction = needMergeTransaction
                }
            }
        }
        val finalTargetAlpha = launcherAlpha
        // Posted to MAIN_THREAD_EXECUTOR instead of being called directly, so the launcher view
        // update runs there even when the spring was started with startInGestureThread.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute { windowElement.updateLauncherTargetView((finalTargetAlpha)) }
        // decide whether the surface uses the ext alpha spring value or the target alpha
        taskAlpha = currentRectFParams?.run {
            // Falls back to the launcher alpha in quick switch, with the shade off, without fast
            // launch data or current params, or when the spring returns the -1 default.
            if (isQuickSwitchMode || !windowElement.mUseSurfaceShade || windowElement.mFastLaunchData == null) return@run null
            val extAlpha = valueCallBack?.getValue("SurfaceExtAlpha", -1f)
            if (extAlpha != -1f) extAlpha else null
        } ?: taskAlpha

        // Every icon in the same set receives the chosen alpha, including the ones skipped above
        // as uninitialized.
        for (floatingIcon in if (floatingMultiFlyIconView != null) arrayOf<FloatingIconInterface>(floatingMultiFlyIconView) else floatingIcons) {
            floatingIcon.setSurfaceAlpha(taskAlpha)
        }
        updateElementValue(taskAlpha, currentAlpha, windowElement.getSurfaceRotationRect(currentRect), currentRadius.outerCornerRadius, progress,
                true, windowElement.getSourceStackBounds(), windowElement.getSurfaceRotationRect(currentRect), transaction, false)
    }

    /**
     * Does nothing once the context records the app as appeared. Otherwise it adds the
     * SurfaceExtAlpha spring only if the animation has none yet, using needInsertSurfaceAnim for
     * its flag, and refreshes the screenshot right after inserting it.
     */
    override fun appSurfaceAppeared(appeared: Boolean) {
        if (windowAnimContext.isAppAppeared) {
            Log.d(TAG, "App surface already appeared before")
            return
        }
        if (mAnim.getSpringBundle("SurfaceExtAlpha") == null) {
            mAnim.insertSpringBundle("SurfaceExtAlpha", needInsertSurfaceAnim())
            windowElement.screenShotRefresh()
        } else
            Log.i(TAG, "anim has KEY_SURFACE_EXT_ALPHA")
    }

    /**
     * Returns false when the last type is CLOSE_TO_RECENTS, CLOSE_TO_HOME, CLOSE_TO_WORLD_CIRCLE
     * or CLOSE_FROM_FEED, and true for any other type.
     */
    private fun needInsertSurfaceAnim(): Boolean {
        if (mAnim.lastAminType == AnimType.CLOSE_TO_RECENTS
                || mAnim.lastAminType == AnimType.CLOSE_TO_HOME
                || mAnim.lastAminType == AnimType.CLOSE_TO_WORLD_CIRCLE
                || mAnim.lastAminType == AnimType.CLOSE_FROM_FEED) {
            Log.i(TAG, "needInsertSurfaceAnim false")
            return false;
        }
        Log.i(TAG, "needInsertSurfaceAnim default")
        return true
    }

    companion object {
        private const val TAG = "FastLaunchLocalWindowAnimImplementor"
    }

    init {
        this.windowElement = windowElement
        this.windowAnimContext = windowAnimContext
    }
}
