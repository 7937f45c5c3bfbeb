/*
 * Presents a folder on the home screen as a large icon whose preview area holds one
 * FolderPreviewIconView per folder item, up to the preview container's maximum. Rebinding and
 * loading resize that child list to the folder's item count, and only the first mLargeIconNum
 * children become clickable; their clicks reach onViewClick, which runs the matching item's click
 * handler. A drop adds the item to mInfo and animates the drag view onto the last visible preview,
 * then throttles the data-set refresh. Drag enter and exit scale the previews and schedule or
 * cancel the delayed folder-open and haptic runnables. The background is chosen by wallpaper
 * lightness and blur support, and thumbnail or screen-preview drawing swaps it in temporarily.
 */
package com.miui.home.launcher.folder

import com.miui.home.folder.IFolderContainerAnimationAble

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.launcher.DragObject
import com.miui.home.launcher.FolderIcon
import com.miui.home.launcher.IShortcutIcon
import com.miui.home.launcher.ItemIcon
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.LauncherIconImageView
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.common.utils.WallpaperUtils
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.common.BlurUtilities
import com.miui.home.launcher.common.Utilities
import java.util.ArrayList
import kotlin.math.roundToInt
import miui.content.res.IconCustomizer

open class FolderIcon2x2 @JvmOverloads constructor(context: Context, attr: AttributeSet) : FolderIcon(context, attr), ListenerInfo {
    /**
     * Built fresh on each updateFolderIconBg load and kept so updateSizeOnIconSizeChanged can
     * resize it.
     */
    protected var mDefaultFolderBackground: FolderIcon4x4NormalBackgroundDrawable? = null
    protected lateinit var mFolderCover: ImageView
    protected lateinit var mImageView: LauncherIconImageView
    /**
     * Uptime in milliseconds of the last notifyDataSetChanged run from a drop animation, read by
     * the throttle in dropIconIntoFolderIcon.
     */
    var mPreViewLastRefreshTime: Long = 0
    protected lateinit var mPreviewContainer: BaseFolderIconPreviewContainer2X2
    protected lateinit var mPreviewIconsContainer: BaseFolderIconPreviewContainer2X2
    /**
     * Minimum gap in milliseconds between two drop-driven refreshes; a callback arriving sooner is
     * skipped.
     */
    private var mScreenRefreshRate = 8
    /**
     * Previews at indices below this get a click listener, and getPreviewCount allows at most this
     * value plus one previews.
     */
    protected var mLargeIconNum = 3
    protected var mItemsMaxCount = 7
    protected var mIconColumCount = 2
    /**
     * Shared by getBackAnimPreviewDrawable, which gives it a bitmap only between save and restore
     * and then detaches it.
     */
    protected val sTmpCanvas = Canvas()

    init {
        // The icon cache is read here once and later passed to the background builders and to the
        // preview container's icon loading.
        mIconCache = Application.getLauncherApplication().iconCache
        setLayerPaint(ItemIcon.sLayerPaint)
        enableDrawTouchMask(false)
    }

    /**
     * Copies the container's child list, so later changes to the list do not show up in the
     * returned array.
     */
    val folderPreviewIconView: Array<FolderPreviewIconView>
        get() = mPreviewContainer.mPvChildList.toTypedArray()

    override fun getPreviewArray(): Array<ImageView?> {
        return mPreviewContainer.mPvChildList.toTypedArray()
    }

    /**
     * Finds the preview container, inflates the cover image and the icon image view, then turns
     * off child clipping.
     */
    override fun onFinishInflate() {
        // The preview container is set before the superclass call, so any override here that reads
        // it during that call finds the lateinit field ready.
        mPreviewContainer = findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        super.onFinishInflate()
        mFolderBackground = FolderIcon4x4NormalBackgroundDrawable(context, false)
        mPreviewIconsContainer = findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        // Two raw cover icons are tried in order, and the built-in folder_icon_cover resource is
        // used only when both are missing.
        var coverBitmap = IconCustomizer.getRawIconDrawable("folder_cover_grids_four_reserved.png")
        if (coverBitmap == null) {
            coverBitmap = IconCustomizer.getRawIconDrawable("folder_cover_grids_four_01_reserved.png")
        }
        mFolderCover = findViewById<ImageView>(R.id.cover)!!
        if (coverBitmap != null) {
            mFolderCover.setImageDrawable(coverBitmap)
        } else {
            mFolderCover.setImageResource(R.drawable.folder_icon_cover)
        }
        mImageView = findViewById<LauncherIconImageView>(R.id.icon_icon)!!
        adjustsAllIconContainerNotClipChildren()
    }

