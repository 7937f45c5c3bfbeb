/*
 * Picks the preparatory animation strategy while a task is dragged between window layouts. The
 * event's previous and current raw states are mapped to left split, right split or fullscreen.
 * That pair, the pre flag and launcher visibility then select a named strategy from the helper's
 * cache. A shared current-strategy name on the helper is read for finished same-state events and
 * reset afterwards.
 */
package com.miui.home.launcher.sosc.interceptor

import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.config.LauncherWindowState
import com.miui.home.launcher.sosc.interceptor.helper.AnimStrategyHelper

class MultiTaskPreAnimInterceptor: Interceptor{
    private val TAG = "MultiDragingPreAnimInterceptor main1"

    override fun intercept(chain: Interceptor.Chain): AnimationStrategy? {
        Log.d(TAG, "MultiTaskPreAnimInterceptor intercepted: ")
        val animationStrategy = transitionToPreAnim(chain)
        // The reset comes after the strategy is chosen, so this event still used the stored name;
        // a later finished same-state event then falls back to reloadDirectly.
        if (!chain.soscEvent.isPre && SoscSplitScreenController.isOS3()) {
            //回缩完毕后重置当前封装好的类型
            AnimStrategyHelper.currentAnimStrategy = "else"
        }
        return animationStrategy
    }

    /*******************************处理桌面多任务拖拽过程中的预备动画*******************************/
    private fun transitionToPreAnim(chain: Interceptor.Chain): AnimationStrategy?{
        val mLastEvent = chain.soscEvent
        val isPre = mLastEvent.isPre
        val lastState = convertState(mLastEvent.lastState)
        val currentState = convertState(mLastEvent.state)
        // An unchanged layout gets no movement: pre events use else, and finished ones reuse the
        // stored strategy name.
        return if (lastState == currentState) {
            if(isPre){
                AnimStrategyHelper.getStrategyFromCache("else", mLastEvent, isPre)
            }else{
                AnimStrategyHelper.getStrategyFromCache(getStrategyForChange(), mLastEvent, isPre)
            }
        } else {
            // Any layout change seen while the launcher is not visible skips the preparatory
            // animations and reloads directly.
            if (isLauncherVisible()) {
                if ((lastState == LauncherWindowState.SPLIT_LEFT || lastState == LauncherWindowState.SPLIT_RIGHT)
                    && (currentState == LauncherWindowState.SPLIT_LEFT || currentState == LauncherWindowState.SPLIT_RIGHT)
                ) {
                    // 分屏到分屏使用translate预备动画
                    AnimStrategyHelper.getStrategyFromCache("translatePre", mLastEvent, isPre)
                } else if (lastState == LauncherWindowState.FULLSCREEN
                    && (currentState == LauncherWindowState.SPLIT_LEFT || currentState == LauncherWindowState.SPLIT_RIGHT)
                ) {
                    // 全屏到分屏使用fullToHalfPre预备动画
                    AnimStrategyHelper.getStrategyFromCache("fullToHalfPre", mLastEvent, isPre)
                } else if ((lastState == LauncherWindowState.SPLIT_LEFT || lastState == LauncherWindowState.SPLIT_RIGHT)
                    && currentState == LauncherWindowState.FULLSCREEN
                ) {
                    return AnimStrategyHelper.getStrategyFromCache("halfToFullPre", mLastEvent, isPre)
                } else {
                    Log.i(TAG, "transitionToPreAnim() no match strategy")
                    AnimStrategyHelper.getStrategyFromCache("else", mLastEvent, isPre)
                }
            } else {
                Log.i(TAG, "launcher status is abnormal")
                AnimStrategyHelper.getStrategyFromCache("reloadDirectly", mLastEvent, isPre)
            }
        }
    }

    /**
     * An empty or else name maps to reloadDirectly; any other stored name, such as translatePre,
     * is returned unchanged.
     */
    private fun getStrategyForChange():String{
        var strategy = AnimStrategyHelper.currentAnimStrategy
        strategy = if(strategy.isEmpty() || strategy == "else"){
            "reloadDirectly"
        }else{
            strategy
        }
        return strategy
    }

    /**
     * Only 1 and 0 mean a split side; any other value, for example -1, counts as fullscreen.
     */
    private fun convertState(rawState : Int) : LauncherWindowState{
        return when(rawState){
            1 -> LauncherWindowState.SPLIT_LEFT
            0 -> LauncherWindowState.SPLIT_RIGHT
            else -> LauncherWindowState.FULLSCREEN
        }
    }
}
