/*
 * A 1x1 launcher folder icon that stacks a background image, a preview container of item icons and
 * a cover image, and reacts to drag-and-drop over it. onFinishInflate must run before anything
 * else, because it binds the child views, chooses the background and wires two animators. On drag
 * enter the scale animator moves the icon and cover to calAnimScale, then hands off to a looping
 * alpha blink; drag exit scales them back and cancels pending work. Drops add the shortcut to
 * mInfo and aim the drag view at one preview slot. The rect and snapshot helpers map the preview
 * container into other coordinate spaces for hit tests and back animations.
 */
package com.miui.home.launcher.folder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragController
import com.miui.home.launcher.DragObject
import com.miui.home.launcher.FolderIcon
import com.miui.home.launcher.ItemIcon
import com.miui.home.launcher.LauncherIconImageView
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.common.utils.WallpaperUtils
import com.miui.home.launcher.common.BlurUtilities
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.hotseats.FlexboxItemContainer
import kotlin.math.roundToInt
import miui.content.res.IconCustomizer

class FolderIcon1x1(context: Context, attr: AttributeSet) : FolderIcon(context, attr) {
    private lateinit var mPreviewContainer: FolderIconPreviewContainer1X1
    /**
     * Empty until onFinishInflate copies the container's views, so earlier calls see no previews,
     * and getPreviewIconHeight returns -1.
     */
    private var mItemIcons: Array<FolderIconPreviewContainer1X1.PreviewIconView> = emptyArray()
    private lateinit var mFolderCover: ImageView
    private lateinit var mImageView: LauncherIconImageView
    /**
     * Loops without end once started, so it runs until onDropStart or onDragExit cancels it.
     */
    private var mAlphaAnimator: ValueAnimator = ValueAnimator()
    private var mDragOverAnimator: ValueAnimator = ValueAnimator()

    /**
     * Makes concurrent drawOutLine calls run one after another, so one caller cannot clear
     * isDrawOutline while another is still drawing.
     */
    private val mLock = Object()
    /**
     * Shared by every getBackAnimPreviewDrawable call on this instance; each call attaches its
     * bitmap and then detaches it.
     */
    private val sTmpCanvas = Canvas()
    init {
        mIconCache = Application.getLauncherApplication().iconCache
        setLayerPaint(ItemIcon.sLayerPaint)
    }

