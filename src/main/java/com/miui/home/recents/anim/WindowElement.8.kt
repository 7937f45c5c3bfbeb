package com.miui.home.recents.anim

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.android.systemui.shared.recents.utilities.ShellTransitionCallback
import com.android.systemui.shared.system.InteractionJankMonitorWrapper
import com.miui.home.app.R
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.AppIcon
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.allapps.category.AllAppsCategoryListContainer
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.WindowAnimContextImpl
import com.miui.home.recents.anim.windowanim.WindowAnimImplementorDispatcher
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.util.ClipAnimationHelper
import com.miui.home.recents.util.RectFSpringAnim
import java.util.function.Predicate

/**
 * WindowElement：实现对 @see WindowAnimImplementor 进行逻辑分发，以及主体负责动画实现的方法
 */
open class WindowElement<T> : Element<T> {

    private lateinit var windowAnimContext: WindowAnimContextImpl
    private lateinit var windowAnimImplementorDispatcher: WindowAnimImplementorDispatcher<T>

    private var mIsInDrawerApps: Boolean = false

    private var mCorrectNum: Int = 0

    // 标识是否使用shell的结束动画回调
    private var mUseShellAnimListener: Boolean = true

    private var allowEndListener = true

    private var isSplitAnim = false

    private var TAG: String = ""

    // 记录当前已经开始动画的窗口taskId
    private var mRunningTaskId = -1

    private val CORRECT_NUM_MAX = 2

    private val isHalf = false

    private val stateManagerListener: WindowAnimListener<T>? = null

    private var mUserAnimListener: WindowAnimListener<T>? = null

    @Volatile
    private var mCanceled = false

    private var clickedView: View? = null

    private var launcherTargetView: View? = null

    private var isQuickSwitchStartNewTask = false

    private var mDisableStateManagerListener = false

    private var mShellTransitionCallback: ShellTransitionCallback? = null

    private var clipAnimationHelper: ClipAnimationHelper? = null

    private var notifyPackage: String? = null

    private var offsetHelper: WindowElementOffsetHelper? = null

    private var mInitPackageName: String = ""

    @Volatile
    private var mFinishComplete = false

    private var mFinishSurface = false

    @Volatile
    private var mSurfaceCanceled = false

    @Volatile
    private var mSurfaceCanceledExecute = false

    // shell 正在合成的标识
    @Volatile
    private var mDuringMerge = false

    // 合成期间收到结束时置为 true, 延后处理
    @Volatile
    private var mEndWaitingMerge = false

    @Volatile
    private var mNeedRunningBitmap = false

    // 记录合成截屏 bitmap
    private var mRunningBitmap: Bitmap? = null

    @Volatile
    private var isWaitViewDrawCommitWhenAppToRecentAnimEnd = false

    private var mNativeHyperRemoteTransition: HyperRemoteTransition? = null

    private var hasRecentTransition = true

