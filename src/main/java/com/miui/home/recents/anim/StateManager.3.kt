package com.miui.home.recents.anim

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.temp.IStateManager
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.MIUIWidgetBasicInfo
import com.miui.home.launcher.PairShortcutInfo
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.views.FloatingIconLayer2

/**
 * 管理应用启动与返回桌面动画所用WindowElement的状态。
 */
class StateManager private constructor() : IStateManager {
    @Volatile
    private var windowElement: WindowElement<RectFParams?>?
    private var windowElementOldList =
        ArrayList<WindowElement<RectFParams?>?>()
    private var readyToChangeLayer = false

    fun getFastLaunchRunningTaskPkgName(): String? {
        return if (isFastLaunch) {
            (windowElement as FastLaunchWindowElement<RectFParams>).fastLaunchRunningTaskPkgName
        } else {
            null
        }
    }

    /**
     * 将Element放入旧的列表中。
     *
     * @param element Element。
     */
    fun setToOld(element: WindowElement<RectFParams?>?) {
        if (!ENABLE_MUTI_WINDOWELEMENT) {
            return
        }
        // windowElementOldList is a plain ArrayList, and it is changed only inside tasks posted to
        // the main-thread executor. Because the add is posted, the element may not be in the list
        // yet when this method returns.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            // Null and duplicate elements are skipped, so each element is added at most once and
            // cancelOldList cancels it once.
            if (element != null && !windowElementOldList.contains(
                    element
                )
            ) {
                windowElementOldList.add(element)
            }
        }
    }

    /**
     * 是否能够取消Anim与View
     *
     * @param fromCallOtherAppAnim 是否为启动别的应用而调用cancel。
     */
    fun shouldCancelSurfaceAndView(fromCallOtherAppAnim: Boolean): Boolean {
        val isPairShortcut = windowElement?.launcherTargetView?.tag is PairShortcutInfo
        val isWidget = windowElement?.launcherTargetView?.tag is MIUIWidgetBasicInfo
        val isHalf = windowElement?.isHalf == true
        Log.d(
            TAG,
            "cancelAnim: ENABLE_MUTI_WINDOWELEMENT = " + ENABLE_MUTI_WINDOWELEMENT +
                    ", isPairShortcut = " + isPairShortcut +
                    ", mDisableStateManagerListener=" + (windowElement?.mDisableStateManagerListener == true) +
                    ", windowElement?.getNotifyPackage() != null =" + (windowElement?.notifyPackage != null) +
                    ", CLOSE_TO_DRAG=" + (windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) +
                    ", isWidget= " + isWidget + ", isHalf=" + isHalf
        )
        // Any one of these conditions means cancelling is allowed outright, before the surface or
        // run state of the element is checked. A null windowElement makes every condition after
        // the first false, so with the flag on, a null element falls through.
        if (!ENABLE_MUTI_WINDOWELEMENT // 不支持多个Element同时存在
            || isPairShortcut // 分屏快捷方式
            || windowElement?.mDisableStateManagerListener == true
            || windowElement?.notifyPackage != null
            || windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_DRAG // 关闭到拖动的动画
            || windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_RECENTS // 关闭到最近任务的动画
            || isWidget // 来自微件
            || isHalf // 半覆盖动画
        ) {
            return true
        }
        // 非fastlaunch的Element在surface无效时直接返回true
        if (windowElement !is FastLaunchWindowElement<*> && windowElement?.hasValidSurface() == false) {
            return true
        }

        // With a null element both operands are false, so the result is false. Cancelling during a
        // running animation is allowed only when another app is being launched and a CLOSE_TO_HOME
        // animation is almost ended.
        return (windowElement?.isAnimRunning == false // 动画未在运行
                || (fromCallOtherAppAnim // 启动别的应用且回桌面的anim已经快播完
                && windowElement?.currentAnimType == RectFSpringAnim.AnimType.CLOSE_TO_HOME
                && windowElement?.isAnimAlmostEnded == true))
    }

    val isRecentOrFastLaunchOpenAnimRunning: Boolean
        /**
         * 从最近任务或fastlaunch打开应用的动画是否正在运行
         */
        get() {
            // In fast launch, the fast-opening animation also counts as an opening animation.
            // Otherwise only the reuseful opening animation counts.
            if (isFastLaunch) {
                return if (windowElement?.isFastOpeningAnimRunning == true) {
                    true
                } else {
                    windowElement?.isReusefulOpeningAnimRunning == true
                }
            }
            return windowElement?.isReusefulOpeningAnimRunning == true
        }

    fun hasSameElementInOldList(view: View): WindowElement<RectFParams?>? {
        // With multiple elements disabled, setToOld never fills the list, so the lookup is
        // skipped. The match compares launcherTargetView with ==, and returns the first matching
        // element.
        if (!ENABLE_MUTI_WINDOWELEMENT) {
            return null
        }
        for (element in windowElementOldList) {
            if (element?.launcherTargetView == view) {
                return element
            }
        }
        return null
    }

    /**
     * 更改各个WindowElement在BlurView中的层级
     */
    fun changeWindowElementLayers() {
        // Only the most recently added old element is moved below the blur view. Earlier old
        // elements keep whatever layer they already have.
        val oldElement: WindowElement<RectFParams?>? = windowElementOldList.lastOrNull()
        oldElement?.changeToBelowBlurView()
        windowElement?.changeToAboveBlurView()
        readyToChangeLayer = false
    }

    val isReusefulOpeningAnimRunning: Boolean
        /**
         * @see WindowElement.isReusefulOpeningAnimRunning
         */
        get() = windowElement?.isReusefulOpeningAnimRunning == true

    val isRecentOpeningAnimRunning: Boolean
        get() = windowElement?.isRecentOpenAnimRunning == true

    val isWaitViewDrawCommitWhenAppToRecentAnimEnd: Boolean
        get() = windowElement?.isWaitViewDrawCommitWhenAppToRecentAnimEnd ?: false

    val isWaitFinishMainAnim: Boolean
        get() = windowElement?.isWaitFinishMainAnim ?: false

    /**
     * 关闭动画是否正在运行
     */
    override fun isClosingAnimRunning(): Boolean {
        return windowElement?.isClosingAnimRunning == true
    }

    val isOpenAnimRunning: Boolean
        /**
         * Open anim是否正在运行
         */
        get() = windowElement?.isOpenAnimRunning == true

    val isWindowElementRunning: Boolean
        get() = windowElement?.isRunning ?: false

    /**
     * fastlaunch时返回其用户id，否则返回-1
     */
    fun getFastUserId(): Int {
        // The same cast assumption applies here. The value -1 marks "not fast launch" and is not a
        // real user id.
        return if (isFastLaunch) {
            (windowElement as FastLaunchWindowElement<RectFParams>).userId
        } else {
            -1
        }
    }

    val isOpenFromHomeAnimRunning: Boolean
        get() = windowElement?.isOpenFromHomeAnimRunning == true

    val isClosingToRecentsAnimRunning: Boolean
        get() = windowElement?.isClosingToRecentsAnimRunning == true

    val isOpenAnimBelowBackBreakThreshold: Boolean
        get() = windowElement?.isOpenAnimBelowBackBreakThreshold == true

    /**
     * 取消所有
     *
     * @param reason 取消动画的理由
     */
    fun cancelAll(
        reason: String,
        reParentSurfaceWhenFastLaunch: ShellTransitionCallback? = null,
        finishCallback: ShellTransitionCallback? = null
    ) {
        Log.i(TAG, "cancel ALl")
        // The old-list cancel is only posted, so the current element's cancelAnim below can run
        // before the old elements are cancelled.
        cancelOldList(reason)
        windowElement?.cancelAnim(reason, false, reParentSurfaceWhenFastLaunch, null, finishCallback)
    }

    /**
     * 取消旧列表中的所有元素
     *
     * @param reason 取消anim的原因
     */
    fun cancelOldList(reason: String) {
        // This emptiness check runs on the caller's thread, before any queued setToOld task has
        // run. A call made right after setToOld can therefore return early and leave that element
        // uncancelled.
        if (windowElementOldList.isEmpty()) {
            return
        }
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            // The list is copied and cleared before any element is cancelled. This means elements
            // added while cancelAnim runs stay in the fresh list and are not cancelled in this
            // pass.
            val list = ArrayList(
                windowElementOldList
            )
            windowElementOldList.clear()
            //取消全部在列表中的anim
            for (element in list) {
                if (element != null) {
                    element.cancelAnim(reason)
                }
            }
        }
    }

    fun hasWindowElement(): Boolean {
        return windowElement != null
    }

    fun getCurrentWindowElement(): WindowElement<RectFParams?>? {
        return windowElement
    }

    fun getCurrentWindowElementHashCode(): Int {
        // Zero stands for "no element". A real element whose hashCode is 0 cannot be told apart
        // from that.
        return windowElement?.hashCode() ?: 0
    }

    fun getClickedLaunchAppAndBackHomeAnimTarget(): LaunchAppAndBackHomeAnimTarget? {
        return getCurrentWindowElement()?.clickedLaunchAppAndBackHomeAnimTarget
    }

    private fun initFloatingIconLayers(
        launcher: BaseLauncher?, clickedTarget: LaunchAppAndBackHomeAnimTarget,
        leash: SurfaceControlCompat?, changeUsage: Boolean, layers: Array<Pair<FloatingIconLayer2, IconLayerType>>
    ) {
        // The gradient is turned on only when the SurfaceFlinger animation path is not in use.
        val enableGradient = !SfAnimCapability.shouldUseSfAnim
        // 出现背景层之后，前景层不再变换原图标遮罩
        var needTransformOriginIconMask = true
        val icon: Drawable? = clickedTarget.contentDrawable
        Log.d(TAG, "waiting for icon layer draw finish. $icon")
        for (i in layers) {
            when (i.second) {
                IconLayerType.FOREGROUND -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        IconLayerType.FOREGROUND,
                        true,
                        needTransformOriginIconMask
                    )
                }
                IconLayerType.BACKGROUND -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        IconLayerType.BACKGROUND,
                        (icon as? LayerAdaptiveIconDrawable)?.foregroundLayers?.isEmpty() ?: true,
                        true
                    )
                    needTransformOriginIconMask = false
                }
                else -> {
                    i.first.init(
                        launcher,
                        clickedTarget,
                        icon,
                        leash,
                        true,
                        enableGradient,
                        true,
                        changeUsage,
                        i.second,
                        true,
                        true
                    )
                }
            }
        }
    }

    inner class AppState : State() {
        override val stateName: String
            get() = "AppState"
    }

    init {
        state = AppState()
        windowElement = null
    }

    companion object {
        private const val TAG = "AnimStateManager"

        /**
         * 是否能够多个Window Element同时存在。
         */
        private var ENABLE_MUTI_WINDOWELEMENT = !DeviceLevelUtils.isUseSimpleAnim() &&
                !DeviceLevelUtils.isLowLevelOrLiteDevice()
    }
}