    override fun getPreviewContainer(): BaseFolderIconPreviewContainer2X2 {
        return mPreviewContainer
    }

    open fun getPreviewIconView(): FolderPreviewIconView {
        return FolderPreviewIconView(context)
    }

    /**
     * Turns off clipping on this view, the icon container, its parent and the preview container,
     * so children can draw outside their bounds, for example while scaled.
     */
    private fun adjustsAllIconContainerNotClipChildren() {
        clipChildren = false
        (mIconContainer!!.parent as ViewGroup).clipChildren = false
        (mIconContainer?.parent as ViewGroup).clipToPadding = false
        mIconContainer?.clipChildren = false
        mIconContainer?.clipToPadding = false
        mPreviewContainer?.clipChildren = false
    }

    /**
     * With mLargeIconNum at 3, children 0 to 2 get this view as their listener and are clickable,
     * and every later child has both cleared, so they never reach onViewClick.
     */
    open fun addItemOnclickListener() {
        if (mPreviewContainer != null) {
            mPreviewContainer.mPvChildList?.let {
                for ((i, o) in it.withIndex()) {
                    val icon = o as FolderPreviewIconView
                    icon.viewClickListener = if (i < mLargeIconNum) this else null
                    icon.isClickable = i < mLargeIconNum
                }
            }
        }
    }

    /**
     * The first lambda builds the drawable asynchronously and the second receives the result; the
     * light or normal grid background is picked by whether a light wallpaper is applied.
     */
    override fun updateFolderIconBg() {
        getIconAsync({

            mDefaultFolderBackground = FolderIcon4x4NormalBackgroundDrawable(context, false)
            if (WallpaperUtils.hasAppliedLightWallpaper()) {
                getFolderBgGridFourLight(mIconCache, mDefaultFolderBackground)
            } else {
                getFolderBgGridFourIcon(mIconCache, mDefaultFolderBackground)
            }
        }) { d: Drawable? ->
            mFolderBackground = d

            // Reset if folder background is blur
            if (BlurUtilities.isFolderBlurSupported(false) && mFolderBackground is FolderIcon4x4NormalBackgroundDrawable) {
                (mFolderBackground as FolderIcon4x4NormalBackgroundDrawable).getPaint().alpha = 0
                (mFolderBackground as FolderIcon4x4NormalBackgroundDrawable).invalidateSelf()
            }
            // The icon is set only after the alpha reset, so a blur-backed folder never shows the
            // opaque default paint.
            setIconImageView(mFolderBackground, null)
            // Refreshes the preview placeholders so they follow the current wallpaper colour along
            // with the new background.
            mPreviewContainer.setFolderIconPlaceholderDrawableMatchingWallpaperColor()
        }
    }

    override fun getFolderBackground(): Drawable? {
        return mFolderBackground
    }

    /**
     * After the superclass rebinds the item, the preview child count is brought in line with the
     * new info.
     */
    override fun rebindInfo(info: ItemInfo, parent: ViewGroup?) {
        super.rebindInfo(info, parent)
        createOrRemoveView()
    }

    override fun invalidatePreviews() {
        for (i in 0 until mPreviewContainer.mPvChildList.size) {
            mPreviewContainer.mPvChildList[i].invalidate()
        }
    }

