/*
 * Every other method depends on setup having run first, since it finds the preview container,
 * image view and cover and fills the lateinit fields they use. Setup also loads the background,
 * wires the two animators and sizes the previews, then hands over to afterSetup, which shows the
 * background and loads the previews. A drag that enters grows the icon and posts the haptic and
 * the open-folder runnables; leaving or finishing the drop shrinks it and removes both. The
 * background and the previews load on the shared preview executor and are applied on the main
 * thread.
 */
package com.miui.home.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.utils.ViewUtils
import com.miui.home.data.IShortcutInfo
import com.miui.home.dragdrop.IDragObject
import com.miui.home.dragdrop.IDragView
import com.miui.home.folder.api.IFolder
import com.miui.home.folder.api.IFolderIcon
import com.miui.home.icon.LauncherIconImageView
import com.miui.home.isolate.wallpaper.WallpaperUtil
import com.miui.home.launcher.ItemIcon
import com.miui.home.model.api.IFolderInfo
import com.miui.home.model.api.ItemInfo
import com.miui.home.temp_business_api.INewInstallIndicatorController
import kotlin.math.roundToInt
import miui.content.res.IconCustomizer

/**
 * The one-cell folder icon: the folder background with up to nine small previews in a 3x3 grid
 * and a cover over them. An item dragged over it makes the icon grow and blink, and opens the
 * folder when held there.
 */
class FolderIcon1x1(context: Context, attrs: AttributeSet) : FolderIcon(context, attrs) {
    /**
     * Assigned only in setup; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mPreviewContainer: FolderIconPreviewContainer1X1
    /**
     * Stays empty until setup, so getPreviewIconHeight returns -1 and onIconRemoved returns early
     * before then.
     */
    private var mItemIcons: Array<FolderIconPreviewContainer1X1.PreviewIconView> = emptyArray()
    private lateinit var mFolderCover: ImageView
    private lateinit var mImageView: LauncherIconImageView
    /**
     * Blinks the image and the cover; it starts only from the growth's end listener below.
     */
    private val mAlphaAnimator = ValueAnimator()
    /**
     * Scales the image and the cover; onDragEnter and onDragExit set new start and end values
     * before each start.
     */
    private val mDragOverAnimator = ValueAnimator()

    init {
        setLayerPaint(ItemIcon.sLayerPaint)
    }

