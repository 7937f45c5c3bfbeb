/*
 * Lays out up to seven folder preview icons in a square cell: three large icons fill three
 * quadrants and four small icons form a 2x2 grid in the fourth quadrant, mirrored for
 * right-to-left layouts. During measure, gaps and icon sizes are derived from the narrower padded
 * side. A slot rectangle for each index is then cached in mPvItemLocationInfoList, and each child
 * is measured to its slot size; onLayout places child i in slot i. Preview views sit in
 * mPvChildList in slot order, and runLoadAction fills them with icons through background tasks on
 * a serial executor. The nested PreviewIconView is the image view in each slot, adding progress
 * drawing, press feedback and launch-animation geometry.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.folder.FolderInfo
import com.miui.home.launcher.IconCache
import com.miui.home.launcher.LauncherAble
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.common.IconSizeProvider
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.folme.FolmeUtils
import com.miui.home.launcher.graphics.drawable.LayerAdaptiveIconDrawable
import com.miui.home.common.utils.MamlCompat
import com.miui.home.launcher.hotseats.FlexboxItemContainer
import com.miui.home.common.utils.ProgressIconUtils
import com.miui.home.launcher.progress.ProgressShortcutInfo
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.maml.MamlDrawable

import java.util.function.Consumer
import java.util.function.Function

import miuix.animation.Folme

/**
 * Children are expected to arrive through addPreView, so that a child's index in mPvChildList
 * matches its slot index in mPvItemLocationInfoList; measure and layout walk both lists by that
 * same index.
 */