    fun resetData(
        clearListener: Boolean,
        type: RectFSpringAnim.AnimType?,
        params: ClipAnimationHelper.TransformParams?
    ) {
        Log.i(
            TAG,
            "$this TransitionTest onAnimationEnd AnimType = $type allowShellListener = $allowEndListener, isDuringMerge=$mDuringMerge, mUserAnimListener=$mUserAnimListener"
        )

        // A close-to-drag end is ignored entirely: no listener is notified and allowEndListener
        // keeps its current value.
        if (type == RectFSpringAnim.AnimType.CLOSE_TO_DRAG) {
            return
        }
        if (mDuringMerge) {
            // 正在合成中, 稍后处理结束
            mEndWaitingMerge = true
        }
        setPipAnimationTypeToAlpha(type)
        // The end work is posted to the main thread only when the end listener is allowed and no
        // merge is running; during a merge mEndWaitingMerge was set above so the end can be
        // handled once the merge finishes.
        if (allowEndListener && !mDuringMerge) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                mUserAnimListener?.beforeSurfaceEnd(type)

                onShellAnimationEnd(type)

                mUserAnimListener?.onSurfaceEnd(type)

                // Only when clearListener is true is the user listener told the whole animation
                // ended and then dropped, so a later end on this element reaches no listener.
                if (clearListener) {
                    mUserAnimListener?.onAnimationEnd(type)
                    mUserAnimListener = null
                    Log.d(TAG, "onWindowAnimEnd: resetFloatingIcon")
                    resetFloatingIcon()
                    windowAnimContext.currentRectFParams?.targetView = null
                    windowAnimContext.currentRectFParams?.animListener = null
                }

                resetLauncherPropertyIfNeeded(type)
                // Both branches restore allowEndListener to true, so suppressing the end listener
                // lasts for a single end only.
                allowEndListener = true
                isSplitAnim = false
                params?.syncTransactionApplier = null
                updateAnimTypeForNavStub(null)
            }
            // The trace section and jank tracking are closed on the calling thread right away, not
            // inside the posted block, so they end even before the main-thread work runs.
            windowAnimContext.currentRectFParamsInThread?.let {
                Trace.endAsyncSection("MHWAnimation# " + it.animType.name, 0)
                interactionJank(it, false)
            }
        } else {
            updateAnimTypeForNavStub(null)
            allowEndListener = true
        }
    }

    /**
     * Clears per-animation state so the element can be reused for the next transition; init runs
     * first so the context and dispatcher are set before they are reset.
     */
    open fun resetWindowElement() {
        Log.i(TAG, "resetWindowElement")
        init()
        windowAnimImplementorDispatcher.resetWindowElement()
        mUseShellAnimListener = true
        mCanceled = false
        mFinishSurface = false
        mSurfaceCanceled = false
        mSurfaceCanceledExecute = false
        windowAnimContext.floatingIcons.forEach {
            it.appScreenShotBitmap = null
        }
        getWindowTransitionCompat()?.reset()
        windowAnimContext.remoteAnimationTargetSet = null
        hasRecentTransition = false
        notifyPackage = null
        clipAnimationHelper = null
        mDisableStateManagerListener = false
        allowEndListener = true
        isSplitAnim = false
        mFinishComplete = false
        mDuringMerge = false
        isWaitViewDrawCommitWhenAppToRecentAnimEnd = false
        mShellTransitionCallback = null
        mRunningTaskId = -1
        mRunningBitmap = null
        mNativeHyperRemoteTransition = null
    }

    fun resetTargetViewInWindowElement() {
        windowAnimContext.currentRectFParams?.targetView = null
        windowAnimContext.currentRectFParamsInThread?.targetView = null
    }

    /**
     * Drops every screenshot held for the running window and stops asking for a new one.
     */
    fun clearRunningBitmap() {
        windowAnimContext.floatingIcons.forEach {
            it.appScreenShotBitmap = null
        }
        mNeedRunningBitmap = false
        mRunningBitmap = null
    }

    fun isOpenAnimBelowBackBreakThreshold(): Boolean {
        return windowAnimImplementorDispatcher.isOpenAnimBelowBackBreakThreshold()
    }

    /**
     * Releases the view references after notifying so the views are not held once the animation
     * ends.
     */
    private fun notifyStateManagerEndAndReleaseSelf(animType: Any?) {
        stateManagerListener?.onAnimationEnd(animType)
        launcherTargetView = null
        clickedView = null
    }

    fun setPipAnimationTypeToAlpha(type: RectFSpringAnim.AnimType?) {
        if (isCloseAnim(type)) {
            Application.getInstance()?.recentsImpl?.navStubView?.setPipAnimationTypeToAlpha()
        }
    }

    fun interactionJank(params: RectFParams, begin: Boolean) {
        // CUJ 类型编号
        val cuj = when (params.animType) {
            RectFSpringAnim.AnimType.OPEN_FROM_RECENTS -> {
                if (params.targetApps?.hasMultiTask() == true) {
                    92
                } else {
                    7
                }
            }
            RectFSpringAnim.AnimType.OPEN_FROM_HOME -> {
                if (params.targetApps?.hasMultiTask() == true) {
                    91
                } else if (params.targetView is WidgetTypeAnimTarget) {
                    27
                } else {
                    8
                }
            }
            RectFSpringAnim.AnimType.CLOSE_TO_HOME -> {
                9
            }
            RectFSpringAnim.AnimType.CLOSE_TO_RECENTS -> {
                66
            }
            else -> -1
        }
        // A negative value means untracked, so nothing is begun or ended for it.
        if (cuj >= 0) {
            if (begin) {
                InteractionJankMonitorWrapper.getInstance().beginWithDefaultView(cuj)
            } else {
                InteractionJankMonitorWrapper.end(cuj)
            }
        }
    }

    fun hideAppTarget() {
        // isHalf is always false here, so taskId is always 0 and the predicate passed below is
        // always null.
        val taskId = if (isHalf) {
            windowAnimContext.currentRectFParamsInThread?.let {
                if (it.runningTaskId == 0) 0 else it.runningTaskId
            } ?: 0
        } else {
            0
        }
        // A null predicate is passed when no task id is known; a non-null one matches only the
        // given task id.
        windowAnimContext.remoteAnimationTargetSet?.hideAppTarget(
            if (taskId != 0) Predicate<Int> { value ->
                value == taskId
            } else null
        )
    }

    /**
     * 获取点击的 view 对应的动画目标, 快速切换模式下不返回
     * */
    fun getClickedLaunchAppAndBackHomeAnimTarget(): LaunchAppAndBackHomeAnimTarget? {
        return if (clickedView is LaunchAppAndBackHomeAnimTarget && windowAnimContext.currentRectFParams?.isQuickSwitchMode == false) {
            // An AppIcon target is returned only while the launcher is in the all-apps state; if
            // there is no launcher the check is not false, so the icon is still returned.
            if (clickedView is AppIcon && Application.getLauncher()?.isInState(LauncherState.ALL_APPS) == false) {
                // app点击需要在app list里才会拦截
                null
            } else {
                (clickedView as? LaunchAppAndBackHomeAnimTarget)?.takeIf { !it.isOnLargeFoldInnerScreenHotSeat }
            }
        } else null
    }

    fun initShortcutData(params: RectFParams?) {
        // Shortcut data is captured only for close-to-home animations; for anything else the
        // earlier values stay.
        if (params == null || params.animType != RectFSpringAnim.AnimType.CLOSE_TO_HOME) {
            return
        }
        mIsInDrawerApps = Application.getLauncher()?.run { isInState(LauncherState.ALL_APPS) } ?: false
        val packageName = (params.targetView as? ShortcutIcon)?.shortcutInfo?.packageName
        // A missing package name becomes the string "null" here, so the isNotEmpty check in
        // correctTargetView does not filter it out.
        mInitPackageName = packageName.toString()
        mCorrectNum = 0
    }

    fun hasQuickSwitchStartNewTask(): Boolean {
        return isQuickSwitchStartNewTask
    }

    fun startQuickSwitchNewTask() {
        isQuickSwitchStartNewTask = true
    }

    /**
     * 在抽屉分类列表中按包名校正 targetView
     */
    private fun correctTargetView(params: RectFParams?): Boolean {
        // After CORRECT_NUM_MAX failed searches the correction gives up and reports false for the
        // rest of this close.
        if (mCorrectNum >= CORRECT_NUM_MAX) {
            return false
        }
        // Returning true means the target needs no change or was replaced; false means it cannot
        // be used as it stands.
        if (mIsInDrawerApps && mInitPackageName.isNotEmpty()) {
            //  当前在 抽屉的分类列表
            // 查看记录的 targetView 是否是 点击快捷方式打开的, 不是则过滤无需处理, 是则校验 targetView 是否一致, 不一致则去更新 targetView
            val packageName = (params?.targetView as? ShortcutIcon)?.shortcutInfo?.packageName
            if (TextUtils.isEmpty(packageName)) {
                return false
            }
            try {
                if (mInitPackageName != packageName) {
                    // With no launcher there is nothing to search, so the current target is kept
                    // and reported as usable.
                    val launcher = Application.getLauncher() ?: return true

                    launcher.shortcutMenuLayer?.apply {
                        val listContainer =
                            findViewById<AllAppsCategoryListContainer>(R.id.category_list_container)
                        listContainer?.currentRecyclerView?.let { recyclerView ->
                            val count = recyclerView.adapter?.itemCount ?: 0
                            // Only view holders currently bound in the recycler view are found;
                            // positions scrolled off screen return null and are skipped.
                            for (i in 0 until count) {
                                val iWeakRef = recyclerView.findViewHolderForAdapterPosition(i)
                                val iItemView = iWeakRef?.itemView
                                if (iItemView is ShortcutIcon) {
                                    val iPackageName = iItemView.shortcutInfo.packageName
                                    if (mInitPackageName == iPackageName) {
                                        // 更新 targetView 为第一个包名相同的 ShortcutIcon
                                        params?.targetView = iItemView
                                        offsetHelper?.updateDescendantRef(iItemView)
                                        return true
                                    }
                                }
                            }
                        }
                    }
                    // 走到最后表示没有找到, 计数加1
                    mCorrectNum++
                    return false
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to correctDescendantRef", e)
            }
        }
        return true
    }

    /**
     * Whether the current transition animation has broken the start window threshold.
     */
    fun isBackBreakOpenAnimThreshold(currentRect: RectF, targetRect: RectF): Boolean {
        val width = currentRect.width()
        val height = currentRect.height()
        val targetWidth = targetRect.width()
        val targetHeight = targetRect.height()
        // Any empty or inverted rect makes the ratio meaningless or a division by zero, so the
        // threshold is treated as not broken.
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            Log.d(TAG, "isBreakThreshold data invalid return false ")
            return false
        }
        // The window counts as below the threshold only when both ratios are small, e.g. 90 by 180
        // against 100 by 200 gives 0.9 and 0.9, which is below 0.92 in width but not below 0.9 in
        // height, so it returns false.
        val scaleWidth = width / targetWidth
        val scaleHeight = height / targetHeight

        Log.d(TAG, "isBreakThreshold width scale= $scaleWidth, height scale= $scaleHeight")

        return scaleWidth < OPEN_WINDOW_BREAK_OF_WIDTH && scaleHeight < OPEN_WINDOW_BREAK_OF_HEIGHT
    }

    interface OnBindLeashFinishedListener {
        fun onLeashReady()
    }

    open fun initFloatingIcon() {
        //do nothings
    }

    open fun resetIsDrawIconIfNeed(params: RectFParams) {
        //do nothings
    }

    open fun useFastLaunch(): Boolean {
        return false
    }

    open fun isFastOpeningAnimRunning(): Boolean {
        return false
    }

    companion object {
        private const val OPEN_WINDOW_BREAK_OF_WIDTH = 0.92
        private const val OPEN_WINDOW_BREAK_OF_HEIGHT = 0.9
    }
}
