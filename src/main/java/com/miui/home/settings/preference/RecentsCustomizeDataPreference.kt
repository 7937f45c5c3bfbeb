/*
 * Binds six RecentsDataSeekBar controls from a preference layout, gives each one of six type
 * codes, and shows each bar's value in a matching TextView. When a bar moves after binding, its
 * value is written to a system setting through MiuiSettingsUtils and copied into a static field of
 * TaskStackViewsAlgorithmHorizontal, in most cases scaled by 0.01 so that 100 becomes a factor of
 * 1.0. onBindViewHolder must run first: it fills the bar and text fields and sets mIsDataLoaded,
 * and onProgressChanged ignores every change until that flag is true. The preference is the
 * listener for all six bars.
 */
package com.miui.home.settings.preference

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal
import com.miui.home.settings.RecentsDataSeekBar
import com.miui.launcher.utils.MiuiSettingsUtils
import miuix.animation.Folme

/**
 * Seekbar to control values of card animation
 */
class RecentsCustomizeDataPreference(context: Context, attributeSet: AttributeSet) : Preference(context, attributeSet), SeekBar.OnSeekBarChangeListener {
    /**
     * Type codes passed to init_again and getData so that each bar knows which value it handles.
     * getDefault also reads them.
     */
    companion object {
        private const val SPEED_X: Int = 1
        private const val SPEED_Y: Int = 2
        private const val SPEED_XY: Int = 3
        private const val SPEED_SCALE: Int = 4
        private const val SCALE_BASIC: Int = 5
        private const val SCROLL_SPEED: Int = 6
    }

    /**
     * Null until onBindViewHolder runs. Each bind reassigns them, so they always refer to the most
     * recently bound views.
     */
    private var mDataBarX: RecentsDataSeekBar? = null
    private var mDataBarY: RecentsDataSeekBar? = null
    private var mDataBarScale: RecentsDataSeekBar? = null
    private var mDataBarSpeed: RecentsDataSeekBar? = null
    private var mDataBarBasicScale: RecentsDataSeekBar? = null
    private var mDataBarScrollSpeed: RecentsDataSeekBar? = null

    private var mDataXText: TextView? = null
    private var mDataYText: TextView? = null
    private var mDataScaleText: TextView? = null
    private var mDataSpeedText: TextView? = null
    private var mDataBasicScaleText: TextView? = null
    private var mDataScrollSpeedText: TextView? = null

    /**
     * False until the first bind has filled the text views, which keeps onProgressChanged from
     * acting before then. Nothing sets it back to false.
     */
    private var mIsDataLoaded: Boolean

    /**
     * Returns 9 for SPEED_XY and 100 for any other code, including codes outside 1 to 6. After the
     * 0.01 scaling in onProgressChanged, 100 becomes a factor of 1.0.
     */
    fun getDefault(type: Int): Int {
        return if (type == SPEED_XY) 9 else 100
    }

