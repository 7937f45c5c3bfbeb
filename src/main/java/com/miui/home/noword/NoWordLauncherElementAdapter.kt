/*
 * Ties a launcher view to the no-word display mode. When the view attaches or the edit state
 * changes, it redraws the bound view, and isSkipDraw lets the view's drawing code skip one child
 * by id. The launcher reference is picked up on the first attach with a View parent, so until then
 * the element counts as not in edit mode.
 */
package com.miui.home.noword

import android.view.View
import com.miui.home.state.api.IStateCenter
import com.miui.home.temp_business_api.ILauncher

open class NoWordLauncherElementAdapter<V : View>(val mBindElement: V) :
    NoWordLauncherElementContent {
    private var mLauncher: ILauncher? = null

    fun onBindElementFinishInflate() {
        initBindElementChild()
    }

    private fun initBindElementChild() {
        onEditModeChange(isElementInEdit)
    }

    fun onEditModeChange(isInEditMode: Boolean) {
        invalidateBindElement()
    }

    fun invalidateBindElement() {
        if (isNoWordModel) {
            invalidateViewWhenEditModeChange()?.invalidate()
        }
    }

    fun invalidateBindElementWhenLauncherInEditMode() {
        if (isNoWordModel && isElementInEdit) {
            invalidateViewWhenEditModeChange()?.invalidate()
        }
    }

    /**
     * Subclasses can return another view to redraw, or null to skip the redraw.
     */
    open fun invalidateViewWhenEditModeChange(): View? {
        return mBindElement
    }

    fun isSkipDraw(child: View, resId: Int): Boolean {
        return isSkipTitleDraw && child.id == resId
    }

    /**
     * Stays false until an attach has set mLauncher, whatever the state center reports.
     */
    private val isElementInEdit: Boolean
        get() = if (mLauncher != null) {
            IStateCenter.instance.isElementInEditForNoWord()
        } else false

    private fun init() {
        mBindElement.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Only the first attach with a View parent captures the launcher; later attaches
                // reuse it.
                if (null == mLauncher && mBindElement.parent is View) {
                    mLauncher = ILauncher.instance
                }
                initBindElementChild()
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /**
     * Reduces to no-word mode and either not in edit, or not in widget-only no-word mode; for
     * example, in edit with widget-only true, the title is still drawn.
     */
    private val isSkipTitleDraw: Boolean
        get() = (isNoWordModel &&  (!isElementInEdit  || (!IStateCenter.instance.isOnlyWidgetNoWordModel() && isElementInEdit)))

    init {
        init()
    }
}
