/*
 * Pairs the start and end of a window opening out of an element with the system UI proxy's
 * dynamic-open calls, keyed by the opening target's package and userId. End also reports the
 * island animation finished with true.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.anim.windowanim.WindowAnimListener

class OpeningWindowsFromElementAnimListener(
    private val launcher: BaseLauncher,
    private val openingTarget: RemoteAnimationTargetCompat,
    private val userId: Int
) : WindowAnimListener<RectFParams> {
    override fun onAnimationStart(anim: Any?) {
        // Overview is exited first, if needed, before system UI hears that the open animation
        // started.
        launcher.stateManager?.exitOverviewStateIfNeed(true, false)
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicOpenAnimStart(openingTarget.packageName, userId)
    }

  override fun onAnimationEnd(anim: Any?) {
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicOpenAnimEnd(openingTarget.packageName, userId)
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicIslandAnimFinish(true, openingTarget.packageName, userId)
    }
}