    init {
        // The layout must contain all twelve view ids used below, because the non-null casts throw
        // if findViewById finds nothing.
        layoutResource = R.layout.recents_customize_data_preference
        mIsDataLoaded = false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder?) {
        super.onBindViewHolder(holder)
        Log.d("RecentsCustomizeDataPreference", "onBindViewHolder: $holder")
        Folme.clean(holder?.itemView)
        // If holder is null, this cast throws. Once it succeeds, holder is known to be non-null,
        // which is why the lines after it use holder. without the safe call.
        mDataBarX = holder?.findViewById(R.id.recents_data_x_bar) as RecentsDataSeekBar
        mDataBarX?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            // Inside apply, this is the bar, so the labelled this is needed to register the
            // preference as the listener.
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SPEED_X)
        }
        mDataBarY = holder.findViewById(R.id.recents_data_y_bar) as RecentsDataSeekBar
        mDataBarY?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SPEED_Y)
        }
        mDataBarSpeed = holder.findViewById(R.id.recents_data_speed_bar) as RecentsDataSeekBar
        mDataBarSpeed?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SPEED_XY)
        }
        mDataBarScale = holder.findViewById(R.id.recents_data_scale_bar) as RecentsDataSeekBar
        mDataBarScale?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SPEED_SCALE)
        }
        mDataBarBasicScale = holder.findViewById(R.id.recents_data_basic_scale_bar) as RecentsDataSeekBar
        mDataBarBasicScale?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SCALE_BASIC)
        }
        mDataBarScrollSpeed = holder.findViewById(R.id.recents_data_scroll_speed_bar) as RecentsDataSeekBar
        mDataBarScrollSpeed?.apply {
            setBackgroundColor(Color.TRANSPARENT)
            setOnSeekBarChangeListener(this@RecentsCustomizeDataPreference)
            init_again(SCROLL_SPEED)
        }
        mDataXText = holder.findViewById(R.id.recents_data_x_value) as TextView
        // The `!!` depends on the bar having been assigned above. getData takes the same code that
        // the bar was initialised with.
        mDataXText?.text = Integer.toString(mDataBarX!!.getData(SPEED_X))
        mDataYText = holder.findViewById(R.id.recents_data_y_value) as TextView
        mDataYText?.text = Integer.toString(mDataBarY!!.getData(SPEED_Y))
        mDataSpeedText = holder.findViewById(R.id.recents_data_speed_value) as TextView
        mDataSpeedText?.text = Integer.toString(mDataBarSpeed!!.getData(SPEED_XY))
        mDataScaleText = holder.findViewById(R.id.recents_data_scale_value) as TextView
        mDataScaleText?.text = Integer.toString(mDataBarScale!!.getData(SPEED_SCALE))
        mDataBasicScaleText = holder.findViewById(R.id.recents_data_basic_scale_value) as TextView
        mDataBasicScaleText?.text = Integer.toString(mDataBarBasicScale!!.getData(SCALE_BASIC))
        mIsDataLoaded = true
        mDataScrollSpeedText = holder.findViewById(R.id.recents_data_scroll_speed_value) as TextView
        mDataScrollSpeedText?.text = Integer.toString(mDataBarScrollSpeed!!.getData(SCROLL_SPEED))
        mIsDataLoaded = true
    }

    /**
     * The when compares seekBar with each stored bar. A null or unknown bar matches no branch and
     * changes nothing. fromUser is not checked, so changes made in code are stored just like
     * drags. For example, if the X bar reports 80, the setting recents_custom_data_x becomes 80
     * and Recents_x_factor becomes 0.8.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // The content resolver comes from the application instance, not from the preference's own
        // context.
        val context = Application.getInstance()
        val cur = context.contentResolver

        var data: Int
        var dataStr: String

        if (mIsDataLoaded) {
            when (seekBar) {
                mDataBarX -> {
                    // Reads currentDataValue from the bar rather than the progress argument, so
                    // any mapping from progress to value happens inside RecentsDataSeekBar.
                    data = mDataBarX!!.currentDataValue
                    // The value is stored before the label and the static factor are updated, so
                    // the setting is written even if the text view is null.
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_x", data)

                    dataStr = Integer.toString(data)
                    if (mDataXText != null) {
                        mDataXText!!.setText(dataStr)
                    }
                    TaskStackViewsAlgorithmHorizontal.Recents_x_factor = data * 0.01f
                }
                mDataBarY -> {
                    data = mDataBarY!!.currentDataValue
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_y", data)

                    dataStr = Integer.toString(data)
                    if (mDataYText != null) {
                        mDataYText!!.setText(dataStr)
                    }
                    TaskStackViewsAlgorithmHorizontal.Recents_y_factor = data * 0.01f
                }
                mDataBarSpeed -> {
                    data = mDataBarSpeed!!.currentDataValue
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_speed", data)

                    dataStr = Integer.toString(data)
                    if (mDataSpeedText != null) {
                        mDataSpeedText!!.setText(dataStr)
                    }
                    // Unlike the other bars, the speed value is used as is, not divided by 100. So
                    // its default of 9 from getDefault() stays a factor of 9.
                    TaskStackViewsAlgorithmHorizontal.Recents_speed_factor = data
                }
                mDataBarScale -> {
                    data = mDataBarScale!!.currentDataValue
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_scale", data)

                    dataStr = Integer.toString(data)
                    if (mDataScaleText != null) {
                        mDataScaleText!!.setText(dataStr)
                    }
                    // Scale value 90 gives a Recents_scale_factor of 0.9.
                    TaskStackViewsAlgorithmHorizontal.Recents_scale_factor = data * 0.01f
                }
                mDataBarBasicScale -> {
                    data = mDataBarBasicScale!!.currentDataValue
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_basic_scale", data)

                    dataStr = Integer.toString(data)
                    if (mDataBasicScaleText != null) {
                        mDataBasicScaleText!!.setText(dataStr)
                    }
                    // Stored under its own key, separate from the scale bar above, and scaled the
                    // same way.
                    TaskStackViewsAlgorithmHorizontal.Recents_basic_scale_factor = data * 0.01f
                }
                mDataBarScrollSpeed -> {
                    data = mDataBarScrollSpeed!!.currentDataValue
                    MiuiSettingsUtils.putIntToSystem(cur, "recents_custom_data_scroll_speed", data)

                    dataStr = Integer.toString(data)
                    if (mDataScrollSpeedText != null) {
                        mDataScrollSpeedText!!.setText(dataStr)
                    }
                    // Scaled by 0.01 like the other bars. For example, 150 gives a
                    // Recents_scroll_speed_factor of 1.5.
                    TaskStackViewsAlgorithmHorizontal.Recents_scroll_speed_factor = data * 0.01f
                }
            }
        }
    }

    /**
     * Does nothing. All of the work happens in onProgressChanged on each step of the bar.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

}
