/*
 * Draws a folder icon whose preview area holds FolderPreviewIconView children, kept at the smaller
 * of the folder's item count and the preview container's maximum. setup must run before the other
 * methods, because it assigns the lateinit views (preview container, cover, image view) and the
 * background that they read. Rebinding, loading and removing items all go through
 * createOrRemoveView, which adds or removes child views and then hands click handling to the first
 * mLargeIconNum previews; a click is resolved by index to that preview's shortcut info. Drops
 * animate the drag view toward a preview, add the shortcut to mInfo and refresh the data at a
 * limited rate. Backgrounds depend on wallpaper lightness and blur support, and drawChild replaces
 * or hides them when the icon is drawn inside thumbnails or screen previews.
 */
package com.miui.home.folder

import android.content.ComponentName
import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.home.launcher.ItemIcon
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.utils.ViewUtils
import com.miui.home.data.IItemInfo
import com.miui.home.data.IShortcutInfo
import com.miui.home.dragdrop.IDragObject
import com.miui.home.dragdrop.IDragView
import com.miui.home.folder.api.IFolder
import com.miui.home.icon.IShortcutIcon
import com.miui.home.icon.LauncherIconImageView
import com.miui.home.isolate.wallpaper.WallpaperUtil
import com.miui.home.model.api.IFolderInfo
import com.miui.home.model.api.ItemInfo
import com.miui.home.temp_business_api.ILauncher
import com.miui.home.temp_business_api.INewInstallIndicatorController
import kotlin.math.roundToInt
import miui.content.res.IconCustomizer

/**
 * Acts as its own ListenerInfo, so the large previews pass their clicks to onViewClick on this
 * icon.
 */
