/*
 * Chooses how a folder preview icon reports clicks. When Folme is enabled, delegateViewClick
 * removes the view's normal click listener, and clicks come instead from a quick touch in
 * onViewTouchEvent or from an accessibility click event. When Folme is disabled, the view gets a
 * listener that forwards to li. Every path ends in li.onViewClick.
 */
package com.miui.home.launcher.folder

import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.miui.home.launcher.folme.FolmeUtils

class PreviewIconClickDelegate {
    private var mIsDelegateClick = false
    private val mUserPressThreshold: Long = 300L
    /**
     * Stays -1 until the first ACTION_DOWN, so an up with no recorded down yields a huge elapsed
     * time and no click.
     */
    private var mTimeStampTouchDown: Long = -1L
    var li: ListenerInfo? = null
        private set
    private val mOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener { view -> li?.onViewClick(view) }
    }

    fun delegateViewClick(view: FolderPreviewIconView?, li: ListenerInfo?) {
        this.li = li
        mIsDelegateClick = FolmeUtils.isEnable()
        // A null listener is set while delegating, so the framework's own click handling does not
        // fire a second click beside the touch path.
        view?.setOnClickListener(if (mIsDelegateClick) null else mOnClickListener)
    }

    fun onSendAccessibilityEvent(eventType: Int, previewIconView: FolderPreviewIconView) {
        if (mIsDelegateClick && eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
            preformClickInternal(previewIconView)
        }
    }


    fun onViewTouchEvent(event: MotionEvent, previewIconView: FolderPreviewIconView) {
        if (mIsDelegateClick) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mTimeStampTouchDown = System.currentTimeMillis()
                }

                MotionEvent.ACTION_UP -> {
                    // Only elapsed time is checked, not movement. For example, a down at 1000 ms
                    // and an up at 1250 ms gives 250 < 300, a click, while an up at 1300 ms gives
                    // exactly 300 and is not.
                    if (System.currentTimeMillis() - mTimeStampTouchDown < mUserPressThreshold) {
                        if (hasViewClickListeners()) {
                            preformClickInternal(previewIconView)
                        }
                    }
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

}
