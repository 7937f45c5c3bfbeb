/*
 * Ties a launcher view to no-word mode, in which titles are hidden. Each refresh path ends in
 * invalidateViewWhenEditModeChange, which subclasses may override to pick another view. Edit state
 * is read from the Launcher cached on the first attach that has a View parent.
 */
package com.miui.home.launcher.util.noword

import android.view.View
import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.common.Utilities

/**
 * 这个类实际上是一个适配器，用来封装无字模式各个控件需要监听的东西都能从这个类里面取到
 * 并且可以让各个控件都让控制的过程变得一致
 */
open class NoWordLauncherElementAdapter<V : View> (val mBindElement: V) : NoWordLauncherElementContent {

    /**
     * Stays null until such an attach, and while null isElementInEdit is false.
     */
    private var mLauncher : Launcher ? = null

    init {
        mBindElement.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Checked on every attach, but the Launcher is fetched only once.
                if (null == mLauncher && mBindElement.parent is View) {
                    mLauncher = Application.getLauncher()
                }
                initBindElementChild()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    fun onBindElementFinishInflate() {
        initBindElementChild()
    }

    private fun initBindElementChild() {
        onEditModeChange(isElementInEdit)
    }

    /**
     * isInEdit is not used; the current state is read again through the refresh.
     */
    fun onEditModeChange(isInEdit: Boolean) {
        invalidateBindElement()
    }

    fun invalidateBindElement() {
        // 在这里刷新需要隐藏的内容
        if (isNoWordModel) {
            invalidateViewWhenEditModeChange()?.invalidate()
        }
    }

    /**
     * Refreshes only when no-word mode and edit mode are both on.
     */
    fun invalidateBindElementWhenLauncherInEditMode() {
        if (isNoWordModel && isElementInEdit) {
            invalidateViewWhenEditModeChange()?.invalidate()
        }
    }

    open fun invalidateViewWhenEditModeChange(): View? {
        return mBindElement
    }
    fun isSkipDraw(child: View): Boolean {
        return isSkipTitleDraw && child.id == titleViewContainerId()
    }

    /**
     * Reduces to no-word mode and (not editing, or not only-widget mode): titles stay hidden while
     * editing unless only widgets are in no-word mode.
     */
    private val isSkipTitleDraw: Boolean
        get() = isNoWordModel && (!isElementInEdit || (!Utilities.isOnlyWidgetNoWordModel() && isElementInEdit))

    /**
     * Layout preview does not count as editing.
     */
    private val isElementInEdit: Boolean
        get() {
            var isInEditMode = false
            mLauncher?.workspace?.let {
                isInEditMode = it.isInNormalEditingMode && !it.isInLayoutPreviewMode
            }
            return isInEditMode
        }
}
