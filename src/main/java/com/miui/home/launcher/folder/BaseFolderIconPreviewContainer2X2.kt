/*
 * Keeps the preview icon views of a 2x2 folder icon and loads their drawables. Views enter through
 * addPreView and leave through removeLastPreView, which keep mPvChildList, the ViewGroup children
 * and mRealPvChildCount together. Once the real count reaches mLargeIconNum + 1, the list is
 * padded with placeholder views up to mItemsMaxCount. onMeasure rebuilds mPvItemLocationInfoList
 * through the subclass hooks, and onLayout puts child i in the rect of location entry i.
 * loadItemIcons drives runLoadAction, which fetches icons on a serial executor and posts them back
 * to the views; mPvChildList is locked where the background work reads it and where views are
 * added or removed.
 */
package com.miui.home.launcher.folder

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.home.launcher.DeviceConfig
import com.miui.home.folder.FolderInfo
import com.miui.home.launcher.IconCache
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.progress.ProgressShortcutInfo
import com.miui.home.launcher.util.TempLog
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.base.AnimSpecialConfig
import miuix.animation.property.ViewProperty

/**
 * Subclasses supply the geometry: the location list they build must have an entry for every child
 * index, because onLayout2x2 reads it by child position.
 */
abstract class BaseFolderIconPreviewContainer2X2(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ViewGroup(context, attrs, defStyleAttr) {
    protected val TAG = javaClass.simpleName
    protected val LAYOUT_DEBUGABLE = false
    /**
     * 这个集合中除了真实的预览图标外，还可能包含占位图标。
     */
    var mPvChildList: MutableList<FolderPreviewIconView> = ArrayList()
    
    /**
     * PreView 集合的数量不能代表预览图集合的数量。
     * 因为其中可能是占位图。
     */
    var mRealPvChildCount = 0
    /**
     * Holds one layout rect per slot. onMeasureChildCustom clears it before it calls the subclass
     * hooks, and it is used again whenever specs are available.
     */
    protected var mPvItemLocationInfoList: MutableList<FolderIconPreviewInfo> = ArrayList()
    /**
     * With the defaults of 7 and 3, placeholders fill the list once the real count reaches 4, and
     * executePlaceholderAddAnim fades in slots 4, 5 and 6.
     */
    protected var mItemsMaxCount = 7
    protected var mLargeIconNum = 3

    /**
     * addPlaceholderIconItem sets this when it pads the list. The next executePlaceholderAddAnim
     * clears it, so the fade-in runs at most once per padding.
     */
    protected var previewPlaceholderShouldAnim = false
    protected val mFolderIconPreviewAnimDelegate: FolderIconPreviewAnimDelegate = FolderIconPreviewAnimDelegate()
    protected val mShowAnimAlphaConfig: AnimSpecialConfig =
        AnimSpecialConfig().setEase(-2, 0.9f, 0.3f) as AnimSpecialConfig
    protected val mShowAnimScaleConfig: AnimSpecialConfig =
        AnimSpecialConfig().setEase(-2, 0.65f, 0.3f) as AnimSpecialConfig
    protected val mHideAnimConfig: AnimConfig = AnimConfig().setEase(-2, 0.95f, 0.2f)

    /**
     * Null unless DeviceConfig.isDefaultIcon(), so in that case placeholder slots get a null
     * drawable.
     */
    protected var mFolderIconPlaceholderDrawable: FolderIconPlaceholderDrawable? =
        if (DeviceConfig.isDefaultIcon()) {
            FolderIconPlaceholderDrawable(getContext())
        } else {
            null
        }
    abstract fun preMeasure2x2(widthMeasureSpec: Int, heightMeasureSpec: Int)
    abstract fun preSetup2x2()
    abstract fun onMeasureChild2x2()

    /**
     * Lays out at most mItemsMaxCount children, child i taking groupRect of location entry i. If
     * mPvChildList or the location list is shorter than childCount, the IndexOutOfBoundsException
     * is caught and logged, and children after the failing index are not laid out in this pass.
     */
    fun onLayout2x2(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {

        // 这个方法被执行时，必须保证PvChildList和PlaceHolder的状态都是正常的。
        try {
            val childCount = childCount.coerceAtMost(mItemsMaxCount)
            for (index in 0 until childCount) {
                val rect = mPvItemLocationInfoList[index].groupRect
                val view = mPvChildList[index]
                view.layout(rect.left, rect.top, rect.right, rect.bottom)
                if (LAYOUT_DEBUGABLE) {
                    Log.i(
                        TAG,
                        "\nlargeViewLayout2x2 , index = " + index + " , layout = [" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "]"
                    )
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Log.i(
                TAG,
                "onLayout2x2 indexOutOfBoundsException, This usually occurs when threads are concurrent ~", e
            )
        }
    }

    /**
     * With animate, the delegate's hidePreviewIcon is called instead of loading here. Otherwise
     * the placeholder fade-in check runs first and the load starts at once.
     */
    fun loadItemIcons(
            info: FolderInfo,
            iconCache: IconCache,
            useAppPredict: Boolean,
            serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
            animate: Boolean
    ) {
        if (animate) {
            mFolderIconPreviewAnimDelegate
                .hidePreviewIcon(this, mPvChildList, info, iconCache, useAppPredict, serialExecutor, animate)
        } else {
            // useAppPredict is passed as resetAnim, so a predicted load only clears the pending
            // fade-in flag.
            executePlaceholderAddAnim(useAppPredict)
            runLoadAction(info, iconCache, useAppPredict, serialExecutor, animate)
        }
    }

    /**
     * 只有当小图的占位图出现时开始调动。
     */
    private fun executePlaceholderAddAnim(resetAnim: Boolean) {
        // A true resetAnim just drops the pending flag. Otherwise the fade runs only if the flag
        // is set and the list is full, and it targets the last three slots. A failed lookup leaves
        // that slot and the ones after it null, and the internal call skips null views.
        if (resetAnim) {
            previewPlaceholderShouldAnim = false
        }
        else if (previewPlaceholderShouldAnim && mPvChildList.size == mItemsMaxCount) {
            previewPlaceholderShouldAnim = false
            var smallView0: ImageView? = null
            var smallView1: ImageView? = null
            var smallView2: ImageView? = null
            try {
                smallView0 = mPvChildList[mItemsMaxCount - 3]
                smallView1 = mPvChildList[mItemsMaxCount - 2]
                smallView2 = mPvChildList[mItemsMaxCount - 1]
            } catch (e: Exception) {
                Log.i(TAG, "an error is occurred on placeholder anim showing")
            }
            executePlaceholderAddAnimInternal(smallView0)
            executePlaceholderAddAnimInternal(smallView1)
            executePlaceholderAddAnimInternal(smallView2)
        }
    }


    private fun executePlaceholderAddAnimInternal(view: ImageView?) {
        if (view == null) {
            return
        }
        // Alpha goes to 0 before the drawable swap, so the placeholder is never drawn at full
        // opacity before Folme animates ALPHA from 0 to 1.
        view.alpha = 0f
        if (view.drawable != mFolderIconPlaceholderDrawable) {
            view.setImageDrawable(mFolderIconPlaceholderDrawable)
        }
        Folme.useAt(view).state().setTo(ViewProperty.ALPHA, 0f).to(ViewProperty.ALPHA, 1f)
    }

    /**
     * 为了执行占位图ADD的动画，这里的方法尽量减少非必要操作。
     */
    fun runLoadAction(
        info: FolderInfo,
        iconCache: IconCache,
        useAppPredict: Boolean,
            serialExecutor: AsyncTaskExecutorHelper.SerialExecutor,
        animate: Boolean
    ) {

        // Queues one serial load per slot, for every index below both info.count() and
        // mPvChildList.size. It then queues a final task that handles the leftover slots.
        val size = info.count()
        var finalUseAppPredict = useAppPredict
        val needLoadNum = size.coerceAtMost(mPvChildList.size)
        // Predicted items are used only when the predict list covers every slot to load. For
        // example, 5 items in 7 slots with a predict list of 4 fall back to the adapter items.
        if (finalUseAppPredict && (info.appPredictList == null
                    || info.appPredictList!!.size < needLoadNum)
        ) {
            finalUseAppPredict = false
        }
        var index = 0
        while (index < size && index < mPvChildList.size) {
            // 这里的PvChildList与真实待显示的mPvItemLocationInfoList可能存在大小不一致
            // 以下用special代替了index
            val special: Int = index
            val item: ShortcutInfo? = if (finalUseAppPredict) {
                info.appPredictList!!.get(special) as ShortcutInfo?
            } else {
                getShortcutInfoSafety(info, special)
            }
            if (item == null) {
                // A missing item ends the loop, so the cleanup task below starts at this index.
                break
            }
            val info: ShortcutInfo = item
            // Items with icon type 3 are loaded without passing the slot's current drawable to
            // getIconDrawable.
            val isToggle = info.mIconType == 3
            AsyncTaskExecutorHelper.execSerial({ _ ->
                var view: FolderPreviewIconView
                // 加锁读取预览图标，避免与其它线程对mPvChildList的修改冲突。
                synchronized(mPvChildList) {
                    // Checked under the lock because removeLastPreView may shrink the list between
                    // queuing and running. A slot at or past the real count produces no drawable.
                    if (special >= mRealPvChildCount) {
                        return@execSerial null
                    }
                    view = mPvChildList!![special]
                }
                val drawable = info.getIconDrawable(
                    context, if (isToggle) null else view.drawable
                )
                if (drawable == null) {
                    return@execSerial null
                }
                TempLog.w(
                    "PreviewDisappear",
                    "2X2 got icon for: " + info.packageName + " drawable: " + drawable
                )
                drawable
            }, { drawable ->
                TempLog.w(
                    "PreviewDisappear",
                    "2x2 set icon for: " + info.packageName + " preview drawable: " + drawable
                )
                if (drawable != null) {
                    TempLog.w(
                        "PreviewDisappear",
                        "2x2 drawable alpha: " + drawable.alpha
                    )
                }
                if (drawable != null) {
                    drawable.colorFilter = info.colorFilter
                }
                // Checked again on the UI side because the real count can drop after the
                // background part ran. Slots beyond it are left untouched.
                if (special < mRealPvChildCount) {
                    TempLog.w(
                        "PreviewDisappear",
                        "2x2 image view alpha: " + mPvChildList!![special].alpha
                    )
                    mPvChildList!![special].setImageDrawable(drawable)
                    mPvChildList!![special].mBuddyInfo = info
                    mPvChildList!![special].contentDescription = info.title
                    if (mPvChildList!![special]
                            .mBuddyInfo is ProgressShortcutInfo
                    ) {
                        mPvChildList!![special].invalidate()
                    }
                }
            }, info, serialExecutor)
            ++index
        }
        /**
         * 清理剩余未加载图标的预览位。
         */
        val finalStart = index

        /**
         * 串行执行，保证在前面的图标加载任务之后执行。
         */

        AsyncTaskExecutorHelper.doUIConsumerSerialized<Any?>({ v ->
            try {
                // Slots from finalStart on are cleared when there are at most mLargeIconNum real
                // icons, and otherwise get the placeholder. For example, 5 folder items with 7
                // slots and 5 real views load slots 0 to 4 and set slots 5 and 6 to the
                // placeholder. The buddy info is dropped in both cases.
                for (i in finalStart until mPvChildList.size) {
                    if (mRealPvChildCount < mLargeIconNum + 1) {
                        mPvChildList[i]?.setImageDrawable(null)
                    } else if (mPvChildList[i]?.drawable != mFolderIconPlaceholderDrawable) {
                        mPvChildList[i]?.setImageDrawable(mFolderIconPlaceholderDrawable)
                    }
                    mPvChildList[i]?.mBuddyInfo = null
                }
            } catch (e: IndexOutOfBoundsException) {
                Log.i(TAG, "An IndexOutOfBoundsException occurred when clear Drawable")
            }
            if (animate) {
                mFolderIconPreviewAnimDelegate.showPreviewIcon(mPvChildList)
            }
        }, serialExecutor)
    }

    /**
     * Last specs seen by onMeasure, kept so onLayout can rebuild the location list. A value of 0
     * means there has been no measure pass yet, and layout is skipped.
     */
    private var mWidthMeasureSpec = 0
    private var mHeightMeasureSpec = 0
    /**
     * The location rects are rebuilt before the placeholder drawable parameters are computed,
     * because that step checks the list's size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mWidthMeasureSpec = widthMeasureSpec
        mHeightMeasureSpec = heightMeasureSpec
        onMeasureChildCustom(widthMeasureSpec, heightMeasureSpec)
        folderIconPlaceholderDrawableMeasure()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun onMeasureChildCustom(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Does nothing when there are no children, the list is empty or a spec is 0, which leaves
        // the previous location list in place. The hooks run after the clear and in a fixed order,
        // with onMeasureChild2x2 last.
        if (childCount != 0 && !mPvChildList!!.isEmpty() && widthMeasureSpec != 0 && heightMeasureSpec != 0) {
            mPvItemLocationInfoList!!.clear()
            preMeasure2x2(widthMeasureSpec, heightMeasureSpec)
            preSetup2x2()
            if (LAYOUT_DEBUGABLE) Log.i(
                TAG,
                "mPvItemLocationInfoList >>> $mPvItemLocationInfoList"
            )
            if (LAYOUT_DEBUGABLE) Log.i(
                TAG,
                "mPvItemLocationInfoList.size  >>> " + mPvItemLocationInfoList!!.size
            )
            onMeasureChild2x2()
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        if (childCount != 0 && !mPvChildList!!.isEmpty() && mWidthMeasureSpec != 0 && mHeightMeasureSpec != 0) {
            // Runs the measure hooks again with the stored specs when layout arrives and no
            // location info exists yet.
            if (mPvItemLocationInfoList!!.size == 0) {
                onMeasureChildCustom(mWidthMeasureSpec, mHeightMeasureSpec)
            }
            // 测量后仍没有位置信息时不进行布局。
            if (mPvItemLocationInfoList!!.size == 0) {
                return
            }
            onLayout2x2(changed, l, t, r, b)
        }
    }

    /**
     * Folder的小图标不足mItemsMaxCount个时，将会用这个填充placeholder后面的View。
     */
    fun getPlaceholderIcon(): FolderPreviewIconView {
        // A placeholder is a plain FolderPreviewIconView. What makes it one is its position past
        // mRealPvChildCount and, once set, its placeholder drawable.
        val placeHolderIcon =
            FolderPreviewIconView(context)
        return placeHolderIcon
    }

    /**
     * 这个方法是为了在壁纸变化的情况下能使PlaceholderDrawable做出对应的颜色变化。
     */
    fun setFolderIconPlaceholderDrawableMatchingWallpaperColor() {
        // Views are found by drawable type, so views still holding the previous instance are only
        // invalidated. The next runLoadAction sees that they differ from the new instance and
        // replaces them.
        mFolderIconPlaceholderDrawable = if (DeviceConfig.isDefaultIcon()) {
            FolderIconPlaceholderDrawable(context)
        } else {
            null
        }
        for (view in mPvChildList) {
            if (view.drawable is FolderIconPlaceholderDrawable) {
                view.invalidate()
            }
        }
        folderIconPlaceholderDrawableMeasure()
    }

    /**
     * 预先计算占位图Drawable的绘制参数，避免在onDraw中重复计算。
     *
     * @see FolderIconPlaceholderDrawable
     */
    private fun folderIconPlaceholderDrawableMeasure() {
        // Parameters are computed only when the location list has at least mItemsMaxCount entries.
        if (mPvItemLocationInfoList!!.size <= mItemsMaxCount - 1) {
            return
        }
        if (mFolderIconPlaceholderDrawable != null) {
            mFolderIconPlaceholderDrawable!!.calcDrawableParams()
        }
    }

    /**
     * 2x2的图标宽度是在PreMeasure判断的，故这里可以不规定View的大小，交于ViewGroup去Measure。
     *
     * @see #onMeasure
     */
    override fun addView(child: View, index: Int, params: LayoutParams) {
        super.addView(child, index, params)
    }

    /**
     * Removes the view at slot mRealPvChildCount - 1. While more than mLargeIconNum real views
     * remain, a placeholder is appended to keep the list full. Dropping to exactly mLargeIconNum
     * trims all placeholders. For example, with 4 real views in 7 slots, slot 3 is removed, the
     * count becomes 3, nothing is appended and the list is cut to 3.
     */
    fun removeLastPreView() {
        val view = getLastView()
        if (view != null) {
            removeView(view)
            // 加锁修改mPvChildList，避免与图标加载任务并发操作。
            synchronized(mPvChildList) {
                mPvChildList!!
                    .removeAt(mRealPvChildCount - 1)
                if (--mRealPvChildCount > mLargeIconNum) {
                    addPlaceholderInternal()
                }
                removePlaceholderIconItem()
            }
        }
    }

    /**
     * Throws IllegalAccessException for any view that is not a FolderPreviewIconView. Once the
     * list is full, the view is neither stored nor attached, but the real count still rises up to
     * mItemsMaxCount. This turns the first placeholder slot into a real one, which runLoadAction
     * then fills.
     */
    fun addPreView(view: View?) {
        if (view != null) {
            if (view !is FolderPreviewIconView) {
                throw IllegalAccessException("$view should be a BaseFolderPreviewIconView or a subclass of BaseFolderPreviewIconView!")
            }
            if (mPvChildList!!.size < mItemsMaxCount) {
                synchronized(mPvChildList) {
                    mPvChildList!!.add(view)
                }
                addView(view as View?)
            }
            if (mRealPvChildCount < mItemsMaxCount) {
                mRealPvChildCount++
            }
            addPlaceholderIconItem(view.context)
        }
    }

    /**
     * @param context
     *
     * 1.当真实子View的数量为mLargeIconNum + 1时接下来的View必定被PlaceHolder占用。
     * 2.只需要在childList的数量小于mItemsMaxCount时进行占用。
     *
     * @see .addPreView
     */
    fun addPlaceholderIconItem(context: Context?) {
        // Pads only when the real count is exactly mLargeIconNum + 1. With the defaults, the
        // fourth real view takes the list from 4 to 7 entries.
        if (context != null && mRealPvChildCount == mLargeIconNum + 1) {
            previewPlaceholderShouldAnim = true
            while (mPvChildList!!.size < mItemsMaxCount) {
                addPlaceholderInternal()
            }
        }
    }

    /**
     * @see .addPlaceholderIconItem
     * view.getMBuddyInfo == null
     */
    private fun addPlaceholderInternal() {
        // Appends at the end, so placeholders always come after the real views.
        if (mPvChildList!!.size >= mItemsMaxCount) {
            return
        }
        val view =
            getPlaceholderIcon()
        synchronized(mPvChildList) {
            mPvChildList!!.add(view)
        }
        addView(view as View?)
    }

    private fun removePlaceholderIconItem() {
        // Trims only at exactly mLargeIconNum real views, the count just below the one where
        // addPlaceholderIconItem pads. Each view is removed from both the list and the ViewGroup.
        if (mRealPvChildCount == mLargeIconNum) {
            while (mPvChildList!!.size > mRealPvChildCount) {
                val view = mPvChildList!![mPvChildList!!.size - 1]
                mPvChildList?.remove(view)
                removeView(view)
            }
        }
    }

    /**
     * Returns the last real view, not the last placeholder.
     */
    fun getLastView(): View? {
        return if (mRealPvChildCount == 0) {
            null
        } else mPvChildList!![mRealPvChildCount - 1]
    }

    val lastVisibleView: FolderPreviewIconView?
        get() = if (mRealPvChildCount == 0) {
            null
        } else mPvChildList!![(mRealPvChildCount - 1).coerceAtMost(mItemsMaxCount - 1)]

    open fun getPreAddItemInfo(previewPlaceholder: Boolean): FolderIconPreviewInfo? {
        // With previewPlaceholder, the last real slot is used; otherwise the next free one. For
        // example, 3 real views give entry 2 or entry 3, and getItemInfo maps an index past the
        // list to its last entry.
        return getItemInfo(if (previewPlaceholder) mRealPvChildCount - 1 else mRealPvChildCount)
    }

    /**
     * Since addPreView caps the real count at mItemsMaxCount, this stays true once that count is
     * reached.
     */
    open val isPreViewContainerOverload: Boolean
        get() = mRealPvChildCount >= mItemsMaxCount

    open fun getItemInfo(index: Int): FolderIconPreviewInfo? {
        // 下标超出范围时返回最后一个位置信息。
        return if (index < mPvItemLocationInfoList!!.size) {
            mPvItemLocationInfoList!![index]
        } else if (mPvItemLocationInfoList!!.size > 0) {
            mPvItemLocationInfoList!![mPvItemLocationInfoList!!.size - 1]
        } else {
            null
        }
    }

    fun isPreviewPlaceholder(viewParent: FolderPreviewIconView): Boolean {
        // Decided by drawable type, not by position, so a placeholder-position view holding a real
        // icon does not count.
        return viewParent.drawable is FolderIconPlaceholderDrawable
    }

    protected fun getShortcutInfoSafety(info: FolderInfo?, index: Int): ShortcutInfo? {
        var menuInfo: Any? = null
        // Returns null when the adapter throws IndexOutOfBoundsException or when the item is not a
        // ShortcutInfo.
        try {
            if (info != null) {
                menuInfo = info
                    .getAdapter(context)
                    .getItem(index)
            }
        } catch (e: IndexOutOfBoundsException) {
            // 查询时刻info与已加载的view数量不一致，此时返回null。
        }
        return if (menuInfo is ShortcutInfo) {
            menuInfo
        } else {
            null
        }
    }

    open fun getItemsMaxCount(): Int {
        return mItemsMaxCount
    }

    open fun getLargeIconNum(): Int {
        return mLargeIconNum
    }

    abstract val smallItemsRectF: RectF?
    fun getPreviewIconInfo(index: Int): ShortcutInfo? {
        // Indexes at or beyond the real count return null, even if a placeholder view sits there.
        return if (mRealPvChildCount - 1 >= index) {
            mPvChildList!![index].mBuddyInfo
        } else null
    }
}
