/*
 * Shows a folder as a grid of clickable preview icons over a background, with a themed cover image
 * on top. After inflation binds the views, rebindInfo, loadItemIcons and onIconRemoved all pass
 * through createOrRemoveView, which matches the number of preview children to the folder's item
 * count and then re-wires their click listeners so onViewClick can map a tapped child to its item.
 * The grid counts mIconNumX, mIconNumY, mRealLargeIconNum, mLargeIconNum and mItemsMaxCount are
 * shared state, refreshed only by setIconNum. Drag handling pairs onDragEnter, which schedules a
 * delayed folder open and haptic, with onDragExit, which cancels both; dropIconIntoFolderIcon aims
 * the drag view's animation at a preview slot and refreshes the previews when it ends.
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
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DragObject
import com.miui.home.launcher.FolderIcon
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.LauncherIconImageView
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.common.utils.WallpaperUtils
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.util.noword.NoWordItemIconAdapter
import com.miui.home.launcher.util.noword.NoWordLauncherElementAdapter
import com.miui.privacy.track.SensorsAnalyticsCollector
import java.util.ArrayList
import java.util.function.Predicate
import miui.content.res.IconCustomizer

open class FolderIcon4x2(context: Context, attrs: AttributeSet) : FolderIcon(context, attrs), ListenerInfo {
    private var mIconNumX = 1
    private var mIconNumY = 1
    /**
     * With the default 1x1 grid these start as 1, 0 and 4, and they change only through
     * setIconNum.
     */
    private var mRealLargeIconNum = mIconNumX * mIconNumY
    protected var mLargeIconNum = mRealLargeIconNum - 1
    /**
     * Four more than mLargeIconNum, so a 2x2 grid gives 4 real cells, 3 large icons and a maximum
     * of 7 items.
     */
    protected var mItemsMaxCount = mLargeIconNum + 4

    /**
     * Built on first access; onWallpaperColorChanged passes it to both background lookups.
     */
    protected val mDefaultFolderBackground by lazy {
        FolderIcon4x4NormalBackgroundDrawable(context)
    }

    protected lateinit var mPreviewContainer: BaseFolderIconPreviewContainer2X2
    private lateinit var mPreviewIconsContainer: BaseFolderIconPreviewContainer2X2
    protected lateinit var mFolderCover: ImageView
    protected lateinit var mImageView: LauncherIconImageView

    /**
     * Time in milliseconds of the last preview refresh started by a drop animation, compared
     * against mScreenRefreshRate.
     */
    var mPreViewLastRefreshTime = 0L

    /**
     * Shared by getBackAnimPreviewDrawable, which attaches a bitmap and detaches it again on each
     * call.
     */
    protected val sTmpCanvas: Canvas = Canvas()
    /**
     * Minimum gap in milliseconds between two preview refreshes triggered by drops.
     */
    private var mScreenRefreshRate = 8

    /**
     * The icon cache has to be set here because onFinishInflate reads it when it loads the folder
     * background.
     */
    init {
        val application = Application.getLauncherApplication()
        mIconCache = application.iconCache
        setLayerPaint(FolderIcon.sLayerPaint)
        enableDrawTouchMask(false)
    }


    /**
     * Recomputes the derived counts from both grid sizes, for example 2x3 gives 6 real cells, 5
     * large icons and 11 items at most.
     */
    protected fun setIconNum() {
        mRealLargeIconNum = mIconNumX * mIconNumY
        mLargeIconNum = mRealLargeIconNum - 1
        mItemsMaxCount = mLargeIconNum + 4
    }

    /**
     * Only stores the value; the counts are refreshed by setIconNumY, so set X before Y.
     */
    protected fun setIconNumX(iconNumX: Int) {
        mIconNumX = iconNumX
    }

    protected fun setIconNumY(iconNumY: Int) {
        mIconNumY = iconNumY
        setIconNum()
    }

    override fun onFinishInflate() {
        // Assigned before the base call, so the lateinit field already holds a view if that call
        // reaches an override here that reads it; reading it unassigned would throw.
        mPreviewContainer = findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        super.onFinishInflate()
        mFolderBackground = getFolderIcon(mIconCache)
        // Looked up with the same id as mPreviewContainer, so both fields refer to the same view.
        mPreviewIconsContainer =
            findViewById<BaseFolderIconPreviewContainer2X2>(R.id.preview_icons_container)!!
        // The cover comes from the first themed asset found, then the second, and falls back to
        // the built-in folder_icon_cover drawable.
        var coverDrawable =
            IconCustomizer.getRawIconDrawable("folder_cover_grids_four_reserved.png")
        if (coverDrawable == null) {
            coverDrawable =
                IconCustomizer.getRawIconDrawable("folder_cover_grids_four_01_reserved.png")
        }

        mFolderCover = findViewById<ImageView>(R.id.cover)!!
        if (coverDrawable != null) {
            mFolderCover.setImageDrawable(coverDrawable)
        } else {
            mFolderCover.setImageResource(com.miui.home.launcher.folder.R.drawable.folder_icon_cover)
        }
        mImageView = findViewById<LauncherIconImageView>(R.id.icon_icon)!!
        // Runs last because it needs mIconContainer and mPreviewContainer to be bound.
        adjustsAllIconContainerNotClipChildren()
    }

    override fun onResume() {
        super.onResume()
        mPreviewContainer.onResume()
    }

    override fun onPause() {
        super.onPause()
        mPreviewContainer.onPause()
    }

    open fun getPreviewIconView(): FolderPreviewIconView {
        return FolderPreviewIconView(context)
    }

    // Let the preview icons draw outside their containers' bounds.
    private fun adjustsAllIconContainerNotClipChildren() {
        // Clipping is turned off at each level from this view down to the preview container,
        // because any one of them that still clipped would cut the icons off.
        setClipChildren(false)
        (mIconContainer.parent as ViewGroup).setClipChildren(false)
        (mIconContainer.parent as ViewGroup).setClipToPadding(false)
        if (mIconContainer != null) {
            mIconContainer.setClipChildren(false)
        }
        if (mIconContainer != null) {
            mIconContainer.setClipToPadding(false)
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setClipChildren(false)
        }
    }

    /**
     * Only the first realPvChildCount children get this view as their click listener and are
     * clickable. On a 2x2 grid with 4 preview children all 4 are clickable, but with 7 children
     * only indices 0 to 2 are, and the rest are cleared.
     */
    open fun addItemOnclickListener() {
        if (mPreviewContainer != null) {
            val childList = mPreviewContainer.mPvChildList
            if (childList != null) {
                for ((idc, child) in childList.withIndex()) {
                    // A full grid of real children makes every cell clickable; any other count
                    // leaves the last grid cell out.
                    val realPvChildCount = if (mPreviewContainer.mRealPvChildCount ==
                        mRealLargeIconNum
                    ) {
                        mRealLargeIconNum
                    } else {
                        mLargeIconNum
                    }
                    child.setViewClickListener(if (idc < realPvChildCount) this else null)
                    child.isClickable = (idc < realPvChildCount)
                }
            }
        }
    }

    override fun onWallpaperColorChanged() {
        super.onWallpaperColorChanged()
        // The light or normal grid-four background is picked from the wallpaper state; storing it
        // makes getFolderBackground return it, and the preview placeholders are recolored to
        // match.
        val drawable =
            if (WallpaperUtils.hasAppliedLightWallpaper())
                getFolderBgGridFourLight(mIconCache, mDefaultFolderBackground)
        else getFolderBgGridFourIcon(mIconCache, mDefaultFolderBackground)
        mFolderBackground = drawable
        setIconImageView(drawable, null)
        mPreviewContainer.setFolderIconPlaceholderDrawableMatchingWallpaperColor()
    }

    override fun getFolderBackground(): Drawable {
        return mFolderBackground
    }

    /**
     * After binding new info, the preview children are resized to its item count.
     */
    override fun rebindInfo(info: ItemInfo, container: ViewGroup?) {
        super.rebindInfo(info, container)
        createOrRemoveView()
    }

    override fun invalidatePreviews() {
        for (idx in 0 until mPreviewContainer.mPvChildList.size) {
            mPreviewContainer.mPvChildList[idx].invalidate()
        }
    }

    private fun createOrRemoveView() {
        // Target count is the item count capped at the container's maximum; with a cap of 7, 10
        // items and 4 children, 3 views are added, while 2 items and 4 children remove 2.
        val realItemCount = mInfo.count().coerceAtMost(mPreviewContainer.getItemsMaxCount())
        val needAddCount = realItemCount - mPreviewContainer.mRealPvChildCount
        val realCount = needAddCount
        if (realCount > 0) {
            var i = 0
            while (i < realCount) {
                mPreviewContainer.addPreView(getPreviewIconView())
                i++
            }
        } else if (realCount < 0) {
            // The loop ends only when removeLastPreView lowers mRealPvChildCount to the target.
            while (realItemCount - mPreviewContainer.mRealPvChildCount < 0) {
                mPreviewContainer.removeLastPreView()
            }
        }
        // Click listeners are reassigned because the number of children may have changed.
        addItemOnclickListener()
    }

    override fun loadItemIcons(isDragedOut: Boolean) {
        // A plain load is not a refresh.
        loadItemIcons(isDragedOut, false)
    }

    override fun loadItemIcons(isDragedOut: Boolean, isRefresh: Boolean) {
        // Children are resized first so the container loads icons into the right number of views,
        // then the launcher's folder message is updated for the same info.
        createOrRemoveView()
        val isPredictOpen = mInfo.isAppPredictOpen
        mPreviewContainer.loadItemIcons(
            mInfo,
            mIconCache,
            isPredictOpen,
            mSerialExecutor,
            isRefresh
        )
        mLauncher.updateFolderMessage(mInfo)
    }

    override fun dropIconIntoFolderIcon(d: DragObject) {
        var previewIconInfo: FolderIconPreviewInfo? = null
        // Read before a view is added for the drop, so it reflects the container as it was.
        val preViewContainerOverload = mPreviewContainer.isPreViewContainerOverload
        var targetView: FolderPreviewIconView = getPreviewIconView()
        mPreviewContainer.addPreView(targetView)
        // The animation aims at the last visible preview when there is one, otherwise at the newly
        // added view.
        val lastVisibleView = mPreviewContainer.getLastVisibleView()
        if (lastVisibleView != null) {
            targetView = lastVisibleView
        }
        val wantTargetView = preViewContainerOverload
        previewIconInfo = mPreviewContainer.getPreAddItemInfo(true)
        var scaleRatio = 1.0f
        var paddingTop = 0
        // With no pre-add info the target width falls back to 0.
        val targetWidth = previewIconInfo?.width ?: 0
        val animDragView = d.dragView
        animDragView.getContent().width
        animDragView.setFlagBigFolderAnimStyle(animDragView.getContent() is ShortcutIcon)
        var iconImageView: LauncherIconImageView? = null
        val content = animDragView.getContent()
        iconImageView =
            if (content is ShortcutIcon) (content as ShortcutIcon)
                .iconImageView else null
        if (content is ShortcutIcon && iconImageView != null) {
            // Scales the dragged icon down to the slot, e.g. a 60 px slot and a 120 px icon give
            // 0.5; non-shortcut content keeps scale 1 and no top offset.
            scaleRatio = targetWidth.toFloat() / iconImageView.width
            paddingTop = BigFolderConfig.bigFolderPaddingTop(context)
        }
        animDragView.setDragVisualizeOffset(0, paddingTop)
        animDragView.setTargetScale(scaleRatio)
        // When the container was already overloaded, the drag view uses fake-target mode and fades
        // out.
        if (wantTargetView) {
            animDragView.setFakeTargetMode()
            animDragView.setFadeoutAnimationMode()
        }
        // A pivot of 0,0 makes the target scale shrink the view toward its top-left corner.
        animDragView.pivotX = 0f
        animDragView.pivotY = 0f
        animDragView.setAnimateTarget(targetView)

        val dragInfo = d.dragInfo as ShortcutInfo
        // The item joins the folder at once; only the preview refresh waits for the animation.
        mInfo.add(dragInfo, d.dropAction != 3, mLauncher.getLauncherMode())
        animDragView.setOnAnimationEndCallback(java.lang.Runnable {
            // do not refresh the preview too frequently.
            if (System.currentTimeMillis() - mPreViewLastRefreshTime < mScreenRefreshRate) {
                return@Runnable
            }
            mInfo.notifyDataSetChanged()
            mPreViewLastRefreshTime = System.currentTimeMillis()
        })
    }

    override fun onDropStart(dragObject: DragObject?) {
    }

    override fun getPreviewPosition(sTmpRect: Rect): Float {
        // Starts from the container's origin, so mTmpPos ends up as its position in drag-layer
        // coordinates.
        mTmpPos[1] = 0f
        mTmpPos[0] = mTmpPos[1]
        val bgRect = mPreviewIconsContainer.getSmallItemsRectF()
        val scale = Utilities.getDescendantCoordRelativeToAncestor(
            mPreviewIconsContainer,
            mLauncher.getDragLayer(),
            mTmpPos,
            true,
            false,
            Predicate { view: View -> view === this || view === mLauncher.getScreenContent() }
        )
        // Left and top add the small-items rect offsets unscaled, while right and bottom add them
        // multiplied by the returned scale.
        sTmpRect.set(
            mTmpPos[0].toInt() + bgRect.left.toInt(),
            mTmpPos[1].toInt() + bgRect.top.toInt(),
            Math.round(mTmpPos[0] + scale * bgRect.right.toInt()),
            Math.round(mTmpPos[1] + scale * bgRect.bottom.toInt())
        )
        return scale
    }

    override fun showPreview(show: Boolean) {
        // Fading the whole preview container hides or shows all preview icons at once.
        mPreviewContainer.setAlpha(getFolderPreviewAlpha(show))
        mPreviewContainer.invalidate()
        mNoWordAdapter.invalidateBindElementWhenLauncherInEditMode()
    }

    override fun updateBackAnim(progress: String?) {
    }

    override fun getPreviewIconHeight(): Float {
        // Height of the first preview child, or -1 when there are none.
        return (if (mPreviewContainer.mPvChildList != null && mPreviewContainer.mPvChildList
                .isNotEmpty()
        ) mPreviewContainer.mPvChildList[0].height else -1).toFloat()
    }

    override fun getPreviewCount(): Int {
        return mPreviewContainer.mPvChildList.size
    }

    override fun getPreviewArray(): Array<out ImageView> {
        return mPreviewContainer.mPvChildList.toTypedArray<ImageView>()
    }

    override fun getPreviewContainerSnapshot(): Bitmap? {
        // No snapshot is produced.
        return null
    }

    override fun getCover(): ImageView {
        return mFolderCover
    }

    override fun onDragEnter(d: DragObject) {
        // Only droppable items trigger feedback: haptic after 150 ms and folder open after 1600
        // ms, both cancelled by onDragExit.
        if (isDropable(d.dragInfo)) {
            mIsDragingEnter = true
            FolderAnimHelper.scaleEachIcon(mPreviewContainer, true)
            if (mImageView is IFolderContainerAnimationAble) {
                (mImageView as IFolderContainerAnimationAble).onDragEnter()
            }
            postDelayed(mDragOpenFolder, 1600)
            postDelayed(mPerformHapticRunnable, 150)
        }
    }

    /**
     * Removing both callbacks means a drag that leaves within 1600 ms of entering never opens the
     * folder.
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

    override fun drawChild(canvas: Canvas?, child: View, drawingTime: Long): Boolean {
        // Thumbnail drawing leaves out the title.
        if (isDrawingInThumbnailView && child === mTitleContainer) {
            return false
        }
        if (isDrawingInThumbnailView) {
            // For an opened folder the preview alpha is forced to 1 just for this draw, so the
            // thumbnail shows the icons, then the previous alpha is restored.
            if (mInfo.isOpened && child === mIconContainer) {
                val originAlpha: Float = mPreviewContainer.getAlpha()
                mPreviewContainer.setAlpha(1f)
                val result = super.drawChild(canvas, child, drawingTime)
                mPreviewContainer.setAlpha(originAlpha)
                return result
            }
        }
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onBackAnimStart() {
        // Previews stay hidden during the back animation and are shown again when it stops or is
        // reset.
        mPreviewContainer.setVisibility(INVISIBLE)
    }

    override fun onBackAnimStop() {
        mPreviewContainer.setVisibility(VISIBLE)
    }

    override fun resetBackAnim() {
        mPreviewContainer.setVisibility(VISIBLE)
    }

    override fun getBackAnimPreviewDrawable(): Drawable? {
        // The bitmap has the icon image's size, and the preview container is drawn centered in it.
        val width = Math.round(mIconImageView.width.toFloat())
        val height = Math.round(mIconImageView.height.toFloat())
        val bitmap = Utilities.createBitmapSafely(width, height, Bitmap.Config.ARGB_8888)
        if (bitmap != null) {
            val saveCount = sTmpCanvas.save()
            sTmpCanvas.setBitmap(bitmap)
            val scaleW = (mIconImageView.width - mPreviewContainer.width) / 2.0f
            // Half the size difference centers it, e.g. a 200 px icon and 160 px container give a
            // 20 px offset.
            val scaleH = (mIconImageView.height - mPreviewContainer.height) / 2.0f
            sTmpCanvas.translate(scaleW, scaleH)
            mPreviewContainer.draw(sTmpCanvas)
            // Detaching the bitmap keeps the shared canvas from holding it after the call.
            sTmpCanvas.setBitmap(null)
            sTmpCanvas.restoreToCount(saveCount)
            return BitmapDrawable(resources, bitmap)
        }
        // Null when the bitmap could not be created.
        return null
    }

    override fun onIconRemoved() {
        // Calls the per-item overload for each folder item while any preview child remains, then
        // resizes the children to the new count.
        val count = mInfo.count()
        for (i in 0 until count) {
            if (mPreviewContainer.mPvChildList.size <= 0) {
                break
            }
            onIconRemoved(mInfo.getAdapter(mLauncher).getItem(i))
        }
        createOrRemoveView()
    }

    override fun initNoWordAdapter(): NoWordLauncherElementAdapter<*> {
        // Edit-mode alpha changes apply to the preview container, and the foreground title is
        // drawn only while that container is not fully transparent.
        return object : NoWordItemIconAdapter(
            this
        ) {
            override fun viewChangeAlphaWhenEditModeChange(): View {
                return mPreviewContainer
            }

            override fun canDrawForegroundTitle(): Boolean {
                return mPreviewContainer.getAlpha() != 0f
            }
        }
    }

    override fun needTransformedTouchPointInView(x: Float, y: Float, child: View?, point: PointF?): Boolean {
        // Touch points are always transformed into child coordinates.
        return true
    }

    override fun updateSizeOnIconSizeChanged() {
        // The preview container, icon image and cover are laid out again to pick up the new size.
        super.updateSizeOnIconSizeChanged()
        mPreviewContainer.requestLayout()
        mImageView.requestLayout()
        mFolderCover.requestLayout()
    }

    override fun onViewClick(view: View) {
        // The clicked view's index selects the preview info at that index, which becomes the
        // view's tag before handleClick runs.
        val childList = mPreviewContainer.mPvChildList
        if (childList != null) {
            for ((idc, child) in childList.withIndex()) {
                if (view == child) {
                    val previewIconInfo = mPreviewContainer.getPreviewIconInfo(idc)
                    view.tag = previewIconInfo
                    previewIconInfo?.handleClick(
                        mLauncher,
                        view
                    )

                    // Clicks made in the all-apps state are also recorded with value 1 for a
                    // folder item.
                    if (mLauncher.isInState(LauncherState.ALL_APPS)){
                        // folder item
                        SensorsAnalyticsCollector.trackLocalAppsClick(1)
                    }
                }
            }
        }
    }

    open fun getPreviewItems(): List<FolderPreviewIconView> {
        return mPreviewContainer.mPvChildList
    }

    /**
     * 根据组件、用户ID和快捷方式ID在文件夹内部查找匹配的预览图标
     * @param componentName 组件对象
     * @param userId 用户ID
     * @param shortCutInfoId 快捷方式ID
     * @return 类名也匹配的预览图标，否则第一个包名匹配的预览图标，都没有时为 null
     */
    fun getPreviewByComponentName(
        componentName: ComponentName?,
        userId: Int,
        shortCutInfoId: Long
    ): LaunchAppAndBackHomeAnimTarget? {
        // Matches package, user and id at each item index against the child at the same index;
        // indices beyond the child list are skipped.
        var view: LaunchAppAndBackHomeAnimTarget? = null
        val targetList = ArrayList<FolderPreviewIconView>()
        if (componentName != null) {
            if (mInfo == null || mInfo.count() <= 0) {
                return null
            }
            for (i in 0 until mInfo.count()) {
                val previewInfo = mPreviewContainer.getPreviewIconInfo(i)
                if (previewInfo != null) {
                    val tmpCompentInfo = previewInfo.componentName
                    if (tmpCompentInfo != null &&
                        tmpCompentInfo.packageName == componentName.packageName
                        && previewInfo.userId == userId && previewInfo.id == shortCutInfoId
                    ) {
                        if (mPreviewContainer.mPvChildList.size > i) {
                            targetList.add(mPreviewContainer.mPvChildList[i])
                            // A class-name match is kept over package-only matches; if several
                            // match, the last one wins.
                            if (tmpCompentInfo.className == componentName.className) {
                                view = mPreviewContainer.mPvChildList[i] as LaunchAppAndBackHomeAnimTarget
                            }
                        }
                    }
                }
            }
        }
        // Without a class match, the first package match is returned, e.g. matches at indices 2
        // and 5 give the view at index 2.
        if (view == null && targetList.size > 0) {
            view = targetList[0] as LaunchAppAndBackHomeAnimTarget
        }
        return view
    }
}
