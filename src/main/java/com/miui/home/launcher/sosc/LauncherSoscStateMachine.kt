/*
 * Maps a SOSC event to an animation strategy. Each call builds a fresh InterceptorChain over one
 * fixed list of interceptors that is shared across calls, and proceed returns the strategy, or
 * null when none applies.
 */
package com.miui.home.launcher.sosc

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.interceptor.AllAppsScreenAnimInterceptor
import com.miui.home.launcher.sosc.interceptor.Interceptor
import com.miui.home.launcher.sosc.interceptor.InterceptorChain
import com.miui.home.launcher.sosc.interceptor.LandscapeFolderInterceptor
import com.miui.home.launcher.sosc.interceptor.MultiTaskPreAnimInterceptor
import com.miui.home.launcher.sosc.interceptor.PortScreenAnimInterceptor
import com.miui.launcher.sosc.module.SoscEvent

class LauncherSoscStateMachine {
    private val TAG = "LauncherSoscStateMachine main1"

    // 仅用于获取当前状态执行的策略，按顺序交给各拦截器匹配
    private val interceptors: List<Interceptor> = listOf(
        PortScreenAnimInterceptor(),
        LandscapeFolderInterceptor(),
        AllAppsScreenAnimInterceptor(),
        MultiTaskPreAnimInterceptor(),
    )

    /**
     * The chain receives the interceptors in list order, together with the event.
     */
    fun getTransitionStrategy(soscEvent: SoscEvent): AnimationStrategy? {
        val interceptorChain =
            InterceptorChain(
                interceptors,
                soscEvent
            )
        return interceptorChain.proceed()
    }


    companion object {
        /**
         * Lazily created process-wide instance, which is how AnimationContext reaches the state
         * machine.
         */
        val instance: LauncherSoscStateMachine by lazy { LauncherSoscStateMachine() }
    }

}
