/*
 * Works as a one-shot latch. isInterceptQuitEditMode says yes only when no interception is pending
 * and state 7 is requested outside a configuration change, on a large fold screen in normal
 * editing. The caller then calls startScrollToNextScreen, which sets the latch and snaps back one
 * page. onScrollAnimEnd asks again for state 7 with the saved reason. The latch is still set
 * during that call, so the check returns false and editing exits; only then is the latch cleared.
 */
package com.miui.home.launcher.fold

import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.CellLayout
import com.miui.home.state.api.EditStateChangeReason

/**
 * 折叠屏退出编辑状态的拦截器：最后一屏为空且当前位于最后一屏时拦截退出，
 * 先滚动到上一屏，滚动结束后再退出编辑
 */
class FoldQuitEditModeInterceptor(private var launcher: BaseLauncher) : ScrollToNextScreenAnimListener {

    // 拦截退出编辑模式的标识
    private var mIsInterceptQuitEditMode: Boolean = false
    /**
     * Stored on every check, even when not intercepting, and reused when editing exits after the
     * scroll.
     */
    private var mEditStateChangeReason: EditStateChangeReason? = null

    /**
     * 是否拦截退出编辑
     */
    fun isInterceptQuitEditMode(editingState: Int, reason: EditStateChangeReason?): Boolean {
        mEditStateChangeReason = reason
        return !mIsInterceptQuitEditMode
                && 7 == editingState
                && "activity_on_configuration_change" != mEditStateChangeReason?.getReason()
                && isLastCellLayoutEmpty()
                && Application.getInstance().isInFoldLargeScreen
                && launcher.isInNormalEditing
                && launcher.workspace.isInLastScreenIndex
    }

    /**
     * 检测当前桌面结构的最后一屏是否为空
     */
    fun isLastCellLayoutEmpty(): Boolean = launcher.workspace.getCellLayout(launcher.workspace.screenCount - 1)?.canBeDeleted() ?: false

    /**
     * 标记拦截退出编辑，并平滑滚动到当前屏的上一屏
     */
    fun startScrollToNextScreen() {
        if (!mIsInterceptQuitEditMode) {
            mIsInterceptQuitEditMode = true
            launcher.workspace.snapToScreen(launcher.workspace.currentScreenIndex - 1)
        }
    }

    override fun onScrollAnimEnd() {
        quitEditMode()
    }

    private fun quitEditMode() {
        if (mIsInterceptQuitEditMode) {
            launcher.setEditingState(7, null, mEditStateChangeReason)
            mIsInterceptQuitEditMode = false
        }
    }

}
