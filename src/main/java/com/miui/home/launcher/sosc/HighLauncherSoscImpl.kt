/*
 * Launcher-side SOSC listener for newer Android. A non-canceled event is handed, on the main
 * thread, to its own AnimationContext, which picks a strategy and runs it.
 */
package com.miui.home.launcher.sosc

import android.util.Log
import com.miui.home.launcher.sosc.anim.AnimationContext
import com.miui.home.recents.util.Executors
import com.miui.launcher.sosc.module.SoscEvent

class HighLauncherSoscImpl : LauncherSoscCompat() {

    private val TAG = "HighLauncherSoscImpl"
    private val animationEngine = AnimationContext()

    override fun onSoscChange(event: SoscEvent?) {
        // A canceled event stops here and no animation is scheduled. A null event is not treated
        // as canceled, so it goes on to the executor.
        if (event?.cancel == true) {
            Log.d(TAG, "onSoscChange: canceled")
            return
        }

        Log.d(TAG, "onSoscChange: startAnim")
        Executors.MAIN_EXECUTOR.execute {
            // 整体动效开始，在主线程中分发给动画引擎
            animationEngine.interruptAndExecuteNewAnimation(event)
        }
    }

    override fun isInSoscing(): Boolean {
        return false
    }

    override fun cancelSoscingAnim(cancel: Boolean) {

    }

}
