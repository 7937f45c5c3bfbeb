/*
 * Process-wide singleton that tracks whether the island-style window animation path is enabled and
 * whether a launch or return animation was interrupted. Enablement needs both a system property,
 * read once, and a flag callers set through setHomeEnable. One main-thread runnable acts as a
 * one-second watchdog: postFinishAnimRunnable arms or re-arms it, and while it is pending the
 * back-to-island animation counts as interrupted. When it fires, it sends a
 * FinishInterruptAnimEvent to StateManager. currentRectFParams is shared state that
 * updateTargetRectF writes into and getCurrentUserId reads from, while the notify methods pass a
 * target's package name and user id to the SystemUI proxy.
 */
package com.miui.home.launcher.anim

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.anim.RectFParams
import com.miui.home.recents.anim.StateManager
import com.miui.home.recents.anim.WindowAnimParamsProvider
import com.miui.home.recents.event.FinishInterruptAnimEvent
import com.miui.home.recents.event.FinishInterruptAnimEventInfo
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RemoteAnimationTargetSet
import com.miui.launcher.utils.SystemProperties

object DynamicIslandAnimInterruptHelper {
    var currentRectFParams: RectFParams? = null
    /**
     * True only when the system property and the home flag are both on; useSfAnim plays no part
     * here.
     */
    val isEnable: Boolean
        get() = isSystemUIEnable && isHomeEnable

    private var isHomeEnable = false
    /**
     * A val, so it is read once when the object is first used; later property changes are not
     * seen.
     */
    private val isSystemUIEnable = SystemProperties.getBoolean("persist.sys.feature.island", false)
    private var lastOpenAnimType: RectFSpringAnim.AnimType? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main thread, and only if nothing removes it within 1000 ms of the last post.
     */
    private val finishAnimRunnable = Runnable {
        Log.d("DynamicIslandAnimInterruptHelper", "finishAnimRunnable is run")
        StateManager.instance.sendEvent(FinishInterruptAnimEvent(FinishInterruptAnimEventInfo(true)))
    }

    /**
     * 是否使用sf的动画
     */
    var useSfAnim = false
    fun setHomeEnable(enable: Boolean) {
        isHomeEnable = enable
    }

    fun setLastOpenAnimType(animType: RectFSpringAnim.AnimType?) {
        lastOpenAnimType = animType
    }

    fun postFinishAnimRunnable(callback: Runnable) {
        // Removing first keeps at most one copy pending, so each call restarts the full 1000 ms
        // delay.
        if (handler.hasCallbacks(finishAnimRunnable)) {
            handler.removeCallbacks(finishAnimRunnable)
        }
        handler.postDelayed(finishAnimRunnable, 1000)
        // Runs synchronously after arming, so the callback already sees hasFinishAnimRunnable
        // return true.
        callback.run()
    }

    fun removeFinishAnimRunnable() {
        handler.removeCallbacks(finishAnimRunnable)
    }

    fun hasFinishAnimRunnable(): Boolean {
        return handler.hasCallbacks(finishAnimRunnable)
    }

    fun isBackToDynamicIslandAnimInterrupted(): Boolean {
        return handler.hasCallbacks(finishAnimRunnable)
    }

    fun updateTargetRectF(rectF: RectF) {
        // Does nothing when no params are set or no launcher exists.
        currentRectFParams?.also { rectFParams ->
            val launcher = Application.getLauncher() ?: return
            val display = (launcher.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val rotation = display.rotation
            // 折叠屏大屏模式下屏幕有旋转时，需转换到桌面坐标系
            val needUpdateByHomeCoordinate = if (DeviceTypeUtils.isFoldDevice() && Application.getInstance().isInFoldLargeScreenMode) rotation != 0 else false
            rectFParams.windowAnimParams.apply {
                this.targetRect = if (needUpdateByHomeCoordinate) CoordinateTransforms.transformCoordinateFromCurrentToHome(launcher, rectF)!! else rectF
            }
        }
    }

    /**
     * 灵动岛路线，通知systemui应用已切到最近任务
     */
    fun notifyAppToRecent(targetSet: RemoteAnimationTargetSet?) {
        val launcher = Application.getLauncher()
        targetSet?.run {
            // Returns without notifying SystemUI when either target is missing.
            if (elementTarget == null || firstTarget == null) return
            // The user id falls back to 0 when there is no launcher.
            MiuiSystemUiProxyWrapper.INSTANCE.onAppToRecent(firstTarget.packageName,
                launcher?.let { WindowAnimParamsProvider.getUserIdFromRemoteTarget(launcher, firstTarget) } ?: 0)
        }
    }

    /**
     * 灵动岛路线，关闭动画结束后通知systemui
     */
    fun notifyCloseAnimEnd(targetCompat: RemoteAnimationTargetCompat?, userId: Int) {
        targetCompat?.run appSwitchBack@{
            // SystemUI is told about the end of the return animation first, then about the finish,
            // with false as the flag.
            MiuiSystemUiProxyWrapper.INSTANCE.onAnimBackToDynamicIslandEnd(packageName, userId)
            MiuiSystemUiProxyWrapper.INSTANCE.onDynamicIslandAnimFinish(false, packageName, userId)
        }
    }

    fun isElementAnim(animType: RectFSpringAnim.AnimType): Boolean {
        return animType == RectFSpringAnim.AnimType.OPEN_FROM_ELEMENT || animType == RectFSpringAnim.AnimType.CLOSE_TO_ELEMENT
    }

    /**
     * True only when the system property is on, the home flag or useSfAnim is on, and either the
     * last open was OPEN_FROM_HOME while StateManager reports an interrupted animation, or
     * StateManager reports a fast launch.
     */
    fun isOpenFromHomeInterrupted(): Boolean {
        return isSystemUIEnable &&
                (isHomeEnable || useSfAnim) &&
                (
                        (lastOpenAnimType == RectFSpringAnim.AnimType.OPEN_FROM_HOME && StateManager.instance.isAnimInterrupted()) ||
                                StateManager.instance.isFastLaunch()
                        )
    }

    /**
     * Yields -10000 when there is no launcher. A missing currentRectFParams passes a null target
     * to the provider.
     */
    fun getCurrentUserId(): Int {
        return Application.getLauncher()?.run {
            WindowAnimParamsProvider.getUserIdFromRemoteTarget(this, currentRectFParams?.targetApps?.firstTarget)
        } ?: -10000
    }
}