    override fun onFinishInflate() {
        // The preview views are bound before the superclass step, while the cover and icon image
        // are bound only after it, so getCover and the lateinit fields below are unusable until
        // this method finishes.
        mPreviewContainer = findViewById<FolderIconPreviewContainer1X1>(R.id.preview_icons_container)!!
        mItemIcons = mPreviewContainer.itemViews
        super.onFinishInflate()
        val resources = mContext.resources
        // The bundled light or dark 1x1 art is used only for the default MIUI icon style inside
        // the MIUI launcher; otherwise the background comes from the icon cache.
        mFolderBackground = if (DeviceConfig.isDefaultMiuiIcon() && Utilities.isMiuiLauncher()) {
            mContext.resources.getDrawable(
                if (DeviceConfig.isDarkMode()) {
                    R.drawable.icon_folder1x1_dark
                } else {
                    R.drawable.icon_folder1x1
                }
            )
        } else {
            getFolderIcon(mIconCache)
        }
        // The update listener scales the icon image and the cover together. The end listener
        // starts the blink only if the drag is still inside, so an exit during the grow never
        // starts it.
        mDragOverAnimator.apply {
            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            addUpdateListener { animation ->
                val scale = animation.animatedValue as Float
                mIconImageView.scaleX = scale
                mIconImageView.scaleY = scale
                mFolderCover.scaleX = scale
                mFolderCover.scaleY = scale
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (mIsDragingEnter) {
                        mAlphaAnimator.start()
                    }
                }
            })
        }
        mAlphaAnimator.apply {
            // Each 300 ms cycle fades 1 → 0.5 → 0 → 0.5 → 1. Cancelling also ends the animator,
            // and the end listener then puts both views back to full alpha instead of leaving them
            // at a mid-cycle value.
            setFloatValues(1.0f, 0.5f, 0.0f, 0.5f, 1.0f)
            duration = 300
            addUpdateListener { animation ->
                val alpha = animation.animatedValue as Float
                mIconImageView.alpha = alpha
                mFolderCover.alpha = alpha
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mFolderCover.alpha = 1.0f
                    mIconImageView.alpha = 1.0f
                }
            })
            repeatCount = -1
            repeatMode = ValueAnimator.RESTART
        }
        // The themed cover is tried first, then its _01 variant. The bundled folder_icon_cover
        // resource is used only if neither exists.
        var folderCoverDrawable = IconCustomizer.getRawIconDrawable("folder_icon_cover.png")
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
        mPreviewContainer.calculateItemIconSize()
    }

    override fun updateFolderIconBg() {
        // The first block builds the drawable and the second applies it. On devices with folder
        // blur, the new background is made fully transparent before it is set.
        getIconAsync( {
            if (DeviceConfig.isDefaultMiuiIcon() && Utilities.isMiuiLauncher()) {
                mContext.resources.getDrawable(
                    if (DeviceConfig.isDarkMode()) {
                        R.drawable.icon_folder1x1_dark
                    } else {
                        R.drawable.icon_folder1x1
                    }
                )
            } else {
                if (WallpaperUtils.hasAppliedLightWallpaper()) {
                    getFolderIconLight(mIconCache)
                } else {
                    getFolderIcon(mIconCache)
                }
            }
        }, { bgDrawable ->
            mFolderBackground = bgDrawable!!
            if (BlurUtilities.isFolderBlurSupported(true)) {
                bgDrawable.alpha = 0
                bgDrawable.invalidateSelf()
            }
            setIconImageView(mFolderBackground, null)
        })
    }

    override fun getPreviewContainer(): FolderIconPreviewContainer1X1 {
        return mPreviewContainer
    }

    override fun getFolderBackground(): Drawable? {
        return mFolderBackground
    }

    override fun invalidatePreviews() {
        for (iconView in mItemIcons) {
            iconView.invalidate()
        }
    }

    override fun loadItemIcons(shouldReloadSystemIcon: Boolean) {
        mPreviewContainer.loadItemIcons(mInfo, mIconCache, mSerialExecutor)
        mLauncher.updateFolderMessage(mInfo)
    }

    override fun onDropStart(d: DragObject?) {
        mAlphaAnimator.cancel()
    }

    override fun onDragEnter(d: DragObject) {
        if (!isDropable(d.dragInfo)) {
            return
        }
        // The null-safe chain makes a missing folderInfo or contents count as non-empty, so only a
        // known-empty folder outside normal editing ignores the drag.
        if (mLauncher.isInNormalEditing || folderInfo?.contents?.size != 0) {
            mDragOverAnimator.setFloatValues(*getDragEnterAnimatorValues())
            mIsDragingEnter = true
            mDragOverAnimator.start()
            // The haptic fires halfway through the grow, and the folder opens after the grow plus
            // two blink cycles. With a 200 ms short-animation time, that is 100 ms and 200 + 2 ×
            // 300 = 800 ms.
            postDelayed(mPerformHapticRunnable, mDragOverAnimator.duration / 2)
            postDelayed(mDragOpenFolder, mDragOverAnimator.duration + 2 * mAlphaAnimator.duration)
        }
    }

    override fun onDragOver(d: DragObject?) {
    }

    /**
     * The shrink runs only if an enter started the grow. Cancelling the blink and removing both
     * delayed runnables always happens, so a quick exit neither buzzes nor opens the folder.
     */
    override fun onDragExit(d: DragObject?) {
        if (mIsDragingEnter) {
            mDragOverAnimator.setFloatValues(*getDragExitAnimatorValues())
            mIsDragingEnter = false
            mDragOverAnimator.start()
        }
        mAlphaAnimator.cancel()
        removeCallbacks(mPerformHapticRunnable)
        removeCallbacks(mDragOpenFolder)
    }

    override fun onDropCompleted() {
        // Completing a drop takes the same path as leaving, which restores scale and alpha and
        // drops pending callbacks.
        onDragExit(null)
    }

    override fun dropIconIntoFolderIcon(d: DragObject, insertAnim: Boolean) {
        var index = mInfo.count()
        // With drop action 3 and a cellX inside the preview range, the item goes to that slot;
        // otherwise it is appended at the current count.
        if (d.dropAction == 3 && d.dragInfo.cellX < mItemIcons.size) {
            index = d.dragInfo.cellX
        }
        // The index is clamped to the last preview view. For example, with 9 views and 12 items,
        // index 12 aims at view 8, and the check below switches the drag view to fake-target and
        // fade-out mode.
        val targetView: ImageView = mItemIcons[Math.min(index, mItemIcons.size - 1)]
        if (insertAnim) {
            val dv = d.dragView
            val iconWidth = DeviceConfig.getIconWidth().toFloat()
            dv.setTargetScale(
                (targetView.width - targetView.paddingLeft - targetView.paddingRight) / iconWidth)
            if (index >= mItemIcons.size) {
                dv.setFakeTargetMode()
                dv.setFadeoutAnimationMode()
            }
            // A top-left pivot keeps the scaled drag view's corner lined up with the target slot's
            // corner.
            dv.pivotX = 0.0f
            dv.pivotY = 0.0f
            dv.setAnimateTarget(targetView)
        }
        // The middle flag is false only for drop action 3, the case that placed the item at a
        // chosen slot above.
        mInfo.add(d.dragInfo as ShortcutInfo, d.dropAction != 3, mLauncher.getLauncherMode())
        mInfo.notifyDataSetChanged()
    }

    override fun updateBackAnim(path: String?) {
    }

    /**
     * The enter values run from 1 to calAnimScale, and the exit values mirror them, so exit always
     * ends at natural size.
     */
    override fun getDragEnterAnimatorValues(): FloatArray {
        return floatArrayOf(1.0f, calAnimScale())
    }

    override fun getDragExitAnimatorValues(): FloatArray {
        return floatArrayOf(calAnimScale(), 1.0f)
    }

    override fun getHitRect(outRect: Rect) {
        super.getHitRect(outRect)
    }

    override fun setHitRect(outRect: Rect?) {
        if (outRect != null) {
            // On a large fold screen inside a FlexboxItemContainer, the rect is shifted by the
            // container's left edge and spans exactly the icon container's width. Otherwise it is
            // inset by mIconContainer.left on both sides.
            if (DeviceConfig.isInFoldDeviceLargeScreen(mLauncher) && parent is FlexboxItemContainer) {
                val flexboxItemContainerLeft = (parent as FlexboxItemContainer).left
                outRect.set(
                    outRect.left + flexboxItemContainerLeft + mIconContainer.left,
                    mIconContainer.top,
                    (outRect.left + flexboxItemContainerLeft + mIconContainer.left + mIconContainer.width),
                    outRect.bottom
                )
            } else {
                outRect.set(
                    outRect.left + mIconContainer.left,
                    mIconContainer.top,
                    outRect.right - mIconContainer.left,
                    outRect.bottom
                )
            }
        }
    }

    override fun getVisionRect(outRect: Rect?) {
        // The point starts at (0, 0), the preview's origin, and is mapped into this view's
        // coordinates. The rect uses the unscaled measured size because the returned scale is
        // ignored.
        var tmpPos = mTmpPos
        tmpPos[1] = 0.0f
        tmpPos[0] = 0.0f
        Utilities.getDescendantCoordRelativeToAncestor(
            mPreviewContainer,
            this,
            mTmpPos,
            true,
            false
        )
        if (outRect != null) {
            val left = mTmpPos[0].roundToInt()
            val top = mTmpPos[1].roundToInt()
            val right = Math.round(mTmpPos[0] + mPreviewContainer.measuredWidth.toFloat())
            val bottom = Math.round(mTmpPos[1] + mPreviewContainer.measuredHeight.toFloat())
            outRect.set(left, top, right, bottom)
        }
    }

    override fun getPreviewPosition(outRect: Rect?): Float {
        // Unlike getVisionRect, the mapping goes up to the drag layer, and the size is multiplied
        // by the accumulated scale: a 120 px wide container at scale 0.8 gives a 96 px wide rect.
        // outRect must not be null.
        var tmpPos = mTmpPos
        tmpPos[1] = 0.0f
        tmpPos[0] = tmpPos[1]
        val scale = Utilities.getDescendantCoordRelativeToAncestor(
            mPreviewContainer, mLauncher.dragLayer, mTmpPos, true, false
        ) { v: View ->
            v === this || v === mLauncher.getScreenContent()
        }
        val left: Int = mTmpPos.get(0).roundToInt()
        val top: Int = mTmpPos.get(1).roundToInt()
        val right: Int = Math.round(mTmpPos.get(0) + mPreviewContainer.measuredWidth * scale)
        val bottom: Int = Math.round(mTmpPos.get(1) + mPreviewContainer.measuredHeight * scale)
        outRect!!.set(left, top, right, bottom)
        return scale
    }

    override fun getPreviewHeight(): Float {
        // Three preview rows tall. When there are no previews, the height is -1, so this returns
        // -3.
        return (previewIconHeight * 3).toFloat()
    }

    override fun showPreview(show: Boolean) {
        mPreviewContainer.alpha = getFolderPreviewAlpha(show)
        mPreviewContainer.invalidate()
        mNoWordAdapter.invalidateBindElementWhenLauncherInEditMode()
    }

    /**
     * The height is read from the first preview view, which all previews are measured against
     * here; -1 means no previews are bound.
     */
    override fun getPreviewIconHeight(): Float {
        return if (mItemIcons != null && mItemIcons.size > 0) {
            mItemIcons[0].height.toFloat()
        } else -1.0f
    }

    override fun getPreviewCount(): Int {
        return mItemIcons.size
    }

    override fun getPreviewArray(): Array<out ImageView> {
        return mItemIcons
    }

    fun getFolderPreviewIconView(): Array<FolderIconPreviewContainer1X1.PreviewIconView> {
        return mItemIcons
    }

    override fun getIconColumCount(): Int {
        return 3
    }

    override fun getCover(): ImageView {
        return mFolderCover
    }

    override fun getPreviewContainerSnapshot(): Bitmap? {
        return DragController.createViewBitmap(mPreviewContainer, 1.0f)
    }

    override fun drawChild(canvas: Canvas, child: View, drawTime: Long): Boolean {
        val isDrawingInThumbnailView =
            this.isDrawingInThumbnailView || this.isDrawingInScreenPreview
        // In thumbnails or screen previews that use the default folder icon, the bundled art is
        // swapped back in at full alpha, undoing the transparency that blur sets.
        if (isDrawingInThumbnailView && Utilities.isMiuiLauncher() && DeviceConfig.isUseDefaultFolderIcon(
                true
            )
        ) {
            val defaultMiuiIcon = resources.getDrawable(
                if (DeviceConfig.isDarkMode()) {
                    R.drawable.icon_folder1x1_dark
                } else {
                    R.drawable.icon_folder1x1
                }
            )
            defaultMiuiIcon.alpha = 255
            mImageView.setImageDrawable(defaultMiuiIcon)
        }
        // In normal drawing with blur support, the background drawable stays transparent on every
        // pass.
        if (!isDrawingInThumbnailView && !isDrawingInScreenPreview) {
            if (BlurUtilities.isFolderBlurSupported(true) && mImageView.drawable != null) {
                mImageView.drawable.alpha = 0
                mImageView.drawable.invalidateSelf()
            }
        }
        // Thumbnails skip the title entirely.
        return if (this.isDrawingInThumbnailView && child === mTitleContainer) {
            false
        } else if (!this.isDrawingInThumbnailView || !mInfo.isOpened || child !== mIconContainer) {
            super.drawChild(canvas, child, drawTime)
        } else {
            // For an open folder drawn into a thumbnail, the preview is forced to full alpha and
            // visible just for this draw. Both are restored afterwards, so the on-screen state is
            // unchanged.
            val previewAlpha = mPreviewContainer.alpha
            val previewIconAlpha = mImageView.visibility
            mPreviewContainer.alpha = 1.0f
            setPreviewAlpha(View.VISIBLE)
            val result = super.drawChild(canvas, child, drawTime)
            mPreviewContainer.alpha = previewAlpha
            setPreviewAlpha(previewIconAlpha)
            result
        }
    }

    /**
     * Takes effect only on devices with folder blur, and it sets mImageView directly without
     * updating mFolderBackground.
     */
    override fun refreshBackground() {
        if (BlurUtilities.isFolderBlurSupported(true)) {
            if (DeviceConfig.isDefaultMiuiIcon() && Utilities.isMiuiLauncher()) {
                val backgroundDrawable = ResourcesCompat.getDrawable(
                    resources,
                    if (DeviceConfig.isDarkMode()) {
                        R.drawable.icon_folder1x1_dark
                    } else {
                        R.drawable.icon_folder1x1
                    },
                    null
                )!!
                mImageView.setImageDrawable(backgroundDrawable)
            } else {
                mImageView.setImageDrawable(
                    if (WallpaperUtils.hasAppliedLightWallpaper()) {
                        getFolderIconLight(mIconCache)
                    } else {
                        getFolderIcon(mIconCache)
                    }
                )
            }
        }
    }

    /**
     * Despite its name, this sets the visibility of the background image and the cover, not their
     * alpha.
     */
    private fun setPreviewAlpha(visibility: Int) {
        mImageView.visibility = visibility
        mFolderCover.visibility = visibility
    }

    /**
     * The preview is hidden while the back animation runs; stopping or resetting the animation
     * shows it again.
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

    override fun getBackAnimPreviewDrawable(): Drawable? {
        var bitmap: Bitmap? = null
        // The bitmap takes the icon image's size. It is null if creation fails, and then the
        // method returns null.
        bitmap = Utilities.createBitmapSafely(
            (mIconImageView.width).toFloat().roundToInt(),
            mIconImageView.height.toFloat().roundToInt(),
            Bitmap.Config.ARGB_8888
        )
        var folderPreviewDrawable: BitmapDrawable? = null
        if (bitmap != null) {
            sTmpCanvas.run {
                val saveCount = save()
                setBitmap(bitmap)
                // This centres the preview in the bitmap: with a 150 px icon and a 120 px preview,
                // the offset is 15 px on each axis.
                translate(
                    (mIconImageView.width - mPreviewContainer.width) / 2f,
                    (mIconImageView.height - mPreviewContainer.height) / 2f
                )
                this@FolderIcon1x1.mPreviewContainer.draw(sTmpCanvas)
                folderPreviewDrawable = BitmapDrawable(resources, bitmap)
                // The bitmap is detached and the saved state restored so the shared canvas holds
                // no reference for the next call.
                setBitmap(null)
                restoreToCount(saveCount)
            }
        }
        return folderPreviewDrawable
    }

    override fun onIconRemoved() {
        // Calls the single-item overload for every item in the folder's adapter, but only while
        // preview views exist.
        val n: Int = mInfo.count()
        for (i in 0 until n) {
            if (mItemIcons.size > 0) {
                onIconRemoved(mInfo.getAdapter(mLauncher).getItem(i))
            }
        }
    }

    override fun updateSizeOnIconSizeChanged() {
        super.updateSizeOnIconSizeChanged()
        // The superclass resizes the folder icon, and the three image layers are then asked to lay
        // out again at the new size.
        mPreviewContainer.requestLayout()
        mImageView.requestLayout()
        mFolderCover.requestLayout()
    }

    private fun calAnimScale(): Float {
        // The icon height plus top padding on both sides, relative to the icon height. Padding 10
        // and icon 140 give 160 / 140 ≈ 1.14, capped at DEFAULT_DRAG_OVER_ANIM_SCALE.
        val scaledHeight =
            (mIconContainer.paddingTop * 2 + DeviceConfig.getIconHeight()).toFloat()
        return (scaledHeight / DeviceConfig.getIconHeight()).coerceAtMost(FolderIcon.DEFAULT_DRAG_OVER_ANIM_SCALE)
    }

    fun drawOutLine(canvas: Canvas) {
        // isDrawOutline is true only for the duration of this draw, so drawing code can tell an
        // outline pass from a normal one.
        synchronized(mLock) {
            isDrawOutline = true
            draw(canvas)
            isDrawOutline = false
        }
    }

    override fun clearAnimIconsImgData() {
        // Each preview view drops its data through clearData.
        val previewIconViews = getFolderPreviewIconView()
        if (previewIconViews != null) {
            for (previewIconView in previewIconViews) {
                previewIconView.clearData()
            }
        }
    }
}
