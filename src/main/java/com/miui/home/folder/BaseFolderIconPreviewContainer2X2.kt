/*
 * Implements a folder icon's preview grid as a ViewGroup whose slots are kept in mPvChildList: the
 * first mRealPvChildCount slots are real items and any trailing slots are placeholder views.
 * Subclasses compute one location per slot into mPvItemLocationInfoList during measure, and
 * onLayout places the children at those rects. loadItemIcons and runLoadAction fill the real slots
 * from the folder's items or its predict list, then showPlaceholder resets the remaining slots.
 * addPreView and removeLastPreView keep the real count in step with the list, filling slots up to
 * mItemsMaxCount with placeholders only while more than mLargeIconNum real items exist. Mutations
 * of mPvChildList in the add and remove paths and the slot lookup in runLoadAction synchronize on
 * the list itself.
 */
package com.miui.home.folder

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.TempLog
import com.miui.home.data.IProgressShortcutInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.model.api.IIconCache

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.property.ViewProperty

/**
 * Subclasses must give mPvItemLocationInfoList at least one entry per laid-out child, because
 * onLayout2x2 indexes it by child position.
 */
abstract class BaseFolderIconPreviewContainer2X2(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : ViewGroup(context, attrs, defStyleAttr) {
    protected val TAG: String = javaClass.simpleName
    protected val LAYOUT_DEBUGABLE = false
    /**
     * Slot order matters: runLoadAction, showPlaceholder and the placeholder animation all address
     * views by index in this list, not by ViewGroup child order.
     */
    var mPvChildList: MutableList<FolderPreviewIconView> = ArrayList()
    /**
     * Grows by one per addPreView up to mItemsMaxCount and shrinks in removeLastPreView, so it can
     * count a placeholder slot that has been taken over as real.
     */
    var mRealPvChildCount = 0
    /**
     * Cleared and rebuilt on every custom measure; onLayout treats an empty list as a sign that
     * the measure must be rerun.
     */
    protected var mPvItemLocationInfoList: MutableList<FolderIconPreviewInfo> = ArrayList()
    /**
     * With the defaults 7 and 3, placeholders appear when the 4th real item arrives and fill the
     * list up to 7 slots.
     */
    protected var mItemsMaxCount = 7
    protected var mLargeIconNum = 3
    /**
     * Saved so onLayout can rerun the custom measure when the location list is empty.
     */
    private var mWidthMeasureSpec = 0
    private var mHeightMeasureSpec = 0
    protected val mFolderIconPreviewAnimDelegate = FolderIconPreviewAnimDelegate()
    protected val mShowAnimAlphaConfig =
        AnimSpecialConfig().setEase(
            -2,
            0.9f,
            0.3f
        ) as AnimSpecialConfig
    protected val mShowAnimScaleConfig =
        AnimSpecialConfig().setEase(
            -2,
            0.65f,
            0.3f
        ) as AnimSpecialConfig
    protected val mHideAnimConfig =
        AnimConfig().setEase(-2, 0.95f, 0.2f)
    /**
     * Main-dispatcher scope that runLoadAction uses to launch background icon loads.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)
    /**
     * Only created for the default icon style; otherwise placeholder slots are given a null
     * drawable and show nothing.
     */
    protected var mFolderIconPlaceholderDrawable: FolderIconPlaceholderDrawable? =
        if (DeviceConfigs.isDefaultMiuiIcon()) {
            FolderIconPlaceholderDrawable(context)
        } else {
            null
        }

    // if true, the next action performed may make the icon need to execute animation for placeholder, such as
    // add app into folder or make app remove from folder
    protected var previewPlaceholderShouldAnim = false

    /**
     * Called by onMeasureChildCustom after the location list has been cleared: preMeasure2x2, then
     * preSetup2x2, then onMeasureChild2x2, in that order.
     */
    abstract fun getSmallItemsRectF(): RectF

    abstract fun onMeasureChild2x2()
    abstract fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int)
    abstract fun preSetup2x2()
    fun onLayout2x2(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            // Only the first min(childCount, mItemsMaxCount) children are placed, each at the rect
            // with the same index.
            val count = childCount.coerceAtMost(mItemsMaxCount)
            for (index in 0 until count) {
                val location = mPvItemLocationInfoList[index].groupRect
                mPvChildList[index].layout(
                    location.left,
                    location.top,
                    location.right,
                    location.bottom
                )
                if (LAYOUT_DEBUGABLE) {
                    Log.i(
                        TAG, "\n" + "largeViewLayout2x2 , index = " +
                                index + " , layout = [" + location.left + ","
                                + location.top + "," + location.right + "," + location.bottom + "]"
                    )
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // Reached when the location list or the slot list is shorter than the child count, for
            // example while slots change during a layout pass.
            Log.i(
                TAG,
                "onLayout2x2 indexOutOfBoundsException, This usually occurs when threads are concurrent ~",
                e
            )
        }
    }

    /**
     * deal with drawable of preview, placeholder may be replaced by predict app icon in advance
     *
     * @param info  folder info
     * @param iconCache iconcahe used for load drawable of app
     * @param usePredict if execute for predict apps
     * @param lock  executor
     * @param withAnim  if animation should be executed
     */
    fun loadItemIcons(
        info: FolderInfo,
        iconCache: IIconCache,
        usePredict: Boolean,
        lock: AsyncTaskExecutorHelper.SerialExecutor,
        withAnim: Boolean
    ) {
        // Without animation, placeholders may fade in first and the icons load at once; with
        // animation, the load parameters go to the delegate's hide animation instead.
        if (!withAnim) {
            executePlaceholderAddAnim(usePredict)
            runLoadAction(info, iconCache, usePredict, lock, false)
        } else {
            mFolderIconPreviewAnimDelegate.hidePreviewIcon(
                this,
                mPvChildList,
                info,
                iconCache,
                usePredict,
                lock,
                true
            )
        }
    }

    /**
     * The fade runs at most once per flag set, and only when every slot exists; a predict load
     * clears the flag without animating.
     */
    private fun executePlaceholderAddAnim(usePredict: Boolean) {
        if (usePredict) {
            previewPlaceholderShouldAnim = false
            return
        }
        if (!previewPlaceholderShouldAnim) {
            return
        }
        if (mPvChildList.size != mItemsMaxCount) {
            return
        }
        // The flag is cleared before the views are fetched, so an error below does not cause a
        // retry on the next load.
        previewPlaceholderShouldAnim = false
        var error = false
        var fourthView: ImageView? = null
        var afterFourthView: ImageView? = null
        var lastView: ImageView? = null
        try {
            // With 7 slots this fetches indices 4, 5 and 6, the last three slots, which are the
            // ones placeholders can fill.
            fourthView = mPvChildList[(mItemsMaxCount - 1) - 2]
        } catch (e: Exception) {
            error = true
        }
        if (!error) {
            try {
                afterFourthView = mPvChildList[mItemsMaxCount - 2]
                lastView = mPvChildList[(mItemsMaxCount - 1)]
            } catch (e: Exception) {
                error = true
            }
        }
        if (error) {
            Log.i(
                TAG,
                "an error is occurred on placeholder anim showing"
            )
        }
        // Views fetched before an error still animate; null ones are skipped in the helper.
        executePlaceholderAddAnimInternal(fourthView)
        executePlaceholderAddAnimInternal(afterFourthView)
        executePlaceholderAddAnimInternal(lastView)
    }

    private fun executePlaceholderAddAnimInternal(view: ImageView?) {
        view?.let {
            view.alpha = 0f
            // Each view starts at alpha 0 with the placeholder drawable, then Folme animates its
            // alpha to 1.
            if (view.drawable != mFolderIconPlaceholderDrawable) {
                view.setImageDrawable(mFolderIconPlaceholderDrawable)
            }
            Folme.useAt(view).state().setTo(ViewProperty.ALPHA, 0f).to(ViewProperty.ALPHA, 1f)
        }
    }

    /**
     * load drawable of app to preview view
     */
    fun runLoadAction(
        info: FolderInfo,
        iconCache: IIconCache,
        usePredict: Boolean,
        lock: AsyncTaskExecutorHelper.SerialExecutor,
        withAnim: Boolean
    ) {
        // runBlocking runs on the caller's thread; the loop itself does not suspend, so the work
        // launched below finishes after this method returns.
        runBlocking {
            val count = info?.count() ?: 0
            val previewViewCount = mPvChildList?.size ?: 0
            val predictList = if (usePredict) info.appPredictList else null
            // The predict list is used only if it covers min(count, views); for example, 9 items
            // and 7 views need at least 7 predicted entries, otherwise items come from the folder
            // adapter.
            val predictValid = (usePredict
                    && predictList != null
                    && predictList.size >= count.coerceAtMost(
                previewViewCount
            ))
            var itemIndex = 0
            var viewIndex = 0
            // Both indices advance together, so item n goes to slot n, and the loop stops at
            // whichever runs out first.
            while (itemIndex < count && viewIndex < previewViewCount) {
                var shortcutInfo: IShortcutInfo? = null
                shortcutInfo = if (predictValid) {
                    predictList?.get(itemIndex)
                } else {
                    getShortcutInfoSafety(info, itemIndex)
                }
                // A missing item ends loading; the slots from here on are reset below.
                if (shortcutInfo == null) break
                // Slots at or beyond mRealPvChildCount yield null, so their item is skipped while
                // the indices still advance.
                val itemView = synchronized(mPvChildList) {
                    if (viewIndex < mRealPvChildCount) {
                        mPvChildList[viewIndex]
                    } else {
                        null
                    }

                }
                val targetInfo: IShortcutInfo = shortcutInfo
                // A cached drawable is applied synchronously; otherwise it is loaded on
                // Dispatchers.Default and applied back on Main.
                if (targetInfo.iconDrawable != null) {
                    itemView?.let { setViewDrawable(targetInfo, itemView, targetInfo.iconDrawable) }
                } else {
                    itemView?.let {
                        // For iconType 3, getIconDrawable receives null instead of the view's
                        // current drawable.
                        val isToggle = targetInfo.iconType == 3
                        mainScope.launch(Dispatchers.Default) {
                            TempLog.w(
                                "PreviewDisappear",
                                "2X2 load icon for: ${targetInfo.packageName}"
                            )
                            val drawable =
                                targetInfo.getIconDrawable(context, if (isToggle) null else itemView.drawable)
                            withContext(Dispatchers.Main) {
                                setViewDrawable(targetInfo, itemView, drawable)
                            }
                        }
                    }
                }
                itemIndex++
                viewIndex++
            }
            // Every slot from the first unfilled index onward is reset, including slots skipped
            // because of a missing item.
            showPlaceholder(viewIndex)
            if (withAnim) {
                mFolderIconPreviewAnimDelegate.showPreviewIcon(mPvChildList)
            }
        }
    }

    private fun setViewDrawable(info: IShortcutInfo, view: FolderPreviewIconView, drawable: Drawable?) {
        TempLog.w(
            "PreviewDisappear",
            "2x2 set icon for: ${info.packageName} preview drawable: $drawable"
        )
        // The item's color filter is set on the drawable before it reaches the view; a null
        // drawable clears the image.
        drawable?.colorFilter = info.colorFilter
        TempLog.w(
            "PreviewDisappear",
            "2x2 image view alpha: ${view.alpha}"
        )
        view.setImageDrawable(drawable)
        // Must run before mBuddyInfo is replaced, because it receives the previous info together
        // with the new one.
        tryRegisterOrUnregisterToggleListener(view.mBuddyInfo, info, view, view.context)
        view.mBuddyInfo = info
        view.contentDescription = info.title
        // Progress items are invalidated so the view redraws for the new info.
        if (view.mBuddyInfo is IProgressShortcutInfo) {
            view.invalidate()
        }
    }

    /**
     * With at most mLargeIconNum real items (3 by default), the remaining slots are emptied;
     * otherwise they show the placeholder drawable. For example, 5 real items and viewIndex 5 set
     * slots 5 and 6 to the placeholder.
     */
    fun showPlaceholder(viewIndex: Int) {
        if (null == mPvChildList) {
            return
        }
        try {
            val viewCount = mPvChildList.size
            for (index in viewIndex until viewCount) {
                var view = mPvChildList[index]
                view?.let { it ->
                    // clear Drawable
                    if (mRealPvChildCount < mLargeIconNum + 1) {
                        it.setImageDrawable(null)
                    } else {
                        if (it.drawable != mFolderIconPlaceholderDrawable) {
                            it.setImageDrawable(mFolderIconPlaceholderDrawable)
                        }
                    }
                    // clean info
                    it.mBuddyInfo = null
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.i(TAG, "An IndexOutOfBoundsException occurred when clear Drawable")
        }
    }

    /**
     * Locations must exist before the placeholder drawable is measured, so the custom measure runs
     * first and super.onMeasure runs last.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidthMeasureSpec = widthMeasureSpec
        mHeightMeasureSpec = heightMeasureSpec
        onMeasureChildCustom(widthMeasureSpec, heightMeasureSpec)
        folderIconPlaceholderDrawableMeasure()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun onMeasureChildCustom(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Until children exist and both specs are nonzero, the previous locations are kept
        // unchanged.
        if ((childCount == 0 || mPvChildList.isEmpty() || widthMeasureSpec == 0 || heightMeasureSpec == 0)) {
            return
        }
        mPvItemLocationInfoList.clear()
        preMeasure2x2(widthMeasureSpec, heightMeasureSpec)
        preSetup2x2()

        if (LAYOUT_DEBUGABLE) {
            Log.i(TAG, "mPvItemLocationInfoList >>> $mPvItemLocationInfoList")
            Log.i(TAG, "mPvItemLocationInfoList.size  >>> " + mPvItemLocationInfoList.size)
        }
        onMeasureChild2x2()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // If the locations are still empty after a re-measure, layout is skipped rather than
        // placing children without rects.
        if (childCount != 0 && !mPvChildList.isEmpty()) {
            if (mWidthMeasureSpec == 0 || mHeightMeasureSpec == 0) {
                return
            }
            if (mPvItemLocationInfoList.size == 0) {
                onMeasureChildCustom(mWidthMeasureSpec, mHeightMeasureSpec)
            }
            if (mPvItemLocationInfoList.size == 0) {
                return
            }
            onLayout2x2(changed, l, t, r, b)
        }
    }


    /**
     * Returns a bare view; its placeholder drawable is applied later by showPlaceholder or by the
     * fade-in.
     */
    fun getPlaceholderIcon(): FolderPreviewIconView {
        val view = FolderPreviewIconView(context)
        return view
    }

    /**
     * The drawable is recreated, views currently holding a FolderIconPlaceholderDrawable are
     * invalidated, and its params are recomputed.
     */
    fun setFolderIconPlaceholderDrawableMatchingWallpaperColor() {
        this.mFolderIconPlaceholderDrawable =
            if (DeviceConfigs.isDefaultMiuiIcon()) FolderIconPlaceholderDrawable(context) else null
        for (view in mPvChildList) {
            if (view?.drawable is FolderIconPlaceholderDrawable) {
                view?.invalidate()
            }
        }
        folderIconPlaceholderDrawableMeasure()
    }

    private fun folderIconPlaceholderDrawableMeasure() {
        // Params are computed only once the location list has at least mItemsMaxCount entries (7
        // with the defaults).
        if (mPvItemLocationInfoList.size > mItemsMaxCount - 1) {
            this.mFolderIconPlaceholderDrawable?.calcDrawableParams()
        }
    }

    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        super.addView(child, index, params)
    }

    /**
     * removes the last real preview view, refilling or dropping placeholders as needed
     */
    fun removeLastPreView() {
        // Example: 5 real items and 2 placeholders become 4 real items plus 3 placeholders; 4 real
        // items and 3 placeholders become 3 real items, with every placeholder removed.
        var view = getLastView()
        view?.let {
            removeView(view)
            synchronized(mPvChildList) {
                mPvChildList.removeAt((mRealPvChildCount - 1))
                mRealPvChildCount--
                if (mRealPvChildCount > mLargeIconNum) {
                    addPlaceholderInternal()
                }
                removePlaceholderIconItem()
            }
        }
    }

    /**
     * adds a real preview view, filling up with placeholders as needed
     */
    fun addPreView(view: View?) {
        if (view == null) {
            return
        }
        if (view !is FolderPreviewIconView) {
            // Any other view type throws an IllegalAccessException.
            throw IllegalAccessException("$view should be a BaseFolderPreviewIconView or a subclass of BaseFolderPreviewIconView!")
        }
        // Once placeholders fill the list, a new real item takes over the next placeholder slot:
        // the view is not attached and only the real count grows.
        if (mPvChildList.size < mItemsMaxCount) {
            synchronized(mPvChildList) {
                mPvChildList.add(view)
            }
            addView(view)
        }
        if (mRealPvChildCount < mItemsMaxCount) {
            mRealPvChildCount++
        }
        addPlaceholderIconItem(view.context)
    }

    fun addPlaceholderIconItem(context: Context?) {
        if (context != null) {
            // Placeholders are added only on the step to mLargeIconNum + 1 real items, and that
            // step also arms the fade for the next load.
            if (mRealPvChildCount == mLargeIconNum + 1) {
                previewPlaceholderShouldAnim = true
                while (mPvChildList.size < mItemsMaxCount) {
                    addPlaceholderInternal()
                }
            }
        }
    }

    private fun addPlaceholderInternal() {
        // Appends at the end, so placeholders always follow the real slots.
        if (mPvChildList.size < mItemsMaxCount) {
            val iconView = getPlaceholderIcon()
            synchronized(mPvChildList) {
                mPvChildList.add(iconView)
            }
            addView(iconView)
        }
    }

    private fun removePlaceholderIconItem() {
        // Placeholders are dropped only when the real count falls to exactly mLargeIconNum; the
        // list is then trimmed to the real slots.
        if (mRealPvChildCount == mLargeIconNum) {
            while (mPvChildList.size > mRealPvChildCount) {
                val view: View = mPvChildList[mPvChildList.size - 1] as View
                mPvChildList.remove(view)
                removeView(view)
            }
        }
    }

    fun getLastView(): View? {
        // Returns the view in the last real slot, which may be a placeholder view that has been
        // taken over as real.
        return if (mRealPvChildCount == 0) null else mPvChildList[mRealPvChildCount - 1]
    }

    fun getLastVisibleView(): FolderPreviewIconView? {
        return if (mRealPvChildCount == 0) null else {
            // The index is clamped to the last slot even if the real count were to exceed the
            // maximum.
            val last = (mRealPvChildCount - 1).coerceAtMost(mItemsMaxCount - 1)
            mPvChildList[last]
        }
    }

    /**
     * if user needs to add and app, this api can help you to obtain the right place to draw
     *
     * @param isPreAdd true if user needs to add and app, otherwise false
     * @return the FolderPreviewItemInfo used to calculate where the real add or remove icon should draw
     */
    open fun getPreAddItemInfo(isPreAdd: Boolean): FolderIconPreviewInfo? {
        // True selects the last real slot's location and false selects the next free slot;
        // getItemInfo clamps indices past the end.
        return getItemInfo(if (isPreAdd) mRealPvChildCount - 1 else mRealPvChildCount)
    }

    open fun isPreViewContainerOverload(): Boolean {
        return mRealPvChildCount >= mItemsMaxCount
    }

    open fun getItemInfo(index: Int): FolderIconPreviewInfo? {
        // Indices past the end fall back to the last location, and null is returned only when no
        // locations exist.
        return if (index < mPvItemLocationInfoList.size) {
            mPvItemLocationInfoList[index]
        } else {
            if (mPvItemLocationInfoList.size > 0) {
                mPvItemLocationInfoList[mPvItemLocationInfoList.size - 1]
            } else {
                null
            }
        }
    }

    fun isPreviewPlaceholder(viewParent: FolderPreviewIconView): Boolean {
        return viewParent?.drawable is FolderIconPlaceholderDrawable
    }

    /**
     * Returns null for a null FolderInfo or when the adapter throws IndexOutOfBoundsException.
     */
    protected fun getShortcutInfoSafety(info: FolderInfo?, index: Int): IShortcutInfo? {
        val itemInfo: IShortcutInfo? = info?.let {
            var item: IShortcutInfo? = null
            try {
                item = info.getAdapter(context).getItem(index)
            } catch (e: IndexOutOfBoundsException) {
            }
            item
        }
        return itemInfo
    }

    open fun getItemsMaxCount(): Int {
        return mItemsMaxCount
    }

    open fun getLargeIconNum(): Int {
        return mLargeIconNum
    }

    fun getPreviewIconInfo(index: Int): IShortcutInfo? {
        var result: IShortcutInfo? = null
        // Only real slots are read; slots whose mBuddyInfo is null also give null.
        if (index <= mRealPvChildCount - 1) {
            mPvChildList[index].mBuddyInfo?.let {
                result = it
            }
        }
        return result
    }
}
