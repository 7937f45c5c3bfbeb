/*
 * Resets the manager's state, installs a fresh WindowElement bound to the manager's shared
 * animation listener, then asks the system UI proxy to continue starting the package's activity
 * for that user.
 */
package com.miui.home.recents.anim

import com.miui.home.recents.MiuiSystemUiProxyWrapper

class DynamicIslandContinueStartActivityRunnable(
    private val mManager: StateManager,
    private val mPkgName: String,
    private val mUserId: Int): Runnable{
    override fun run() {
        mManager.resetState()
        mManager.windowElement = WindowElement(
            mManager.windowElementAnimListener
        )
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicIslandContinueStartActivity(
            mPkgName,
            mUserId
        )
    }
}
