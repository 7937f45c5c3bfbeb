/*
 * Records the package, icon and bounds of the focused notification, decides whether a closing app
 * should animate toward that notification, and tracks the animation's progress in a shared status.
 * A caller first stores notification data with onFocusedNotifUpdate, then checks
 * isNeedShowStatusBarTypeAnim, and moves the status forward with updateAnimStatus and the two
 * notify methods, which report to the system UI proxy. waitFinishFloatingIconView keeps the
 * floating view and posts a 2000 ms timeout. Either the timeout or a direct call then runs
 * onFocusNotifyAnimFinish. All state lives in this single object and is shared by every caller.
 */
package com.miui.home.launcher.anim

import android.graphics.Rect
import android.graphics.drawable.Icon
import android.util.Log
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.util.ClosingAppInfo
import com.miui.home.recents.GestureSoscController
import com.miui.home.recents.MiuiSystemUiProxyWrapper
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.views.FloatingIconView

object StatusBarIconTypeAnimHelper {
    private const val TAG = "StatusBarIconTypeAnimHelper"

    private var mCurrentPackage: String? = ""

    var mIcon: Icon? = null
        private set
    val mRect: Rect = Rect()
    private var mFloatingIconView: FloatingIconView? = null

    private var mAnimStatus = AnimStatus.ANIM_STATUS_UNDEFINED

    enum class AnimStatus(val value: Int) {
        ANIM_STATUS_UNDEFINED(1),
        ANIM_STATUS_STARTED(2),
        ANIM_STATUS_STARTED_FOR_SYSTEM_UI(3),
        ANIM_STATUS_END(4),
        ANIM_STATUS_FINISHED(5),
        ANIM_STATUS_CANCEL(6)
    }

    /**
     * 记录当前焦点通知的包名、icon和rect
     */
    fun onFocusedNotifUpdate(packageName: String?, icon: Icon?, rect: Rect?) {
        mCurrentPackage = packageName
        mIcon = icon
        rect?.let {
            mRect.set(it)
        }
        Log.d(
            TAG,
            "onFocusedNotifUpdate package:$packageName icon=$icon rect:$rect"
        )
    }

    ///只有焦点通知的包名与关闭的应用一致，且有icon和rect时，
    /// 才让通知栏执行这个动画
    fun isNeedShowStatusBarTypeAnim(appInfo: ClosingAppInfo): Boolean {
        // This is true only for a non-empty stored package equal to the closing app's package, so
        // a null componentName never matches.
        val judgePackage = (mCurrentPackage != null && mCurrentPackage?.isNotEmpty() == true && mCurrentPackage == appInfo.componentName?.packageName)
        val predicate = judgePackage
                && mIcon != null
                && !mRect.isEmpty
                && GestureSoscController.getInstance().isNormalMode
                && !DeviceLevelUtils.isUseSimpleAnim()
        Log.d(TAG, "isNeedShowStatusBarTypeAnim:$predicate judgePackage=${appInfo.componentName?.packageName}")
        return predicate
    }

    /**
     * 保存floatingIconView，超时后强制结束动画
     */
    fun waitFinishFloatingIconView(floatingIconView: FloatingIconView) {
        Log.d(TAG, "waitFinishFloatingIconView")
        mFloatingIconView = floatingIconView
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.postDelayed(mFinishRunnable, 2000L)
    }

    /**
     * If no floating view is stored, the timeout does nothing.
     */
    private val mFinishRunnable = Runnable {
        mFloatingIconView?.let {
            Log.d(TAG, "FocusNotifyAnimFinish timeout")
            onFocusNotifyAnimFinish()
        }
    }

    fun onFocusNotifyAnimFinish() {
        // This guard makes the timeout and the real end finish only once. It returns when the
        // status is UNDEFINED or already FINISHED.
        if (!isAnimating() || isAnimFinished()) {
            return
        }
        updateAnimStatus(AnimStatus.ANIM_STATUS_FINISHED)
        // The view is finished and cleared in a task posted to the main-thread executor, not
        // inline.
        mFloatingIconView?.let { floatingIconView ->
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
                floatingIconView.finishImmediately()
                mFloatingIconView = null
            }
        }
        // This removes the pending timeout, so it will not fire after a normal finish.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(mFinishRunnable)
    }

    fun updateAnimStatus(status: AnimStatus) {
        Log.d(TAG, "updateAnimStatus ->${status.value}")
        mAnimStatus = status
    }

    fun isAnimStatusStarted(): Boolean = mAnimStatus == AnimStatus.ANIM_STATUS_STARTED

    fun isAnimStatusStartedForStatusBar(): Boolean =
        mAnimStatus == AnimStatus.ANIM_STATUS_STARTED_FOR_SYSTEM_UI

    /**
     * Any status other than UNDEFINED counts as animating, including END, FINISHED and CANCEL.
     */
    fun isAnimating(): Boolean = mAnimStatus != AnimStatus.ANIM_STATUS_UNDEFINED

    fun isAnimFinished(): Boolean = mAnimStatus == AnimStatus.ANIM_STATUS_FINISHED

    /**
     * Anim开始前通知状态栏开始动画
     * */
    fun notifyAnimStartedForStatusBar() {
        // The status moves from STARTED to STARTED_FOR_SYSTEM_UI only when the proxy call returns
        // true.
        if (isAnimStatusStarted()) {
            if (MiuiSystemUiProxyWrapper.INSTANCE.onFocusNotifyAnimStart()) {
                updateAnimStatus(AnimStatus.ANIM_STATUS_STARTED_FOR_SYSTEM_UI)
            }
        }
    }

    /**
     * 通知状态栏结束动画
     */
    fun notifyAnimEndForStatusBar() {
        Log.d(TAG, "notifyAnimEndForStatusBar")
        // The proxy is called whatever the current status is, and END is set only on a true
        // result.
        if (MiuiSystemUiProxyWrapper.INSTANCE.onFocusNotifyAnimEnd()) {
            updateAnimStatus(AnimStatus.ANIM_STATUS_END)
        }
    }
}
