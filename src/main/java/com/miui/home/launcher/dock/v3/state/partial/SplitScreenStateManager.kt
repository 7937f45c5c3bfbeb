/*
 * Converts split-screen callbacks into dock offset transactions and changes to the dock window's
 * height. A listener registered in init turns each callback into a SoScState on a BehaviorSubject.
 * That subject is combined with the dock content width, and each combined emission runs
 * handleStateChange, which may emit a Transaction into transactionConsumer and set
 * dockWindowManager.additionalHeight. A separate subscription to the dock state keeps
 * inRecentState current, which gates bounds-only updates. release unregisters the listener and
 * disposes both subscriptions.
 */
package com.miui.home.launcher.dock.v3.state.partial

import android.app.ActivityManager
import android.graphics.Rect
import android.util.Log
import android.view.Surface
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.SoscSplitScreenUtils
import com.miui.home.launcher.dock.v3.dependencies.DockSoscSplitScreenController
import com.miui.home.launcher.dock.v3.dependencies.SoScState
import com.miui.home.launcher.dock.v3.dependencies.SoscSplitScreenListenerWrapper
import com.miui.home.launcher.dock.v3.state.DockStateManager
import com.miui.home.launcher.dock.v3.state.TransactionComposer
import com.miui.home.launcher.dock.v3.view.DockWindowManager
import com.miui.home.launcher.dock.v3.view.Transaction
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SplitScreenStateManager(
    private val dockWindowManager: DockWindowManager,
    private val transactionConsumer: Subject<Transaction>,
    private val transactionComposer: TransactionComposer,
    private val soscController: DockSoscSplitScreenController,
    private val dockContentWidth: Observable<Int>,
    private val stateObserver: Observable<DockStateManager.State>
) {
    /**
     * Written only by the stateObserver subscription, and true exactly while the dock state is
     * RECENT_STATE.
     */
    private var inRecentState = false

    /**
     * Each callback replaces the subject's value, so the newest callback of any kind wins. Task
     * infos, task position and stage position are not read.
     */
    private val splitScreenListener = object : SoscSplitScreenListenerWrapper {
        override fun onSplitBoundsChange(rootBounds: Rect, lotBounds: Rect, robBounds: Rect) {
            // Only landscape bounds changes while in recents update the current state
            if (inRecentState && rootBounds.width() > rootBounds.height()) {
                // Before any pre or final callback the subject has no value, so a bounds-only
                // change is dropped rather than building a state from nothing.
                val newState = soscStateSubject.value ?: return
                soscStateSubject.onNext(
                    newState.copy(
                        rootBounds = rootBounds,
                        lotBounds = lotBounds,
                        robBounds = robBounds
                    )
                )
            }
        }

        override fun onPreSoScStateChanged(
            rootBounds: Rect, lotBounds: Rect,
            robBounds: Rect, state: Int, isTransitionFinished: Boolean,
            isMinimized: Boolean, stagePosition: Int, minimizedSize: Int) {
            Log.d(LOG_TAG, "SoscSplitScreenListener onPreSoScStateChanged $state $rootBounds $lotBounds $robBounds $isTransitionFinished $isMinimized $minimizedSize")
            // Pre states carry isPre = true, so handleStateChange can skip them on an orientation
            // mismatch and lets them only grow the dock height.
            soscStateSubject.onNext(
                SoScState(isPre = true,
                    state = state,
                    rootBounds = rootBounds, lotBounds = lotBounds,
                    robBounds = robBounds, isMinimized = isMinimized,
                    minimizedSize = minimizedSize,
                    isTransitionFinished = isTransitionFinished
                )
            )
        }

        override fun onSoScStateChanged(
            rootBounds: Rect, lotBounds: Rect, robBounds: Rect, state: Int,
            lotTaskInfo: ActivityManager.RunningTaskInfo?,
            rotTaskInfo: ActivityManager.RunningTaskInfo?,
            isMinimized: Boolean,
            taskIdToPosition: Int,
            minimizedSize: Int,
            isSkipRotateLayout: Boolean
        ) {
            Log.d(LOG_TAG, "SoscSplitScreenListener onSoScStateChanged $state $rootBounds $lotBounds $robBounds $isMinimized $minimizedSize $isSkipRotateLayout")
            // Final states always report isTransitionFinished as false here, and they forward
            // isSkipRotateLayout.
            soscStateSubject.onNext(
                SoScState(isPre = false,
                    state = state,
                    rootBounds = rootBounds, lotBounds = lotBounds,
                    robBounds = robBounds, isMinimized = isMinimized,
                    minimizedSize = minimizedSize,
                    isTransitionFinished = false,
                    isSkipRotateLayout = isSkipRotateLayout
                )
            )
        }
    }

    private val disposables = CompositeDisposable()
    /**
     * The BehaviorSubject replays the newest state to combineLatest and lets onSplitBoundsChange
     * read it synchronously.
     */
    private val soscStateSubject = BehaviorSubject.create<SoScState>()

    init {
        // Registration happens in init, after soscStateSubject and disposables are initialized,
        // because the callbacks write to the subject.
        soscController.addSoscSplitScreenListener(splitScreenListener)
        var lastScState: SoScState? = null
        // Shadows the constructor property. It holds the newest distinct width, recorded before
        // throttling, and is the width passed to handleStateChange; the width delivered by
        // combineLatest is ignored.
        var dockContentWidth: Int = 0
        val dockWidthSubscription = this.dockContentWidth
            .distinctUntilChanged()
            .doOnNext { dockContentWidth = it }
            .throttleLast(1000, TimeUnit.MILLISECONDS)

        // combineLatest emits nothing until both a width and a state have arrived, then reruns on
        // every new state and every throttled width.
        val subscription = Observable.combineLatest(
            dockWidthSubscription,
            soscStateSubject,
            { _, scState ->
                val needAnimation = lastScState?.run {
                    this.rootBounds == scState.rootBounds
                } ?: let {
                    true
                }
                lastScState = scState
                handleStateChange(dockContentWidth, scState, needAnimation)
            }).subscribe({

                },{
                    // In RxJava an exception thrown by handleStateChange arrives here and ends the
                    // stream, so later states are not handled.
                    Log.e(LOG_TAG, "handleStateChange", it)
                })
        disposables.add(subscription)

        disposables.add(stateObserver.subscribe { inRecentState = it == DockStateManager.State.RECENT_STATE })
    }

    internal fun handleStateChange(contentWidth: Int, state: SoScState, needAnimation: Boolean) {
        Log.d(LOG_TAG, "handleStateChange: contentWidth = $contentWidth, state = $state, needAnimation = $needAnimation")
        // A value of -1 leaves dockWindowManager.additionalHeight untouched; only zero or more is
        // written at the end.
        var additionalHeight = -1
        var transaction: Transaction?
        when (state.state) {
            0, 1 -> {
                // Only pre states are skipped on a mismatch; a final state is applied even when
                // rotation and bounds disagree.
                if (!isOrientationConsistent(state) && state.isPre) {
                    Log.d(LOG_TAG, "The screen orientations are inconsistent; skip the offset processing.: ${state.rootBounds}")
                    return
                }

                // gap between the two stages, horizontal or vertical
                val stageInterval = (state.robBounds.left - state.lotBounds.right)
                    .coerceAtLeast(state.robBounds.top - state.lotBounds.bottom)
                // State 0 treats lot as the outgoing stage and rob as the entering one, and state
                // 1 swaps them. The interval above takes the larger gap: lot right 1000 and rob
                // left 1020 give 20, because the vertical difference is negative.
                val anchorBounds = if (state.state == 0) {
                    Pair(state.lotBounds, state.robBounds)
                } else {
                    Pair(state.robBounds, state.lotBounds)
                }
                val outgoingStageBounds = anchorBounds.first
                val enteringStageBounds = anchorBounds.second
                // Translation comes from the outgoing stage and the gap, while the scale below
                // comes from the entering stage and the dock content width.
                val offsets = SoscSplitScreenUtils.transformTranslation(state.rootBounds,
                    outgoingStageBounds, stageInterval,
                    isMinimized = state.isMinimized,
                    minimizedSize = state.minimizedSize)
                val translationX = offsets.first.toInt()
                var translationY = offsets.second.toInt()
                val scale = SoscSplitScreenUtils.transformScale(state.rootBounds,
                    enteringStageBounds, contentWidth, minimizedSize = state.minimizedSize)
                // While pre, the height can only grow: with a current height of 100, a pre
                // translationY of -80 keeps 100, while a final state with -80 sets 80. The height
                // uses translationY before the navigation bar adjustment.
                if (abs(translationY) > dockWindowManager.additionalHeight || !state.isPre) {
                    additionalHeight = abs(translationY)
                }
                if (translationY != 0) {
                    // Example: translationY -300, navigation bar 50 and interval 20 give -270. A
                    // zero translation stays zero.
                    translationY += Utilities.getNavBarHeight(Application.getInstance()) - stageInterval
                }
                // When isEnterPreHide is true the vertical offset is dropped, but X and scale
                // still apply.
                transaction = transactionComposer.offset(
                    translationX.toFloat(),
                    if (!soscController.isEnterPreHide) translationY.toFloat() else 0f,
                    scale,
                    animated = needAnimation
                )
            }
            else -> {
                // The height becomes zero only for a final state marked as transition-finished;
                // otherwise it is left as it was.
                if (!state.isPre && state.isTransitionFinished) {
                    additionalHeight = 0
                }
                // Other states reset the dock to no offset and unit scale. State 2 is the
                // exception: it emits nothing and leaves the dock's current transform in place.
                transaction = transactionComposer.offset(0f, 0f, 1f)
                if (state.state == 2) {
                    transaction = null
                }
            }
        }
        // The transaction is emitted before the window height is updated.
        transaction?.let { transactionConsumer.onNext(it) }
        if (additionalHeight >= 0) {
            dockWindowManager.additionalHeight = additionalHeight
        }
    }

    fun release() {
        // Unregistering first stops new states from arriving; disposing then ends the combined
        // subscription and the dock state subscription.
        soscController.removeSoscSplitScreenListener(splitScreenListener)
        disposables.dispose()
    }

    companion object {
        private const val LOG_TAG = "Dock_SplitScreenStateManager"

        /**
         * True when a device rotation of 90 or 270 matches root bounds that are wider than tall.
         * Square bounds count as portrait.
         */
        private fun isOrientationConsistent(state: SoScState): Boolean {
            val rotation = DeviceConfig.getRotation()
            val isRotationLandscape = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            val isBoundsLandscape = state.rootBounds.width() > state.rootBounds.height()
            if (isRotationLandscape != isBoundsLandscape) {
                Log.d(LOG_TAG, "Orientation inconsistent - State landscape: $isRotationLandscape, System landscape: $isBoundsLandscape")
            }
            return isRotationLandscape == isBoundsLandscape
        }
    }
}