open class FolderIcon2x2(
    context: Context,
    attr: AttributeSet
) : FolderIcon(context, attr), ListenerInfo {
    protected lateinit var mImageView: LauncherIconImageView
    protected lateinit var mFolderCover: ImageView
    protected lateinit var mPreviewIconsContainer: BaseFolderIconPreviewContainer2X2
    /**
     * Copies the container's current child list into a new array, so later adds or removes do not
     * change an array already returned.
     */
    fun getFolderPreviewIconView(): Array<FolderPreviewIconView> {
        return mPreviewContainer.mPvChildList.toTypedArray()
    }

    lateinit var mPreviewContainer: BaseFolderIconPreviewContainer2X2
    protected var mLargeIconNum = 3
    var mPreViewLastRefreshTime: Long = 0
    /**
     * Integer division gives 8, the minimum gap in milliseconds between two data refreshes started
     * by drop animations.
     */
    var mScreenRefreshRate = 1000 / 120
    /**
     * Returns mIconColumCount, which defaults to 2.
     */
    override fun getIconColumCount(): Int {
        return mIconColumCount
    }

    override fun getPreviewArray(): Array<ImageView> {
        return mPreviewContainer.mPvChildList.toTypedArray<ImageView>()
    }

    protected var mIconColumCount = 2
    protected var mDefaultFolderBackground: FolderIcon4x4NormalBackgroundDrawable? = null

    protected var mItemsMaxCount = 7
    /**
     * super.setup runs first, then the views are looked up, and afterSetup runs last, once every
     * lateinit field is assigned. mPreviewContainer and mPreviewIconsContainer come from the same
     * id, so both refer to one view.
     */
    override fun setup(info: IFolderInfo?, folderManager: IFolder) {
        super.setup(info, folderManager)
        mPreviewContainer = findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        mFolderBackground =
            getFolderBgGridFourIcon(mIconCache, FolderIcon4x4NormalBackgroundDrawable(context, false))
        mPreviewIconsContainer = findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        var overlayDrawable: BitmapDrawable? =
            IconCustomizer.getRawIconDrawable("folder_cover_grids_four_reserved.png")
        // Tries the second raw cover image only when the first is missing; if neither exists, the
        // cover uses the bundled folder_icon_cover resource.
        if (overlayDrawable == null) {
            overlayDrawable =
                IconCustomizer.getRawIconDrawable("folder_cover_grids_four_01_reserved.png")
        }
        mFolderCover = findViewById<View>(R.id.cover) as ImageView
        if (overlayDrawable != null) {
            mFolderCover!!.setImageDrawable(overlayDrawable)
        } else {
            mFolderCover!!.setImageResource(R.drawable.folder_icon_cover)
        }
        mImageView = findViewById<View>(R.id.icon_icon) as LauncherIconImageView
        adjustsAllIconContainerNotClipChildren()
        afterSetup(info)
    }

    override fun getFolderBackground(): Drawable {
        return mFolderBackground
    }

    override fun getPreviewContainer(): BaseFolderIconPreviewContainer2X2 {
        return mPreviewContainer
    }

    open fun getPreviewIconView(): FolderPreviewIconView {
        return FolderPreviewIconView(context)
    }

    /**
     * Turns off clipping on this view, on the icon container and its parent, and on the preview
     * container, so children drawn outside their bounds, such as previews scaled on drag enter,
     * are not cut off.
     */
    private fun adjustsAllIconContainerNotClipChildren() {
        setClipChildren(false)
        (mIconContainer!!.getParent() as ViewGroup).setClipChildren(false)
        (mIconContainer!!.getParent() as ViewGroup).setClipToPadding(false)
        if (mIconContainer != null) {
            mIconContainer!!.setClipChildren(false)
        }
        if (mIconContainer != null) {
            mIconContainer!!.setClipToPadding(false)
        }
        if (mPreviewContainer != null) {
            mPreviewContainer!!.setClipChildren(false)
        }
    }

    open fun addItemOnclickListener() {
        if (mPreviewContainer == null || mPreviewContainer!!.mPvChildList == null) {
            return
        }
        // With the default mLargeIconNum of 3, indices 0 to 2 get this icon as listener and are
        // clickable; index 3 and later get a null listener and are not clickable.
        var id = 0
        for (preView in mPreviewContainer!!.mPvChildList) {
            // only the large previews react to clicks
            preView?.setViewClickListener(if (id < mLargeIconNum) this else null)
            preView?.isClickable = id < mLargeIconNum
            id++
        }
    }

    /**
     * The first lambda builds the background, using the light variant when a light wallpaper is
     * applied. The second lambda receives the result, stores it and shows it.
     */
    override fun updateFolderIconBg() {
        getIconAsync(
            {
                mDefaultFolderBackground = FolderIcon4x4NormalBackgroundDrawable(context, false)
                if (WallpaperUtil.hasAppliedLightWallpaper()) {
                    getFolderBgGridFourLight(mIconCache, mDefaultFolderBackground)
                } else {
                    getFolderBgGridFourIcon(mIconCache, mDefaultFolderBackground)
                }
            }
        ) { icon ->
            mFolderBackground = icon
            // When folder blur is supported, the normal background's paint alpha is set to 0, so
            // the drawable stays in place but paints nothing.
            if (BlurUtilities.isFolderBlurSupported(false)) {
                if (mFolderBackground is FolderIcon4x4NormalBackgroundDrawable) {
                    (mFolderBackground as FolderIcon4x4NormalBackgroundDrawable).getPaint().alpha =
                        0
                    mFolderBackground!!.invalidateSelf()
                }
            }
            setIconImageView(mFolderBackground, null)
            mPreviewContainer!!.setFolderIconPlaceholderDrawableMatchingWallpaperColor()
        }
    }

    /**
     * After rebinding, the preview child count is brought back in line with the new info.
     */
    override fun rebindInfo(info: IItemInfo, group: ViewGroup?) {
        super.rebindInfo(info, group)
        createOrRemoveView()
    }

    override fun invalidatePreviews() {
        for (i in 0 until mPreviewContainer!!.mPvChildList.size) {
            mPreviewContainer!!.mPvChildList.get(i).invalidate()
        }
    }
    
    /**
     * Example: 10 items, a container maximum of 7 and 4 current children give maxCount 7 and
     * diffCount 3, so three views are added. With 2 items and 4 children, diffCount is -2, and the
     * loop removes the last view until 2 remain. Click listeners are reassigned in every case,
     * because the set of children may have changed.
     */
    fun createOrRemoveView() {
        val maxCount = Math.min(mInfo.count(), mPreviewContainer!!.getItemsMaxCount())
        val diffCount: Int = maxCount - mPreviewContainer!!.mRealPvChildCount
        Log.d("FolderIcon", "createOrRemoveView diffCount:$diffCount")
        if (diffCount > 0) {
            for (i in 0 until diffCount) {
                mPreviewContainer?.addPreView(getPreviewIconView())
            }
        } else if (diffCount < 0) {
            while (maxCount - mPreviewContainer!!.mRealPvChildCount < 0) {
                mPreviewContainer!!.removeLastPreView()
            }
        }
        addItemOnclickListener()
    }
    
    override fun loadItemIcons(forceLoad: Boolean) {
        loadItemIcons(forceLoad, false)
    }
    
    /**
     * The child views are resized first, so the container has one view for each preview before it
     * loads icons into them on mFolderPreviewSerialExecutor.
     */
    override fun loadItemIcons(forceLoad: Boolean, isPreLoad: Boolean) {
        createOrRemoveView()
        mPreviewContainer.loadItemIcons(
            mInfo,
            mIconCache,
            mInfo.isAppPredictOpen,
            mFolderPreviewSerialExecutor,
            isPreLoad
        )
    }

    /**
     * Scales the drag view to the target preview's width. For example, a 60 px preview and a 120
     * px icon width give 0.5. Pivots at 0,0 make the scaling start from the top-left corner.
     */
    override fun setDragViewDropAnimationParams(
        dragView: IDragView?,
        previewArray: Array<ImageView?>?,
        index: Int
    ) {
        if (dragView == null || previewArray.isNullOrEmpty()) {
            return
        }
        // A drop past the previews aims at the last one and fades out there.
        val targetView = previewArray[Math.min(index, previewArray.size - 1)] ?: return
        dragView.setTargetScale(targetView.width.toFloat() / DeviceConfigs.getIconWidth())
        if (index >= previewArray.size) {
            dragView.setFakeTargetMode()
            dragView.setFadeoutAnimationMode()
        }
        dragView.getView().setPivotX(0f)
        dragView.getView().setPivotY(0f)
        dragView.setAnimateTarget(targetView)
    }
    
    /**
     * The overload state is read before the new preview view is added, so it describes the
     * container as it was before this drop.
     */
    override fun dropIconIntoFolderIcon(d: IDragObject, animate: Boolean) {
        val isOverLoad: Boolean? = mPreviewContainer?.isPreViewContainerOverload()
        val targetView: FolderPreviewIconView = getPreviewIconView()
        mPreviewContainer?.addPreView(targetView)
        // The drag view animates toward the last visible preview; the newly created view is used
        // only when the container has no visible view.
        val animTargetView = mPreviewContainer?.getLastVisibleView() ?: targetView
        val itemInfo: FolderIconPreviewInfo? = mPreviewContainer?.getPreAddItemInfo(true)
        var targetWidth: Int = itemInfo?.width ?: 0
        val dragView: IDragView = d.dragView as IDragView
        val currentIconWidth: Int = dragView.getContent().width
        val contentView: View = dragView.getContent()
        if (animate) {
            dragView.setFlagBigFolderAnimStyle(contentView is IShortcutIcon)
            val isShortcutIcon = contentView is IShortcutIcon
            // Only shortcut icon content is scaled, by the pending item's width over the icon
            // width. Any other content keeps a scale of 1, and targetWidth stays 0 when no pending
            // item info exists.
            val sc: Float = if (isShortcutIcon) targetWidth.toFloat() / DeviceConfigs.getIconWidth() else 1.0f

            dragView.setTargetScale(sc)
            // When the container was already overloaded, the animation is marked as a fake target
            // and fades out instead of landing in a slot.
            if (isOverLoad == true) {
                dragView.setFakeTargetMode()
                dragView.setFadeoutAnimationMode()
            }
            dragView.getView().setPivotX(0f)
            dragView.getView().setPivotY(0f)
            dragView.setAnimateTarget(animTargetView)
            dragView.setNeedFadeOutIfNoParent()
            dragView.setAnimDampingAndResponse(0.95f, 0.35f)
        }
        mInfo.add(
            d.dragInfo as IShortcutInfo,
            d.dropAction != 3,
            mLauncher!!.getLauncherMode(),
            INewInstallIndicatorController.instance.canFolderShowIndicator()
        )
        // Runs when the drop animation ends. Example: if the last refresh was at 1000 ms and this
        // callback runs at 1005 ms, 5 is less than 8, so notifyDataSetChanged is skipped.
        dragView.setOnAnimationEndCallback(Runnable {
            // throttle preview refreshes to at most one per mScreenRefreshRate ms
            if (SystemClock.uptimeMillis() - mPreViewLastRefreshTime < mScreenRefreshRate) {
                return@Runnable
            }
            mInfo.notifyDataSetChanged()
            mPreViewLastRefreshTime = SystemClock.uptimeMillis()
        })
    }

    /**
     * mTmpPos is reset to 0,0 and then mapped from the preview container into this view's
     * coordinates. The rect starts at that point and spans the container's measured, unscaled
     * size.
     */
    override fun getVisionRect(rect: Rect?) {
        mTmpPos[1] = 0f
        mTmpPos[0] = mTmpPos[1]
        ViewUtils.getDescendantCoordRelativeToAncestor(mPreviewIconsContainer, this, mTmpPos, true, false)
        rect?.set(
            mTmpPos[0].roundToInt(),
            mTmpPos[1].roundToInt(),
            Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth),
            Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight)
        )
    }

    /**
     * Maps the preview container's origin into drag layer coordinates. The lambda flags this icon
     * and the launcher's screen content as ancestors. The returned scale sizes the rect: a
     * measuredWidth of 200 and a scale of 0.9 give a width of 180. Without a launcher, the method
     * returns 1 and leaves rect untouched.
     */
    override fun getPreviewPosition(rect: Rect): Float {
        mTmpPos[1] = 0f
        mTmpPos[0] = mTmpPos[1]
        val launcher: ILauncher? = ILauncher.instance
        if (launcher == null) {
            Log.e("FolderIcon", "launcher is null during getPreviewPosition")
            return 1f
        }
        var scale: Float
        scale = ViewUtils.getDescendantCoordRelativeToAncestor(
            mPreviewIconsContainer,
            launcher.getIDragLayer()!!.view,
            mTmpPos,
            true,
            false
        ) { ancestor -> ancestor === this || ancestor === launcher.getScreenContent() }
        rect.set(
            mTmpPos[0].roundToInt(),
            mTmpPos[1].roundToInt(),
            Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth * scale),
            Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight * scale)
        )
        return scale
    }

    fun getPreviewIconsContainer(): BaseFolderIconPreviewContainer2X2 {
        return mPreviewIconsContainer
    }

    /**
     * Example: a preview rect 180 px high and a first child with top 10 give 160. The first
     * child's top offset is removed from both the top and the bottom edges. Returns 0 when there
     * are no children.
     */
    fun getPreviewHeight(): Float {
        if (mPreviewContainer!!.mPvChildList.isEmpty()) {
            return 0f
        }
        val firstPreviewIconView =
            mPreviewContainer!!.mPvChildList.get(0)
        val previewPosition = Rect()
        getPreviewPosition(previewPosition)
        return previewPosition.height() - 2 * firstPreviewIconView.top.toFloat()
    }

    /**
     * Applies the computed alpha to the whole preview container at once, then invalidates bound
     * elements through mNoWordAdapter.
     */
    override fun showPreview(show: Boolean) {
        val alpha: Float = getFolderPreviewAlpha(show)
        mPreviewContainer!!.alpha = alpha
        mPreviewContainer?.invalidate()
        mNoWordAdapter.invalidateBindElementWhenLauncherInEditMode()
    }

    /**
     * Sets the visibility, not the alpha, of the icon image and the cover together.
     */
    private fun setPreviewAlpha(visibility: Int) {
        mImageView.visibility = visibility
        mFolderCover!!.visibility = visibility
    }

    /**
     * Returns -1 when there are no preview children, so callers can tell that case apart from a
     * real height of 0.
     */
    override fun getPreviewIconHeight(): Float {
        return if (mPreviewContainer!!.mPvChildList == null || mPreviewContainer!!.mPvChildList.isEmpty()) -1.0f else mPreviewContainer!!.mPvChildList.get(
            0
        ).height.toFloat()
    }

    /**
     * Capped at mLargeIconNum + 1; with the default of 3, at most 4 previews are counted.
     */
    fun getPreviewCount(): Int {
        return Math.min(mPreviewContainer!!.mPvChildList.size, mLargeIconNum + 1)
    }

    open val largeIconNum: Int
        get() = mLargeIconNum

    override fun getCover(): ImageView? {
        return mFolderCover
    }

    /**
     * Only droppable items start the hover effects. mDragOpenFolder is scheduled after 1600 ms and
     * mPerformHapticRunnable after 150 ms. onDragExit cancels both, so a hover shorter than a
     * delay never runs that runnable.
     */
    override fun onDragEnter(d: IDragObject) {
        val itemInfo = d.getDragInfo()!! as ItemInfo
        if (isDropable(itemInfo)) {
            mIsDragingEnter = true
            FolderAnimHelper.scaleEachIcon(mPreviewContainer, true)
            if (mImageView != null && mImageView is IFolderContainerAnimationAble) {
                (mImageView as IFolderContainerAnimationAble).onDragEnter()
            }
            postDelayed(mDragOpenFolder, 1600)
            postDelayed(mPerformHapticRunnable, 150)
        }
    }

    /**
     * In thumbnails and screen previews, under all of the listed conditions, the image view gets a
     * new default background drawable each time a child is drawn. It uses the plain drawable with
     * the default icon style, and otherwise the light or normal variant depending on the
     * wallpaper.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        if ((isDrawingInThumbnailView() || isDrawingInScreenPreview()) && BuildConfigUtils.isMiuiLauncher()
            && !(mImageView as LauncherFolder2x2IconImageView).isDraggingEnter()
            && DeviceConfigs.isUseDefaultFolderIcon(false)
        ) {
            val drawable = FolderIcon4x4NormalBackgroundDrawable(context, true)
            if (DeviceConfigs.isDefaultMiuiIcon()) {
                mImageView!!.setImageDrawable(drawable)
            } else {
                if (WallpaperUtil.hasAppliedLightWallpaper()) {
                    mImageView!!.setImageDrawable(getFolderBgGridFourLight(mIconCache, drawable)!!)
                } else {
                    mImageView!!.setImageDrawable(getFolderBgGridFourIcon(mIconCache, drawable)!!)
                }
            }
        }
        // In normal drawing with blur supported, and no drag hovering, the image drawable is made
        // fully transparent.
        if (!isDrawingInThumbnailView() && !isDrawingInScreenPreview() && !(mImageView as LauncherFolder2x2IconImageView).isDraggingEnter() && BlurUtilities.isFolderBlurSupported(
                false
            )
        ) {
            (mImageView as LauncherFolder2x2IconImageView).setDrawableAlpha(
                mImageView!!.getDrawable(),
                0f
            )
        }
        // Returning false leaves the title out of thumbnails.
        if (isDrawingInThumbnailView() && child === mTitleContainer) {
            return false
        }
        val result: Boolean
        // When the folder is open and a thumbnail is drawn, the icon container is drawn with the
        // previews at alpha 1 and the image and cover visible. The saved alpha and visibility are
        // restored right after, so the live view is unchanged.
        if (isDrawingInThumbnailView() && mInfo.isOpened
            && child === mIconContainer
        ) {
            val previewAlpha: Float = mPreviewContainer!!.getAlpha()
            val regularIconAlpha: Int = mImageView!!.visibility
            mPreviewContainer!!.setAlpha(1.0f)
            setPreviewAlpha(View.VISIBLE)
            result = super.drawChild(canvas, child, drawingTime)
            mPreviewContainer!!.setAlpha(previewAlpha)
            setPreviewAlpha(regularIconAlpha)
        } else {
            result = super.drawChild(canvas, child, drawingTime)
        }
        return result
    }

    /**
     * Undoes onDragEnter: clears the hover flag, scales the previews back and cancels both pending
     * runnables.
     */
    override fun onDragExit(dragObject: IDragObject?) {
        mIsDragingEnter = false
        FolderAnimHelper.scaleEachIcon(mPreviewContainer, false)
        if (mImageView != null && mImageView is IFolderContainerAnimationAble) {
            (mImageView as IFolderContainerAnimationAble).onDragExit()
        }
        removeCallbacks(mPerformHapticRunnable)
        removeCallbacks(mDragOpenFolder)
    }

    override fun onDropStart(dragObject: IDragObject?) {
    }

    /**
     * Does nothing when folder blur is unsupported. Otherwise it picks the background the same way
     * drawChild does for thumbnails.
     */
    override fun refreshBackground() {
        if (BlurUtilities.isFolderBlurSupported(false)) {
            val defaultFolderBackground =
                FolderIcon4x4NormalBackgroundDrawable(context, true)
            if (DeviceConfigs.isDefaultMiuiIcon()) {
                mImageView!!.setImageDrawable(defaultFolderBackground)
            } else {
                if (WallpaperUtil.hasAppliedLightWallpaper()) {
                    mImageView!!.setImageDrawable(
                        getFolderBgGridFourLight(
                            mIconCache,
                            defaultFolderBackground
                        )!!
                    )
                } else {
                    mImageView!!.setImageDrawable(
                        getFolderBgGridFourIcon(
                            mIconCache,
                            defaultFolderBackground
                        )!!
                    )
                }
            }
        }
    }

    /**
     * Calls onIconRemoved for each item index while preview children remain, then resyncs the
     * child views with the current item count.
     */
    override fun onIconRemoved() {
        var i = 0
        val count: Int = mInfo.count()
        while (i < count && mPreviewContainer!!.mPvChildList.size > 0) {
            val humanityInfo = mInfo.getAdapter(context).getItem(i)
            onIconRemoved(humanityInfo)
            i++
        }
        createOrRemoveView()
    }

    /**
     * The default background exists only after updateFolderIconBg has run, so it is resized only
     * when it is present; the three views are then laid out again.
     */
    override fun updateSizeOnIconSizeChanged() {
        super.updateSizeOnIconSizeChanged()
        if (mDefaultFolderBackground != null) {
            mDefaultFolderBackground!!.updateSizeOnIconSizeChanged(context)
        }
        mPreviewContainer!!.requestLayout()
        mImageView!!.requestLayout()
        mFolderCover!!.requestLayout()
    }

    /**
     * Finds the clicked view's index in the child list. The view's tag is set to that preview's
     * shortcut info, which may be null, and a click is dispatched only when the info exists.
     */
    override fun onViewClick(view: View) {
        if (mPreviewContainer!!.mPvChildList != null) {
            var i = 0
            for (item in mPreviewContainer!!.mPvChildList) {
                if (view == item) {
                    val previewIconInfo: IShortcutInfo? =
                        mPreviewContainer!!.getPreviewIconInfo(i)
                    view.tag = previewIconInfo
                    if (previewIconInfo != null) {
                        previewIconInfo.handleClick(view)
                    }
                }
                i++
            }
        }
    }

    /**
     * Collects previews that match the package, user and item id. A preview whose class name also
     * matches replaces tmpItem, so the last exact match wins. A null cn or an empty folder gives
     * null.
     */
    override fun getPreviewByComponentName(
        cn: ComponentName?,
        userHandler: Int,
        itemId: Long
    ): LaunchAppAndBackHomeAnimTarget? {
        var tmpList: ArrayList<LaunchAppAndBackHomeAnimTarget> = ArrayList()
        var tmpItem: LaunchAppAndBackHomeAnimTarget? = null
        if (cn != null) {
            if (mInfo == null || mInfo.count() <= 0) {
                return null
            }
            val count: Int = mInfo.count()
            for (i in 0 until count) {
                val previewIconInfo: IShortcutInfo =
                    mPreviewContainer!!.getPreviewIconInfo(i) ?: continue
                val tmpComp: ComponentName = previewIconInfo.componentName ?: continue
                // A preview must match the package, user and item id. The size check keeps
                // get(i) below the list size.
                if (tmpComp.getPackageName() == cn.getPackageName() && previewIconInfo.userId == userHandler && previewIconInfo.id == itemId && mPreviewContainer!!.mPvChildList.size > i) {
                    tmpList.add(mPreviewContainer!!.mPvChildList.get(i))
                    if (tmpComp.getClassName() == cn.className) {
                        tmpItem = mPreviewContainer!!.mPvChildList.get(i)
                    }
                }
            }
        }
        if (tmpItem == null) {
            // no exact class match, fall back to the first package match
            if (tmpList.size > 0) {
                tmpItem = tmpList.get(0)
            }
        }
        return tmpItem
    }

    /**
     * The same top padding applies to every index; the argument is not used.
     */
    override fun getTopPadding(index: Int): Int {
        return DeviceConfigs.getMiuiWidgetPaddingTop()
    }

    /**
     * Clears stored data on every preview view in the current snapshot of children.
     */
    override fun clearAnimIconsImgData() {
        val previewViews: Array<FolderPreviewIconView> = getFolderPreviewIconView()
        for (previewView in previewViews) {
            previewView.clearData()
        }
    }

    override fun getFolderIconType(): Int {
        return 2
    }

    /**
     * Returns true whatever the arguments are.
     */
    override fun needTransformedTouchPointInView(
        x: Float,
        y: Float,
        child: View?,
        point: PointF?
    ): Boolean {
        return true
    }

    /**
     * Uses the shared ItemIcon layer paint and turns off the touch mask for this icon.
     */
    init {
        setLayerPaint(ItemIcon.sLayerPaint)
        enableDrawTouchMask(false)
    }
}
