/*
 * Puts an icon size seek bar in a preference and passes every progress change to a single
 * listener, as the bar's current icon size value. Binding clears Folme state on the item view,
 * then finds the bar and registers this object as its change listener. Touch animation is turned
 * off. Before the first bind the bar is null, so getCurrentSetIconSizeValue returns null and
 * refreshIconSizeSeekBar does nothing.
 */
package com.miui.home.settings.preference

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.SeekBar
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.miui.home.app.R
import com.miui.home.settings.IconSizeSeekBar
import miuix.animation.Folme
import miuix.preference.FolmeAnimationController

class IconCustomizeSaclePreference(context: Context, attributeSet: AttributeSet) : Preference(context, attributeSet), SeekBar.OnSeekBarChangeListener, FolmeAnimationController {
    private var mIconSizeBar: IconSizeSeekBar? = null
    private var mListener: IconSizeChangeListener? = null

    /**
     * The size is nullable because it is read through the bar reference, which is unset before
     * binding.
     */
    interface IconSizeChangeListener {
        fun onIconSizeChange(iconSize: Float?)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun isTouchAnimationEnable(): Boolean {
        return false
    }

    override fun onBindViewHolder(preferenceViewHolder: PreferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder)
        Log.d("IconCustomizeSaclePreference", "onBindViewHolder: $preferenceViewHolder")
        Folme.clean(preferenceViewHolder.itemView)
        mIconSizeBar = preferenceViewHolder.findViewById(R.id.seek_bar) as IconSizeSeekBar
        // Colour 0 is fully transparent.
        mIconSizeBar!!.setBackgroundColor(0)
        mIconSizeBar!!.setOnSeekBarChangeListener(this)
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (mListener != null) {
            // Passes the bar's computed size rather than the raw progress, whether the change came
            // from the user or from code.
            mListener!!.onIconSizeChange(mIconSizeBar?.getCurrentSetIconSizeValue())
        }
    }

    init {
        setLayoutResource(R.layout.icon_customize_scale)
    }

    fun setIconSizeChangeListener(iconSizeChangeListener: IconSizeChangeListener?) {
        mListener = iconSizeChangeListener
    }

    fun getCurrentSetIconSizeValue(): Float? {
        return mIconSizeBar?.getCurrentSetIconSizeValue()
    }

    fun refreshIconSizeSeekBar() {
        mIconSizeBar?.init()
    }
}