    override fun setup(info: IFolderInfo?, folderManager: IFolder) {
        super.setup(info, folderManager)
        // The !! throws if the layout has no preview container.
        mPreviewContainer = findViewById<FolderIconPreviewContainer1X1>(R.id.preview_icons_container)!!
        mItemIcons = mPreviewContainer.itemViews
        // Loaded synchronously here; updateFolderIconBg reloads it off the main thread later.
        mFolderBackground = loadFolderBackground()
        mDragOverAnimator.apply {
            // The system short animation time; onDragEnter also uses it to time the haptic and the
            // folder opening.
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                mImageView.scaleX = scale
                mImageView.scaleY = scale
                mFolderCover.scaleX = scale
                mFolderCover.scaleY = scale
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The blinking starts only if the drag is still over the icon once it has grown.
                    if (mIsDragingEnter) {
                        mAlphaAnimator.start()
                    }
                }
            })
        }
        mAlphaAnimator.apply {
            // One 300 ms pulse fades the icon and cover out and back in, until cancelled.
            setFloatValues(1.0f, 0.5f, 0.0f, 0.5f, 1.0f)
            duration = 300
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                mImageView.alpha = alpha
                mFolderCover.alpha = alpha
            }
            addListener(object : AnimatorListenerAdapter() {
                // cancel() also ends the animator, so cancelling the blink runs this and leaves
                // both views fully opaque.
                override fun onAnimationEnd(animation: Animator) {
                    mFolderCover.alpha = 1.0f
                    mImageView.alpha = 1.0f
                }
            })
            // It never ends by itself; onDropStart and onDragExit cancel it.
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        // A themed cover wins over the alternate theme name, and both over the bundled one.
        var folderCoverDrawable: Drawable? = IconCustomizer.getRawIconDrawable("folder_icon_cover.png")
        if (folderCoverDrawable == null) {
            folderCoverDrawable = IconCustomizer.getRawIconDrawable("folder_icon_cover_01.png")
        }
        mFolderCover = findViewById<ImageView>(R.id.cover)!!
        if (folderCoverDrawable != null) {
            mFolderCover.setImageDrawable(folderCoverDrawable)
        } else {
            mFolderCover.setImageResource(R.drawable.folder_icon_cover)
        }
        mImageView = findViewById<LauncherIconImageView>(R.id.icon_icon)!!
        // Runs after the views are found and before afterSetup, so previews get their size before
        // they are loaded.
        mPreviewContainer.calculateItemIconSize()
        afterSetup(info)
    }

    /** The built-in background in the default icon style, else the theme's folder icon. */
    private fun loadFolderBackground(): Drawable {
        // With the default icon style on this launcher, the bundled drawable is used, dark or
        // light by mode. Otherwise, on a light wallpaper the light theme icon is tried first, then
        // the plain theme icon, and the bundled light drawable is the last resort.
        if (DeviceConfigs.isDefaultMiuiIcon() && BuildConfigUtils.isMiuiLauncher()) {
            return resources.getDrawable(
                if (DeviceConfigs.isDarkMode()) R.drawable.icon_folder1x1_dark else R.drawable.icon_folder1x1,
                null
            )
        }
        val themed = if (WallpaperUtil.hasAppliedLightWallpaper()) {
            IconCustomizer.getRawIconDrawable("icon_folder_light.png")
                ?: IconCustomizer.getRawIconDrawable("icon_folder.png")
        } else {
            IconCustomizer.getRawIconDrawable("icon_folder.png")
        }
        return themed ?: resources.getDrawable(R.drawable.icon_folder1x1, null)
    }

    override fun updateFolderIconBg() {
        // The loader runs on the preview executor and the callback runs on the main thread, so the
        // view is only changed there.
        getIconAsync({ loadFolderBackground() }) { background ->
            mFolderBackground = background
            // With folder blur the blurred layer shows through a transparent background.
            if (BlurUtilities.isFolderBlurSupported(true)) {
                // Alpha 0 leaves the drawable in place but invisible.
                background.alpha = 0
                background.invalidateSelf()
            }
            setIconImageView(mFolderBackground, null)
        }
    }

    override fun refreshBackground() {
        // Reached through setBlur; it sets the image view directly and leaves mFolderBackground as
        // it was.
        if (BlurUtilities.isFolderBlurSupported(true)) {
            mImageView.setImageDrawable(loadFolderBackground())
        }
    }

    override fun getFolderBackground(): Drawable? {
        return mFolderBackground
    }

    override fun getPreviewContainer(): FolderIconPreviewContainer1X1 {
        return mPreviewContainer
    }

    override fun invalidatePreviews() {
        for (iconView in mItemIcons) {
            iconView.invalidate()
        }
    }

    override fun loadItemIcons(async: Boolean) {
        loadItemIcons(async, false)
    }

    /**
     * Neither flag changes anything here; the container reads the items from mInfo and loads them
     * on the same preview executor.
     */
    override fun loadItemIcons(useAnim: Boolean, preLoad: Boolean) {
        if (mInfo == null) {
            return
        }
        mPreviewContainer.loadItemIcons(mInfo, mIconCache, mFolderPreviewSerialExecutor)
    }

    override fun onDropStart(dragObject: IDragObject?) {
        // Cancelling the blink restores full opacity through its end listener.
        mAlphaAnimator.cancel()
    }

    override fun onDragEnter(dragObject: IDragObject) {
        // Drags that do not carry an ItemInfo, or that isDropable rejects, get no animation and no
        // timers.
        val itemInfo = dragObject.dragInfo as? ItemInfo ?: return
        if (!isDropable(itemInfo)) {
            return
        }
        mDragOverAnimator.setFloatValues(1.0f, calAnimScale())
        // Set before the growth starts, because the growth's end listener and mDragOpenFolder both
        // check it.
        mIsDragingEnter = true
        mDragOverAnimator.start()
        // The haptic comes halfway through the growth; the folder opens after the growth and two
        // blinks. Leaving the icon earlier cancels both.
        postDelayed(mPerformHapticRunnable, mDragOverAnimator.duration / 2)
        // With a 200 ms short animation time, the haptic comes at 100 ms and the folder opens at
        // 200 + 2 × 300 = 800 ms.
        postDelayed(mDragOpenFolder, mDragOverAnimator.duration + 2 * mAlphaAnimator.duration)
    }

    override fun onDragExit(dragObject: IDragObject?) {
        // Shrinks from the scale reached so far, which can be mid-growth, back to 1.
        mDragOverAnimator.setFloatValues(mImageView.scaleX, 1.0f)
        // Cleared before the shrink starts, because the shared end listener also runs when the
        // shrink ends and must not start the blink.
        mIsDragingEnter = false
        mDragOverAnimator.start()
        mAlphaAnimator.cancel()
        // Removing both runnables means leaving before they fire gives neither a haptic nor an
        // opened folder.
        removeCallbacks(mPerformHapticRunnable)
        removeCallbacks(mDragOpenFolder)
    }

    override fun onDropCompleted() {
        // Unlike the base class, which only clears the drag flag, this also runs the shrink and
        // removes the pending blink and timers.
        onDragExit(null)
    }

    override fun setDragViewDropAnimationParams(dragView: IDragView?, previewArray: Array<ImageView?>?, index: Int) {
        if (dragView == null || previewArray.isNullOrEmpty()) {
            return
        }
        // A drop past the visible previews aims at the last one and fades out there.
        val targetView = previewArray[Math.min(index, previewArray.size - 1)] ?: return
        // The drag view shrinks to the preview's content width over a full icon width; for
        // example, a 40 px preview with 4 px padding on each side and a 136 px icon gives 32 / 136
        // ≈ 0.235.
        dragView.setTargetScale(
            (targetView.width - targetView.paddingLeft - targetView.paddingRight) / DeviceConfigs.getIconWidth().toFloat()
        )
        // The index points past the previews, so the drag view only aims at the last preview and
        // fades out instead of landing in it.
        if (index >= previewArray.size) {
            dragView.setFakeTargetMode()
            dragView.setFadeoutAnimationMode()
        }
        // A top-left pivot makes the scale keep the drag view's origin, so it lines up with the
        // target's corner.
        dragView.getView().pivotX = 0.0f
        dragView.getView().pivotY = 0.0f
        dragView.setAnimateTarget(targetView)
    }

    override fun dropIconIntoFolderIcon(dragObject: IDragObject, animate: Boolean) {
        val dragInfo = dragObject.dragInfo as IShortcutInfo
        // By default the item goes after the current ones; a folder with 9 items gets index 9,
        // which lands on the fade-out path above.
        var index = mInfo.count()
        // Drop action 3 puts the item at its own cell when that is one of the previews.
        if (dragObject.dropAction == 3 && (dragInfo as ItemInfo).cellX < mItemIcons.size) {
            index = dragInfo.cellX
        }
        if (animate) {
            // The spread copies the previews into a new array, because the parameter type differs
            // from mItemIcons.
            setDragViewDropAnimationParams(dragObject.dragView as? IDragView, arrayOf(*mItemIcons), index)
        }
        // The launcher mode is null when there is no launcher.
        mInfo.add(
            dragInfo,
            dragObject.dropAction != 3,
            mLauncher?.getLauncherMode(),
            INewInstallIndicatorController.instance.canFolderShowIndicator()
        )
        mInfo.notifyDataSetChanged()
    }

    override fun getVisionRect(rect: Rect?) {
        // Starting from the origin makes the mapped point the container's top-left in this view's
        // coordinates.
        mTmpPos[0] = 0f
        mTmpPos[1] = 0f
        ViewUtils.getDescendantCoordRelativeToAncestor(mPreviewContainer, this, mTmpPos, true, false)
        // Unlike getPreviewPosition, the measured size is used unscaled, and nothing is written
        // when rect is null.
        rect?.set(
            mTmpPos[0].roundToInt(),
            mTmpPos[1].roundToInt(),
            Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth),
            Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight)
        )
    }

    override fun getPreviewPosition(rect: Rect): Float {
        mTmpPos[0] = 0f
        mTmpPos[1] = 0f
        // Without a launcher, rect keeps its old value and the scale is reported as 1.
        val launcher = mLauncher ?: return 1f
        // Mapped up to the drag layer; the scale applies to the measured size, so rect covers
        // the previews as they show on screen.
        val scale = ViewUtils.getDescendantCoordRelativeToAncestor(
            mPreviewContainer, launcher.getIDragLayer()!!.view, mTmpPos, true, false
        ) { view -> view === this || view === launcher.getScreenContent() }
        rect.set(
            mTmpPos[0].roundToInt(),
            mTmpPos[1].roundToInt(),
            Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth * scale),
            Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight * scale)
        )
        return scale
    }

    override fun showPreview(show: Boolean) {
        // onOpen hides the previews with alpha 0 and onClose shows them with alpha 1; the views
        // stay in the layout either way.
        mPreviewContainer.alpha = getFolderPreviewAlpha(show)
        mPreviewContainer.invalidate()
        mNoWordAdapter?.invalidateBindElementWhenLauncherInEditMode()
    }

    override fun getPreviewIconHeight(): Float {
        // The first preview stands for all of them, and -1 means there are none yet.
        return if (mItemIcons.isNotEmpty()) mItemIcons[0].height.toFloat() else -1.0f
    }

    override fun getPreviewArray(): Array<ImageView> {
        // Each call gets a new array, so callers cannot swap entries in mItemIcons.
        return arrayOf(*mItemIcons)
    }

    override fun getIconColumCount(): Int {
        // Three columns, matching the 3x3 preview grid.
        return 3
    }

    override fun getCover(): ImageView {
        return mFolderCover
    }

    override fun getFolderIconType(): Int {
        return 1
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val inThumbnail = isDrawingInThumbnailView() || isDrawingInScreenPreview()
        // Thumbnails get the bundled background at full alpha, while the on-screen branch below
        // sets the image drawable to alpha 0 on each draw when folder blur is supported.
        if (inThumbnail && BuildConfigUtils.isMiuiLauncher() && DeviceConfigs.isUseDefaultFolderIcon(true)) {
            val defaultIcon = resources.getDrawable(
                if (DeviceConfigs.isDarkMode()) R.drawable.icon_folder1x1_dark else R.drawable.icon_folder1x1,
                null
            )
            defaultIcon.alpha = 255
            mImageView.setImageDrawable(defaultIcon)
        } else if (!inThumbnail && BlurUtilities.isFolderBlurSupported(true) && mImageView.drawable != null) {
            mImageView.drawable.alpha = 0
            mImageView.drawable.invalidateSelf()
        }
        // Thumbnails leave the title out.
        if (isDrawingInThumbnailView() && child === mTitleContainer) {
            return false
        }
        // Everything except the icon container of an opened folder drawn into a thumbnail takes
        // the normal path.
        if (!isDrawingInThumbnailView() || !mInfo.isOpened || child !== mIconContainer) {
            return super.drawChild(canvas, child, drawingTime)
        }
        // An opened folder drawn into a thumbnail shows its previews for this one draw.
        val previewAlpha = mPreviewContainer.alpha
        val visibility = mImageView.visibility
        // Alpha and visibility are saved first and put back right after the draw, so the on-screen
        // opened state is unchanged.
        mPreviewContainer.alpha = 1.0f
        setPreviewVisibility(View.VISIBLE)
        val result = super.drawChild(canvas, child, drawingTime)
        mPreviewContainer.alpha = previewAlpha
        setPreviewVisibility(visibility)
        return result
    }

    private fun setPreviewVisibility(visibility: Int) {
        // The image and the cover are always shown or hidden together.
        mImageView.visibility = visibility
        mFolderCover.visibility = visibility
    }

    override fun onIconRemoved() {
        if (mInfo == null || mItemIcons.isEmpty()) {
            return
        }
        // Each item is passed to the base onIconRemoved(IShortcutInfo), which forwards the removal
        // to that item's own icon view.
        for (i in 0 until mInfo.count()) {
            onIconRemoved(mInfo.getAdapter(context).getItem(i))
        }
    }

    override fun updateSizeOnIconSizeChanged() {
        super.updateSizeOnIconSizeChanged()
        // Preview sizes depend on the icon size, so they are recomputed before the relayout.
        mPreviewContainer.calculateItemIconSize()
        mPreviewContainer.requestLayout()
        mImageView.requestLayout()
        mFolderCover.requestLayout()
    }

    override fun clearAnimIconsImgData() {
        for (previewIconView in mItemIcons) {
            previewIconView.clearData()
        }
    }

    /** Grows the icon by its container's top padding on each side, at most to the default scale. */
    private fun calAnimScale(): Float {
        // With a top padding of 12 px and an icon height of 136 px, the result is (24 + 136) / 136
        // ≈ 1.18, limited to DEFAULT_DRAG_OVER_ANIM_SCALE.
        val scaledHeight = (mIconContainer.paddingTop * 2 + DeviceConfigs.getIconHeight()).toFloat()
        return (scaledHeight / DeviceConfigs.getIconHeight()).coerceAtMost(IFolderIcon.DEFAULT_DRAG_OVER_ANIM_SCALE)
    }
}