    /**
     * Example: 10 items with a container maximum of 7 and 4 real children gives a gap of 3, so
     * three views are added; 2 items with 4 children removes the last view until 2 remain. Click
     * listeners are reassigned in every case.
     */
    private fun createOrRemoveView() {
        val previewItemCount = mInfo.count().coerceAtMost(mPreviewContainer.getItemsMaxCount())
        val countGap = previewItemCount - mPreviewContainer.mRealPvChildCount
        if (countGap > 0) {
            for (i in 0 until countGap) {
                if (mPreviewContainer != null) {
                    mPreviewContainer.addPreView(getPreviewIconView())
                }
            }
        } else if (countGap < 0) {
            while (previewItemCount - mPreviewContainer.mRealPvChildCount < 0) {
                if (mPreviewContainer != null) {
                    mPreviewContainer.removeLastPreView()
                }
            }
        }
        addItemOnclickListener()
    }

    /**
     * Delegates with forceLoadIcon false.
     */
    override fun loadItemIcons(refresh: Boolean) {
        loadItemIcons(refresh, false)
    }

    /**
     * The child count is fixed first so the container has one view per previewed item before it
     * loads their icons.
     */
    override fun loadItemIcons(refresh: Boolean, forceLoadIcon: Boolean) {
        createOrRemoveView()
        mPreviewContainer.loadItemIcons(mInfo, mIconCache, mInfo.isAppPredictOpen, mSerialExecutor, forceLoadIcon)
    }

    /**
     * Checks capacity before adding a pre-view, so a full container makes the drag view only
     * pretend to land and fade out rather than fly to a real slot.
     */
    override fun dropIconIntoFolderIcon(info: DragObject, success: Boolean) {
        var atMaxCapacity = false
        if (mPreviewContainer != null) {
            atMaxCapacity = mPreviewContainer.isPreViewContainerOverload
        }
        var lastPreAddItemIcon = getPreviewIconView()
        if (mPreviewContainer != null) {
            mPreviewContainer.addPreView(lastPreAddItemIcon)
        }
        if (mPreviewContainer != null) {
            // The animation target is switched to the container's last visible view when it has
            // one; otherwise the newly created view is used.
            val lastVisibleItemIcon = mPreviewContainer.lastVisibleView
            if (lastVisibleItemIcon != null) {
                lastPreAddItemIcon = lastVisibleItemIcon
            }
        }
        val preItemIconInfo = mPreviewContainer.getPreAddItemInfo(true)
        // Treated as 0 when there is no pre-add info, which gives a target scale of 0 for a
        // shortcut drag.
        var preAddItemIconWidth = preItemIconInfo?.width ?: 0
        val dragView = info.dragView!!
        val itemWidth = dragView.content.width
        if (success) {
            dragView.setFlagBigFolderAnimStyle(dragView.content is IShortcutIcon)
            // Shortcut icons shrink to the preview slot, for example a 60 px slot with a 120 px
            // icon width gives 0.5; other content keeps scale 1.
            dragView.setTargetScale(if (dragView.content is IShortcutIcon) preAddItemIconWidth / DeviceConfig.getIconWidth().toFloat() else 1.0f)
            if (atMaxCapacity) {
                dragView.setFakeTargetMode()
                dragView.setFadeoutAnimationMode()
            }
            // Pivot at the top-left corner so the scale is applied from the same corner that the
            // animation moves toward the target.
            dragView.pivotX = 0f
            dragView.pivotY = 0f
            dragView.setAnimateTarget(lastPreAddItemIcon)
        }
        // The second argument is false only when dropAction equals 3 and true for every other
        // action.
        mInfo.add(info.dragInfo as ShortcutInfo, if (info.dropAction == 3) false else true, mLauncher.getLauncherMode())
        // Example: with a last refresh at 1000 ms, a callback at 1005 ms is dropped because 5 is
        // less than 8, while one at 1010 ms refreshes and stores 1010.
        dragView.setOnAnimationEndCallback(Runnable notifyDataSet@ {
            // Skip refreshes that come faster than the screen refresh interval
            if (SystemClock.uptimeMillis() - mPreViewLastRefreshTime < mScreenRefreshRate) {
                return@notifyDataSet
            }
            mInfo.notifyDataSetChanged()
            mPreViewLastRefreshTime = SystemClock.uptimeMillis()
        })
    }


