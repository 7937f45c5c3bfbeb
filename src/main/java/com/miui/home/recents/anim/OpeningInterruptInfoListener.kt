/*
 * Reports an opening animation interrupted out of the dynamic island to the system UI proxy, using
 * the interrupt info's package and the given userId. Start sends open-start, the element target is
 * hidden just before surface end, and end sends open-end and island-finish. End then resets the
 * wallpaper element to its home-state params and lets the launcher adapt to the top activity.
 */
package com.miui.home.recents.anim

import com.android.systemui.shared.notification.dynamicisland.DynamicIslandAnimInterruptInfo
import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.RemoteAnimationTargetSet

class OpeningInterruptInfoListener(
        private val info: DynamicIslandAnimInterruptInfo,
        private val userId: Int,
        private val targetSet: RemoteAnimationTargetSet?,
        private val launcher: BaseLauncher?
) : WindowAnimListener<RectFParams> {
    override fun onAnimationStart(anim: Any?) {
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicOpenAnimStart(info.packageName , userId)
    }

    /**
     * With a null target set, nothing is hidden.
     */
    override fun beforeSurfaceEnd(anim: Any?) {
        targetSet?.hideElementTarget()
    }

    override fun onAnimationEnd(anim: Any?) {
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicOpenAnimEnd(info.packageName, userId)
        MiuiSystemUiProxyWrapper.INSTANCE.onDynamicIslandAnimFinish(true, info.packageName, userId)

        BaseWallpaperElement.getInstance().setTo(WallpaperParam.getHomeStateParams())

        launcher?.adaptToTopActivityWhenPause()
    }
}