class FolderIconPreviewContainer2X2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val TAG = "FolderIconPreviewContainer2X2"

    /**
     * Gets hidePreviewIcon with all the loading arguments when loadItemIcons asks for the hide
     * animation, and showPreviewIcon once runLoadAction has queued its work in that mode.
     */
    private val mFolderIconPreviewAnimDelegate = FolderIconPreviewAnimDelegate()
    /**
     * Gates every layout log call in this class; while false they stay silent.
     */
    private var LAYOUT_DEBUGABLE = false

    /**
     * Last specs passed to onMeasure, kept so onLayout can rebuild an empty slot list; 0 is
     * treated as not yet measured.
     */
    private var mWidthMeasureSpec = 0
    private var mHeightMeasureSpec = 0

    // 2x2 scale
    private val m2x2LargeItemMergeEdgePercent = 22f / 250f

    /**
     * Gap between large icons as a fraction of the narrower side; the edge fraction above gives 22
     * px and this one 18 px on a 250 px side after truncation.
     */
    private val m2x2LargeItemMergeInnerPercent = 0.075f

    /**
     * Gap between small icons, also a fraction of the narrower side: 250 px gives 6 px.
     */
    private val m2x2SmallItemMergeInnerPercent = 0.025f

    /**
     * Recomputed by preMeasure2x2 on each measure pass; the Edge values are outer margins around
     * the icon block and the Inner values are gaps between icons.
     */
    private var mLarge2x2ItemMergeEdgeVer = 0
    private var mLarge2x2ItemMergeEdgeHor = 0
    private var mLarge2x2ItemMergeInnerHor = 0
    private var mLarge2x2ItemMergeInnerVer = 0
    private var mSmall2x2ItemMergeInner = 0

    /**
     * Icons are square; a small icon is half a large one less half the small gap, so four small
     * icons plus one gap fill exactly one large slot.
     */
    private var mLargeItemWith = 0
    private var mLargeItemHeight = 0
    private var mSmallItemWith = 0
    private var mSmallItemHeight = 0

    /**
     * Delay in milliseconds before onResume redraws each resumed large preview.
     */
    private var mRefreshSyscTimeDelay:Long = 100

    /**
     * Preview views in slot order; add, remove and the background icon task lock on this list
     * itself, while measure and layout read it without the lock.
     */
    var mPvChildList: MutableList<PreviewIconView> = mutableListOf()
    /**
     * One entry per slot, rebuilt from scratch on each measure with at most ITEMS_MAX_COUNT_2X2
     * entries; onLayout2x2 places children at each entry's groupRect.
     */
    private var mPvItemLocationInfoList:MutableList<FolderIconPreviewInfo> = mutableListOf()

    /**
     * Saves the specs first so a later onLayout can redo the slot math, then sizes the children
     * before this view's own default measurement.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidthMeasureSpec = widthMeasureSpec
        mHeightMeasureSpec = heightMeasureSpec
        onMeasureChildCustom(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun onMeasureChildCustom(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Skipped until both preview views and specs exist; the early return comes before the
        // clear, so the slot list from the previous pass stays in place.
        if (childCount == 0 || mPvChildList.isEmpty() || widthMeasureSpec == 0 || heightMeasureSpec == 0) return

        // clear first
        mPvItemLocationInfoList.clear()

        // Configuring the margin and size of the preview icon should be done at the same time
        preMeasure2x2(widthMeasureSpec, heightMeasureSpec)
        // Reads the sizes and gaps preMeasure2x2 just computed, so the two calls must stay in this
        // order.
        preSetup2x2()

        if (LAYOUT_DEBUGABLE){
            Log.i(TAG, "mPvItemLocationInfoList >>> $mPvItemLocationInfoList")
            Log.i(TAG, "mPvItemLocationInfoList.size  >>> " + mPvItemLocationInfoList.size)
        }

        // Children are measured after the slot list is built, but only the item sizes are used
        // here, not the rectangles.
        onMeasureChild2x2()
    }

    /**
     * Walks a cursor through all slots in index order, letting the two helpers record each slot
     * and return the next top-left corner.
     */
    private fun preSetup2x2() {
        // In right-to-left layouts the walk starts one large slot plus its gap further right and
        // moves left; with no padding and a 250 px square, LTR starts at x 22 and RTL at x 134.
        val initPadding = if (DeviceConfig.isLayoutRtl()) (paddingEnd
                + mLarge2x2ItemMergeInnerHor + mLargeItemWith) else paddingStart
        var initTop = paddingTop + mLarge2x2ItemMergeEdgeVer

        // refresh param
        var initLeft = initPadding + mLarge2x2ItemMergeEdgeHor
        var initLeftEdge = initLeft
        // left position of the small items row start, taken from the last large item
        var smallLeftEdge = 0

        // LTR with a 250 px square: large slots at (22,22), (134,22) and (22,134), each 94 px;
        // small slots at (134,134), (184,134), (134,184) and (184,184), each 44 px, so the small
        // grid ends at 228 like the large ones.
        for (index in 0 until ITEMS_MAX_COUNT_2X2) {
            if (index < 3) {
                val resultPoint = largeViewPreSetup2x2(
                    initLeft = initLeft,
                    initTop = initTop,
                    initLeftEdgePosition = initLeftEdge,
                    initTopEdgePosition = paddingTop + mLarge2x2ItemMergeEdgeVer,
                    itemWidth = mLargeItemWith,
                    itemHeight = mLargeItemHeight,
                    curIndex = index
                )

                // initLeft;  initTop;
                initLeft = resultPoint[0]
                initTop = resultPoint[1]
                // In RTL the cursor after the third large slot sits on the left column; shifting
                // it right by one small slot plus gap starts the small grid at its right cell,
                // e.g. 22 + 50 = 72, giving small slots (72,134), (22,134), (72,184), (22,184).
                if (DeviceConfig.isLayoutRtl() && index == 2) initLeft += (mSmallItemWith + mSmall2x2ItemMergeInner)
                // The small grid returns to this x when it starts its second row.
                smallLeftEdge = initLeft
            }else{
                val resultPoint = smallViewPreSetup2x2(
                    initLeft = initLeft,
                    initTop = initTop,
                    initLeftEdgePosition = smallLeftEdge,
                    itemWidth = mSmallItemWith,
                    itemHeight = mSmallItemHeight,
                    curIndex = index
                )

                // initLeft;  initTop;
                initLeft = resultPoint[0]
                initTop = resultPoint[1]
            }
        }
    }

    /**
     * Caches the slot at the given corner and returns the next corner. Even indices step one large
     * slot plus gap sideways on the same row: right in LTR, left in RTL. Index 1 returns to the
     * row start and drops one large slot plus gap.
     */
    private fun largeViewPreSetup2x2(
        initLeft: Int,
        initTop: Int,
        initLeftEdgePosition: Int,
        initTopEdgePosition: Int,
        itemWidth: Int,
        itemHeight: Int,
        curIndex: Int
    ): IntArray {

        val initRight = initLeft + itemWidth
        val initBottom = initTop + itemHeight

        val info = FolderIconPreviewInfo(
            0, 0, itemWidth, itemHeight,
            Rect(0, 0, itemWidth, itemHeight),
            Rect(initLeft, initTop, initRight, initBottom)
        )
        // cache info
        mPvItemLocationInfoList.add(info)

        if (LAYOUT_DEBUGABLE){
            Log.i(
                TAG, "\nlargeViewPreSetup2x2" + " , index = " + curIndex + " , layout = [" +
                        initLeft + "," + initTop + "," + initRight + "," + initBottom + "]"
            )
        }

        // refresh param
        val resultPoint = IntArray(2)
        var resultX = initLeftEdgePosition
        // Only index 1 ends the first row, so only it moves the cursor down; index 2 and the small
        // grid stay on the second row.
        val resultY: Int = if (curIndex == 1) {
            initTop + itemHeight + mLarge2x2ItemMergeInnerVer
        } else {
            initTop
        }

        // Indices 0 and 2 are followed by a slot beside them, e.g. LTR 22 + 94 + 18 = 134, which
        // is where the small grid begins after index 2.
        if (curIndex % 2 == 0) {
            resultX = if (DeviceConfig.isLayoutRtl()) {
                initLeft - (itemWidth + mLarge2x2ItemMergeInnerHor)
            } else {
                initLeft + (itemWidth + mLarge2x2ItemMergeInnerHor)
            }
        } else {
            resultX = initLeftEdgePosition
        }

        resultPoint[0] = resultX
        resultPoint[1] = resultY
        return resultPoint
    }

    /**
     * Uses the same stepping as the large slots, offset by three, so indices 3 to 6 behave like
     * cells 0 to 3 of a 2x2 grid with the small size and gap.
     */
    private fun smallViewPreSetup2x2(
        initLeft: Int,
        initTop: Int,
        initLeftEdgePosition: Int,
        itemWidth: Int,
        itemHeight: Int,
        curIndex: Int
    ): IntArray {
        val initRight = initLeft + itemWidth
        val initBottom = initTop + itemHeight

        val info = FolderIconPreviewInfo(
            0, 0, itemWidth, itemHeight,
            Rect(0, 0, itemWidth, itemHeight),
            Rect(initLeft, initTop, initRight, initBottom)
        )
        // cache info
        mPvItemLocationInfoList.add(info)

        if (LAYOUT_DEBUGABLE){
            Log.i(
                TAG, "\nsmallViewPreSetup2x2" + " , index = " + curIndex + " , layout = [" +
                        initLeft + "," + initTop + "," + initRight + "," + initBottom + "]"
            )
        }

        // refresh param
        val resultPoint = IntArray(2)
        var resultX = initLeftEdgePosition
        // Only the second small cell, index 4, wraps to the next row: 134 + 44 + 6 = 184.
        val resultY: Int = if ((curIndex - 3) == 1) {
            initTop + itemHeight + mSmall2x2ItemMergeInner
        } else {
            initTop
        }

        // Index 5 counts as even again after the offset, so it steps sideways to reach the fourth
        // cell; index 4 returns to the grid's left edge.
        resultX = if ((curIndex - 3) % 2 == 0) {
            if (DeviceConfig.isLayoutRtl()) {
                initLeft - (itemWidth + mSmall2x2ItemMergeInner)
            } else {
                initLeft + (itemWidth + mSmall2x2ItemMergeInner)
            }
        } else {
            initLeftEdgePosition
        }

        resultPoint[0] = resultX
        resultPoint[1] = resultY
        return resultPoint
    }

    /**
     * Derives all gaps and sizes from the padded area, treating the narrower side as the square
     * the icons must fit and centring the block on the longer side.
     */
    private fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val validWidth = widthSize - paddingStart - paddingEnd
        val validHeight = heightSize - paddingTop - paddingBottom

        // The narrower side decides the sizes.
        if (validWidth <= validHeight) {
            // Width is the narrower side, e.g. 250 x 300: edge 22, gap 18, large (250 - 44 - 18) /
            // 2 = 94, vertical margin (300 - 188 - 18) / 2 = 47, small gap 6, small (94 - 6) / 2 =
            // 44.
            mLarge2x2ItemMergeEdgeHor = (validWidth * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerHor = (validWidth * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerVer = mLarge2x2ItemMergeInnerHor

            mLargeItemWith = (validWidth - mLarge2x2ItemMergeEdgeHor * 2 - mLarge2x2ItemMergeInnerVer) / 2
            mLargeItemHeight = mLargeItemWith
            mLarge2x2ItemMergeEdgeVer = (validHeight - mLargeItemHeight * 2 - mLarge2x2ItemMergeInnerVer) / 2

            mSmall2x2ItemMergeInner = (validWidth * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemWith = (mLargeItemWith - mSmall2x2ItemMergeInner) / 2
            mSmallItemHeight = mSmallItemWith
        } else {
            // Mirror case when height is narrower: 300 x 250 gives a horizontal margin of 47 with
            // the same 94 px and 44 px icons.
            mLarge2x2ItemMergeEdgeVer = (validHeight * m2x2LargeItemMergeEdgePercent).toInt()
            mLarge2x2ItemMergeInnerVer = (validHeight * m2x2LargeItemMergeInnerPercent).toInt()
            mLarge2x2ItemMergeInnerHor = mLarge2x2ItemMergeInnerVer

            mLargeItemHeight = (validHeight - mLarge2x2ItemMergeEdgeVer * 2 - mLarge2x2ItemMergeInnerHor) / 2
            mLargeItemWith = mLargeItemHeight
            mLarge2x2ItemMergeEdgeHor = (validWidth - mLargeItemWith * 2 - mLarge2x2ItemMergeInnerHor) / 2

            mSmall2x2ItemMergeInner = (validHeight * m2x2SmallItemMergeInnerPercent).toInt()
            mSmallItemWith = (mLargeItemWith - mSmall2x2ItemMergeInner) / 2
            mSmallItemHeight = mSmallItemWith
        }

        if (LAYOUT_DEBUGABLE){
            Log.i(
                TAG, " \n\nvalidWidth = " + validWidth + " , validHeight = " + validHeight + "\n" +
                        "padding = [" + paddingStart + "," + paddingTop + "," + paddingRight + "," + paddingBottom + "]" + "\n" +
                        "large2x2ItemMergeEdgeVer = " + mLarge2x2ItemMergeEdgeVer + " ,     large2x2ItemMergeEdgeHor = " + mLarge2x2ItemMergeEdgeHor +"\n"+
                        "large2x2ItemMergeInnerHor = " + mLarge2x2ItemMergeInnerHor + " ,   large2x2ItemMergeInnerVer = " + mLarge2x2ItemMergeInnerVer + "\n"+
                        "largeItemWith = " + mLargeItemWith + " ,                  largeItemHeight = " + mLargeItemHeight + "\n"+
                        "small2x2ItemMergeInner = " + mSmall2x2ItemMergeInner + "\n"+
                        "smallItemWith = " + mSmallItemWith + " ,      smallItemHeight = " + mSmallItemHeight + "\n"
            )
        }
    }

    /**
     * The first three children get the exact large size and the rest the small size; children past
     * ITEMS_MAX_COUNT_2X2 are neither measured nor laid out.
     */
    private fun onMeasureChild2x2() {
        val childCount = childCount.coerceAtMost(ITEMS_MAX_COUNT_2X2)
        for (index in 0 until childCount) {
            if (index < 3) {
                mPvChildList[index].measure(
                    MeasureSpec.makeMeasureSpec(
                        mLargeItemWith,
                        MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(
                        mLargeItemHeight,
                        MeasureSpec.EXACTLY
                    )
                )
                // Applied after measure because PreviewIconView.onMeasure resets padding to the
                // base value; it depends on the measured height, and only large icons get it.
                if (DeviceConfig.isNewIcons()) {
                    mPvChildList[index].setItemPadding(DeviceConfig.getIconImageViewPadding(mPvChildList[index].resources, mPvChildList[index].measuredHeight))
                }
                // The type tells getIconTransparentEdge whether to report the large-icon padding.
                mPvChildList[index].setIconViewType(PreviewIconView.BIGICONVIEW)
            } else {
                mPvChildList[index].measure(
                    MeasureSpec.makeMeasureSpec(
                        mSmallItemWith,
                        MeasureSpec.EXACTLY
                    ),
                    MeasureSpec.makeMeasureSpec(
                        mSmallItemHeight,
                        MeasureSpec.EXACTLY
                    )
                )
                mPvChildList[index].setIconViewType(PreviewIconView.SMALLICONVIEW)
            }
        }
    }

    /**
     * Places children from the cached slots, recomputing them once if a measure pass left none.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0 || mPvChildList.isEmpty() || mWidthMeasureSpec == 0 || mHeightMeasureSpec == 0) return

        val chunkCount: Int = mPvItemLocationInfoList.size
        // The list is still empty when the last measure ran before any preview view existed;
        // measuring again with the saved specs fills it.
        if (chunkCount == 0) onMeasureChildCustom(mWidthMeasureSpec, mHeightMeasureSpec)

        // Still empty means the early-exit conditions held again, so nothing is placed.
        if (mPvItemLocationInfoList.size == 0) return

        onLayout2x2(changed, l, t, r, b)
    }

    /**
     * Puts child i at cached slot i; slots are already in this view's coordinates, so the passed
     * bounds play no part in placement.
     */
    private fun onLayout2x2(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            val count = childCount.coerceAtMost(ITEMS_MAX_COUNT_2X2)
            for (index in 0 until count) {
                val itemLocationInfo = mPvItemLocationInfoList[index]
                val rect: Rect = itemLocationInfo.groupRect
                mPvChildList[index].layout(rect.left, rect.top, rect.right, rect.bottom)

                if (LAYOUT_DEBUGABLE){
                    Log.i(
                        TAG,
                        "\nlargeViewLayout2x2 , index = " + index + " , layout = [" +
                                rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "]"
                    )
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // A mismatch between childCount and either list ends the pass here, and the remaining
            // children keep their previous positions.
            Log.e(TAG, "onLayout2x2 indexOutOfBoundsException, This usually occurs when threads are concurrent ~", e)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
    }

    /**
     * Bounds of the small-icon grid, using the sizes from the last measure. A 250 px square gives
     * (134,134)-(228,228) in LTR and (22,134)-(116,228) in RTL; before the first measure every
     * value is built from zero sizes.
     */
    fun getSmallItemsRectF(): RectF {
        val smallItemsLeft =
            if (DeviceConfig.isLayoutRtl()) (paddingStart
                    + mLarge2x2ItemMergeEdgeHor).toFloat() else (paddingStart
                    + mLarge2x2ItemMergeEdgeHor + mLargeItemWith + mLarge2x2ItemMergeInnerHor).toFloat()
        val smallItemsTop =
            (paddingTop + mLarge2x2ItemMergeEdgeVer
                    + mLargeItemHeight + mLarge2x2ItemMergeInnerVer).toFloat()

        return RectF(
            smallItemsLeft,
            smallItemsTop,
            smallItemsLeft + mSmallItemWith * 2 + mSmall2x2ItemMergeInner,
            smallItemsTop + mSmallItemHeight * 2 + mSmall2x2ItemMergeInner
        )
    }

    /**
     * Indexes past the last slot get the last slot, e.g. index 9 with seven slots returns slot 6;
     * null only when no slot has been computed.
     */
    fun getItemInfo(index: Int): FolderIconPreviewInfo? {
        if (index < mPvItemLocationInfoList.size) {
            return mPvItemLocationInfoList[index]
        } else if (mPvItemLocationInfoList.size > 0) {
            return mPvItemLocationInfoList[mPvItemLocationInfoList.size - 1]
        }
        return null
    }

    /**
     * Without containsLastView this is the slot the next added view would take, e.g. two views
     * give slot 2; with it, the newest view's slot.
     */
    fun getPreAddItemInfo(containsLastView: Boolean): FolderIconPreviewInfo? {
        var index = mPvChildList.size
        if (containsLastView) index -= 1
        return getItemInfo(index)
    }

    /**
     * True once more views are held than there are slots, i.e. eight or more.
     */
    fun isPreViewContainerOverload(): Boolean {
        return mPvChildList.size > ITEMS_MAX_COUNT_2X2
    }

    fun getLastView(): View? {
        return if (mPvChildList.size == 0) {
            null
        } else mPvChildList[mPvChildList.size - 1]
    }

    /**
     * Newest view that has a slot: with nine views this is index 6.
     */
    fun getLastVisibleView(): PreviewIconView? {
        return if (mPvChildList.size == 0) {
            null
        } else mPvChildList[(mPvChildList.size - 1).coerceAtMost(ITEMS_MAX_COUNT_2X2 - 1)]
    }

    /**
     * Detaches the view first, then drops it from the list under the list lock, so the background
     * icon task reads either the old size or the new one.
     */
    fun removeLastPreView() {
        getLastView()?.let {
            removeView(it)
            synchronized(mPvChildList) {
                mPvChildList.removeAt(mPvChildList.size - 1)
            }
        }
    }

    override fun removeView(view: View?) {
        super.removeView(view)
    }

    override fun removeViewAt(index: Int) {
        super.removeViewAt(index)
    }

    /**
     * Null is ignored, and any other view type throws IllegalAccessException. The list grows
     * before addView, so the child's list index matches its slot when layout runs.
     */
    fun addPreView(previewIconView: View?) {
        if (previewIconView != null) {
            if (previewIconView is PreviewIconView) {
                synchronized(mPvChildList) {
                    mPvChildList.add(previewIconView)
                }
                addView(previewIconView)
            } else {
                throw IllegalAccessException("$previewIconView should be a PreviewIconView or a subclass of PreviewIconView!")
            }
        }
    }

    /**
     * With isHideAnim, the animation delegate gets every loading argument; without it, icons load
     * at once.
     */
    fun loadItemIcons(
        folderInfo: FolderInfo, iconCache: IconCache, usePredict: Boolean,
        serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
        isHideAnim: Boolean
    ) {
        if (isHideAnim) {
            mFolderIconPreviewAnimDelegate.hidePreviewIcon(
                this,
                mPvChildList, folderInfo, iconCache, usePredict, serialExecutor, isHideAnim
            )
        } else {
            runLoadAction(
                folderInfo, iconCache, usePredict, serialExecutor,
                isHideAnim
            )
        }
    }

    /**
     * Queues one background icon load per preview view, each applied to its view in a consumer
     * callback, then queues a final step that empties unused views.
     */
    fun runLoadAction(folderInfo: FolderInfo, iconCache: IconCache, usePredict: Boolean, serialExecutor: AsyncTaskExecutorHelper.SerialExecutor, isHideAnim: Boolean) {
        var usePredict = usePredict
        val appItemsCount = folderInfo.count()
        var iconIndex = 0
        // Prediction is used only if it covers every preview to be filled: 10 apps and 7 views
        // need at least 7 predicted entries, otherwise folder order is used.
        if (usePredict) {
            val appPredictList = folderInfo.appPredictList
            if (appPredictList != null && appPredictList.size >= appItemsCount
                    .coerceAtMost(mPvChildList.size)
            ) {
                usePredict = true
            } else {
                usePredict = false
            }
        }

        var index = 0
        while (index < appItemsCount) {
            // One icon per preview view; apps beyond the view count are skipped.
            if (iconIndex >= mPvChildList.size) break
            val si: ShortcutInfo? = if (usePredict) {
                folderInfo.appPredictList[index]
            } else {
                getShortcutInfoSafety(folderInfo, index)
            }
            // A missing item ends the whole call: icons already queued still arrive, but the
            // clearing step below is not queued.
            if (si == null) return
            // icon type 3 is a toggle icon
            val isToggle = si.mIconType == 3
            // Copied into a val so each callback pair keeps its own slot index.
            val currentIndex = iconIndex
            AsyncTaskExecutorHelper.execSerial(object : Function<ShortcutInfo?, Drawable?> {
                override fun apply(shortcutInfo: ShortcutInfo?): Drawable? {
                    val pv: PreviewIconView
                    // Views can be removed before this runs, so the slot is re-checked under the
                    // lock and the task yields null if it is gone.
                    synchronized(mPvChildList) {
                        if (currentIndex >= mPvChildList.size) {
                            return null
                        }
                        pv = mPvChildList[currentIndex]
                    }
                    // Toggle items get no existing drawable to build from; other items pass the
                    // view's current drawable.
                    val drawable = si.getIconDrawable(
                        context,
                        iconCache,
                        if (isToggle) null else pv.drawable
                    ) ?: return null
                    // Animated MAML drawables are replaced by a new instance from their constant
                    // state; a missing constant state yields null, which the consumer applies as
                    // no image.
                    return if (canDrawableAnimating(drawable)) {
                        drawable.constantState?.newDrawable()
                    } else {
                        drawable
                    }
                }
            }, object : Consumer<Drawable?> {
                // Re-checks the index because views can be removed between the two callbacks. The
                // item becomes the view's buddy for onDraw and getPreviewIconInfo, and progress
                // items are redrawn since onDraw paints their progress.
                override fun accept(drawable: Drawable?) {
                    drawable?.colorFilter = si.getColorFilter()
                    if (currentIndex < mPvChildList.size) {
                        mPvChildList[currentIndex].setImageDrawable(drawable)
                        mPvChildList[currentIndex].mBuddyInfo = si
                        mPvChildList[currentIndex].contentDescription =
                            si.getTitle()
                        if (mPvChildList[currentIndex].mBuddyInfo is ProgressShortcutInfo) {
                            mPvChildList[currentIndex].invalidate()
                        }
                    }
                }
            }, si, serialExecutor)
            index++
            iconIndex++
        }
        val finalIconIndex = iconIndex
        // Queued on the same serial executor after the icon tasks. It clears every view past the
        // last filled one, e.g. 3 apps and 7 views clear views 3 to 6, then starts the show
        // animation if the hide animation ran.
        AsyncTaskExecutorHelper.doUIConsumerSerialized(object : Consumer<Void?> {
            override fun accept(aVoid: Void?) {
                for (index in finalIconIndex until mPvChildList.size) {
                    mPvChildList[index].setImageDrawable(null)
                    mPvChildList[index].mBuddyInfo = null
                }
                if (isHideAnim) {
                    mFolderIconPreviewAnimDelegate.showPreviewIcon(mPvChildList)
                }
            }
        }, serialExecutor)
    }

    /**
     * True only for MAML content, plain or wrapped in LayerAdaptiveIconDrawable, and never when
     * isLowMemoryDevices or isPocoLauncher reports true.
     */
    private fun canDrawableAnimating(drawable: Drawable): Boolean {
        return (!Utilities.isLowMemoryDevices()
                && !Utilities.isPocoLauncher()
                && (drawable is LayerAdaptiveIconDrawable
                && drawable.isMamlDrawable() || drawable is MamlDrawable))
    }

    /*
     * Returns null when the folder has no item at the given index.
     */
    private fun getShortcutInfoSafety(folderInfo: FolderInfo?, index: Int): ShortcutInfo? {
        // A null folderInfo also yields null.
        var si: ShortcutInfo? = null
        if (folderInfo != null) {
            try {
                si = folderInfo.getAdapter(context).getItem(index)
            } catch (e: IndexOutOfBoundsException) {
                // ignored, falls back to null
            }
        }
        return si
    }

    /**
     * Only the first three views, the large slots, resume their drawables; each is redrawn after
     * mRefreshSyscTimeDelay, 100 ms.
     */
    fun onResume() {
        for (view in mPvChildList.take(3)){
            MamlCompat.onResume(view.drawable)
            postDelayed({view.invalidate()}, mRefreshSyscTimeDelay)
        }
    }

    /**
     * Pauses the same three large slots that onResume resumes.
     */
    fun onPause() {
        for (view in mPvChildList.take(3)){
            MamlCompat.onPause(view.drawable)
        }
    }

    /**
     * Reads the buddy set by runLoadAction; null when no view has that index or the view was
     * emptied.
     */
    fun getPreviewIconInfo(index: Int): ShortcutInfo? {
        return if (mPvChildList.size - 1 >= index) {
            mPvChildList[index].mBuddyInfo
        } else null
    }

    /**
     * Clears animation state for this view and each preview, detaches the previews and empties the
     * list. removeView here leaves mPvChildList untouched, so the removals do not disturb the
     * loop.
     */
    fun performMemoryTrim() {
        Folme.useAt(this).state().clean()
        for (view in mPvChildList) {
            Folme.useAt(view).state().clean()
            removeView(view)
        }
        synchronized(mPvChildList) {
            mPvChildList.clear()
        }
    }

    companion object {
        /**
         * Three large plus four small slots; preSetup2x2 builds this many slots, and measure and
         * layout cap children to it.
         */
        @JvmField
        var ITEMS_MAX_COUNT_2X2 = 7 // 3+4
    }

    // 2x2 preview iconImageView
    class PreviewIconView : AppCompatImageView, LauncherAble, LaunchAppAndBackHomeAnimTarget {
        private var mContext: Context
        /**
         * Item this view shows; runLoadAction sets it and clears it when the slot is emptied.
         */
        var mBuddyInfo: ShortcutInfo? = null
        /**
         * BIGICONVIEW or SMALLICONVIEW, set by the container on each measure.
         */
        private var mIconViewType = 0
        private var mIconSizeProvider: IconSizeProvider
        private val mClickDelegate: PreviewIconClickDelegate = PreviewIconClickDelegate()
        private val mPreViewTouchDelegate: PreViewTouchDelegate =
            PreViewTouchDelegate()

        /**
         * Fits the whole drawable inside the padded square and sets up the press animation once.
         */
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        ) {
            mContext = context
            mIconSizeProvider = LauncherFolderIconSizeProvider.getInstance()
            scaleType = ImageView.ScaleType.FIT_CENTER
            mPreViewTouchDelegate.initTouchAnim(this)
        }

        @JvmOverloads
        constructor(context: Context, attrs: AttributeSet? = null) : this(
            context,
            attrs,
            0
        )

        override fun onDraw(canvas: Canvas) {
            // Progress items draw their bitmap scaled to the view together with the progress
            // percent, e.g. a 188 px bitmap in a 94 px view is scaled by 0.5; all other content
            // draws normally.
            if (mBuddyInfo != null && mBuddyInfo is ProgressShortcutInfo && (mBuddyInfo as ProgressShortcutInfo).iconBitmap != null) {
                canvas.save()
                canvas.scale(
                    width.toFloat() / (mBuddyInfo as ProgressShortcutInfo).iconBitmap!!.width.toFloat(),
                    height.toFloat() / (mBuddyInfo as ProgressShortcutInfo).iconBitmap!!.height.toFloat()
                )
                ProgressIconUtils.drawProgressIcon(
                    canvas,
                    mBuddyInfo!!.iconBitmap!!,
                    (mBuddyInfo as ProgressShortcutInfo).mProgressPercent
                )
                canvas.restore()
            } else {
                super.onDraw(canvas)
            }
        }

        /**
         * The click delegate sees every accessibility event after the default handling.
         */
        override fun sendAccessibilityEvent(eventType: Int) {
            super.sendAccessibilityEvent(eventType)
            mClickDelegate.onSendAccessibilityEvent(eventType, this)
        }

        override fun isSupportAdaptiveIcon(): Boolean {
            return false
        }

        /**
         * Resets padding to the base value before measuring; the container adds the large-icon
         * padding afterwards when new icons are on.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setItemPadding(0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        /**
         * Non-zero only for default icons. New-style large icons report the DeviceConfig padding
         * for their height; old-style icons report width / 28 rounded, e.g. 94 px gives 3.
         */
        override fun getIconTransparentEdge(): Int {
            var offset = 0
            if (DeviceConfig.isDefaultIcon()) {
                if (DeviceConfig.isNewIcons()) {
                    if (mIconViewType == BIGICONVIEW) {
                        offset = (DeviceConfig.getIconImageViewPadding(resources, measuredHeight))
                    }
                } else {
                    offset = Math.round(iconImageView.width / 28.0f)
                }
            }
            return offset
        }

        /**
         * Adds the caller's padding to the provider's base padding on all four sides.
         */
        fun setItemPadding(padding: Int) {
            val itemPadding = mIconSizeProvider.getFolderPreviewItemPadding() + padding
            setPadding(itemPadding, itemPadding, itemPadding, itemPadding)
        }

        /**
         * Screen position (0,0) is taken to mean the view has not been laid out yet, and null is
         * returned.
         */
        override fun getIconLocation(): Rect? {
            val location = IntArray(2)
            getLocationOnScreen(location)
            return if (location[0] == 0 && location[1] == 0) { // means not layout yet
                null
            } else Rect(
                location[0], location[1], location[0] + width,
                location[1] + height
            )
        }

        /**
         * getIconImageView returns this view, so this restores full opacity and visibility on the
         * view itself.
         */
        override fun onEnterHomeAnimFinish() {
            if (iconImageView.alpha != 1f) {
                iconImageView.alpha = 1f
            }
            iconImageView.visibility = VISIBLE
        }

        /**
         * Throws IllegalStateException before the first layout; otherwise returns the bounds
         * relative to the root view.
         */
        override fun getIconImageViewOriginalLocation(): Rect {
            check(!(width == 0 || height == 0)) { "ItemIcon hasn't layout" }
            val loc = FloatArray(2)
            Utilities.getDescendantCoordRelativeToAncestor(
                this,
                rootView,
                loc,
                false,
                false
            )
            return Rect(
                loc[0].toInt(),
                loc[1].toInt(),
                (loc[0] + width).toInt(),
                (loc[1] + height).toInt()
            )
        }

        /**
         * iconImageView is this view, so the radius is the parent's flexbox scale times either the
         * default radius for new icons or width / 4.66 truncated for old ones, e.g. 94 px gives
         * 20; the constants apply when iconImageView is null.
         */
        override fun getIconRadius(): Float {
            return if (iconImageView != null) {
                getFlexboxScale() * if (DeviceConfig.isNewIcons()) {
                    getDefaultIconRadius()
                } else (iconImageView.width / 4.66f).toInt()
            } else if (DeviceConfig.isNewIcons()) {
                44f
            } else {
                36f
            }
        }

        override fun getIconImageView(): View {
            return this
        }

        override fun resetImageViewVisibility() {
            visibility = VISIBLE
        }

        /**
         * Scales the preview radius dimension by view height over the default icon size,
         * truncated; a view half that size gets half the radius.
         */
        private fun getDefaultIconRadius(): Int {
            return ((resources.getDimensionPixelSize(R.dimen.default_icon_preview_radius)
                    * (height / resources.getDimensionPixelSize(R.dimen.default_icon_size).toFloat()))).toInt()
        }

        /**
         * Returns a separate drawable built from the constant state, or null when there is no
         * drawable or no state.
         */
        override fun getContentDrawable(): Drawable? {
            val drawable = drawable
            if (drawable != null) {
                val constantState = drawable.constantState
                if (constantState != null) return constantState.newDrawable()
            }
            return null
        }

        fun setIconViewType(iconViewType: Int) {
            mIconViewType = iconViewType
        }

        /**
         * Scale of a FlexboxItemContainer parent, or 1 for any other parent.
         */
        private fun getFlexboxScale(): Float {
            val parent = parent
            return if (parent is FlexboxItemContainer) (parent as FlexboxItemContainer).getTargetScale() else 1f
        }

        fun setViewClickListener(listenerInfo: IListenerInfo) {
            mClickDelegate.delegateViewClick(this, listenerInfo)
        }

        /**
         * The click delegate sees every event. With Folme enabled and a click listener present,
         * ACTION_DOWN starts the press animation and returns true so later events of the gesture
         * reach this view; UP or CANCEL releases it before default handling.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            val action = event.actionMasked
            mClickDelegate.onViewTouchEvent(event, this)
            if (FolmeUtils.isEnable() && mClickDelegate.hasViewClickListeners()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    mPreViewTouchDelegate.onTouchDown()
                    return true
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    mPreViewTouchDelegate.onTouchUp()
                }
            }
            return super.onTouchEvent(event)
        }

        companion object {
            /**
             * Values stored by setIconViewType; only BIGICONVIEW changes what
             * getIconTransparentEdge reports.
             */
            val BIGICONVIEW = 0
            var SMALLICONVIEW = 1
                private set
        }
    }
}