    /**
     * Computes the preview container's offset within this view, starting from (0, 0); the bracket
     * assignment calls Rect.set(left, top, right, bottom) using the container's unscaled measured
     * size.
     */
    override fun getVisionRect(rect: Rect?) {
        mTmpPos[1] = 0.0f
        mTmpPos[0] = mTmpPos[1]
        Utilities.getDescendantCoordRelativeToAncestor(mPreviewIconsContainer, this, mTmpPos, true, false)
        if (rect != null) {
            rect[mTmpPos[0].roundToInt(), mTmpPos[1].roundToInt(), Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth)] = Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight)
        }
    }

    /**
     * Maps the preview container into drag-layer coordinates, with the lambda choosing which
     * ancestors count; the returned scale multiplies the measured size, so a 100 px container at
     * scale 0.8 gives an 80 px wide rect.
     */
    override fun getPreviewPosition(rect: Rect): Float {
        mTmpPos[1] = 0.0f
        mTmpPos[0] = mTmpPos[1]
        val scale = Utilities.getDescendantCoordRelativeToAncestor(mPreviewIconsContainer, mLauncher.dragLayer, mTmpPos, true, false) { view -> view === this@FolderIcon2x2 || view === mLauncher.getScreenContent() }
        rect[mTmpPos[0].roundToInt(), mTmpPos[1].roundToInt(), Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth * scale)] = Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight * scale)
        return scale
    }

    /**
     * Subtracts the first preview's top inset on both sides, for example a 200 px rect with a top
     * of 10 gives 180; an empty preview list gives 0.
     */
    override fun getPreviewHeight(): Float {
        if (!mPreviewContainer.mPvChildList.isEmpty()) {
            val icon = mPreviewContainer.mPvChildList[0] as FolderPreviewIconView
            val rect = Rect()
            getPreviewPosition(rect)
            return rect.height() - icon.top * 2f
        }
        return 0f
    }

    override fun showPreview(show: Boolean) {
        mPreviewContainer.alpha = getFolderPreviewAlpha(show)
        mPreviewContainer.invalidate()
        mNoWordAdapter.invalidateBindElementWhenLauncherInEditMode()
    }

    /**
     * Changes visibility, not alpha, of both the icon image and the cover, and drawChild uses it
     * to show them for a single draw pass.
     */
    private fun setPreviewAlpha(visibility: Int) {
        mImageView.visibility = visibility
        mFolderCover.visibility = visibility
    }

    /**
     * Returns -1 when there are no previews, so callers can tell that case apart from a real
     * height.
     */
    override fun getPreviewIconHeight(): Float {
        return if (mPreviewContainer.mPvChildList == null || mPreviewContainer.mPvChildList.isEmpty()) -1f else (mPreviewContainer.mPvChildList[0] as FolderPreviewIconView).height.toFloat()
    }

    override fun getPreviewCount(): Int {
        return mPreviewContainer.mPvChildList.size.coerceAtMost(mLargeIconNum + 1)
    }

    override fun getIconColumCount(): Int {
        return mIconColumCount
    }


    open fun getLargeIconNum(): Int {
        return mLargeIconNum
    }

    override fun getCover(): ImageView {
        return mFolderCover
    }

    /**
     * Only droppable items trigger the reaction: the previews scale up, the folder opens after
     * 1600 ms and haptic feedback runs after 150 ms unless onDragExit removes those callbacks
     * first.
     */
    override fun onDragEnter(d: DragObject?) {
        if (isDropable(d!!.dragInfo)) {
            mIsDragingEnter = true
            FolderAnimHelper.scaleEachIcon(mPreviewContainer, true)
            if (mImageView is IFolderContainerAnimationAble) {
                (mImageView as IFolderContainerAnimationAble).onDragEnter()
            }
            postDelayed(mDragOpenFolder, 1600L)
            postDelayed(mPerformHapticRunnable, 150L)
        }
    }

    override fun onDropStart(dragObject: DragObject?) {}
    /**
     * Reverses onDragEnter and removes both pending runnables, so leaving before the delays pass
     * neither opens the folder nor vibrates.
     */
    override fun onDragExit(dragObject: DragObject?) {
        mIsDragingEnter = false
        FolderAnimHelper.scaleEachIcon(mPreviewContainer, false)
        if (mImageView is IFolderContainerAnimationAble) {
            (mImageView as IFolderContainerAnimationAble).onDragExit()
        }
        removeCallbacks(mPerformHapticRunnable)
        removeCallbacks(mDragOpenFolder)
    }

    override fun getPreviewContainerSnapshot(): Bitmap? {
        return DragController.createViewBitmap(mPreviewContainer, 1.0f)
    }

    /**
     * In a thumbnail or screen preview the default background is drawn straight onto the icon
     * image, and in normal drawing a blur-enabled folder gets its drawable alpha set to 0; both
     * skip while a drag is over the icon.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        var prevAlpha = -1f
        var prevVisibility = -1
        // The condition casts mImageView to LauncherFolder2x2IconImageView, so it assumes the
        // inflated icon view is of that type.
        if ((isDrawingInThumbnailView || isDrawingInScreenPreview)&& Utilities.isMiuiLauncher() && !(mImageView as LauncherFolder2x2IconImageView).isDraggingEnter() && DeviceConfig.isUseDefaultFolderIcon(false)
        ) {
            val b = FolderIcon4x4NormalBackgroundDrawable(context, true)
            val drawable: Drawable?
            if (DeviceConfig.isDefaultMiuiIcon()) {
                mImageView!!.setImageDrawable(b)
            } else {
                drawable = if (WallpaperUtils.hasAppliedLightWallpaper()) {
                    getFolderBgGridFourLight(mIconCache, b)
                } else {
                    getFolderBgGridFourIcon(mIconCache, b)
                }
                mImageView!!.setImageDrawable(drawable)
            }
        }
        if (!isDrawingInThumbnailView && !isDrawingInScreenPreview&& !(mImageView as LauncherFolder2x2IconImageView).isDraggingEnter()) {
            if (BlurUtilities.isFolderBlurSupported(false)) {
                (mImageView as LauncherFolder2x2IconImageView).setDrawableAlpha((mImageView as LauncherIconImageView).drawable, 0f)
            }
        }
        // Thumbnails skip the title, and for an open folder the preview is forced to full alpha
        // and made visible for this draw only, then the previous alpha and the image view's
        // previous visibility are restored.
        return if (isDrawingInThumbnailView && child === mTitleContainer) {
            false
        } else if (isDrawingInThumbnailView && mInfo.isOpened && child === mIconContainer) {
            prevAlpha = mPreviewContainer!!.alpha
            prevVisibility = mImageView!!.visibility
            mPreviewContainer!!.alpha = 1.0f
            setPreviewAlpha(View.VISIBLE)
            val ret = super.drawChild(canvas, child, drawingTime)
            mPreviewContainer!!.alpha = prevAlpha
            setPreviewAlpha(prevVisibility)
            ret
        } else {
            super.drawChild(canvas, child, drawingTime)
        }
    }

    /**
     * Runs only when folder blur is supported, and applies the same background choice as the
     * thumbnail branch of drawChild.
     */
    override fun refreshBackground() {
        if (BlurUtilities.isFolderBlurSupported(false)) {
            val b = FolderIcon4x4NormalBackgroundDrawable(context, true)
            val drawable: Drawable?
            if (DeviceConfig.isDefaultMiuiIcon()) {
                mImageView!!.setImageDrawable(b)
            } else {
                drawable = if (WallpaperUtils.hasAppliedLightWallpaper()) {
                    getFolderBgGridFourLight(mIconCache, b)
                } else {
                    getFolderBgGridFourIcon(mIconCache, b)
                }
                mImageView!!.setImageDrawable(drawable)
            }
        }
    }

    override fun updateBackAnim(animName: String?) {}
    /**
     * Hides the previews while the back animation runs; stopping or resetting the animation shows
     * them again.
     */
    override fun onBackAnimStart() {
        mPreviewContainer.visibility = View.INVISIBLE
    }

    override fun onBackAnimStop() {
        mPreviewContainer.visibility = View.VISIBLE
    }

    override fun resetBackAnim() {
        mPreviewContainer.visibility = View.VISIBLE
    }

    /**
     * Draws the preview container centred in an icon-sized bitmap, for example a 120 px icon and a
     * 100 px container give a 10 px offset; null is returned when the bitmap cannot be created.
     */
    override fun getBackAnimPreviewDrawable(): Drawable? {
        val bitmap = Utilities.createBitmapSafely(mIconImageView.width.toFloat().roundToInt(), mIconImageView.height.toFloat().roundToInt(), Bitmap.Config.ARGB_8888)
                ?: return null
        val canvas = sTmpCanvas
        val saveCount = canvas.save()
        try {
            canvas.setBitmap(bitmap)
            canvas.translate((mIconImageView.width - mPreviewContainer.width) / 2.0f, (mIconImageView.height - mPreviewContainer.height) / 2.0f)
            mPreviewContainer.draw(canvas)
            canvas.setBitmap(null)
            return BitmapDrawable(resources, bitmap)
        } finally {
            // Restoring in finally undoes the translate even if drawing throws.
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Calls the per-item overload for each folder item and stops early once the preview list is
     * empty, then resizes the child list to the new count.
     */
    override fun onIconRemoved() {
        val itemsCount = mInfo.count()
        for (i in 0 until itemsCount) {
            if (mPreviewContainer.mPvChildList.size <= 0) {
                break
            }
            onIconRemoved(mInfo.getAdapter(mLauncher).getItem(i))
        }
        createOrRemoveView()
    }

    override fun updateSizeOnIconSizeChanged() {
        super.updateSizeOnIconSizeChanged()
        if (mDefaultFolderBackground != null) {
            mDefaultFolderBackground!!.updateSizeOnIconSizeChanged(context)
        }
        mPreviewContainer.requestLayout()
        mImageView.requestLayout()
        mFolderCover.requestLayout()
    }

    /**
     * Ignores its arguments and returns true for every point.
     */
    override fun needTransformedTouchPointInView(x: Float, y: Float, view: View?, point: PointF?): Boolean {
        return true
    }

    /**
     * Finds the clicked view's index among the previews, tags the view with that item's info and
     * runs the item's click handler.
     */
    override fun onViewClick(view: View) {
        for ((index, v) in mPreviewContainer.mPvChildList.withIndex()) {
            if (view === v) {
                val info = mPreviewContainer.getPreviewIconInfo(index)
                view.setTag(info)
                info?.handleClick(mLauncher, view)
            }
        }
    }
    open override fun getPreviewItems(): List<FolderPreviewIconView> {
        return mPreviewContainer.mPvChildList
    }

    /**
     * Collects previews whose item matches the package, user id and item id; a match that also has
     * the same class name is returned first, otherwise the first match, otherwise null.
     */
    fun getPreviewByComponentName(componentName: ComponentName?, userId: Int, itemId: Long): LaunchAppAndBackHomeAnimTarget? {
        val previews: MutableList<Any> = ArrayList()
        var selectedPreview: LaunchAppAndBackHomeAnimTarget? = null
        if (componentName != null && mInfo != null && mInfo.count() > 0) {
            val previewCount = mInfo.count()
            for (i in 0 until previewCount) {
                val itemInfo = mPreviewContainer.getPreviewIconInfo(i)
                if (itemInfo != null) {
                    val itemComponentName = itemInfo.componentName
                    if (itemComponentName == null) continue
                    // Indices at or past the preview list's size are skipped so a shorter child
                    // list is never indexed out of range.
                    if (!(itemComponentName.packageName != componentName.packageName || itemInfo.userId != userId || itemInfo.id != itemId || mPreviewContainer.mPvChildList.size <= i)) {
                        previews.add(mPreviewContainer.mPvChildList[i])
                        if (itemComponentName.className == componentName.className) {
                            selectedPreview = mPreviewContainer.mPvChildList[i]
                        }
                    }
                }
            }
        }
        return selectedPreview
                ?: if (previews.size > 0) previews[0] as LaunchAppAndBackHomeAnimTarget else null
    }

    override fun getTopPadding(index: Int): Int {
        return DeviceConfig.getMiuiWidgetPaddingTop()
    }

    /**
     * Clears the cached data of every preview view, working on a copied array.
     */
    override fun clearAnimIconsImgData() {
        val previewIconViews = folderPreviewIconView
        if (previewIconViews != null) {
            for(icon in previewIconViews) {
                icon.clearData()
            }
        }
    }
}
