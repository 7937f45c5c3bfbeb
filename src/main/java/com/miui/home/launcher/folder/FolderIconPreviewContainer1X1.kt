/*
 * Shows a folder's first nine items as small icons in a LinearLayout whose nine PreviewIconView
 * slots are collected in onFinishInflate, so that must run before loadItemIcons. loadItemIcons
 * sends each item through serialExecutor: one block fetches the item's drawable, a second hands it
 * to its slot with the item as mBuddyInfo, and a last step on the same executor blanks the
 * unfilled slots. onMeasure forces an exact size from DeviceConfig, either icon size after
 * setInFolderSheet or folder-preview size. Each slot draws progress items itself and reports its
 * padded area through the VisualizeCalibration methods.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.folder.FolderInfo
import com.miui.home.launcher.IconCache
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.common.Utilities
import com.miui.home.common.utils.ProgressIconUtils
import com.miui.home.launcher.progress.ProgressShortcutInfo
import com.miui.home.launcher.util.TempLog
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.launcher.sosc.interfaces.SoscingView
import com.miui.launcher.sosc.module.SoscEvent

class FolderIconPreviewContainer1X1(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), SoscingView {
    /**
     * When true, onMeasure passes the parent's specs through unchanged.
     */
    private var isHandleMeasured = false
    /**
     * Set only by setInFolderSheet and never reset, so once called the container keeps measuring
     * at icon size.
     */
    private var mInFolderSheet = false
    private var mItemIconHeight = 0
    private var mItemIconWidth = 0
    /**
     * Empty until onFinishInflate, so an earlier loadItemIcons call fills and clears nothing.
     */
    var mItemIcons: Array<PreviewIconView> = emptyArray()

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Any incoming spec is replaced by an EXACTLY spec, so parent constraints have no effect on
     * the size unless isHandleMeasured is set.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        if (!isHandleMeasured) {
            if (mInFolderSheet) {
                widthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(DeviceConfig.getIconWidth(), MeasureSpec.EXACTLY)
                heightMeasureSpec = MeasureSpec
                    .makeMeasureSpec(DeviceConfig.getIconHeight(), MeasureSpec.EXACTLY)
            } else {
                widthMeasureSpec = MeasureSpec
                    .makeMeasureSpec(DeviceConfig.getFolderPreviewWidth(), MeasureSpec.EXACTLY)
                heightMeasureSpec = MeasureSpec
                    .makeMeasureSpec(DeviceConfig.getFolderPreviewHeight(), MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Slot order follows item1 to item9, so folder item n goes to slot n; a missing id or a
        // view of another type makes the cast throw.
        mItemIcons = arrayOf(
            findViewById<View>(R.id.item1) as PreviewIconView,
            findViewById<View>(R.id.item2) as PreviewIconView,
            findViewById<View>(R.id.item3) as PreviewIconView,
            findViewById<View>(R.id.item4) as PreviewIconView,
            findViewById<View>(R.id.item5) as PreviewIconView,
            findViewById<View>(R.id.item6) as PreviewIconView,
            findViewById<View>(R.id.item7) as PreviewIconView,
            findViewById<View>(R.id.item8) as PreviewIconView,
            findViewById<View>(R.id.item9) as PreviewIconView
        )
    }

    val itemViews: Array<PreviewIconView>
        get() = mItemIcons

    /**
     * i and index move together, so index ends as the count of scheduled items: a 4-item folder
     * fills slots 0 to 3 and the clearing step blanks 4 to 8, while a 12-item folder fills all 9
     * and clears none.
     */
    fun loadItemIcons(
        info: FolderInfo, iconCache: IconCache, serialExecutor: AsyncTaskExecutorHelper.SerialExecutor
    ) {
        val itemCount = info.count()
        var i = 0
        var index = 0
        while (i < itemCount && index < mItemIcons.size) {
            // A null item stops the loop early, and the clearing step below blanks the slots from
            // index onward.
            val item = info.getAdapter(context).getItem(i) as? ShortcutInfo ?: break
            // When mIconType equals 3, no existing slot drawable is passed to getIconDrawable.
            val isToggle = item.mIconType == 3
            // The blocks run after index has moved on, so they capture this fixed copy of the slot
            // number.
            val finalIndex = index
            // The first block's return value reaches the second block as previewDrawable, which
            // applies it to the slot.
            AsyncTaskExecutorHelper.execSerial({
                val icon = item.getIconDrawable(
                    context,
                    if (isToggle) null else mItemIcons[finalIndex].drawable
                )
                // A null icon still reaches the second block, which then clears the slot image but
                // sets mBuddyInfo to the item anyway.
                if (icon == null) {
                    return@execSerial null
                }
                TempLog.w(
                    "PreviewDisappear", "got icon for: " + item.packageName
                        + " drawable: " + icon
                )
                icon
            }, { previewDrawable ->
                TempLog.w(
                    "PreviewDisappear", "set icon for: " + item.packageName
                        + " preview drawable: " + previewDrawable
                )
                if (previewDrawable != null) {
                    TempLog.w(
                        "PreviewDisappear", "drawable alpha: " + previewDrawable.alpha
                    )
                }
                TempLog.w(
                    "PreviewDisappear", "image view alpha: " + mItemIcons[finalIndex].alpha
                )
                if (previewDrawable != null) {
                    // The item's color filter goes on the returned drawable itself, so the slot
                    // keeps it even when refreshIconDrawable sees the same drawable and skips.
                    previewDrawable.colorFilter = item.colorFilter
                }
                mItemIcons[finalIndex].refreshIconDrawable(previewDrawable)
                mItemIcons[finalIndex].mBuddyInfo = item
                // refreshIconDrawable skips an unchanged drawable, so progress items need an
                // explicit invalidate to redraw their percent in onDraw.
                if (mItemIcons[finalIndex].mBuddyInfo is ProgressShortcutInfo) {
                    mItemIcons[finalIndex].invalidate()
                }
            }, item, serialExecutor)
            index++
            i++
        }
        // Given the same serialExecutor as the per-item blocks, so the blanking is serialized with
        // them.
        val finalIndex = index
        // Clear the preview slots that were not filled
        AsyncTaskExecutorHelper.doUIConsumerSerialized<Any?>({
            run {
                var i = finalIndex
                while (i < mItemIcons.size) {
                    // Goes through the overridden setImageDrawable, so the equality check in
                    // refreshIconDrawable applies here too.
                    mItemIcons[i].setImageDrawable(null)
                    mItemIcons[i].mBuddyInfo = null
                    i++
                }
            }
        }, serialExecutor)
    }

    /**
     * Integer division truncates: a 150 px preview with item padding 9 gives (150 - 18) / 3 = 44
     * px per icon.
     */
    fun calculateItemIconSize() {
        val folderPreviewWidth = DeviceConfig.getFolderPreviewWidth()
        val folderPreviewHeight = DeviceConfig.getFolderPreviewHeight()
        val padding = DeviceConfig.getFolderPreviewItemPadding() * 2
        mItemIconWidth = (folderPreviewWidth - padding) / 3
        mItemIconHeight = (folderPreviewHeight - padding) / 3
    }

    /**
     * Every event triggers a new layout pass, so onMeasure reapplies the current DeviceConfig
     * sizes.
     */
    override fun onSoscEvent(e: SoscEvent?, by: SoscEvent?) {
        requestLayout()
    }

    fun setInFolderSheet() {
        mInFolderSheet = true
    }

    /**
     * Returns false for every event, so this view never intercepts one.
     */
    override fun onInterceptSoscEvent(e: SoscEvent?, by: SoscEvent?): Boolean {
        return false
    }

    class PreviewIconView(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : AppCompatImageView(context, attrs, defStyleAttr), com.miui.home.dragdrop.IDragController.VisualizeCalibration {
        /**
         * The item this slot shows; onDraw checks it for progress drawing, and the clearing step
         * and clearData reset it.
         */
        var mBuddyInfo: ShortcutInfo? = null
        /**
         * The drawable last passed in, used only to skip repeats; the view itself shows a copy
         * made from its constant state.
         */
        private var mShortcutInfoDrawable: Drawable? = null
        /**
         * Read once at construction, while setItemPadding rereads the value on every measure.
         */
        private var progressIconPadding = DeviceConfig.getFolderPreviewItemPadding()
        private lateinit var mContext: Context

        constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

        /**
         * Scales the bitmap into the padded area: a 100 px view with padding 8 and a 168 px bitmap
         * gives a scale of 84 / 168 = 0.5. Progress items without a bitmap fall back to the normal
         * image.
         */
        override fun onDraw(canvas: Canvas) {
            val buddyInfo = mBuddyInfo
            if (buddyInfo != null && buddyInfo is ProgressShortcutInfo) {
                if (buddyInfo.iconBitmap != null) {
                    canvas.save()
                    canvas.translate(
                        progressIconPadding.toFloat(),
                        progressIconPadding.toFloat()
                    )
                    canvas.scale(
                        (width.toFloat() - progressIconPadding * 2) / mBuddyInfo!!.iconBitmap.width,
                        (height.toFloat() - progressIconPadding * 2) / mBuddyInfo!!.iconBitmap.height
                    )
                    ProgressIconUtils.drawProgressIcon(
                        canvas, mBuddyInfo!!.iconBitmap, (mBuddyInfo as ProgressShortcutInfo).mProgressPercent
                    )
                    canvas.restore()
                    return
                }
            }
            super.onDraw(canvas)
        }

        /**
         * Padding is applied before measuring so the image is fitted inside the current
         * DeviceConfig padding.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setItemPadding()
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        private fun setItemPadding() {
            val padding = DeviceConfig.getFolderPreviewItemPadding()
            setPadding(padding, padding, padding, padding)
        }

        /**
         * Clears the image through refreshIconDrawable, which skips the work when no drawable was
         * set.
         */
        fun clearData() {
            mBuddyInfo = null
            setImageDrawable(null)
        }

        init {
            scaleType = ScaleType.FIT_CENTER
            mContext = context
            scaleType = ScaleType.FIT_CENTER
        }

        /**
         * Routes every external image change through the equality check and copy in
         * refreshIconDrawable.
         */
        override fun setImageDrawable(dr: Drawable?) {
            refreshIconDrawable(dr)
        }

        fun refreshIconDrawable(shortcutInfoDrawable: Drawable?) {
            if (mShortcutInfoDrawable != shortcutInfoDrawable) {
                mShortcutInfoDrawable = shortcutInfoDrawable
                var drawable: Drawable? = null
                // With no drawable or no constant state, the view is cleared, yet
                // mShortcutInfoDrawable still holds the value passed in.
                val constantState = shortcutInfoDrawable?.getConstantState()
                if (constantState != null) {
                    drawable = constantState.newDrawable()
                }
                // mutate keeps the alpha change from reaching other drawables made from the same
                // constant state.
                if (drawable is BitmapDrawable && Utilities.isNoWordModel()) {
                    (drawable as BitmapDrawable).mutate()
                    (drawable as BitmapDrawable).setAlpha(255)
                }
                super.setImageDrawable(drawable)
            }
        }

        /**
         * Reports the horizontal offset as 0 and the vertical offset as the top padding, where the
         * icon area starts.
         */
        override fun getVisionOffset(offset: IntArray?) {
            if (offset != null) {
                offset[0] = 0
            }
            if (offset != null) {
                offset[1] = paddingTop
            }
        }

        override fun getVisionCenter(center: IntArray?) {
            if (center != null) {
                center[0] = width / 2
            }
            if (center != null) {
                center[1] = height / 2
            }
        }

        /**
         * Example: a 100 px square with padding 8 reports the rect (8, 8, 92, 92).
         */
        override fun getVisionRect(rect: Rect?) {
            if (rect != null) {
                rect.set(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            }
        }
    }
}
