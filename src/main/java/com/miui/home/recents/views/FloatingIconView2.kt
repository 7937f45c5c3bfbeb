/*
 * Draws a launcher icon as a standalone view that follows an app-launch or back-to-home animation,
 * placed at the icon's on-screen bounds and moved each frame through translation and scale. init
 * attaches the view under the launcher's floating-icon parent at a stacking index, measures the
 * icon, builds layout params and prepares drawables: adaptive icons keep their layers, with vector
 * layers rasterized into reusable bitmaps, while other icons go through a fill helper and
 * FloatingIconAnimHelper. Each update call fits the height to the rect's aspect ratio, recomputes
 * corner radius, clip paths and badge alpha, and may start the shortcut's back-home animation on
 * the main thread. draw paints background, foreground and badge through those clip paths, then an
 * optional shade and window screenshot. recycle or finishImmediately resets the state, returns
 * bitmaps to a weak cache and posts removal from the parent, which a later init or reparenting
 * cancels.
 */
package com.miui.home.recents.views

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.os.Build
import android.os.Trace
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.drawable.BadgeDrawable
import com.miui.home.common.drawable.FancyDrawableCompat
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.common.utils.PackageResourceUtils
import com.miui.home.common.utils.ViewUtils
import com.miui.home.folder.api.IFolderPreviewIconView
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.PathDataIconUtil
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.launcher.anim.util.FloatingIconAnimHelper
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.sfanim.StretchType
import com.miui.home.recents.util.FloatingIconViewBlurUtils
import com.miui.home.recents.util.RectFSpringAnim
import com.miui.home.recents.util.RectUtil
import com.miui.home.recents.util.Utilities
import com.miui.launcher.utils.MamlUtils

import java.lang.ref.WeakReference
import java.util.LinkedList
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * An instance can be initialized again after recycleView: init cancels the pending removal and
 * skips re-adding when the view still has a parent, and hasInit tells which phase the view is in.
 */
