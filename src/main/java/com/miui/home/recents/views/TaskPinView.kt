/*
 * Pin button shown in recents: a LinearLayout holding an icon and a label that are looked up after
 * inflation. On every draw it checks whether the label should be hidden, which happens when the
 * recents container is in portrait rotation or a foldable is in large-screen mode.
 * setPinningEnabled toggles the enabled and clickable state and dims the icon and text.
 * onDarkModeChanged reloads the drawables and reapplies the text color that matches the enabled
 * state. onFinishInflate must run before the other methods, since they use its lateinit fields.
 */
package com.miui.home.recents.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.miui.home.app.R
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.Application
import com.miui.home.recents.util.RotationHelper

class TaskPinView : LinearLayout {

    private lateinit var mIcon: ImageView
    private lateinit var mTextView: TextView
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! throws if the inflated layout lacks either id.
        mIcon = findViewById<ImageView>(R.id.task_pin_icon)!!
        mTextView = findViewById<TextView>(R.id.task_pin_text)!!
    }

    override fun onDraw(c: Canvas) {
        updateTextState()
        super.onDraw(c)
    }

    /**
     * Returns early when the visibility already matches, so requestLayout runs only when the label
     * actually flips state, not on every draw.
     */
    private fun updateTextState() {
        val needHideText = isNeedHideText()

        if (needHideText) {
            if (mTextView.visibility == GONE) {
                return
            }
            mTextView.visibility = GONE
        } else {
            if (mTextView.visibility == VISIBLE) {
                return
            }
            mTextView.visibility = VISIBLE
        }
        mTextView.requestLayout()
    }

    override fun setPressed(pressed: Boolean) {
        // A disabled view ignores press changes, so it shows no pressed feedback.
        if (!isEnabled) return
        super.setPressed(pressed)
    }

    /**
     * Portrait counts as false when the launcher or its recents container is null, so the label is
     * then hidden only in fold large-screen mode.
     */
    private fun isNeedHideText(): Boolean {
        val launcher = Application.getLauncher()
        val recentsContainer = launcher?.recentsContainer
        val isPortrait =
                launcher != null && recentsContainer != null && !RotationHelper.isLandscapeRotation(
                        recentsContainer.recentsRotation
                )

        val isInFoldDeviceLargeScreenMode = DeviceConfigs.isInFoldDeviceLargeScreenMode(context)

        return isPortrait || isInFoldDeviceLargeScreenMode
    }

    fun setPinningEnabled(pinningEnabled: Boolean) {
        isEnabled = pinningEnabled
        isClickable = isEnabled
        // This local shadows the property and reads back the value just set.
        val isEnabled = isEnabled
        // 255 is fully opaque; 80 out of 255 draws the icon at about 31 percent when disabled.
        mIcon.imageAlpha = (if (isEnabled) 255 else 80)
        var textColor= (if (isEnabled) ContextCompat.getColor(
            context,
            R.color.task_pin_text_color
        ) else ContextCompat.getColor(context, R.color.task_pin_text_disabled_color))
        mTextView.setTextColor(
            textColor
        )
    }

    fun onDarkModeChanged() {
        // Drawables and colors are fetched again so they resolve against the context's current
        // configuration.
        background = ContextCompat.getDrawable(context, R.drawable.task_pin_bg)
        mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.task_pin_icon))
        mTextView.setTextColor(
            if(isEnabled) ContextCompat.getColor(
                context,
                R.color.task_pin_text_color
            )
            else ContextCompat.getColor(context, R.color.task_pin_text_disabled_color)
        )
    }
}
