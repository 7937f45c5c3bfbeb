/*
 * Steps through the interceptor list by index. Each proceed gives the interceptor at index a chain
 * positioned at index + 1, and going past the end returns null.
 */
package com.miui.home.launcher.sosc.interceptor

import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent

internal class InterceptorChain(
    private val interceptors: List<Interceptor>,
    override val soscEvent: SoscEvent,
    private val index: Int = 0,
) : Interceptor.Chain {


    override fun proceed(): AnimationStrategy? {
        if (index >= interceptors.size) return null
        val next = InterceptorChain(interceptors, soscEvent,index + 1)
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }
}
