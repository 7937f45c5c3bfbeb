/*
 * Defines a chain of interceptors. Each receives a Chain carrying the SoscEvent and either returns
 * a strategy, returns null, or calls proceed to delegate to the next one.
 */
package com.miui.home.launcher.sosc.interceptor

import android.view.View

import com.miui.home.launcher.Application
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.launcher.sosc.module.SoscEvent

interface Interceptor {

    /**
     * 拦截器
     */
    fun intercept(chain: Chain): AnimationStrategy?

    /**
     * 调用链
     */
    interface Chain {

        /**
         * 业务数据
         */
        val soscEvent: SoscEvent

        /**
         * 将执行权限移交下一个拦截器
         */
        fun proceed(): AnimationStrategy?
    }

    /**
     * 判断Launcher是否可见
     */
    fun isLauncherVisible(): Boolean {
        // A missing launcher counts as visible. Otherwise it needs a visible decor window and a
        // fully opaque current cell screen; a null screen gives false.
        val launcher = Application.getLauncher()
        return (launcher == null || (launcher.window.decorView.windowVisibility == View.VISIBLE
                && launcher.workspace.getCurrentCellScreen()?.alpha == 1f))
    }
}
