/*
 * Lets folder handling take over a split-screen event: when the shared folder controller claims
 * it, a strategy is returned that later hands the event to that controller; otherwise the chain
 * continues.
 */
package com.miui.home.launcher.sosc.interceptor

import com.miui.home.launcher.sosc.FolderSoscAnimController
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent

    /**
     * 拦截文件夹操作
     */
class LandscapeFolderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): AnimationStrategy? {
        return if (mFolderAnimController.interceptEvent()) {
            FolderSplitAnimationStrategy(chain.soscEvent)
        } else {
            chain.proceed()
        }
    }

    /**
     * Holds the event so the controller receives it only when the strategy is executed, not during
     * interception.
     */
    private inner class FolderSplitAnimationStrategy(private val event: SoscEvent) : AnimationStrategy {
        override fun execute() {
            mFolderAnimController.onSoscChange(event)
        }
    }

    companion object {
        val mFolderAnimController = FolderSoscAnimController()

        fun removeMockView() {
            Executors.MAIN_EXECUTOR.execute {
                mFolderAnimController.removeMockView()
            }
        }
    }
}