class FloatingIconView2 constructor(context: Context) : View(context),
    RectFSpringAnim.RectFSpringAnimListener, FloatingIconInterface {
    /**
     * The init block appends the hex hash code, so log lines from several floating icons alive at
     * once can be told apart.
     */
    override var TAG: String = "FloatingIconView2"
    /**
     * Converts the rect's absolute left and top into translation relative to where the layout
     * params put the view. In RTL the margin start is measured from the right edge, so the
     * laid-out left is deviceWidth - marginStart - width: with width 1080, margin 100 and view
     * width 200 the left is 780, and rect.left 700 gives translationX -80.
     */
    private fun updateTranslation(rect: RectF, layoutParams: FrameLayout.LayoutParams) {
        translationX =
            if (DeviceConfigs.isLayoutRtl()) rect.left - (DeviceConfigs.getDeviceWidth() - layoutParams.getMarginStart() - layoutParams.width) else rect.left - layoutParams.getMarginStart()
        translationY = rect.top - layoutParams.topMargin
    }

    /**
     * Takes the smaller of the width and height ratios so the scaled view fits inside rect; init
     * sets the pivot to 0,0, so scaling grows right and down from the translated origin. Rect
     * 300x200 with size 100 gives 2. A 0/0 ratio yields NaN, which falls back to 1.
     */
    private fun updateScale(rect: RectF, size: Float) {
        var min = Math.min(rect.width() / size, rect.height() / size)
        if (min.isNaN()) {
            min = 1.0f
        }
        scaleX = min
        scaleY = min
    }

    /**
     * Yields the target only while the weak reference still holds a ShortcutIcon; a cleared
     * reference or another target type (widget, status-bar icon, folder preview) gives null, which
     * turns off the back animation and the cutting check.
     */
    private val shortcutIcon: ShortcutIcon?
        get() {
            return if (mAnimTargetRef == null || mAnimTargetRef!!.get() !is ShortcutIcon) null else mAnimTargetRef!!.get() as ShortcutIcon?
        }

    /**
     * Delegates with drawWindowBgAnim false and windowAlpha 0, so callers of this form never turn
     * on the surface shade.
     */
    override fun update(
        iconRect: RectF,
        rotationIconRect: RectF,
        iconAlpha: Float,
        progress: Float,
        radius: Float,
        isOpening: Boolean,
        isClosing: Boolean,
        cancelAnim: Boolean
    ): TransactionCompat? {
        return update(
            iconRect, rotationIconRect, iconAlpha,
            progress, radius, isOpening, isClosing, cancelAnim,
            false,
            0f
        )
    }

    /**
     * Returns the view to its idle state: drops the target and drawables, resets transforms, paths
     * and flags, hands rasterized bitmaps to the weak cache and posts removal from the parent.
     * hasInit becomes false, so recycle and the postResetBackAnim callback in update do nothing
     * afterwards.
     */
    private fun recycleView() {
        Log.e(TAG, "recycleView", newThrowableIfDebug())
        mAnimTargetRef = null
        visibility = GONE
        setIsDrawIcon(true)
        mLastTime = -1
        mClipPath.reset()
        mForegroundClipPath.reset()
        mIsUseForegroundClipPath = false
        translationX = 0f
        translationY = 0f
        scaleX = 1f
        scaleY = 1f
        alpha = 1f
        hasInit = false
        // Copies the last background bounds into mRealBackgroundBounds before mBackground is
        // dropped below.
        if (mBackground != null && mBackgroundBounds != null) {
            mRealBackgroundBounds.set(mBackgroundBounds!!)
        }
        mIsAdaptiveIcon = false
        mForeground = null
        mBackground = null
        mBackgroundLayer = null
        // update lowers badge alpha only when sf animation is off, so alpha goes back to full
        // under the same condition before the badge references are released.
        if (!SfAnimCapability.shouldUseSfAnim) {
            if (mBadgeLayer != null) {
                mBadgeLayer!!.setAlpha(DRAWABLE_ALPHA_FULL)
            }
            if (mBadge != null) {
                mBadge!!.alpha = DRAWABLE_ALPHA_FULL
            }
        }
        mBadgeLayer = null
        mBadge = null
        // Offered as weak references, so vectorDrawableToBitmapDrawable can reuse a same-sized
        // bitmap on a later init while the garbage collector may still reclaim it.
        if (mTransformedBackgroundLayerDrawable != null) {
            mCachedBitmap.offer(WeakReference(mTransformedBackgroundLayerDrawable!!.bitmap))
            Log.d(TAG, "Recycle Bitmap to cache, Cache size: " + mCachedBitmap.size)
            mTransformedBackgroundLayerDrawable = null
        }
        mForegroundLayers = null
        for (entry in mTransformedForegroundLayerDrawablesMap.entries) {
            // Foreground entries whose rasterization returned null carry no bitmap and are
            // skipped.
            val bitmap = entry.value?.bitmap ?: continue
            mCachedBitmap.offer(WeakReference(bitmap))
            Log.d(TAG, "Recycle Bitmap to cache, Cache size: " + mCachedBitmap.size)
        }
        mTransformedForegroundLayerDrawablesMap.clear()
        mFinalDrawableBounds.setEmpty()
        mCurrentProgress = 0f
        mScreenRectF.setEmpty()
        mFinalDrawableBoundsRectF.setEmpty()
        if (mFadeAnimatorSet != null) {
            mFadeAnimatorSet!!.cancel()
        }
        mShortcutIconImageViewRect.setEmpty()
        mFadeAnimatorSet = null
        mTaskCornerRadius = 0f
        mFloatAnimEnded = false
        mStartSpringAnim = false
        mStartedMamlAnimation = false
        mAnimTargetRef = null
        mAppScreenShotBitmap = null
        Log.d(TAG, "recycleView post: $recycleRunnable")

        // Removal is posted instead of done inline; init, changeToBelowBlurView and
        // changeToAboveBlurView cancel it through removeRecycleCallback, so a view reused before
        // the post runs stays attached.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.post(recycleRunnable)

        if (mTargetAnimHelper != null) {
            mTargetAnimHelper!!.recycle()
        }
        mTargetAnimHelper = null
    }

    /**
     * Per-frame entry point. The order matters: the position is recorded first, then height and
     * scale are fitted, then the corner radius is computed, and only then are clip paths and
     * background bounds rebuilt from those values. Returns null on both paths; no surface
     * transaction is built here.
     */
    override fun update(
        iconRect: RectF,
        rotationIconRect: RectF,
        iconAlpha: Float,
        progress: Float,
        surfaceCornerRadius: Float,
        isOpening: Boolean,
        isClosing: Boolean,
        cancellingAnim: Boolean,
        drawWindowBgAnim: Boolean,
        windowAlpha: Float
    ): TransactionCompat? {
        mIsOpening = isOpening
        mUseSurfaceShade = drawWindowBgAnim
        // Nothing is drawn unless there is an adaptive icon or a filled background and init has
        // measured the icon's image rect; otherwise the frame is only logged.
        if ((mIsAdaptiveIcon || mBackground != null) && !mShortcutIconImageViewRect.isEmpty()) {
            var cornerRadius: Float
            val layoutParams: FrameLayout.LayoutParams = getLayoutParams() as FrameLayout.LayoutParams
            var layoutWidthAndHeight: LayoutWidthAndHeight = LayoutWidthAndHeight(
                layoutParams.width.toFloat(), layoutParams.height.toFloat()
            )
            // When the animated rect is more than 1.1 times the layout width (e.g. 120 against
            // 100), RectUtil.zoomInPixel grows it by one pixel and the surface corner radius is
            // kept; closer to icon size, a cutting icon gets a radius of 0.
            if (layoutWidthAndHeight.width > 0.0f && ((iconRect.width() * 1.0f) / layoutWidthAndHeight.width > 1.1f)) {
                RectUtil.zoomInPixel(iconRect, 1)
                cornerRadius = surfaceCornerRadius
            } else {
                cornerRadius = if (isCuttingIcon()) 0f else surfaceCornerRadius
            }

            // Must run before updateClipPath, which reads the mCurRectF set here to convert the
            // corner radius into view space.
            updateCurrentTimeAndPosition(iconRect)
            // The view stays fully opaque while iconAlpha is above 0.1; below that it drops to
            // 0.001 rather than to 0.
            alpha = if (iconAlpha > 0.1f) 1.0f else 0.001f
            // Keeps the layout width fixed and derives a height, at least 1, that matches the
            // rect's aspect ratio: layout width 100 with a 300x600 rect gives height 200. The
            // value is written straight into the live layout params.
            if (iconRect.width() > 0f) {
                val height: Float = max(
                    1f, (layoutWidthAndHeight.width * 1.0f * iconRect.height()) / iconRect.width()
                )
                if (height > 0.0f && iconRect.height() / (height / 1.0f) < 1.1f) {
                    layoutWidthAndHeight!!.height = max(1f, height)
                    layoutParams.height = height.toInt()
                } else {
                    layoutWidthAndHeight.height = max(1f, height)

                    layoutParams.height = layoutWidthAndHeight.height.toInt()
                }
            }
            // Smaller side of the resized layout, used as the base size by updateScale.
            val min: Float = min(
                layoutWidthAndHeight!!.width, layoutWidthAndHeight.height
            )
            updateTranslation(iconRect, layoutParams)
            updateScale(iconRect, min)
            val calculateRadiusScale: Float = RectUtil.calculateRadiusScale(
                iconRect.width(), iconRect.height(),
                layoutWidthAndHeight.width,
                layoutWidthAndHeight.height,
                mIsVerticalClip
            )
            mFloatingIconViewScale = calculateRadiusScale
            // The radius grows 2.4% for each unit of radius scale above 1 and is never reduced:
            // radius 20 with a scale of 3 gives 20 * (1 + 2 * 0.024) = 20.96.
            mTaskCornerRadius =
                cornerRadius * (1.0f + (0.0f.coerceAtLeast(
                    calculateRadiusScale - 1.0f
                ) * 0.024f))
            // Ratio used for clip insets and background bounds. Big icons always get 1; otherwise
            // it is height over the smaller side, so a 100x200 layout gives 2 and a
            // wider-than-tall layout gives 1.
            val scale: Float = (if (mIsBigIcon) min(
                layoutWidthAndHeight.width, layoutWidthAndHeight.height
            ) else layoutWidthAndHeight.height) / min

            updateClipPath(layoutWidthAndHeight, scale, surfaceCornerRadius, iconRect)
            // Horizontal distance between the current rect's center and the icon's home center, in
            // pixels.
            val centerX: Float = iconRect.centerX() - mShortcutIconImageViewRect.centerX()
            setBackgroundDrawableBounds(scale)
            // Fires at most once per run: only after progress passes 0.5, never while cancelling
            // and only when useBackAnim allows it. mStartedMamlAnimation is reset in recycleView.
            if (!cancellingAnim && useBackAnim() && progress > 0.5f && !mStartedMamlAnimation) {
                mStartedMamlAnimation = true
                // Offset as a fraction of screen width; an offset of 270 on a 1080-wide screen
                // gives 0.25.
                val deviceWidth: Float = centerX / (DeviceConfigs.getDeviceWidth())
                prepareBackAnim()
                // Start and finish are queued back to back on the main thread, so they run in that
                // order after prepareBackAnim.
                notifyBackHome("back_home_start", deviceWidth)
                notifyBackHome("back_home_finish", deviceWidth)
                val shortcutIcon = shortcutIcon
                // Once the shortcut resets its back animation, a non-adaptive icon's fill is
                // rebuilt from mDrawable, because notifyBackHome may have replaced both.
                shortcutIcon?.postResetBackAnim(Runnable {
                    if (hasInit && !mIsAdaptiveIcon && mBackground != null) {
                        val shortcutIcon = this@FloatingIconView2.shortcutIcon
                        if (shortcutIcon != null && shortcutIcon.contentDrawable != null) {
                            shortcutIcon.contentDrawable
                            mBackground = fillDrawable(mDrawable)
                            if (mTargetAnimHelper != null) {
                                mTargetAnimHelper!!.setUpForegroundDrawPaint(mBackground)
                            }
                        }
                    }
                })
            }
            // Window alpha 0.5 becomes shade alpha round(127.5) = 128.
            if (mUseSurfaceShade) {
                mShadePaint.alpha = (DRAWABLE_ALPHA_FULL * windowAlpha).roundToInt()
            }
            // With sf animation the badge is left alone here, and drawBadge skips it entirely.
            if (!SfAnimCapability.shouldUseSfAnim) {
                if (mBadge != null && (mIsBigIcon || forceUseBadgeAlpha())) {
                    mBadge!!.alpha = getBadgeAlpha(progress, mIsOpening, isClosing)
                } else if (mBadgeLayer != null && forceUseBadgeAlpha()) {
                    mBadgeLayer!!.setAlpha(getBadgeAlpha(progress, mIsOpening, isClosing))
                }
            }
            // Redraws with the new clip paths and bounds; invalidateOutline asks the view to
            // rebuild its outline.
            invalidate()
            invalidateOutline()
        } else {
            Log.i(TAG, "return error")
        }
        return null
    }

    /**
     * True only on a fold device in fold large-screen mode while the split-screen controller
     * reports normal mode; update then fades the badge even for small icons and for adaptive badge
     * layers.
     */
    private fun forceUseBadgeAlpha(): Boolean {
        return (DeviceTypeUtils.isFoldDevice() && Application.getInstance()
            .isInFoldLargeScreenMode() && SoscSplitScreenController.getInstance()
            .isNormalMode())
    }

    /**
     * Checked in order: no ShortcutIcon gives false, a non-crop icon gives true, a big icon gives
     * false, and otherwise it is true only when a non-default icon style is active and
     * corner-radius estimation is not used.
     */
    private fun isCuttingIcon(): Boolean {
        return if (shortcutIcon == null) {
            false
        } else if (shortcutIcon?.isCrop == false) {
            true
        } else if (mIsBigIcon) {
            false
        } else !DeviceConfigs.isDefaultMiuiIcon() && !useCornerRadiusEstimate()
    }

    /**
     * Lets the caller flip direction without a full update; useBackAnim and the badge fade read
     * this flag.
     */
    override fun updateOpeningState(isOpeningState: Boolean) {
        mIsOpening = isOpeningState
    }

    /**
     * When false, draw skips background, foreground and badge but still paints the shade and the
     * screenshot.
     */
    override fun setIsDrawIcon(isDraw: Boolean) {
        Log.d(TAG, "setIsDrawIcon, isDraw=$isDraw")
        mIsDrawIcon = isDraw
    }

    override fun isDrawIcon(): Boolean {
        return mIsDrawIcon
    }

    /**
     * Opening fades the badge out over the first 20% of progress (progress 0.1 gives 127); closing
     * fades it in over the last 20% (0.9 gives 127). Any other state hides it with 0.
     */
    private fun getBadgeAlpha(progress: Float, mIsOpening: Boolean, isClose: Boolean): Int {
        if (mIsOpening) {
            return ((1 - map(progress, 0.0f, 0.2f, 0.0f, 1.0f)) * DRAWABLE_ALPHA_FULL).toInt()
        } else if (isClose) {
            return (map(progress, 0.8f, 1.0f, 0.0f, 1.0f) * DRAWABLE_ALPHA_FULL).toInt()
        } else {
            return 0
        }
    }

    /**
     * Linear remap of value from [start1, stop1] to [start2, stop2], clamped to the target range.
     * coerceIn throws if start2 is greater than stop2, and start1 equal to stop1 divides by zero;
     * every call here passes 0 to 1 as the target range.
     */
    private fun map(value: Float, start1: Float, stop1: Float, start2: Float, stop2: Float): Float {
        return ((value - start1) / (stop1 - start1) * (stop2 - start2) + start2).coerceIn(
            start2, stop2
        )
    }

    /**
     * Builds the background fill at the measured image-rect size, passing the clamp, cutting and
     * fill-alpha choices of this icon.
     */
    private fun fillDrawable(drawable: Drawable?): Drawable? {
        return FloatingIconUtils.fillDrawable(
            drawable, isNotFill(), mShortcutIconImageViewRect.width()
                .toInt(), mShortcutIconImageViewRect.height()
                .toInt(), mIsClamp, isCuttingIcon(), fillAlpha
        )
    }

    /**
     * Widgets and status-bar icons use ALPHA_WIDGET_FILL; every other target uses ALPHA_ICON_FILL.
     */
    private val fillAlpha: Int
        private get() = if (mIsWidget || mIsStatusIcon) ALPHA_WIDGET_FILL else ALPHA_ICON_FILL

    /**
     * Adaptive icons, big icons and unclamped icons are passed to the fill helper as not filled.
     */
    private fun isNotFill(): Boolean {
        return mIsAdaptiveIcon || mIsBigIcon || !mIsClamp
    }

    /**
     * Every condition must hold: not a low-memory device, a ShortcutIcon target, closing rather
     * than opening, not the excluded device and package, all-apps not showing and no
     * simple-animation mode. It is checked again inside each posted runnable because state can
     * change before they run.
     */
    private fun useBackAnim(): Boolean {
        return !DeviceLevelUtils.isLowMemoryDevices()
                && shortcutIcon != null && !mIsOpening && !isDisableBackAnimOnK2()
                && !isAllAppsShowing() && !DeviceLevelUtils.isUseSimpleAnim()
    }

    /**
     * False when there is no launcher or no all-apps controller.
     */
    private fun isAllAppsShowing(): Boolean {
        if ((Application.getLauncher() != null) && Application.getLauncher().allAppsController != null
            && Application.getLauncher().allAppsController.isShow
        ) {
            return true
        }
        return false
    }

    /**
     * True only for one device build name combined with one package name in the icon's
     * ShortcutInfo.
     */
    private fun isDisableBackAnimOnK2(): Boolean {
        val shortcutIcon: View? = shortcutIcon
        return (Build.DEVICE == "venus" && shortcutIcon != null && shortcutIcon.tag is ShortcutInfo && "com.xiaomi.shop" == (shortcutIcon.tag as ShortcutInfo).packageName)
    }

    /**
     * Keeps the previous and current rect and timestamp. The first call after recycle (mLastTime
     * is -1) makes previous equal current; later calls shift the old current into previous.
     */
    private fun updateCurrentTimeAndPosition(rect: RectF) {
        val currentTimeMillis: Long = System.currentTimeMillis()
        if (mLastTime == -1L) {
            mLastTime = currentTimeMillis
            mLastRectF.set(rect)
        } else {
            mLastTime = mCurTime
            mLastRectF.set(mCurRectF)
        }
        mCurTime = currentTimeMillis
        mCurRectF.set(rect)
        // mCurrentProgress is derived by RectFSpringAnim from the current rect, the final drawable
        // bounds and the screen rect.
        mCurrentProgress = RectFSpringAnim.getRealProgress(
            mCurRectF, mFinalDrawableBoundsRectF, mScreenRectF, 1001
        )
    }

    /**
     * Reads the target's transparent edge, or 0 once the weak reference is cleared or no target
     * was set.
     */
    private val iconTransparentEdge: Int
        private get() {
            if (mAnimTargetRef != null) {
                val targetIcon = mAnimTargetRef!!.get()
                if (targetIcon != null) {
                    return targetIcon.iconTransparentEdge
                }
            }
            return 0
        }

    /**
     * Rebuilds the background, foreground and shade clip paths for this frame, in unscaled view
     * space. A themed adaptive icon with non-rectangular path data replaces the round rect with
     * that path and returns early, leaving the foreground and shade paths empty and the blur
     * bounds untouched.
     */
    private fun updateClipPath(
        layoutWidthAndHeight: LayoutWidthAndHeight, scale: Float, cornerRadius: Float, rect: RectF
    ) {
        var originX: Float
        var originY: Float
        mClipPath.reset()
        mForegroundClipPath.reset()
        mShadeClipPath.reset()
        val shortcutIcon: View? = shortcutIcon
        // With new icons the clip starts at the view's edge; otherwise it is inset by the icon's
        // transparent edge scaled with the frame's scale, so an edge of 6 at scale 2 insets 12 on
        // each side.
        if (DeviceConfigs.isNewIcons()) {
            originY = 0f
            originX = originY
        } else {
            originX = iconTransparentEdge * 1.0f * scale
            originY = originX
        }
        if (PathDataIconUtil.isSupportThemeAdaptiveIcon() && !DeviceConfigs.isDefaultMiuiIcon() && mIsAdaptiveIcon && shortcutIcon is ShortcutIcon) {
            val iconWidth = shortcutIcon.iconWidth.toFloat()
            val iconHeight = shortcutIcon.iconHeight.toFloat()
            // A rectangular theme path only changes the insets, centering the clip: width percent
            // 0.9 on a 100-pixel icon gives an origin of 5.
            if (PathDataIconUtil.isIconClipPathDataARect()) {
                originX =
                    ((1.0f - PathDataIconUtil.getPathDataWidthPercent()) * iconWidth) / 2
                originY =
                    ((1.0f - PathDataIconUtil.getPathDataHeightPercent()) * iconHeight) / 2
            } else if (PathDataIconUtil.getPathFromPathDataForClipIcon() != null) {
                mClipPath.set(PathDataIconUtil.getPathFromPathDataForClipIcon())
                val scaleY = layoutWidthAndHeight.height / layoutWidthAndHeight.width
                mScaleMatrixForClipPath.reset()
                mScaleMatrixForClipPath.setScale(iconWidth / 100.0f, (iconHeight / 100.0f) * scaleY)
                mClipPath.transform(mScaleMatrixForClipPath)
                return
            }
        }

        val width = layoutWidthAndHeight.width
        val height = layoutWidthAndHeight.height

        // The task corner radius is in screen space; convert it to the view's unscaled space
        val rectScale = mCurRectF.width() / mShortcutIconImageViewRect.width()
        // Divides out the view's scale, so that after scaling the radius appears at
        // mTaskCornerRadius on screen: a radius of 40 with the rect 400 wide against a 100-wide
        // image rect gives 10.
        val clipRadius = mTaskCornerRadius / rectScale
        // Stored for drawWinBackForeground, which maps the screenshot into this area.
        mBackGroundClipBound = RectF(originX, originY, width - originX, height - originY)
        mClipPath.addRoundRect(
            originX,
            originY,
            width - originX,
            height - originY,
            clipRadius,
            clipRadius,
            Path.Direction.CW
        )


        // Used instead of mClipPath for foreground layers when the package is in the
        // foreground-clip list.
        mForegroundClipPath.addRoundRect(
            originX,
            originY,
            width - originX,
            width - originY,
            clipRadius,
            clipRadius,
            Path.Direction.CW
        )

        // Uses the raw surface radius scaled by layout width over rect width, not the adjusted
        // task radius, so the shade and screenshot follow the window's own corners.
        mShadeClipPath.addRoundRect(
            originX,
            originY,
            width - originX,
            height - originY,
            width * cornerRadius / rect.width(),
            width * cornerRadius / rect.width(),
            Path.Direction.CW
        )
        // When the target supports blur, the blur region is set to the same rounded rect and inset
        // as the clip.
        if (FloatingIconViewBlurUtils.isViewSupportBlur(animTarget)) {
            BlurUtilities.setBlurRoundRect(
                this,
                clipRadius.toInt(),
                originX.toInt(),
                originY.toInt(),
                width.toInt() - originX.toInt(),
                height.toInt() - originY.toInt(),
                true
            )
            // Assigning layoutParams back to itself goes through setLayoutParams, which requests a
            // layout with the new height.
            layoutParams.height = layoutWidthAndHeight.height.toInt()
            layoutParams = layoutParams
            Log.d(
                TAG, ("updateClipPath: width = " + getWidth() + " lp.width = "
                        + layoutWidthAndHeight.width + " height = " + getHeight()
                        + " lp.height = " + layoutWidthAndHeight.height)
            )
        }
    }

    /**
     * Clears any back animation the shortcut still has pending from an earlier run; called from
     * init before anything is drawn.
     */
    private fun resetPendingBackAnim() {
        if (useBackAnim()) {
            val shortcutIcon = shortcutIcon
            if (shortcutIcon != null) {
                shortcutIcon!!.resetPendingBackAnim()
            }
        }
    }

    /**
     * Posted to the main thread and queued ahead of the two notifyBackHome posts from update.
     * Non-adaptive icons switch the shortcut to its fancy drawable; adaptive icons hand the
     * layered drawable to the launcher's spring layer-back controller.
     */
    private fun prepareBackAnim() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
            if (useBackAnim()) {
                val shortcutIcon = shortcutIcon
                if (shortcutIcon == null) {
                    return@Runnable
                }
                if (!mIsAdaptiveIcon) {
                    shortcutIcon.changeToFancyDrawable()
                } else if (Application.getLauncher() != null) {
                    Application.getLauncher().getSpringLayerBackController()
                        .prepareBackAnim(mDrawable as LayerAdaptiveIconDrawable?)
                }
                shortcutIcon!!.postResetBackAnim(null)
            }
        })
    }

    /**
     * Runs on the main thread. Adaptive icons refresh mDrawable from the shortcut and forward the
     * command and progress to the spring layer-back controller. Other icons switch to the fancy
     * drawable, rebuild mDrawable and the filled background from the shortcut's content, push the
     * fill to the helper and notify the drawable.
     */
    private fun notifyBackHome(command: String, progress: Float) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(Runnable {
            if (useBackAnim()) {
                val shortcutIcon = shortcutIcon
                if (shortcutIcon == null) {
                    return@Runnable
                }
                if (mIsAdaptiveIcon) {
                    mDrawable = shortcutIcon.getLayerAdaptiveIconDrawable()
                    if (Application.getLauncher() != null) {
                        Application.getLauncher().getSpringLayerBackController()
                            .updateBackAnim(
                                mDrawable as LayerAdaptiveIconDrawable?, command, progress
                            )
                    }
                    return@Runnable
                }
                shortcutIcon.changeToFancyDrawable()
                mDrawable = shortcutIcon!!.getContentDrawable()
                mBackground = fillDrawable(shortcutIcon!!.getContentDrawable())
                if (mTargetAnimHelper != null) {
                    mTargetAnimHelper!!.setUpForegroundDrawPaint(mBackground)
                }
                // Progress is clamped to [-1, 1] before updating the ratio, so an offset of 1.5
                // screen widths is passed as 1.
                if (FancyDrawableCompat.isInstance(mDrawable)) {
                    FancyDrawableCompat.updateRatio(
                        mDrawable, min(
                            1.0f,
                            max(-1.0f, progress)
                        )
                    )
                }
                MamlUtils.notifyBackHome(mDrawable, command)
            }
        })
    }

    override fun onAnimationStart(animator: RectFSpringAnim) {

    }

    /**
     * Detaches this listener so the animator stops calling back into a view that may be reused.
     */
    override fun onAnimationEnd(animator: RectFSpringAnim) {
        animator.removeAnimatorListener(this)
        Log.d(TAG, "onAnimationEnd, try run mEndRunnable")
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute() {

        }
    }

    /**
     * Marks the status-bar animation as cancelled, then runs the same path as a normal end.
     */
    override fun onAnimationCancel(animator: RectFSpringAnim) {
        Log.d(TAG, "onAnimationCancel")
        StatusBarIconTypeAnimHelper.updateAnimStatus(StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_CANCEL)
        onAnimationEnd(animator)
    }

    override fun updateProgress(iconRect: RectF, progress: Float) {

    }

    /**
     * Null before init, after recycleView, or once the target has been garbage collected.
     */
    override val animTarget: LaunchAppAndBackHomeAnimTarget?
        get() {
            if (mAnimTargetRef == null) {
                return null
            }
            return mAnimTargetRef!!.get()
        }

    override fun hideFloatingIcon() {
    }

    /**
     * Returns a new empty RectF on every read.
     */
    override val validIconRectF: RectF
        get() = RectF()

    override val stretchType: StretchType
        get() = StretchType.VMatchHCenter

    /**
     * Returning false lets the framework apply view alpha directly to each draw call instead of
     * through an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    /**
     * Posted to the main thread. Moves only when three-layer blur is supported and the view sits
     * above the blur view; inserting at the blur view's index pushes the blur view up by one, so
     * this view ends just below it.
     */
    @Synchronized
    override fun changeToBelowBlurView(launcher: BaseLauncher?) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute() {
            if (launcher == null) {
                return@execute
            }
            val parentView = launcher.getFloatingIconViewParentViewGroup()
            val indexOfBlurView = parentView.indexOfChild(launcher!!.getBackgroundBlurView())
            val indexOfSelf = parentView.indexOfChild(this)
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                if (indexOfSelf > indexOfBlurView) {
                    parentView.removeView(this)
                    // Cancels any queued recycleRunnable, so a pending removal does not detach the
                    // view right after it is re-added.
                    removeRecycleCallback()
                    parentView.addView(this, indexOfBlurView)
                } else {
                    Log.d(TAG, "changeToBelowBlurView: already below blur")
                }
            }
        }
    }

    /**
     * Returns at once without three-layer blur. Otherwise it always detaches and re-inserts,
     * directly above the blur view, on the main thread.
     */
    @Synchronized
    override fun changeToAboveBlurView(launcher: BaseLauncher?) {
        if (!BlurUtilities.isThreeLayerBlurSupported()) return
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute() {
            if (launcher == null) {
                return@execute
            }
            val parentView = launcher.getFloatingIconViewParentViewGroup()
            parentView.removeView(this)
            removeRecycleCallback()
            // The blur index is read after the view is removed, so it does not shift
            // between removal and insertion.
            val indexOfBlurView: Int = parentView.indexOfChild(launcher.getBackgroundBlurView())
            parentView.addView(this, indexOfBlurView + 1)
        }
    }

    /**
     * Same test as changeToBelowBlurView without moving anything; a view not in the parent has
     * index -1 and gives false.
     */
    fun shouldChangeToBelowBlurView(launcher: BaseLauncher?): Boolean {
        if (launcher == null) return false
        val parentView = launcher.getFloatingIconViewParentViewGroup()
        val indexOfBlurView = parentView.indexOfChild(launcher.getBackgroundBlurView())
        val indexOfSelf = parentView.indexOfChild(this)
        if (BlurUtilities.isThreeLayerBlurSupported() && indexOfSelf > indexOfBlurView) {
            return true
        }
        return false
    }

    /**
     * Removes the view from whatever ViewGroup holds it; posted by recycleView and cancelled by
     * removeRecycleCallback.
     */
    val recycleRunnable: Runnable = Runnable {

        if (parent != null && parent is ViewGroup) {
            val parentView: ViewGroup = parent as ViewGroup
            parentView.removeView(this) }
    }

    /**
     * Must run before any update call. Records the target, attaches the view if needed, measures
     * the icon on screen, sets layout params, bounds and pivot, chooses the adaptive or filled
     * path, then builds the drawables in setIcon. A null launcher logs and returns with hasInit
     * unchanged.
     */
    override fun init(
        launcher: BaseLauncher?,
        animTarget: LaunchAppAndBackHomeAnimTarget,
        drawable: Drawable?,
        surface: SurfaceControlCompat?,
        isOpening: Boolean,
        blurOpen: Boolean,
        blurWithAlpha: Boolean,
        allowAnim: Boolean,
        mirrorBlurType: IconLayerType,
        isFullScreenWidget: Boolean,
        useShadowPath: Boolean
    ) {
        if (launcher == null) {
            Log.e(TAG, "init launcher=$launcher, icon=$animTarget")
            return
        };
        // Stored before anything else so shortcutIcon and animTarget resolve during the rest of
        // init.
        mAnimTargetRef = WeakReference(animTarget)
        removeRecycleCallback()
        // A view still attached from an earlier use keeps its position and only logs it.
        if (parent == null) {
            val parentView = launcher.getFloatingIconViewParentViewGroup()
            var index: Int
            // With three-layer blur the view goes just above the blur view; if the blur view is
            // missing, indexOfChild gives -1 and the index becomes 0.
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                index = parentView.indexOfChild(launcher.getBackgroundBlurView()) + 1
            } else {
                // Otherwise it goes after the shortcut menu layer and after any floating icons
                // already there, so newer icons stack on top: menu at 3 with floating icons at 4
                // and 5 gives index 6.
                index = parentView.indexOfChild(launcher.getShortcutMenuLayer()) + 1
                var i = index
                val childCount = parentView.getChildCount()
                while (i < childCount) {
                    if (parentView.getChildAt(i) !is FloatingIconView2) {
                        break;
                    }
                    i++
                }
                index = i
            }
            parentView.addView(this, index)
            Log.d(
                TAG,
                "init addView: ${getCurrentPackageName()}, index: ${parentView.indexOfChild(this)}, rootView:$parentView"
            )
        } else {
            val parent = launcher.getFloatingIconViewParentViewGroup()
            Log.d(
                TAG,
                "init blur: ${parent.indexOfChild(launcher.getBackgroundBlurView())}, this: ${
                    parent.indexOfChild(this)
                }"
            )
        }
        mIsOpening = isOpening
        mIsFoldLargeScreenLandscape = DeviceConfigs.isInFoldLargeScreenWithoutSplit(launcher) &&
                DeviceConfigs.isScreenOrientationLandscape()
        mShortcutIconImageViewRect.setEmpty()
        // Full-screen rect, later passed with the current rect to RectFSpringAnim.getRealProgress.
        mScreenRectF.set(
            0.0f, 0.0f,
            DeviceConfigs.getDeviceWidth().toFloat(),
            DeviceConfigs.getDeviceHeight().toFloat()
        )
        FloatingIconViewBlurUtils.resetBlur(this, animTarget)
        val shortcutIcon: ShortcutIcon? = shortcutIcon
        var packageName: String? = null
        if (shortcutIcon != null && shortcutIcon.tag is ShortcutInfo) {
            val info = (shortcutIcon.tag as ShortcutInfo)
            packageName = info.packageName;
        }
        if (shortcutIcon != null) {
            mIsVerticalShape = shortcutIcon.isVerticalShape()
            mIsVerticalClip = shortcutIcon.isVerticalClip()
        }
        // An explicit drawable wins; otherwise the target supplies its content drawable.
        mDrawable = if (drawable == null) animTarget.getContentDrawable() else drawable
        mIsBigIcon = animTarget.isBigIcon()
        // Decides the drawing path for the whole run: layered drawing with rasterized vectors, or
        // a filled background drawn through FloatingIconAnimHelper.
        mIsAdaptiveIcon = isUseAdaptiveIcon(mDrawable, packageName)
        mIsWidget = animTarget is WidgetTypeAnimTarget
        mIsStatusIcon = animTarget is StatusBarIconTypeAnimTarget
        // The image-to-image-view size differences are only read for big icons; the height
        // difference is later passed to the helper's drawBackground.
        if (mIsBigIcon) {
            mWidthDiffBetweenImageAndImageView =
                animTarget.getWidthDiffBetweenImageAndImageView()
            mHeightDiffBetweenImageAndImageView =
                animTarget.getHeightDiffBetweenImageAndImageView()
        }
        resetPendingBackAnim()
        // Fills mShortcutIconImageViewRect, which update requires to be non-empty before it draws.
        getLocationBoundsForView(launcher, animTarget, mShortcutIconImageViewRect)
        val createLayoutParams: FrameLayout.LayoutParams =
            createLayoutParams(mShortcutIconImageViewRect)

        // Lays the view out at once at the icon's bounds, so it has a size before the first
        // frame's measure pass.
        layout(
            createLayoutParams.getMarginStart(),
            createLayoutParams.topMargin,
            createLayoutParams.getMarginStart() + createLayoutParams.width,
            createLayoutParams.topMargin + createLayoutParams.height
        )
        // Only non-adaptive icons get the helper, configured with the clamp and cutting flags and
        // the layout size.
        if (!mIsAdaptiveIcon) {
            mTargetAnimHelper = FloatingIconAnimHelper()
            // Clamped when the icon is cropped and either the default icon style is active outside
            // the alternate launcher build, or the target is a widget.
            mIsClamp = (DeviceConfigs.isDefaultMiuiIcon() && !BuildConfigUtils.isPocoLauncher() ||
                    mIsWidget) && animTarget.isCrop
            mTargetAnimHelper!!.setIsClamp(mIsClamp)
            mTargetAnimHelper!!.setIsCutting(isCuttingIcon())
            mTargetAnimHelper!!.setIconWidthAndHeight(
                createLayoutParams.width, createLayoutParams.height
            )
        }
        setLayoutParams(createLayoutParams)
        // Adaptive layers extend past the view on every side by the platform's extra inset
        // fraction of the width; other icons get 0.
        val offsetForIconBounds: Int =
            getOffsetForIconBounds(mIsAdaptiveIcon, createLayoutParams.width.toFloat())
        // With offset 20 and a 120x120 layout the bounds are (-20, -20, 140, 140).
        mFinalDrawableBounds.set(
            -offsetForIconBounds, -offsetForIconBounds,
            createLayoutParams.width + offsetForIconBounds,
            createLayoutParams.height + offsetForIconBounds
        )
        mFinalDrawableBoundsRectF.set(mFinalDrawableBounds)
        Log.d(
            TAG, ("init, icon=" + animTarget + ", mIsAdaptiveIcon=" + mIsAdaptiveIcon
                    + ", iconOffset=" + offsetForIconBounds + ", isBigIcon=" + mIsBigIcon
                    + ", isVerticalShape=" + mIsVerticalShape
                    + ", isVerticalClip=" + mIsVerticalClip
                    + ", mIsClamp=" + mIsClamp
                    + ", mDrawable" + mDrawable
                    + ", clipToOutline" + getClipToOutline())
        )
        // Scale and translate from the top-left corner
        setPivotX(0f)
        setPivotY(0f)

        // hasInit is set before setIcon, so a postResetBackAnim callback that fires during drawing
        // setup already sees the view as initialized.
        hasInit = true
        setVisibility(View.VISIBLE)
        setIsDrawIcon(true)
        setIcon()
    }

    /**
     * Rounds the rect into size and margins. In RTL the start margin is the distance from the
     * right edge: width 1080, left 780 and width 200 give a margin of 100, the inverse of
     * updateTranslation.
     */
    private fun createLayoutParams(rect: RectF): FrameLayout.LayoutParams {
        val layoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            Math.round(rect.width()), Math.round(rect.height())
        )
        if (DeviceConfigs.isLayoutRtl()) {
            layoutParams.setMarginStart(Math.round(DeviceConfigs.getDeviceWidth() - rect.left - layoutParams.width))
        } else {
            layoutParams.setMarginStart(Math.round(rect.left))
        }
        layoutParams.topMargin = Math.round(rect.top)
        return layoutParams
    }

    /**
     * False when the target is not a ShortcutIcon.
     */
    fun useCornerRadiusEstimate(): Boolean {
        val shortcutIcon = shortcutIcon
        return shortcutIcon != null && PathDataIconUtil.useCornerRadiusEstimate(shortcutIcon)
    }

    companion object {
        /**
         * Scratch rect shared by every instance, used only inside setBackgroundDrawableBounds.
         */
        private val sTmpRect: Rect = Rect()
        /**
         * Requires a LayerAdaptiveIconDrawable, a device that is not low on memory, a build other
         * than the alternate launcher build, and either no package name or one absent from the
         * not-use-adaptive list.
         */
        fun isUseAdaptiveIcon(drawable: Drawable?, packageName: String?): Boolean {
            return ((drawable is LayerAdaptiveIconDrawable) && !DeviceLevelUtils.isLowMemoryDevices()) && !BuildConfigUtils.isPocoLauncher() && (TextUtils.isEmpty(packageName) || !PackageResourceUtils.getInstance()
                .getNotUseAdaptiveIconPkgList().contains(packageName))
        }

        /**
         * Launcher views are measured relative to the launcher root, with width and height of at
         * least 1 so later ratios never divide by zero; other targets report their original
         * location. The return value is always 0 and init ignores it.
         */
        private fun getLocationBoundsForView(
            launcher: BaseLauncher, targetIcon: LaunchAppAndBackHomeAnimTarget, rectF: RectF
        ): Float {
            if (targetIcon.isLauncherView()) {
                val position = FloatArray(2)
                ViewUtils.getDescendantCoordRelativeToAncestor(
                    targetIcon.getAnimTargetContainerView(), launcher.getRootView(), position, false,
                    false
                )
                rectF.set(
                    0.0f, 0.0f,
                    max(1, targetIcon.getAnimTargetWidth()).toFloat(),
                    max(1, targetIcon.getAnimTargetHeight()).toFloat()
                )
                rectF.offset(position[0], position[1])
            } else {
                rectF.set(targetIcon.getAnimTargetOriginalLocation())
            }
            return 0.0f
        }

        private fun getOffsetForIconBounds(isAdaptiveIcon: Boolean, layoutWidth: Float): Int {
            if (!isAdaptiveIcon) {
                return 0
            }
            return (layoutWidth * AdaptiveIconDrawable.getExtraInsetFraction()).toInt()
        }
    }

    /**
     * True between a completed init and recycleView; recycle and the back-animation reset callback
     * do nothing while it is false.
     */
    private var hasInit: Boolean = false
    private var mAllowTouch: Boolean = false
    /**
     * Weak so the floating view never keeps the icon alive; every reader checks for a cleared
     * reference.
     */
    private var mAnimTargetRef: WeakReference<LaunchAppAndBackHomeAnimTarget>? = null
    private var mAppScreenShotBitmap: Bitmap? = null
    private var mBackground: Drawable? = null
    private var mBackgroundBounds: Rect? = null
    private var mBackgroundLayer: LayerAdaptiveIconDrawable.Layer? = null
    private var mBadge: Drawable? = null
    private var mBadgeLayer: LayerAdaptiveIconDrawable.Layer? = null
    private var mBitmapEraser: Paint? = null
    private var mCurrentProgress: Float = 0.0f
    private var mDrawable: Drawable? = null
    private var mFadeAnimatorSet: AnimatorSet? = null
    private var mFloatAnimEnded: Boolean = false
    /**
     * Radius scale from the latest update.
     */
    private var mFloatingIconViewScale: Float = 0.0f
    private var mForeground: Drawable? = null
    private var mForegroundLayers: List<LayerAdaptiveIconDrawable.Layer>? = null
    private var mHeightDiffBetweenImageAndImageView: Int = 0
    private var mIsAdaptiveIcon: Boolean = false
    private var mIsBigIcon: Boolean = false
    private var mIsClamp: Boolean = false
    private var mIsFoldLargeScreenLandscape: Boolean = false
    private var mIsOpening: Boolean = false
    private var mIsStatusIcon: Boolean = false
    private var mIsUseForegroundClipPath: Boolean = false
    private var mIsVerticalClip: Boolean = false
    private var mIsVerticalShape: Boolean = false
    private var mIsWidget: Boolean = false
    private var mStartSpringAnim: Boolean = false
    /**
     * Guards the back-home trigger in update so it fires once per run.
     */
    private var mStartedMamlAnimation: Boolean = false
    private var mTargetAnimHelper: FloatingIconAnimHelper? = null
    private var mTaskCornerRadius: Float = 0.0f
    /**
     * Rasterized background layer; its bitmap goes back to mCachedBitmap in recycleView.
     */
    private var mTransformedBackgroundLayerDrawable: BitmapDrawable? = null
    private var mUseSurfaceShade = false
    private var mWidthDiffBetweenImageAndImageView: Int = 0

    private val DRAWABLE_ALPHA_FULL = 255

    /**
     * Maps each foreground VectorDrawable to its rasterized copy; an entry may hold null when
     * rasterization was not possible, and drawForeground then uses the vector itself.
     */
    private val mTransformedForegroundLayerDrawablesMap = ArrayMap<VectorDrawable, BitmapDrawable?>(4)
    /**
     * Cache of bitmaps from earlier runs; weak references let memory be reclaimed, and the reuse
     * loop drops dead or wrongly sized entries.
     */
    private val mCachedBitmap = LinkedList<WeakReference<Bitmap>>()
    private val mRealBackgroundBounds = Rect()
    /**
     * The icon's on-screen image rect from init; empty means update does nothing.
     */
    private var mShortcutIconImageViewRect = RectF()

    private val mFinalDrawableBounds = Rect()
    private val mFinalDrawableBoundsRectF = RectF()
    private val mClipPath = Path()
    private val mForegroundClipPath = Path()


    /**
     * -1 marks "no frame recorded yet" for updateCurrentTimeAndPosition.
     */
    private var mLastTime: Long = -1
    private var mCurTime: Long = -1
    private val mLastRectF = RectF()
    private val mCurRectF = RectF()

    /**
     * Scratch bounds for rasterization; the resulting BitmapDrawable receives these bounds.
     */
    private val mTransformBounds = Rect()
    private var mBackgroundLayerBounds = Rect()
    private var mForegroundLayerBounds = Rect()
    /**
     * Scratch bounds shared by the draw methods to compute canvas scale against a drawable's own
     * bounds.
     */
    private val mOriginalBounds = Rect()
    private val mScreenRectF = RectF()
    private val mOriginalBackgroundBounds = Rect()
    private var mScaleMatrixForClipPath = Matrix()
    private var mIsDrawIcon: Boolean = true

    /**
     * -0x1 is the ARGB int with all bits set, opaque white.
     */
    private var DEFAULT_SHADE_COLOR: Int = -0x1
    private var mShadePaint: Paint = Paint()
    /**
     * Paint for the window screenshot; its alpha comes from setSurfaceAlpha and the screenshot is
     * drawn only while it is above 0.
     */
    private var mWinBgPaint: Paint? = Paint()
    /**
     * Set in updateClipPath; the screenshot is drawn only while it has positive width and height.
     */
    private var mBackGroundClipBound: RectF? = RectF()
    /**
     * Source rect into the screenshot; left and top stay 0 and drawWinBackForeground sets right
     * and bottom each draw.
     */
    private val mAppScreenShotRect: Rect = Rect(0, 0, 0, 0)
    private val mShadeClipPath = Path()


    /**
     * A non-null bitmap, together with a positive window paint alpha, turns on the screenshot pass
     * in draw.
     */
    override fun setAppScreenShotBitmap(bitmap: Bitmap?) {
        MiuiHomeLog.debug(TAG, " setWindowBackgroundBitmap , appScreenShotBitmap=$bitmap")
        mAppScreenShotBitmap = bitmap
    }
    /**
     * Alpha 0.5 becomes paint alpha 128.
     */
    override fun setSurfaceAlpha(alpha: Float) {
        MiuiHomeLog.debug(TAG, " setSurfaceAlpha=$alpha")
        mWinBgPaint!!.alpha = (DRAWABLE_ALPHA_FULL * alpha).roundToInt()
    }

    override val drawWindowMask: Boolean
        get() = false

    override val floatingIconSurfaceControl: SurfaceControlCompat?
        get() = null

    override var shadeColor: Int
        get() = mShadePaint.color
        set(color) {
            mShadePaint.color = color
        }

    /**
     * While allowed, both touch overrides report every event as consumed, so events stop at this
     * view.
     */
    override fun allowTouch(allow: Boolean) {
        mAllowTouch = allow
    }

    /**
     * Property initializers run in declaration order before this block, so mShadePaint and TAG
     * already exist here.
     */
    init {
        mShadePaint.color = DEFAULT_SHADE_COLOR
        TAG += Integer.toHexString(hashCode())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (mAllowTouch) {
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (mAllowTouch) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Blur configuration depends on the current target, so it is set on attach and cleared on
     * detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        FloatingIconViewBlurUtils.setFloatingIconViewBlur(this, animTarget);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FloatingIconViewBlurUtils.clearFloatingIconViewBlurConfig(this);
    }

    /**
     * Builds the drawables for the chosen path, then sets background bounds at scale 1 and
     * redraws. A drawable with empty bounds first receives mFinalDrawableBounds, so later layer
     * and bounds ratios do not divide by zero.
     */
    private fun setIcon() {
        if (mDrawable != null && mDrawable!!.bounds != null && mDrawable!!.bounds.isEmpty) {
            mDrawable!!.bounds = mFinalDrawableBounds
        }
        if (mIsAdaptiveIcon) {
            mDrawable as LayerAdaptiveIconDrawable
            mBackgroundLayer = (mDrawable as LayerAdaptiveIconDrawable).backgroundLayer
            if (mBackgroundLayer != null) {
                val backgroundDrawable = (mBackgroundLayer!!.currentShowDrawable)
                // The background layer is rasterized only when its current drawable is a
                // VectorDrawable; otherwise this stays null and drawBackground uses the layer
                // drawable directly.
                mTransformedBackgroundLayerDrawable = vectorDrawableToBitmapDrawable(
                    backgroundDrawable
                )
            }
            mForegroundLayers = (mDrawable as LayerAdaptiveIconDrawable).foregroundLayers
            if (mForegroundLayers != null) {
                for (layer in mForegroundLayers!!) {
                    val foregroundDrawable = layer.currentShowDrawable
                    // Non-vector foreground drawables get no map entry and are drawn as they are.
                    if (foregroundDrawable is VectorDrawable) {
                        mTransformedForegroundLayerDrawablesMap[foregroundDrawable] =
                            vectorDrawableToBitmapDrawable(foregroundDrawable)
                    }
                }
            }
            mBadgeLayer = (mDrawable as LayerAdaptiveIconDrawable).badgeLayer
            // Both layer bound sets start at the final bounds; setBackgroundDrawableBounds then
            // replaces the background bounds with the scaled rect.
            setBackgroundLayerBounds(mFinalDrawableBounds)
            setForegroundLayerBounds(mFinalDrawableBounds)
            val shortcutIconView = shortcutIcon
            if (shortcutIconView != null && shortcutIconView.tag is ShortcutInfo) {
                val packageName = (shortcutIconView.tag as ShortcutInfo).packageName
                // The foreground clip path is used only when the package name is non-empty and
                // listed.
                mIsUseForegroundClipPath =
                    !TextUtils.isEmpty(packageName) && PackageResourceUtils.getInstance()
                        .getUseForegroundClipPathPkgList()
                        .contains(packageName)
            }
        } else {
            // A BadgeDrawable is split: its back drawable becomes the filled background, null if
            // absent, and its badge is kept for alpha and drawing.
            if (mDrawable is BadgeDrawable) {
                val badgeDrawable = (mDrawable as BadgeDrawable)
                mBackground =
                    if (badgeDrawable.getBackDrawable() != null) fillDrawable(badgeDrawable.getBackDrawable()) else null
                mBadge = badgeDrawable.getBadgeDrawable()
            } else {
                mBackground = fillDrawable(mDrawable)
                if (mBackground != null) {
                    mBackgroundBounds = Rect(
                        0, 0,
                        mBackground!!.intrinsicWidth,
                        mBackground!!.intrinsicHeight
                    )
                } else {
                    // If the fill helper returns null, a transparent ColorDrawable stands in so
                    // later code always has a background, with bounds taken from the final
                    // drawable bounds.
                    mBackground = ColorDrawable(0)
                    mBackgroundBounds = Rect(mFinalDrawableBounds)
                }
            }
            // The helper's paint must be set up again whenever mBackground changes, as also done
            // after back-home updates.
            if (mTargetAnimHelper != null) {
                mTargetAnimHelper!!.setUpForegroundDrawPaint(mBackground)
            }
            if (mForeground == null) {
                mForeground = ColorDrawable(0)
            }
            // Starts from the final bounds; setBackgroundDrawableBounds below rescales them.
            mRealBackgroundBounds.set(mFinalDrawableBounds)
        }
        // Applies scale 1, the state before the first update supplies its own scale.
        setBackgroundDrawableBounds(1.0f)
        invalidate()
    }

    private fun setBackgroundLayerBounds(rect: Rect) {
        if (mBackgroundLayer != null) {
            mBackgroundLayerBounds.set(rect)
        }
    }

    private fun setForegroundLayerBounds(rect: Rect) {
        if (mForegroundLayers != null) {
            mForegroundLayerBounds.set(rect)
        }
    }

    /**
     * Logs every alpha change with a debug stack to trace who changes visibility during the
     * animation.
     */
    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
        MiuiHomeLog.debug(
            TAG, "setAlpha: " + alpha + ", "
                    + Log.getStackTraceString(newThrowableIfDebug())
        );
    }

    /**
     * Scales the final bounds about their center, then moves the rect so its top is the original
     * top times scale. Non-adaptive icons keep the left at 0 or less, so a scaled left of 10
     * becomes 0 while -50 stays; adaptive icons keep the centered left. Adaptive top -20 at scale
     * 1.5 becomes -30.
     */
    private fun setBackgroundDrawableBounds(scale: Float) {
        sTmpRect.set(mFinalDrawableBounds)
        Utilities.scaleRectAboutCenter(sTmpRect, scale)
        var offsetX = sTmpRect.left
        if (!mIsAdaptiveIcon) {
            offsetX = Math.min(0, offsetX)
        }
        sTmpRect.offsetTo(offsetX, (mFinalDrawableBounds.top * scale).toInt())
        if (!mIsAdaptiveIcon) {
            mRealBackgroundBounds.set(sTmpRect)
        } else {
            setBackgroundLayerBounds(sTmpRect)
        }
    }

    /**
     * Rasterizes a VectorDrawable at its current bounds size, reusing a cached bitmap of that
     * exact size when one is still alive. Non-vector input or zero width or height returns null,
     * and callers then draw the original drawable.
     */
    private fun vectorDrawableToBitmapDrawable(drawable: Drawable): BitmapDrawable? {
        if (drawable !is VectorDrawable) {
            return null
        }
        // Copies the bounds rather than holding the drawable's own rect, since the rect is later
        // handed to the new BitmapDrawable.
        drawable.copyBounds(mTransformBounds)
        val width = mTransformBounds.width()
        val height = mTransformBounds.height()
        @Suppress("NAME_SHADOWING") val drawable =
            drawable as VectorDrawable
        if (width != 0 && height != 0) {
            val canvas = Canvas()
            var bitmap: Bitmap? = null
            // Reuse a still-alive cached bitmap of the same size; others are dropped from the cache
            var cachedBmpRef: WeakReference<Bitmap>? = mCachedBitmap.poll()
            while (cachedBmpRef != null || bitmap != null) {
                bitmap = cachedBmpRef?.get()
                if (bitmap != null && bitmap.width == width && bitmap.height == height) {
                    canvas.setBitmap(bitmap)
                    // A reused bitmap still holds old pixels, so it is wiped with a CLEAR-mode
                    // paint, created once and kept.
                    if (mBitmapEraser == null) {
                        mBitmapEraser = Paint()
                        mBitmapEraser!!.xfermode =
                            PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    }
                    canvas.drawPaint(mBitmapEraser!!)
                    Log.d(TAG, "Reuse Bitmap")
                    break
                } else {
                    cachedBmpRef = mCachedBitmap.poll()
                }
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                canvas.setBitmap(bitmap)
                Log.d(TAG, "Create new Bitmap")
            }
            // Shifts drawing so the drawable's top-left lands at the bitmap's origin, even for
            // negative bounds such as the adaptive inset.
            canvas.translate(
                -mTransformBounds.left.toFloat(),
                -mTransformBounds.top.toFloat()
            )
            drawable.draw(canvas)
            Log.d(
                TAG, ("Transform VectorDrawable to BitmapDrawable, "
                        + "width: " + width + " height: " + height + " bounds: "
                        + mTransformBounds)
            )
            // Gets the same bounds as the vector, so the draw methods compute the same scale for
            // either form.
            @Suppress("NAME_SHADOWING") val drawable = BitmapDrawable(resources, bitmap)
            drawable.bounds = mTransformBounds
            return drawable
        }
        return null
    }

    /**
     * Paint order: background, then foreground layers and badge, then the shade and the screenshot
     * on top. Icon drawing can be turned off alone with setIsDrawIcon while shade and screenshot
     * continue.
     */
    override fun draw(canvas: Canvas) {
        if (mIsDrawIcon) {
            Trace.beginSection("drawBackground")
            drawBackground(canvas)
            Trace.endSection()
            val size: Int = if (mForegroundLayers == null) 0 else mForegroundLayers!!.size
            Trace.beginSection("drawForeground,layer size = $size")
            drawForeground(canvas)
            drawBadge(canvas)
            Trace.endSection()
        }
        if (mUseSurfaceShade && mShadePaint.alpha > 0) {
            Trace.beginSection("drawShade")
            drawCoverForeground(canvas)
            Trace.endSection()
        }
        // The screenshot needs a bitmap, a visible paint and a non-empty clip area;
        // drawWinBackForeground divides by the area's width.
        if (mAppScreenShotBitmap != null
            && mWinBgPaint!!.alpha > 0
            && mBackGroundClipBound != null
            && mBackGroundClipBound!!.height() > 0 && mBackGroundClipBound!!.width() > 0) {
            Trace.beginSection("appScreenShot")
            drawWinBackForeground(canvas)
            Trace.endSection()
        }
    }


    /**
     * Draws the screenshot into the background clip area through the shade path. The source rect
     * uses the bitmap's full width and a height matching the area's aspect ratio: width 1080 with
     * a 100x200 area gives bottom 2160. Both area sizes are truncated to ints before the division.
     */
    private fun drawWinBackForeground(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(mShadeClipPath)
        val width = mAppScreenShotBitmap!!.width
        mAppScreenShotRect.right = width
        mAppScreenShotRect.bottom =
            width * mBackGroundClipBound!!.height().toInt() / mBackGroundClipBound!!.width()
                .toInt()
        canvas.drawBitmap(mAppScreenShotBitmap!!, mAppScreenShotRect, mBackGroundClipBound!!, mWinBgPaint!!)
        canvas.restoreToCount(save)
    }

    /**
     * Adaptive icons draw the background layer, or its rasterized copy, clipped to mClipPath and
     * scaled from the drawable's own bounds to mBackgroundLayerBounds. Other icons delegate the
     * clip and fill to FloatingIconAnimHelper.
     */
    private fun drawBackground(canvas: Canvas) {
        val save = canvas.save()
        if (mIsAdaptiveIcon && mBackgroundLayer != null && mBackgroundLayer!!.drawable != null) {
            canvas.clipPath(mClipPath)
            val drawable =
                mTransformedBackgroundLayerDrawable ?: mBackgroundLayer!!.currentShowDrawable!!
            mOriginalBounds.set(drawable.bounds)
            // Layer bounds 160 wide against drawable bounds 120 wide scale the canvas by 1.333.
            canvas.scale(
                mBackgroundLayerBounds.width() * 1.0f / mOriginalBounds.width(),
                mBackgroundLayerBounds.height() * 1.0f / mOriginalBounds.height()
            )
            drawable.draw(canvas)
            canvas.restoreToCount(save)
            return
        }
        if (mTargetAnimHelper != null) {
            val layoutParams = getLayoutParams() as FrameLayout.LayoutParams
            mTargetAnimHelper!!.drawBackground(
                canvas,
                mClipPath, layoutParams, mHeightDiffBetweenImageAndImageView
            )
        }
        canvas.restoreToCount(save)
    }

    /**
     * Fills the shade path with the shade paint, whose alpha tracks the window alpha passed to
     * update.
     */
    private fun drawCoverForeground(canvas: Canvas) {
        val save = canvas.save()
        canvas.drawPath(mShadeClipPath, mShadePaint)
        canvas.restoreToCount(save)
    }

    /**
     * Each adaptive foreground layer is clipped and scaled on its own save, from its bounds to
     * mForegroundLayerBounds; non-adaptive icons draw mForeground through mClipPath.
     */
    private fun drawForeground(canvas: Canvas) {
        val save = canvas.save()
        val isAdaptiveIcon = mIsAdaptiveIcon
        val foregroundLayers: List<LayerAdaptiveIconDrawable.Layer>? = mForegroundLayers
        if (isAdaptiveIcon && foregroundLayers != null) {
            for (layer in foregroundLayers) {
                if (layer.drawable != null) {
                    canvas.save()
                    canvas.clipPath(if (mIsUseForegroundClipPath) mForegroundClipPath else mClipPath)
                    val drawable = layer.currentShowDrawable
                    // A vector with a rasterized copy uses the bitmap; one without falls back to
                    // the vector itself.
                    val drawableToDraw = if (drawable is VectorDrawable)
                        (mTransformedForegroundLayerDrawablesMap[drawable] ?: drawable)
                    else
                        drawable
                    mOriginalBounds.set(drawableToDraw!!.bounds)
                    canvas.scale(
                        mForegroundLayerBounds.width() * 1.0f / mOriginalBounds.width(),
                        mForegroundLayerBounds.height() * 1.0f / mOriginalBounds.height()
                    )
                    drawableToDraw.draw(canvas)
                    canvas.restore()
                }
            }
        } else if (!mIsAdaptiveIcon && mForeground != null) {
            canvas.save()
            canvas.clipPath(mClipPath)
            mForeground!!.draw(canvas)
            canvas.restore()
        }
        canvas.restoreToCount(save)
    }

    /**
     * Skipped entirely with sf animation. Otherwise an adaptive badge layer takes precedence over
     * the badge of a BadgeDrawable.
     */
    private fun drawBadge(canvas: Canvas) {
        if (SfAnimCapability.shouldUseSfAnim) {
            return
        }
        canvas.save()
        var badge: Drawable? = null
        if (mIsAdaptiveIcon && mBadgeLayer != null && mBadgeLayer!!.drawable != null) {
            badge = mBadgeLayer!!.drawable
        }
        if (badge == null && mDrawable is BadgeDrawable) {
            badge = (mDrawable as BadgeDrawable).getBadgeDrawable()
        }
        if (badge != null) {
            canvas.scale(
                mFinalDrawableBounds.width() * 1.0f / mOriginalBounds.width(),
                mFinalDrawableBounds.height() * 1.0f / mOriginalBounds.height()
            )
            mOriginalBounds.set(badge.bounds)
            badge.draw(canvas)
            badge.bounds = mOriginalBounds
        }
        canvas.restore()
    }

    /**
     * Shows the original icon again before recycling, so the home screen does not keep a hidden
     * icon.
     */
    fun finishImmediately() {
        Log.d(TAG, "finishImmediately ", newThrowableIfDebug())
        val p = animTarget
        p?.let {
            it.showIcon()
        }
        recycleView()
        removeAnimationEndListener()
    }

    private fun removeAnimationEndListener() {
    }


    /**
     * Cancels a queued recycleRunnable; needed wherever the view is kept or re-added after
     * recycleView may have run.
     */
    private fun removeRecycleCallback() {
        Log.d(TAG, "removeRecycleCallback: $recycleRunnable")
        TouchInteractionService.MAIN_THREAD_EXECUTOR.handler.removeCallbacks(recycleRunnable)
    }

    /**
     * Runs on the main thread and does nothing unless init completed. isSlow is not read.
     */
    override fun recycle(isSlow: Boolean) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute() {
            if (!hasInit) {
                return@execute;
            }
            // Foreground layers moved during a spring animation are reset to zero translation
            // before release.
            if (mStartSpringAnim && mForegroundLayers != null) {
                for (layer in mForegroundLayers!!) {
                    layer.setTranslationX(0f)
                    layer.setTranslationY(0f)
                }
            }
            val animTarget = animTarget
            // Every target except a status-bar icon whose status-bar animation has started is
            // finished immediately.
            if (animTarget == null || animTarget !is StatusBarIconTypeAnimTarget
                || !StatusBarIconTypeAnimHelper.isAnimStatusStartedForStatusBar()
            ) {
                finishImmediately();
                return@execute;
            }
            // Otherwise the view stays and only the status-bar animation is marked as ended.
            if (StatusBarIconTypeAnimHelper.isAnimating() && mAnimTargetRef != null) {
                StatusBarIconTypeAnimHelper.updateAnimStatus(StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_END)
            }
        }
    }

    /**
     * A ShortcutIcon supplies its tag when that is a ShortcutInfo; a folder preview supplies its
     * buddy info cast to ShortcutInfo; anything else gives null.
     */
    private val shortcutInfo: ShortcutInfo?
        private get() {
            val target = animTarget
            if (target != null) {
                if (target is ShortcutIcon) {
                    val tag = target.getTag()
                    if (tag is ShortcutInfo) {
                        return tag
                    }
                } else if (target is IFolderPreviewIconView) {
                    return target.mBuddyInfo as ShortcutInfo
                }
            }
            return null
        }

    /**
     * Empty string when there is no ShortcutInfo or it has no package name.
     */
    fun getCurrentPackageName(): String {
        val shortcutInfo = shortcutInfo
        val packageName = shortcutInfo?.packageName
        return packageName ?: ""
    }

    override fun isInit(): Boolean {
        return hasInit
    }

    /**
     * Width is fixed at construction; update overwrites height each frame to match the rect's
     * aspect ratio.
     */
    class LayoutWidthAndHeight(width: Float, height: Float) {
        val width: Float
        var height = 0f

        init {
            this.width = width
            this.height = height
        }
    }
}
