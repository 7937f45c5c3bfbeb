/*
 * Shows a folder's first items as a grid of nine preview slots, each a PreviewIconView.
 * loadItemIcons queues one background icon fetch and one UI update per item on the caller's serial
 * executor, then queues a final step that blanks the remaining slots. onMeasure forces an exact
 * size from DeviceConfigs, picking icon size or folder preview size by mInFolderSheet. Each slot
 * keeps its current item in mBuddyInfo, draws progress items itself inside its padding, and
 * reports its padded geometry for drag calibration.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.ProgressIconUtils
import com.miui.home.common.utils.TempLog
import com.miui.home.data.IProgressShortcutInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.dragdrop.IDragController
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.model.api.IIconCache
import com.miui.launcher.sosc.interfaces.SoscingView
import com.miui.launcher.sosc.module.SoscEvent
import com.miui.launcher.utils.ToggleManagerUtils
import java.util.function.Function

class FolderIconPreviewContainer1X1 @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), SoscingView {

    /**
     * Size of one cell in a 3x3 grid, set only by calculateItemIconSize.
     */
    private var mItemIconWidth = 0
    private var mItemIconHeight = 0

    /**
     * Empty until onFinishInflate fills it, so loadItemIcons called before inflation loops zero
     * times and clears nothing.
     */
    internal var mItemIcons = emptyArray<PreviewIconView>()

    /**
     * Set only by setInFolderSheet, with no way back; switches onMeasure from folder preview size
     * to icon size.
     */
    private var mInFolderSheet = false

    /**
     * When true, onMeasure passes the parent's specs through unchanged.
     */
    private var isHandleMeasured = false

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        // The parent's specs are replaced with EXACTLY sizes, so layout params do not change this
        // container's size.
        if (!isHandleMeasured) {
            if (mInFolderSheet) {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconWidth(), View.MeasureSpec.EXACTLY)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getIconHeight(), View.MeasureSpec.EXACTLY)
            } else {
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getFolderPreviewWidth(), View.MeasureSpec.EXACTLY)
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DeviceConfigs.getFolderPreviewHeight(), View.MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The !! makes inflation throw if any of item1 to item9 is missing from the layout.
        mItemIcons = arrayOf<PreviewIconView>(
            findViewById<PreviewIconView>(R.id.item1)!!,
            findViewById<PreviewIconView>(R.id.item2)!!,
            findViewById<PreviewIconView>(R.id.item3)!!,
            findViewById<PreviewIconView>(R.id.item4)!!,
            findViewById<PreviewIconView>(R.id.item5)!!,
            findViewById<PreviewIconView>(R.id.item6)!!,
            findViewById<PreviewIconView>(R.id.item7)!!,
            findViewById<PreviewIconView>(R.id.item8)!!,
            findViewById<PreviewIconView>(R.id.item9)!!
        )
    }

    val itemViews: Array<PreviewIconView>
        get() = mItemIcons

    /**
     * i and index advance together, so item n goes to slot n and at most nine items are shown. The
     * clear step is queued on the same serialExecutor after every item's fetch-and-apply pair.
     */
    fun loadItemIcons(info: FolderInfo, iconCache: IIconCache, serialExecutor: AsyncTaskExecutorHelper.SerialExecutor) {
        val count = info.count()
        var index = 0
        var i = 0
        while (i < count && index < mItemIcons.size) {
            // A null item stops the loop, and the trailing clear step blanks the slots from this
            // point on.
            val itemInfo = info.getAdapter(context).getItem(i) ?: break
            val isToggle = itemInfo.iconType == 3
            // Fixed copy of index for the lambdas, which run later while index keeps changing.
            val currentIndex = index
            val gotIconDrawable = object : Function<IShortcutInfo, Drawable?> {
                override fun apply(shortcutInfo: IShortcutInfo): Drawable? {
                    // Toggle items (iconType 3) get null as the second argument; other items get
                    // the slot's current drawable.
                    val drawable = itemInfo.getIconDrawable(context, if (isToggle) null else mItemIcons[currentIndex].drawable)
                    if (drawable == null) {
                        return null
                    }
                    TempLog.w("PreviewDisappear", "got icon for: " + itemInfo.packageName + " drawable: " + drawable)
                    return drawable
                }
            }
            AsyncTaskExecutorHelper.execSerial(gotIconDrawable, { drawable: Drawable? ->
                TempLog.w("PreviewDisappear", "set icon for: " + itemInfo.packageName + " preview drawable: " + drawable)
                if (drawable != null) {
                    TempLog.w("PreviewDisappear", "drawable alpha: " + drawable.alpha)
                }
                TempLog.w("PreviewDisappear", "image view alpha: " + mItemIcons[currentIndex].alpha)
                if (drawable != null) {
                    drawable.colorFilter = itemInfo.colorFilter
                }
                mItemIcons[currentIndex].refreshIconDrawable(drawable)
                tryRegisterOrUnregisterToggleListener(mItemIcons[currentIndex].mBuddyInfo, itemInfo, mItemIcons[currentIndex], context)

                mItemIcons[currentIndex].mBuddyInfo = itemInfo
                // Progress items are painted in onDraw from mBuddyInfo, so a redraw is forced even
                // when refreshIconDrawable skipped an unchanged drawable.
                if (mItemIcons[currentIndex].mBuddyInfo is IProgressShortcutInfo) {
                    mItemIcons[currentIndex].invalidate()
                }
            }, itemInfo, serialExecutor)
            index++
            i++
        }
        // Clear the preview slots left without an item
        AsyncTaskExecutorHelper.doUIConsumerSerialized<Any?>({
            // A folder of 4 items leaves index at 4 and clears slots 4 to 8; a null item at i = 2
            // clears slots 2 to 8.
            for (i in index until mItemIcons.size) {
                mItemIcons[i].setImageDrawable(null)
                tryRegisterOrUnregisterToggleListener(mItemIcons[i].mBuddyInfo, null, mItemIcons[i], context)
                mItemIcons[i].mBuddyInfo = null
            }
        }, serialExecutor)
    }

    /**
     * For a 300 px wide preview with 15 px padding, each cell is (300 - 30) / 3 = 90 px.
     */
    fun calculateItemIconSize() {
        val width = DeviceConfigs.getFolderPreviewWidth()
        val height = DeviceConfigs.getFolderPreviewHeight()
        val padding = DeviceConfigs.getFolderPreviewItemPadding() * 2
        mItemIconWidth = (width - padding) / 3
        mItemIconHeight = (height - padding) / 3
    }

    /**
     * Requesting layout makes onMeasure apply the DeviceConfigs sizes again.
     */
    override fun onSoscEvent(params: SoscEvent?, event: SoscEvent?) {
        requestLayout()
    }

    fun setInFolderSheet() {
        mInFolderSheet = true
    }

    /**
     * Returns false, so this view never intercepts SOSC events.
     */
    override fun onInterceptSoscEvent(params: SoscEvent?, event: SoscEvent?): Boolean {
        return false
    }

    class PreviewIconView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr), IDragController.VisualizeCalibration, ToggleManagerUtils.MiuiToggleChangedListener {

        var mBuddyInfo: IShortcutInfo? = null

        private var mShortcutInfoDrawable: Drawable? = null

        /**
         * Read once at construction for onDraw, while setItemPadding reads the value again on
         * every measure.
         */
        private var progressIconPadding = DeviceConfigs.getFolderPreviewItemPadding()
        private var mContext: Context? = null

        init {
            scaleType = ImageView.ScaleType.FIT_CENTER
            mContext = context
            scaleType = ImageView.ScaleType.FIT_CENTER
        }

        override fun onDraw(canvas: Canvas) {
            // Normal ImageView drawing is used unless the item is a progress item that has a
            // bitmap.
            if (mBuddyInfo == null || mBuddyInfo !is IProgressShortcutInfo || mBuddyInfo?.iconBitmap == null) {
                super.onDraw(canvas)
                return
            }

            canvas.save()
            // Translating and then scaling fits the bitmap inside the padding. A 100 px view with
            // 10 px padding and a 160 px bitmap gives a scale of 80 / 160 = 0.5, so the bitmap
            // covers 10 to 90 px.
            canvas.translate(progressIconPadding.toFloat(), progressIconPadding.toFloat())
            canvas.scale(
                (width - progressIconPadding * 2).toFloat() / mBuddyInfo!!.iconBitmap!!.width,
                (height - progressIconPadding * 2).toFloat() / mBuddyInfo!!.iconBitmap!!.height
            )
            ProgressIconUtils.drawProgressIcon(canvas, mBuddyInfo!!.iconBitmap!!, (mBuddyInfo as IProgressShortcutInfo).getProgressPercent())
            canvas.restore()
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Padding is set before each measure so that the value DeviceConfigs returns at that
            // moment is used.
            setItemPadding()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        private fun setItemPadding() {
            val padding = DeviceConfigs.getFolderPreviewItemPadding()
            setPadding(padding, padding, padding, padding)
        }

        fun clearData() {
            mBuddyInfo = null
            setImageDrawable(null)
        }

        /**
         * Every image change, including ones from the framework and from clearData, passes through
         * the equality check in refreshIconDrawable.
         */
        override fun setImageDrawable(drawable: Drawable?) {
            refreshIconDrawable(drawable)
        }

        fun refreshIconDrawable(drawable: Drawable?) {
            // The check compares against the last source drawable, not the displayed copy, so
            // setting the same drawable again does nothing.
            if (drawable == mShortcutInfoDrawable) {
                return
            }

            mShortcutInfoDrawable = drawable
            // The view shows a new drawable built from the source's constant state. A drawable
            // without a constant state, like null, leaves the slot empty.
            val newDrawable = mShortcutInfoDrawable?.constantState?.newDrawable()
            super.setImageDrawable(newDrawable)
        }

        /**
         * Entries in a null array are left unset; otherwise x is 0 and y is the top padding.
         */
        override fun getVisionOffset(offset: IntArray?) {
            offset?.let {
                it[0] = 0
            }
            offset?.let {
                it[1] = paddingTop
            }
        }

        /**
         * The center is the middle of the full view, including padding.
         */
        override fun getVisionCenter(center: IntArray?) {
            center?.let {
                it[0] = width / 2
            }
            center?.let {
                it[1] = height / 2
            }
        }

        /**
         * The rect is the content area inside the padding, in view coordinates.
         */
        override fun getVisionRect(rect: Rect?) {
            rect?.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        }

        override fun onToggleChanged(value: Int) {
            // The refreshed drawable also goes through the equality check in refreshIconDrawable.
            handleToggleChange(value, mBuddyInfo) { drawable -> refreshIconDrawable(drawable) }
        }
    }
}
