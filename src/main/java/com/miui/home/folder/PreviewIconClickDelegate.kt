/*
 * Chooses how a folder preview icon reports clicks to its ListenerInfo. When FolmeUtils is
 * enabled, the view's own click listener is removed and taps are recognised from raw touch events
 * and accessibility click events. Otherwise a plain OnClickListener is set, and the touch and
 * accessibility handlers return without acting. delegateViewClick must be called first to pick the
 * mode.
 */
package com.miui.home.folder

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.accessibility.AccessibilityEvent
import com.miui.home.common.ContextProvider
import com.miui.home.isolate.folme.FolmeUtils

class PreviewIconClickDelegate {

    var li: ListenerInfo? = null // 点击事件
        private set

    private var mIsDelegateClick = false // 是否代理点击
    private var mTimeStampTouchDown = -1L // 按下去的时间戳
    private val mUserPressThreshold = 300L // 阈值
    private var mIsMoved = false // 是否点击移动过
    private val mTouchSLop = ViewConfiguration.get(ContextProvider.appContext).scaledTouchSlop // 判断触摸的最小值
    private var mDownX = 0f
    private var mDownY = 0f

    fun delegateViewClick(view: FolderPreviewIconView?, li: ListenerInfo?) {
        this.li = li
        mIsDelegateClick = FolmeUtils.isEnable()
        view?.setOnClickListener(if (mIsDelegateClick) null else mOnClickListener)
    }

    fun onSendAccessibilityEvent(eventType: Int, previewIconView: FolderPreviewIconView) {
        if (mIsDelegateClick && eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            preformClickInternal(previewIconView)
        }
    }

    fun onViewTouchEvent(event: MotionEvent, previewIconView: FolderPreviewIconView) {
        if (!mIsDelegateClick) {
            return
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each down resets the timestamp, origin and moved flag, so every gesture is
                // judged on its own.
                mTimeStampTouchDown = System.currentTimeMillis()
                mDownX = event.getX()
                mDownY = event.getY()
                mIsMoved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val offsetX = Math.abs(event.getX() - mDownX)
                val offsetY = Math.abs(event.getY() - mDownY)
                // Once the finger moves past the touch slop on either axis, the gesture stays
                // marked as moved until the next down.
                if (!mIsMoved && (offsetX > mTouchSLop || offsetY > mTouchSLop)) {
                    mIsMoved = true
                }
            }
            MotionEvent.ACTION_UP -> {
                val duration = System.currentTimeMillis() - mTimeStampTouchDown
                // A tap counts only if it never moved and was released within 300 ms, so a release
                // at 250 ms clicks and one at 350 ms does not. An up with no earlier down sees a
                // timestamp of -1, which makes the duration huge, so no click fires.
                if (!mIsMoved && duration < mUserPressThreshold && hasViewClickListeners()) {
                    preformClickInternal(previewIconView)
                }
            }
        }
    }

    fun hasViewClickListeners(): Boolean {
        return li != null
    }

    private fun preformClickInternal(previewIconView: FolderPreviewIconView) {
        li?.onViewClick(previewIconView)
    }

    private val mOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener { view: View ->
            li?.onViewClick(view)
        }
    }
}
