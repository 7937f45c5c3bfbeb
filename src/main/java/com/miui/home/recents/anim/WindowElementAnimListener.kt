/*
 * Reacts to window animation start and end for the StateManager's current and older window
 * elements, matching them by animSymbol. On start, the newest old element moves below the blur
 * view when the current element owns that animation. On end, the work moves to the main thread.
 * There the current element is torn down and the manager reset, unless it still backs the pending
 * icon view. Otherwise the finished old elements carrying that symbol are pruned from the list.
 */
package com.miui.home.recents.anim

import android.util.Log
import com.android.systemui.shared.recents.system.RecentsRotationByUserGesturePositionHelper
import com.android.systemui.shared.recents.system.UserGestureProxyPositionHelper
import com.miui.home.common.MiuiHomeLog
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimListener

class WindowElementAnimListener(
    private val manager: StateManager,
) : WindowAnimListener<RectFParams> {

    override fun onAnimationStart(animSymbol: Any?) {
        val current = manager.windowElement
        val last = manager.windowElementOldList.lastOrNull()
        MiuiHomeLog.debug(
            "AnimStateManager",
            "changeToBelowBlurView animSymbol=" + animSymbol
                    + ", windowElement?.animSymbol=" + current?.animSymbol
                    + ", windowElementOldList.lastOrNull()=" + last
        )
        if (manager.windowElement?.animSymbol == animSymbol) {
            manager.windowElementOldList.lastOrNull()?.changeToBelowBlurView()
        }
    }

    override fun onAnimationEnd(animSymbol: Any?) {
        // These checks run later on the main thread, so they see the manager's state at that
        // moment, not at the callback.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
            val view = manager.pendingIconViewWeakRef
            Log.d(
                "AnimStateManager",
                "onAnimationEnd view: $view, windowElement${manager.windowElement}"
            )
            // Teardown needs a matching symbol and a current element that is not the pending icon
            // view; isOpenAnim is read before windowElement is set to null.
            if (manager.windowElement?.animSymbol == animSymbol &&
                (view == null || (manager.windowElement?.isSameElement(view) == false))
            ) {
                Log.d(
                    "AnimStateManager",
                    "onAnimationEnd: current=${manager.windowElement}, set to null"
                )
                UserGestureProxyPositionHelper.postDelayClearGestureProxy(manager.windowElement?.isOpenAnim == true)
                StateManager.instance.resetState()
                manager.windowElement?.clearRunningBitmap()
                RecentsRotationByUserGesturePositionHelper.clearRecentsOrientationByGesturePosition()
                manager.windowElement = null
                UserGestureProxyPositionHelper.setIsAnimationRunning(false)
                return@Runnable
            }
            val iterator = manager.windowElementOldList.iterator()
            while (iterator.hasNext()) {
                val old = iterator.next()
                // An old entry is removed only with this symbol, mFinishSurface set and not
                // matching the pending view; null entries are always removed.
                if (old != null && (old.animSymbol != animSymbol || !old.mFinishSurface
                            || (view != null && old.isSameElement(view)))
                ) {
                    continue
                }
                Log.d("AnimStateManager", "onAnimationEnd: old=$old")
                old?.clearRunningBitmap()
                iterator.remove()
            }
        })
    }
}
