/*
 * Draws a launcher icon or widget image into its own buffer-layer surfaces, then moves, scales,
 * crops and fades those surfaces frame by frame while an app opens from, or closes back to, the
 * home screen. init captures the drawable and the target view. createLayerSurface then runs,
 * either on the calling thread or on the animation background thread, and creates a main surface
 * and an optional shader surface under a parent leash; drawIcon paints them on that background
 * thread. Each update call refreshes the opening and back-animation state and returns an unapplied
 * transaction built by showSurfaceControl and setMatrixAndClip. recycle, release and releaseSync
 * remove the surfaces under mLock, and resetMember then clears the state.
 */
package com.miui.home.recents.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceControl
import android.view.View

import com.android.systemui.shared.recents.system.SurfaceCompat
import com.android.systemui.shared.recents.system.SurfaceControlCompat
import com.android.systemui.shared.recents.system.SurfaceControlUtils
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat
import com.android.systemui.shared.recents.system.TimeOutTask
import com.android.systemui.shared.recents.system.TransactionCompat
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.drawable.FancyDrawableCompat
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable
import com.miui.home.launcher.common.messages.CancelGestureAnimationMessage
import com.miui.home.common.messages.LauncherLifecycleMessage
import com.miui.home.common.sfanim.SfAnimCapability
import com.miui.home.common.utils.BuildConfigUtils
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.newThrowableIfDebug
import com.miui.home.common.utils.PackageResourceUtils
import com.miui.home.folder.api.IFolderPreviewIconView
import com.miui.home.launcher.Application
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.PathDataIconUtil
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.launcher.anim.WidgetTypeAnimTarget
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.FloatingIconInterface
import com.miui.home.recents.IconLayerType
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.anim.windowanim.sfanim.StretchType
import com.miui.launcher.common.AnimBackgroundThread
import com.miui.launcher.utils.MamlUtils
import com.miui.maml.FancyDrawable

import java.lang.ref.WeakReference
import java.util.ArrayList

import kotlin.math.ceil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FloatingIconLayer2 : FloatingIconInterface {
    override val TAG = "FloatingIconLayer2"
    /**
     * Identity hash in hex, put in front of every logD, logW and logE message so log lines from
     * different layers can be told apart.
     */
    private val hashCode = Integer.toHexString(hashCode())

    /**
     * Read only by showSurfaceControl: with false, the surface is still shown but gets alpha 0 on
     * every frame.
     */
    override fun setIsDrawIcon(isDraw: Boolean) {
        logD("setIsDrawIcon, isDraw=$isDraw")
        mIsDrawIcon = isDraw
    }

    override fun isDrawIcon(): Boolean {
        return mIsDrawIcon
    }

    /**
     * Assigned by setupStretchType at the end of createLayerSurface; setMatrixAndClip and
     * getRadiusScale use it to decide which axis of the target rect the icon fills and how the
     * crop is cut.
     */
    override var stretchType: StretchType = StretchType.VMatchHCenter

    /**
     * Rect the plain drawable is painted into, in buffer coordinates. Example with a 100x100
     * target and edge 10: on new-icon devices it is inset to (10,10,90,90), then offset to
     * (0,0,80,80), which fills the 80x80 buffer. Otherwise it stays (0,0,100,100) and the offset
     * gives (-10,-10,90,90), so the transparent border falls outside the buffer.
     */
    private val mFloatingIconRectF: Rect = Rect()
    /**
     * Target size minus the transparent edge on each side, moved to the origin. Example: 100x100
     * with edge 10 gives (0,0,80,80). It sets the buffer size, is the source rect of the frame
     * matrix, and is the base for the crop and the radius scale.
     */
    override val validIconRectF: RectF = RectF()
    private var iconLayerType: IconLayerType = IconLayerType.ALL
    var mHomeTaskLeash: SurfaceControl? = null
        private set
    override var floatingIconSurfaceControl: SurfaceControlCompat? = null
    private var mFloatingIconSurface: SurfaceCompat? = null
    private var mFloatingIconShaderSurfaceControl: SurfaceControlCompat? = null
    private var mFloatingIconShaderSurface: SurfaceCompat? = null
    private var mIconTransparentEdge = 0
    /**
     * Both weak references point at the same target, so the layer never keeps a view alive. This
     * one is set in createLayerSurface and cleared by recycle; mAnimTargetRef is set in init and
     * backs getShortcutIcon and isClamp.
     */
    private var mLaunchAppAndBackHomeAnimTargetRef: WeakReference<LaunchAppAndBackHomeAnimTarget>? =
        null
    private var mAnimTargetRef: WeakReference<LaunchAppAndBackHomeAnimTarget>? = null
    @Volatile
    private var hasInit = false
    private var mDrawable: Drawable? = null
    private var mBackground: Drawable? = null
    private var mIsOpening = false
    private var mIsAdaptiveIcon = false
    private val mMatrix = Matrix()
    private val mClipRect = Rect()
    private val mModifiedRectF: RectF = RectF()
    /**
     * Width divided by height of the target rect from the last frame; setMatrixAndClip compares it
     * with the icon's own aspect to choose where to crop.
     */
    private var mCurRectRatio = 1.0f
    private var mBackgroundLayer: LayerAdaptiveIconDrawable.Layer? = null
    private var mForegroundLayers: List<LayerAdaptiveIconDrawable.Layer>? = null
    private val mAdaptiveDrawableBounds = Rect()
    /**
     * Set by onMessageEvent when a gesture is cancelled; from then on showFloatingIcon passes
     * alpha 0 for the main surface until createLayerSurface or resetMember clears it.
     */
    private var mRequestCancelDrawIcon = false
    private var mIsBigIcon = false
    /**
     * Only used for big icons: setMatrixAndClip insets the target rect by these amounts on each
     * side.
     */
    private var mWidthDiffBetweenImageAndImageView = 0
    private var mHeightDiffBetweenImageAndImageView = 0
    private var mIsWidget = false
    private var mIsTopLayer = false
    private var mIsBottomLayer = false
    private var mUseSurfaceShade = false
    private var mShouldUseBackAnim = false
    private var mStartedMamlAnimation = false
    /**
     * Written and read under synchronized(this) together with drawFinishedListener, so a listener
     * is called exactly once, either by drawIcon or by setOnDrawFinishedListener.
     */
    @Volatile
    private var mIsIconDrawFinished = false
    // Set once this layer is released, so that no surface operations run after release.
    @Volatile
    private var mIsRelease = false
    private var launcher: BaseLauncher? = null
    private var mShaderColor = Color.WHITE
    private var mPackageName = ""
    private var mShortcutIconImageViewRect = RectF()
    /**
     * True once a parent leash is known, from createLayerSurface or bindHomeLeash; cleared only by
     * resetMember.
     */
    @Volatile
    private var mHasParent = false
    private var mIsDrawIcon = true

    @Volatile
    private var drawFinishedListener: OnDrawFinishedListener? = null
    /**
     * Monitor shared by release, releaseSync, hideIcon, hideFloatingIcon and showFloatingIcon, so
     * building a frame transaction and the teardown step never interleave.
     */
    private val mLock = Object()

    /**
     * A single Runnable instance, so updateProgress can remove a pending one before posting again
     * and keep at most one refresh queued.
     */
    private val refreshIcon = Runnable {
        drawIcon()
    }

    /**
     * If launcher is null, it logs and returns with nothing set, so hasInit stays false and a
     * later recycle does nothing. The drawable is prepared before any surface exists because
     * createLayerSurface reads mDrawable to choose adaptive mode. With initSync, surfaces are
     * created on the calling thread and useShader is passed as false, so no shader surface is
     * made. Otherwise creation runs on the animation background thread with useShader as given.
     * Either way drawIcon then queues the paint on that background thread.
     */
    override fun init(
        launcher: BaseLauncher?,
        icon: LaunchAppAndBackHomeAnimTarget,
        drawable: Drawable?,
        floatingIconLeash: SurfaceControlCompat?,
        isOpening: Boolean,
        useShader: Boolean,
        initSync: Boolean,
        skipSearchForFloatingIconLeash: Boolean,
        iconLayerType: IconLayerType,
        isTopLayer: Boolean,
        isBottomLayer: Boolean
    ) {
        logD(
            "init initSync:${initSync} iconLayerType:${iconLayerType}, toplayer:${isTopLayer}",
            newThrowableIfDebug()
        )
        if (launcher == null) {
            Log.e(TAG, "init launcher=$launcher, icon=$icon")
            return
        }
        this.iconLayerType = iconLayerType
        // A null drawable falls back to the target's own content drawable.
        mDrawable = initDrawable(icon, drawable ?: icon.getContentDrawable())
        mAnimTargetRef = WeakReference(icon)
        mIsTopLayer = isTopLayer
        mIsBottomLayer = isBottomLayer
        // Screen bounds of the target view: their size is passed to fillDrawable, and their centre
        // is the reference point for the back-animation ratio in updateProgress.
        FloatingIconUtils.getLocationBoundsForView(launcher, icon, mShortcutIconImageViewRect)
        if (initSync) {
            hasInit = true
            createLayerSurface(
                launcher,
                icon,
                floatingIconLeash,
                isOpening,
                false,
                skipSearchForFloatingIconLeash
            )
            drawIcon()
        } else {
            AnimBackgroundThread.execute {
                hasInit = true
                createLayerSurface(
                    launcher,
                    icon,
                    floatingIconLeash,
                    isOpening,
                    useShader,
                    skipSearchForFloatingIconLeash
                )
                drawIcon()
            }
        }
    }

    /**
     * Widgets and folder previews use the drawable itself. Other targets get a new Drawable from
     * the constant state, so bounds set while painting the layer do not move the drawable the view
     * shows. If the drawable has no constant state, the result is null.
     */
    private fun initDrawable(
        icon: LaunchAppAndBackHomeAnimTarget,
        drawable: Drawable?
    ): Drawable? {
        var shadowDrawable: Drawable? = null
        if (icon is WidgetTypeAnimTarget || icon is IFolderPreviewIconView) {
            shadowDrawable = drawable
        } else if (drawable != null) {
             drawable.constantState?.apply {
                shadowDrawable = newDrawable()
            }
        }
        return shadowDrawable
    }

    /**
     * Reads the target's size and flags and creates a buffer layer the size of the icon minus its
     * transparent edges. It then prepares what draw needs: a filled background drawable for plain
     * icons, or the background and foreground layers with padded bounds for adaptive ones.
     * stretchType is chosen last because its rules read mBackgroundLayer and mIsAdaptiveIcon. The
     * event bus registration lets cancel messages reach onMessageEvent.
     */
    fun createLayerSurface(
        launcher: BaseLauncher?,
        icon: LaunchAppAndBackHomeAnimTarget,
        floatingIconLeash: SurfaceControlCompat?,
        isOpening: Boolean,
        useShader: Boolean,
        skipSearchForFloatingIconLeash: Boolean
    ) {
        Log.d(TAG, "init", newThrowableIfDebug())
        hasInit = true
        mLaunchAppAndBackHomeAnimTargetRef = WeakReference(icon)
        this.launcher = launcher
        // The package name is only known for ShortcutIcon and folder-preview targets; otherwise it
        // stays empty, which isUseAdaptiveIcon treats as not excluded.
        getShortcutInfo(icon)?.apply {
            mPackageName = "${getPackageName()}"
        }
        mIsOpening = isOpening
        mIsAdaptiveIcon = isUseAdaptiveIcon(mDrawable, mPackageName)
        mRequestCancelDrawIcon = false
        mIsBigIcon = icon.isBigIcon
        mWidthDiffBetweenImageAndImageView = icon.widthDiffBetweenImageAndImageView
        mHeightDiffBetweenImageAndImageView = icon.heightDiffBetweenImageAndImageView
        mIsWidget = icon is WidgetTypeAnimTarget
        val iconWidth = icon.animTargetWidth
        val iconHeight = icon.animTargetHeight
        mIconTransparentEdge = icon.iconTransparentEdge
        // Kotlin index-set operator on Rect: the same as set(0, 0, iconWidth, iconHeight).
        mFloatingIconRectF[0, 0, iconWidth] = iconHeight
        validIconRectF.set(mFloatingIconRectF)
        if (DeviceConfigs.isNewIcons()) {
            mFloatingIconRectF.inset(mIconTransparentEdge, mIconTransparentEdge)
        }
        // The buffer always excludes the edge, whether or not the draw rect was inset above.
        validIconRectF.inset(mIconTransparentEdge.toFloat(), mIconTransparentEdge.toFloat())
        validIconRectF.offsetTo(0f, 0f)
        val floatingIconWidth = validIconRectF.width().toInt()
        val floatingIconHeight = validIconRectF.height().toInt()
        // The given leash is used when the caller says to skip the search, even if it is null, or
        // when it wraps a SurfaceControl. Otherwise the launcher root view's surface control
        // becomes the parent.
        val floatingIconSurfaceControl = if (skipSearchForFloatingIconLeash || floatingIconLeash?.mSurfaceControl != null)
            floatingIconLeash
        else {
            Log.e(TAG, "error,have no surfaceControlCompat")
            SurfaceControlUtils.getSurfaceControlCompat(launcher?.rootView)
        }

        Log.d(
            TAG,
            "floating icon size: " + floatingIconWidth + "," + floatingIconHeight
        )
        // Both buffers have the same size and parent, so setMatrixAndClip can give them one matrix
        // and one crop.
        this.floatingIconSurfaceControl = SurfaceControlUtils.getBufferLayer(
            "Floating Icon",
            floatingIconWidth,
            floatingIconHeight,
            floatingIconSurfaceControl
        )
        mFloatingIconSurface = SurfaceCompat(this.floatingIconSurfaceControl)
        // A shader surface exists only for opening animations that asked for it; every later
        // shader step is skipped when it is null.
        if (mIsOpening && useShader) {
            mFloatingIconShaderSurfaceControl = SurfaceControlUtils.getBufferLayer(
                "Floating Icon shader",
                floatingIconWidth,
                floatingIconHeight,
                floatingIconSurfaceControl
            )
            mFloatingIconShaderSurface = SurfaceCompat(mFloatingIconShaderSurfaceControl)
        }
        // The parent's SurfaceControl is kept as the home task leash until bindHomeLeash replaces
        // it.
        floatingIconSurfaceControl?.mSurfaceControl?.apply {
            mHomeTaskLeash = this
            mHasParent = true
        }
        if (!mIsAdaptiveIcon) {
            mFloatingIconRectF.offset(-mIconTransparentEdge, -mIconTransparentEdge)
            // Result is what draw paints when SfAnimCapability.shouldUseSfAnim is set; otherwise
            // draw paints mDrawable. The fill alpha differs for widgets and icons.
            mBackground = FloatingIconUtils.fillDrawable(
                mDrawable,
                isNotFill,
                mShortcutIconImageViewRect.width().toInt(),
                mShortcutIconImageViewRect.height().toInt(),
                isClamp,
                isCuttingIcon(),
                if (mIsWidget) ALPHA_WIDGET_FILL else ALPHA_ICON_FILL
            )
        } else {
            // The cast holds because isUseAdaptiveIcon only returns true for a
            // LayerAdaptiveIconDrawable.
            val realDrawable = (mDrawable as LayerAdaptiveIconDrawable)
            mBackgroundLayer = realDrawable.backgroundLayer
            mForegroundLayers = realDrawable.foregroundLayers
            // Make sure, bounds actually are same with view.
            val adaptiveDrawableExtraInsets = getOffsetForIconBounds(
                mIsAdaptiveIcon,
                (iconWidth - if (DeviceConfigs.isNewIcons()) mIconTransparentEdge else 0).toFloat()
            )
            mAdaptiveDrawableBounds[-adaptiveDrawableExtraInsets, -adaptiveDrawableExtraInsets, iconWidth + adaptiveDrawableExtraInsets] =
                iconHeight + adaptiveDrawableExtraInsets
            if (DeviceConfigs.isNewIcons()) {
                mAdaptiveDrawableBounds.inset(mIconTransparentEdge, mIconTransparentEdge)
            }
            mAdaptiveDrawableBounds.offset(-mIconTransparentEdge, -mIconTransparentEdge)
        }
        mShouldUseBackAnim = checkShouldUseBackAnim()
        stretchType = setupStretchType(iconWidth, iconHeight)
        registerEventBus()
    }

    /**
     * Targets narrower, relative to their height, than the display always get HMatchVTop; the rest
     * choose by layer type on multi-layer devices and take VMatchHCenter otherwise. Example: a
     * 100x200 target on a 1080x2400 display gives 0.5 against 0.45, so the first branch is not
     * taken. A zero height gives an Infinity or NaN ratio, which fails the first test.
     */
    private fun setupStretchType(iconWidth: Int, iconHeight: Int): StretchType {
        val iconRatio = iconWidth.toFloat() / iconHeight.toFloat()
        val displayRatio =
            DeviceConfigs.getDeviceWidth().toFloat() / DeviceConfigs.getDeviceHeight()
                .toFloat()
        val targetStretchType: StretchType = if (iconRatio < displayRatio) {
            StretchType.HMatchVTop
        } else if (SfAnimCapability.useMultiLayersForSfAnim) {
            getStretchTypeByLayerType(iconHeight, iconWidth)
        } else {
            StretchType.VMatchHCenter
        }
        Log.i(TAG, "stretchType:$targetStretchType")
        return targetStretchType
    }

    /**
     * The arguments come in height-then-width order, matching the call. A background layer of zero
     * size, or an adaptive icon that has a background drawable, uses VMatchHCenter. Otherwise a
     * cut icon gets HMatchVTop and a clamped one HMatchVTopExtend. The foreground always gets
     * HMatchVTopExtend, and any other layer type gets VMatchHCenter.
     */
    private fun getStretchTypeByLayerType(iconHeight: Int, iconWidth: Int) =
        when (iconLayerType) {
            IconLayerType.BACKGROUND -> {
                if (iconHeight == 0 || iconWidth == 0) {
                    Log.w(TAG, "iconHeight or iconWidth is 0")
                    StretchType.VMatchHCenter
                } else if (mBackgroundLayer?.drawable != null && mIsAdaptiveIcon) {
                    StretchType.VMatchHCenter
                } else {
                    // maybe should check the aspect ratio of drawable
                    if (isCuttingIcon()) {
                        StretchType.HMatchVTop
                    } else if (isClamp) {
                        StretchType.HMatchVTopExtend
                    } else {
                        StretchType.VMatchHCenter
                    }
                }
            }

            IconLayerType.FOREGROUND -> StretchType.HMatchVTopExtend
            else -> StretchType.VMatchHCenter
        }

    /**
     * Passed to fillDrawable; true for adaptive or big icons, and for any icon that is not
     * clamped.
     */
    private val isNotFill: Boolean
        get() = mIsAdaptiveIcon ||
                mIsBigIcon ||
                !isClamp
    /**
     * True only when the target reports isCrop, mBackground is not a FancyDrawable, and either the
     * target is a widget or the default-icon and launcher-build checks pass. During
     * createLayerSurface it is evaluated before mBackground is assigned, so it sees the value from
     * before that call.
     */
    private val isClamp: Boolean
        get() = (DeviceConfigs.isDefaultMiuiIcon() && !BuildConfigUtils.isPocoLauncher()
                || mIsWidget) && mAnimTargetRef?.get()?.isCrop == true && mBackground !is FancyDrawable

    /**
     * Returns false without a ShortcutIcon target, true when the icon is not cropped, and false
     * for big icons. In every other case it returns true only when neither the default icon style
     * nor the corner-radius estimate applies.
     */
    private fun isCuttingIcon(): Boolean {
        val shortcutIcon: ShortcutIcon? = getShortcutIcon()
        return if (shortcutIcon == null) {
            Log.e(TAG, "isCuttingIcon. shortcutIcon is null")
            return false
        } else if (getShortcutIcon()?.isCrop == false) {
            Log.e(TAG, "isCuttingIcon. shortcutIcon?.isCrop == false")
            return true
        } else if (mIsBigIcon) {
            Log.e(TAG, "isCuttingIcon. mIsBigIcon")
            false
        } else {
            Log.e(
                TAG,
                "isCuttingIcon. DeviceConfigs.isDefaultMiuiIcon():" + DeviceConfigs.isDefaultMiuiIcon() +
                        " DeviceConfigs.isDefaultMiuiIcon():" + useCornerRadiusEstimate(),
            )
            !DeviceConfigs.isDefaultMiuiIcon() && !useCornerRadiusEstimate()
        }
    }

    private fun getShortcutIcon(): ShortcutIcon? {
        return mAnimTargetRef?.get() as? ShortcutIcon
    }

    /**
     * False whenever the target is not a ShortcutIcon.
     */
    fun useCornerRadiusEstimate(): Boolean {
        return getShortcutIcon()?.let { PathDataIconUtil.useCornerRadiusEstimate(it) } == true
    }

    /**
     * Runs on the main thread and does nothing unless initialized. It shows the original view
     * again and drops the target and drawable. release only queues its teardown, so hasInit is
     * already false before the surfaces are gone.
     */
    override fun recycle(isSync: Boolean) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute {
            if (hasInit) {
                if (isSync) {
                    releaseSync()
                } else {
                    release()
                }
                hasInit = false
                mLaunchAppAndBackHomeAnimTargetRef?.get()?.showIcon()
                mLaunchAppAndBackHomeAnimTargetRef = null
                mDrawable = null
            }
        }
    }

    /**
     * Same as the full update with the surface shade off and a shader alpha of 0.
     */
    override fun update(
        iconRect: RectF,
        rotationIconRect: RectF,
        alpha: Float,
        winProgress: Float,
        currentCornerRadius: Float,
        isOpening: Boolean,
        isNeedToCreateBExposeAnim: Boolean,
        isMoveToState: Boolean
    ): TransactionCompat? {
        return update(iconRect, rotationIconRect, alpha, winProgress, currentCornerRadius,
            isOpening, isNeedToCreateBExposeAnim, isMoveToState, false, 0f)
    }

    /**
     * The opening state is updated first so that mShouldUseBackAnim is current when updateProgress
     * checks it. The returned transaction orders the surfaces relative to the launcher root view
     * and is null when the rect is empty or the surfaces are released or invalid.
     */
    override fun update(
        iconRect: RectF,
        rotationIconRect: RectF,
        alpha: Float,
        winProgress: Float,
        currentCornerRadius: Float,
        isOpening: Boolean,
        isNeedToCreateBExposeAnim: Boolean,
        isMoveToState: Boolean,
        useSurfaceShade: Boolean,
        backAlpha: Float,
    ): TransactionCompat? {
        mUseSurfaceShade = useSurfaceShade
        updateOpeningState(isOpening)
        updateProgress(iconRect, winProgress)
        return showFloatingIcon(
            SurfaceControlUtils.getSurfaceControlCompat(launcher?.rootView),
            iconRect,
            winProgress,
            currentCornerRadius,
            alpha,
            backAlpha
        )
    }

    override fun updateOpeningState(isOpening: Boolean) {
        mIsOpening = isOpening
        mShouldUseBackAnim = checkShouldUseBackAnim()
    }

    /**
     * Starts the back-home animation once, on the first frame past half progress;
     * mStartedMamlAnimation blocks repeats until resetMember. The ratio is the horizontal distance
     * of the icon's centre from the view's centre as a share of the device width: a centre at 540
     * against 270 on a 1080-wide screen gives 0.25. After the start, every call queues a repaint
     * so the surface shows the animated drawable.
     */
    override fun updateProgress(iconRect: RectF, winProgress: Float) {
        if (mShouldUseBackAnim && winProgress > 0.5f && !mStartedMamlAnimation) {
            mStartedMamlAnimation = true
            val ratio = (iconRect.centerX() - mShortcutIconImageViewRect.centerX()) / DeviceConfigs.getDeviceWidth()
            Log.i(TAG, "update 2 ratio:$ratio")
            prepareBackAnim()
            // start action is invoked just after prepareBackAnim
            notifyBackHome("back_home_start", ratio)
            notifyBackHome("back_home_finish", ratio)

            // The callback only logs; the layer keeps its current drawable.
            getShortcutIcon()?.postResetBackAnim {
                if (!mIsAdaptiveIcon && mBackground != null) {
                    val icon = getShortcutIcon()
                    if (icon != null && icon.iconDrawable != null) {
                        // do nothing
                        Log.w(TAG, "Try to update drawable but ignored now")
                    }
                }
            }
        }
        if (mStartedMamlAnimation) {
            Log.v(TAG, "mStartedMamlAnimation=true add refreshIcon runnable")
            // Removing before posting leaves at most one refresh pending however fast frames
            // arrive.
            AnimBackgroundThread.getHandler().removeCallbacks(refreshIcon)
            AnimBackgroundThread.getHandler().post(refreshIcon)
        }
    }

    /**
     * True only for one device name combined with one package on the target, and that turns the
     * back animation off in checkShouldUseBackAnim.
     */
    private fun isDisableBackAnimOnK2(): Boolean {
        val shortcutIcon: View? = getShortcutIcon()
        return (("venus" == Build.DEVICE)
                && shortcutIcon != null && shortcutIcon.tag is ShortcutInfo
                && "com.xiaomi.shop" == (shortcutIcon.tag as ShortcutInfo).packageName)
    }

    private fun isAllAppsShowing(): Boolean {
        val allAppsController = Application.getLauncher()?.allAppsController
        return allAppsController != null && allAppsController.isShow
    }

    /**
     * Runs on the background executor and checks mShouldUseBackAnim again, since the opening state
     * can change before the task runs. A plain icon switches the view to its fancy drawable; an
     * adaptive one is prepared by the spring layer controller.
     */
    private fun prepareBackAnim() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute {
            if (mShouldUseBackAnim) {
                val shortcutIcon = getShortcutIcon() ?: return@execute
                if (!mIsAdaptiveIcon) {
                    shortcutIcon.changeToFancyDrawable()
                } else if (Application.getLauncher() != null) {
                    Application.getLauncher()!!
                        .springLayerBackController.prepareBackAnim(mDrawable as LayerAdaptiveIconDrawable)
                }
                shortcutIcon.postResetBackAnim(null)
            }
        }
    }

    /**
     * Rechecks the flag on the background executor. Adaptive icons forward the command and ratio
     * to the spring layer controller. A plain icon reacts only if mDrawable is a fancy drawable:
     * mDrawable and mBackground are swapped to the view's drawable, so later repaints show the
     * animated one, and the ratio is clamped to [-1, 1], so 1.4 becomes 1.
     */
    private fun notifyBackHome(command: String, ratio: Float) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute {
            if (mShouldUseBackAnim) {
                val shortcutIcon = getShortcutIcon() ?: return@execute
                if (mIsAdaptiveIcon) {
                    if (Application.getLauncher() != null) {
                        val realDrawable = mDrawable as LayerAdaptiveIconDrawable
                        Application.getLauncher()!!.springLayerBackController
                            .updateBackAnim(realDrawable, command, ratio)
                    }
                } else if (FancyDrawableCompat.isInstance(mDrawable)) {
                    shortcutIcon.changeToFancyDrawable()
                    mDrawable = shortcutIcon.iconDrawable
                    mBackground = shortcutIcon.iconDrawable
                    FancyDrawableCompat.updateRatio(mDrawable, 1f.coerceAtMost((-1f).coerceAtLeast(ratio)))
                    MamlUtils.notifyBackHome(mDrawable, command)
                }
            }
        }
    }

    /**
     * True only for a closing animation on a ShortcutIcon with a MAML drawable, with all apps
     * hidden, without simple animations, not on a low-memory device, and not for the excluded
     * device and package pair. The debug log evaluates the helpers a second time.
     */
    private fun checkShouldUseBackAnim(): Boolean {
        val useBackAnim =
            !DeviceLevelUtils.isLowMemoryDevices() &&
            getShortcutIcon() != null && !mIsOpening && !isDisableBackAnimOnK2() && !isAllAppsShowing() && !DeviceLevelUtils.isUseSimpleAnim() && isMamlDrawable(mDrawable)
        MiuiHomeLog.debug(
            TAG, "useBackAnim:" + useBackAnim + ". shortcutIcon:" + getShortcutIcon() +
                    " isOpening:" + mIsOpening + " isDisableBackAnimOnK2:" + isDisableBackAnimOnK2() +
                    " isAllAppsShowing:" + isAllAppsShowing() + " isMamlDrawable:" + isMamlDrawable(mDrawable)
        )
        return useBackAnim
    }

    /**
     * For an AdaptiveIconDrawable that is not MAML itself, either of its layers being MAML is
     * enough.
     */
    private fun isMamlDrawable(drawable: Drawable?): Boolean {
        var isMaml = MamlUtils.isMamlDrawable(drawable)
        if (!isMaml && drawable is AdaptiveIconDrawable) {
            val adpIconDrawable: AdaptiveIconDrawable = drawable
            isMaml = (MamlUtils.isMamlDrawable(adpIconDrawable.background)
                    || MamlUtils.isMamlDrawable(adpIconDrawable.foreground))
        }
        return isMaml
    }

    /**
     * Only queues changes into the given transaction, which the caller applies. The main surface
     * is put on the top layer under the new leash, and the shader surface is reparented without a
     * layer. mHasParent becomes true even when neither surface is valid.
     */
    fun bindHomeLeash(
        homeTaskLeash: SurfaceControl,
        transactionCompat: TransactionCompat,
    ) {
        logD("bindHomeLeash", newThrowableIfDebug())
        mHomeTaskLeash = homeTaskLeash
        floatingIconSurfaceControl?.run {
            if (mSurfaceControl.isValid) {
                transactionCompat.setLayer(this, Integer.MAX_VALUE)
                transactionCompat.reparent(mSurfaceControl, mHomeTaskLeash)
            }
        }
        mFloatingIconShaderSurfaceControl?.run {
            val surfaceControl = mSurfaceControl
            if (surfaceControl != null && surfaceControl.isValid) {
                transactionCompat.reparent(surfaceControl, mHomeTaskLeash)
            }
        }
        mHasParent = true
    }

    override fun allowTouch(allow: Boolean) {}
    override fun isInit(): Boolean {
        return hasInit
    }

    /**
     * Solid colour that draw paints into the shader surface; a change shows only after the next
     * draw.
     */
    override var shadeColor: Int
        get() = mShaderColor
        set(color) {
            mShaderColor = color
        }
    override val animTarget: LaunchAppAndBackHomeAnimTarget?
        get() = mLaunchAppAndBackHomeAnimTargetRef?.get()

    val isReleased: Boolean
        get() = mIsRelease

    private fun setRelease() {
        mIsRelease = true
    }

    /**
     * ShortcutIcon targets give their tag and folder previews their buddy info; any other target
     * gives null.
     */
    private fun getShortcutInfo(icon: LaunchAppAndBackHomeAnimTarget?): ShortcutInfo? {
        if (icon != null) {
            if (icon is ShortcutIcon) {
                return icon.tag as ShortcutInfo
            } else if (icon is IFolderPreviewIconView) {
                return (icon as IFolderPreviewIconView).mBuddyInfo as ShortcutInfo?
            }
        }
        return null
    }

    /**
     * Zero for plain icons; adaptive icons get the platform's extra inset fraction of edge,
     * truncated toward zero.
     */
    private fun getOffsetForIconBounds(isAdaptiveIcon: Boolean, edge: Float): Int {
        return if (!isAdaptiveIcon) 0 else (AdaptiveIconDrawable.getExtraInsetFraction() * edge).toInt()
    }

    private fun logD(msg: String, tr: Throwable? = null) {
        Log.d(TAG, "$hashCode $msg", tr)
    }

    private fun logW(msg: String, tr: Throwable? = null) {
        Log.w(TAG, "$hashCode $msg", tr)
    }

    private fun logE(msg: String, tr: Throwable? = null) {
        Log.e(TAG, "$hashCode $msg", tr)
    }

    /**
     * The flag is set at once on the caller's thread, so showSurfaceControl and hideIcon stop
     * touching the surfaces right away, while the removal itself runs later on the background
     * thread under mLock. An exception is logged and resetMember still runs.
     */
    fun release() {
        setRelease()
        AnimBackgroundThread.execute {
            synchronized(mLock) {
                logW("release")
                try {
                    releaseSurfaceControl(floatingIconSurfaceControl, mFloatingIconShaderSurfaceControl)
                    releaseSurface(mFloatingIconSurface, mFloatingIconShaderSurface)
                    unregisterEventBus()
                } catch (tr: Exception) {
                    logE("release error.", tr)
                }
                resetMember()
            }
        }
    }

    /**
     * All non-null surfaces are removed in one transaction, so they disappear together.
     */
    private fun releaseSurfaceControl(vararg surfaces: SurfaceControlCompat?) {
        val transaction = TransactionCompat()
        surfaces.forEach {
            if (it != null) {
                transaction.remove(it)
            }
        }
        transaction.apply()
    }

    private fun releaseSurface(vararg surfaces: SurfaceCompat?) {
        surfaces.forEach {
            it?.release()
        }
    }

    /**
     * With a view, valid surfaces are hidden in step with that view's next rendered frame. The
     * TimeOutTask then releases the buffers, unregisters and resets on the main thread. Here the
     * surface controls are hidden rather than removed. Without a view it falls back to release,
     * which queues another background task.
     */
    fun releaseSync(rootView: View?) {
        setRelease()
        AnimBackgroundThread.execute {
            synchronized(mLock) {
                logW("releaseSync")
                if (rootView != null) {
                    releaseSurfaceControlSync(rootView, TimeOutTask(TouchInteractionService.MAIN_THREAD_EXECUTOR) {
                        releaseSurface(mFloatingIconSurface, mFloatingIconShaderSurface)
                        unregisterEventBus()
                        resetMember()
                    }, floatingIconSurfaceControl, mFloatingIconShaderSurfaceControl)
                } else {
                    release()
                }
            }
        }
    }

    /**
     * The target view itself serves as the view for the synced hide.
     */
    fun releaseSync() {
        releaseSync(mLaunchAppAndBackHomeAnimTargetRef?.get() as? View)
    }

    /**
     * Only valid surfaces get a hide entry, and the committed listener is attached to the same
     * transaction that carries those entries.
     */
    private fun releaseSurfaceControlSync(rootView: View, timeOutTask: TimeOutTask, vararg surfaces: SurfaceControlCompat?) {
        val applier = SyncRtSurfaceTransactionApplierCompat(rootView)
        val builders = ArrayList<SyncRtSurfaceTransactionApplierCompat.SurfaceParams>()
        surfaces.forEach {
            if (it?.isValid == true) {
                builders.add(
                    SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(it.mSurfaceControl)
                        .withShow(false)
                        .build()
                )
            }
        }
        if (builders.isNotEmpty()) {
            val tx = TransactionCompat()
            applier.addCommittedListener(tx.transaction, timeOutTask)
            applier.scheduleApply(tx, *builders.toTypedArray())
        }
    }

    /**
     * Orientation 0 is the default that draw uses when recents is not kept portrait.
     */
    fun drawIcon() {
        drawIcon(0)
    }

    /**
     * Paints on the animation background thread. Afterwards, under the same monitor that
     * setOnDrawFinishedListener uses, it marks the draw finished and calls the pending listener
     * once before clearing it.
     */
    fun drawIcon(orientation: Int) {
        AnimBackgroundThread.execute {
            logD("drawIcon begin mIsAdaptiveIcon:$mIsAdaptiveIcon")
            draw(orientation)
            logD("drawIcon done")
            synchronized(this) {
                mIsIconDrawFinished = true
                drawFinishedListener?.onIconLayerReady()
                drawFinishedListener = null
            }
        }
    }

    /**
     * Hides only the main surface, in its own transaction applied at once; the shader surface is
     * left as it is.
     */
    fun hideIcon () {
        logD("hideIcon isValid:" + floatingIconSurfaceControl?.isValid + " mIsRelease:" + mIsRelease)
        synchronized(mLock) {
            if (!mIsRelease && floatingIconSurfaceControl?.isValid == true) {
                val tx = TransactionCompat()
                tx.hide(floatingIconSurfaceControl)
                tx.setVisibility(floatingIconSurfaceControl, false)
                tx.apply()
            }
        }
    }

    /**
     * Builds one frame at alpha 0, shader alpha 0 and no corner radius, using a 1x1 rect so the
     * matrix stays finite, and applies it at once. A null root means the layer order is left
     * unchanged.
     */
    override fun hideFloatingIcon() {
        synchronized(mLock) {
            showSurfaceControl(null, RectF(0f, 0f, 1f, 1f), 0f, 0f, 0f)?.apply()
        }
    }

    /**
     * An empty or null rect yields null. After a cancel message the main alpha is forced to 0,
     * while the shader alpha passes through unchanged.
     */
    fun showFloatingIcon(
        rootViewSurfaceControl: SurfaceControlCompat?,
        floatingIconRectF: RectF?,
        winProgress: Float,
        currentCornerRadius: Float,
        alpha: Float, backAlpha: Float
    ): TransactionCompat? {
        synchronized(mLock) {
            return if (floatingIconRectF == null || floatingIconRectF.isEmpty) {
                logD("floatingIconSurfaceControl rect null!!!")
                null
            } else showSurfaceControl(
                    rootViewSurfaceControl, floatingIconRectF, currentCornerRadius,
                    if (mRequestCancelDrawIcon) 0F else alpha, backAlpha
            )
        }
    }

    /**
     * Needs an unreleased layer with both the main control and its buffer valid; otherwise it logs
     * and returns null. The main surface is placed 3 layers above the root view and the shader 5
     * layers above it. The alpha is set twice, and the last write, chosen by mIsDrawIcon, is the
     * one that holds. The transaction is returned without being applied.
     */
    private fun showSurfaceControl(
        rootViewSurfaceControl: SurfaceControlCompat?,
        floatingIconRectF: RectF,
        currentCornerRadius: Float,
        alpha: Float,
        backAlpha: Float
    ): TransactionCompat? {
        if (!mIsRelease && floatingIconSurfaceControl?.isValid == true ) {
            if (mFloatingIconSurface?.isValid == true) {
                val transactionCompat = TransactionCompat()
                setMatrixAndClip(
                    transactionCompat,
                    floatingIconSurfaceControl,
                    mFloatingIconShaderSurfaceControl,
                    floatingIconRectF
                )
                // The radius is given in the surface's own coordinates, which the matrix then
                // scales. Example: an 80-wide buffer shown 160 wide gives a scale of 2, so a
                // wanted on-screen radius of 40 is set as 20.
                val radiusScale = getRadiusScale(floatingIconRectF)
                val cornerRadius = currentCornerRadius / radiusScale
                transactionCompat.setCornerRadius(floatingIconSurfaceControl, cornerRadius)
                transactionCompat.setAlpha(floatingIconSurfaceControl, alpha)

                mFloatingIconShaderSurfaceControl?.run {
                    transactionCompat.setCornerRadius(this, cornerRadius)
                    transactionCompat.setAlpha(this, backAlpha)
                    transactionCompat.setVisibility(this, true)
                    transactionCompat.show(this)
                }
                if (rootViewSurfaceControl != null && rootViewSurfaceControl.isValid) {
                    transactionCompat.setRelativeLayer(
                        floatingIconSurfaceControl,
                        rootViewSurfaceControl,
                        3
                    )
                    mFloatingIconShaderSurfaceControl?.apply {
                        transactionCompat.setRelativeLayer(
                            this,
                            rootViewSurfaceControl,
                            5
                        )
                    }
                }
                transactionCompat.show(floatingIconSurfaceControl)
                if (mIsDrawIcon) {
                    transactionCompat.setVisibility(floatingIconSurfaceControl, true)
                    transactionCompat.setAlpha(floatingIconSurfaceControl, alpha)
                } else {
                    transactionCompat.setAlpha(floatingIconSurfaceControl, 0f)
                }
                return transactionCompat
            }
        }
        logD("showSurfaceControl error. IconSurfaceControl:" + floatingIconSurfaceControl?.isValid
                + " mIsDrawIcon:" + mIsDrawIcon
                + " mFloatingIconSurface:" + mFloatingIconSurface?.isValid
        )
        return null
    }

    /**
     * Big icons use the smaller of the two axis scales: an 80x80 buffer in a 160x240 rect gives
     * min(3, 2) = 2. Tall background layers with VMatchHCenter scale by height, and every other
     * case scales by width.
     */
    private fun getRadiusScale(floatingIconRectF: RectF): Float {
        return if (mIsBigIcon) {
            (floatingIconRectF.height() / validIconRectF.height())
                .coerceAtMost(floatingIconRectF.width() / validIconRectF.width())
        } else if (floatingIconRectF.height() > floatingIconRectF.width() &&
            iconLayerType == IconLayerType.BACKGROUND &&
            stretchType == StretchType.VMatchHCenter
        ) {
            floatingIconRectF.height() / validIconRectF.height()
        } else {
            floatingIconRectF.width() / validIconRectF.width()
        }
    }

    /**
     * The clip top is 0 because validIconRectF sits at the origin, so the bottom becomes
     * floor(width / ratio). Example: an 80-wide clip and a target ratio of 0.5 give a bottom of
     * 160, twice the buffer height.
     */
    private fun updateClipRectBottom() {
        val ratio = mClipRect.width() / mCurRectRatio
        mClipRect.bottom = Math.floor(ratio.toDouble()).toFloat().toInt()
    }

    /**
     * Cuts the rect's height down to the icon's aspect at its current width and never grows it.
     * Example: an 80x80 icon and a 100x300 rect give a height of min(100, 300) = 100.
     */
    private fun updateModifiedRectF() {
        mModifiedRectF.bottom = mModifiedRectF.top + (validIconRectF.height() * mModifiedRectF.width() / validIconRectF.width())
            .coerceAtMost(mModifiedRectF.height())
    }

    /**
     * Builds one matrix that maps validIconRectF onto a possibly enlarged copy of the target rect,
     * plus a crop in buffer coordinates, and sets both on the main and shader surfaces. Enlarging
     * the rect along one axis lets aspect-keeping START scaling cover the whole target while the
     * crop hides the overflow, so the icon looks cut to the target's shape instead of squeezed.
     */
    private fun setMatrixAndClip(
        transactionCompat: TransactionCompat,
        floatingIconSurfaceControl: SurfaceControlCompat?,
        surfaceControl: SurfaceControlCompat?,
        windowTargetRectF: RectF) {
        val animTarget: WidgetTypeAnimTarget? =
            mLaunchAppAndBackHomeAnimTargetRef?.get() as? WidgetTypeAnimTarget

        // Each frame starts over from the target rect, an identity matrix and a clip that covers
        // the whole buffer.
        mModifiedRectF.set(windowTargetRectF)
        mMatrix.reset()
        validIconRectF.roundOut(mClipRect)
        val iconRatio = validIconRectF.width() / validIconRectF.height()
        if (mIsBigIcon) {
            // Big icons shrink the rect by the gap between the image and its view on each side.
            mModifiedRectF.inset(
                mWidthDiffBetweenImageAndImageView.toFloat(),
                mHeightDiffBetweenImageAndImageView.toFloat()
            )
        } else {
            // make sure that content is inscribed in mModifiedRectF if is not crop center by matrix
            if (animTarget == null) {
                // Non-widget targets are compared against a square. Example: a 100x200 target with
                // VMatchHCenter is widened by 50 on each side to 200x200. A 200x100 target gains
                // 50 at top and bottom whatever the stretch type.
                if (windowTargetRectF.height() > windowTargetRectF.width()) {
                    // bit width, small height
                    if (stretchType == StretchType.VMatchHCenter) {
                        val offset =
                            (windowTargetRectF.height() - windowTargetRectF.width()) / 2.0f
                        if (offset > 0) {
                            mModifiedRectF.left = mModifiedRectF.left - offset
                            mModifiedRectF.right = mModifiedRectF.right + offset
                        }
                    } else if (stretchType == StretchType.HMatchVTop) {
                        updateModifiedRectF()
                    }
                } else {
                    // small width, big height
                    val offset = (windowTargetRectF.width() - windowTargetRectF.height()) / 2.0f
                    if (offset > 0) {
                        mModifiedRectF.top = mModifiedRectF.top - offset
                        mModifiedRectF.bottom = mModifiedRectF.bottom + offset
                    }
                }
            } else {
                // Widgets are compared against the icon's own aspect. Example with a 200x100 icon
                // (ratio 2): a 100x100 target with VMatchHCenter widens by (100*2-100)/2 = 50 per
                // side to 200x100; a 300x100 target grows by (300/2-100)/2 = 25 at top and bottom
                // to 300x150.
                val rectRatio = mModifiedRectF.width() / mModifiedRectF.height()
                if (rectRatio < iconRatio) {// bit width, small height
                    if (stretchType == StretchType.VMatchHCenter) {
                        val offset =
                            (mModifiedRectF.height() * iconRatio - mModifiedRectF.width()) / 2f
                        mModifiedRectF.left = (mModifiedRectF.left - offset)
                        mModifiedRectF.right = (mModifiedRectF.right + offset)
                    } else if (stretchType == StretchType.HMatchVTop) {
                        updateModifiedRectF()
                    }
                } else if (rectRatio > iconRatio) { // small width, big height
                    val offset =
                        (mModifiedRectF.width() / iconRatio - mModifiedRectF.height()) / 2f
                    mModifiedRectF.top = (mModifiedRectF.top - offset)
                    mModifiedRectF.bottom = (mModifiedRectF.bottom + offset)
                }
            }
        }
        // Taken from the original target rect, not the enlarged one, so the crop follows what is
        // really shown.
        mCurRectRatio = windowTargetRectF.width() * 1f / windowTargetRectF.height()

        // value to show
        // validIconRectF be scaled to mModifiedRectF
        // mClipRect to crop surface
        if (!mIsBigIcon) {
            //make sure that content is inscribed in mModifiedRectF
            if (mCurRectRatio < iconRatio) {// bit width, small height
                // VMatchHCenter trims the sides so the visible part has the target's aspect.
                // Example: an 80x80 clip at ratio 0.5 gives ceil((80-40)/2) = 20, so the clip
                // becomes (20,0,60,80).
                if (stretchType == StretchType.VMatchHCenter) {
                    val offset =
                        ceil(((mClipRect.width() - mClipRect.height() * mCurRectRatio) / 2).toDouble()).toInt()
                    mClipRect.inset(offset, 0)
                } else if (stretchType == StretchType.HMatchVTop) {
                    val bottomDiff = ceil(mClipRect.width() / mCurRectRatio).toInt()
                    if (bottomDiff < mClipRect.height()) {
                        mClipRect.set(
                            mClipRect.left,
                            mClipRect.top,
                            mClipRect.right,
                            mClipRect.top + bottomDiff
                        )
                    }
                } else if (stretchType == StretchType.HMatchVTopExtend) {
                    updateClipRectBottom()
                }
            } else if (mCurRectRatio > iconRatio) { // small width, big height
                // Wider targets trim top and bottom instead. Example: an 80x80 clip at ratio 2
                // gives ceil((80-40)/2) = 20, so the clip becomes (0,20,80,60).
                val offset =
                    ceil(((mClipRect.height() - mClipRect.width() / mCurRectRatio) / 2).toDouble()).toInt()
                mClipRect.inset(0, offset)
            }
        } else if (mCurRectRatio < iconRatio &&
            stretchType == StretchType.HMatchVTopExtend
        ) {
            updateClipRectBottom()
        }

        // FILL stretches each axis on its own and is used only for big icons with HMatchVTop;
        // START keeps the aspect and aligns to the top-left.
        val whichScaleToFit =
            if (mIsBigIcon && stretchType == StretchType.HMatchVTop) Matrix.ScaleToFit.FILL else Matrix.ScaleToFit.START
        mMatrix.setRectToRect(
            validIconRectF,
            mModifiedRectF,
            whichScaleToFit
        )
        transactionCompat.setMatrix(floatingIconSurfaceControl, mMatrix)
        // The shader surface gets the same matrix and crop, so it stays exactly under the icon.
        if (surfaceControl != null) {
            transactionCompat.setMatrix(surfaceControl, mMatrix)
            if (stretchType == StretchType.HMatchVTopExtend) {
                transactionCompat.setCrop(surfaceControl, mClipRect)
            } else {
                transactionCompat.setWindowCrop(surfaceControl, mClipRect)
            }
        }

        if (stretchType == StretchType.HMatchVTopExtend) {
            transactionCompat.setCrop(floatingIconSurfaceControl, mClipRect)
        } else {
            transactionCompat.setWindowCrop(floatingIconSurfaceControl, mClipRect)
        }
    }

    /**
     * The orientation is honoured only when recents is kept portrait. Plain icons paint only while
     * the target is still alive, into mFloatingIconRectF, and the shader buffer gets the solid
     * shade colour. Adaptive icons collect the layers picked by iconLayerType: the background
     * layer's current drawable and mBackground, then every foreground layer. They paint these
     * together, with nothing drawn when the list is empty.
     */
    private fun draw(orientation: Int) {
        val validOrientation = if (DeviceConfig.isKeepRecentsViewPortrait()) orientation else 0
        if (!mIsAdaptiveIcon) {
            val target = mLaunchAppAndBackHomeAnimTargetRef?.get()
            if (target != null) {
                Log.i(TAG, "draw rect: $mFloatingIconRectF")
                SurfaceControlUtils.draw(
                    mFloatingIconSurface,
                    validOrientation,
                    mFloatingIconRectF,
                    if (SfAnimCapability.shouldUseSfAnim) mBackground else mDrawable
                )
                mFloatingIconShaderSurface?.apply {
                    SurfaceControlUtils.draw(
                        this, validOrientation, mFloatingIconRectF, mShaderColor
                    )
                }
            }
        } else {
            val drawables: MutableList<Drawable?> = ArrayList()

            if (iconLayerType.contains(IconLayerType.BACKGROUND)) {
                mBackgroundLayer?.apply {
                    drawables.add(currentShowDrawable)
                }
                mBackground?.apply {
                    drawables.add(this)
                }
            }
            if (iconLayerType.contains(IconLayerType.FOREGROUND)) {
                mForegroundLayers?.apply {
                    drawables.addAll(map { it.currentShowDrawable }.toList())
                }
            }
            if (drawables.isNotEmpty()) {
                // Both paints of this call share one copy of the stored bounds.
                val adaptiveDrawableBounds = Rect(mAdaptiveDrawableBounds)
                SurfaceControlUtils.draw(
                    mFloatingIconSurface,
                    validOrientation,
                    adaptiveDrawableBounds,
                    *drawables.toTypedArray()
                )
                mFloatingIconShaderSurface?.apply {
                    SurfaceControlUtils.draw(
                        this,
                        validOrientation,
                        adaptiveDrawableBounds,
                        mShaderColor
                    )
                }
            }
        }
    }

    /**
     * Needs the multi-layer capability, a LayerAdaptiveIconDrawable, a device that is not
     * low-memory and the build check to pass. The package must also be absent from the exclusion
     * list, and an empty or null package counts as absent.
     */
    private fun isUseAdaptiveIcon(
        drawable: Drawable?,
        packageName: String?
    ): Boolean {
        // use multi layer if need
        return (SfAnimCapability.useMultiLayersForSfAnim && drawable is LayerAdaptiveIconDrawable && !DeviceLevelUtils.isLowMemoryDevices()
                && !BuildConfigUtils.isPocoLauncher() &&
                (TextUtils.isEmpty(packageName) ||
                        !PackageResourceUtils.getInstance().getNotUseAdaptiveIconPkgList()
                            .contains(packageName)))
    }

    /**
     * EventBus rejects a second registration of the same subscriber, so repeated
     * createLayerSurface calls check first.
     */
    private fun registerEventBus() {
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this)
        }
    }

    private fun unregisterEventBus() {
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this)
        }
    }

    /**
     * Delivered on the main thread; the flag only affects alpha in later showFloatingIcon calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: CancelGestureAnimationMessage?) {
        mRequestCancelDrawIcon = true
    }

    fun hasParent(): Boolean {
        return mHasParent
    }

    fun isDrawFinished(): Boolean {
        return mIsIconDrawFinished
    }

    /**
     * If the draw already finished, the listener is called at once on the caller's thread;
     * otherwise it replaces any pending listener, and null just clears it.
     */
    fun setOnDrawFinishedListener(listener: OnDrawFinishedListener?) {
        synchronized(this) {
            if (mIsIconDrawFinished) {
                listener?.onIconLayerReady()
            } else {
                drawFinishedListener = listener
            }
        }
    }

    /**
     * Unregisters on one lifecycle value only; the surfaces are left untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLauncherLifecycle(message: LauncherLifecycleMessage) {
        if (message.getLifecycle() == 5) {
            unregisterEventBus()
        }
    }

    override fun setSurfaceAlpha(surfaceAlpha: Float) {}
    /**
     * True only for the top layer, as given to init.
     */
    override val drawWindowMask: Boolean
        get() = mIsTopLayer

    /**
     * These interface members do nothing here: this layer keeps no screenshot and does not move
     * relative to blur views.
     */
    override fun setAppScreenShotBitmap(bitmap: Bitmap?) {}

    override fun changeToAboveBlurView(launcher: BaseLauncher?) {}
    override fun changeToBelowBlurView(launcher: BaseLauncher?) {}

    /**
     * Also clears mIsRelease, so a released layer can be initialized again and drawn.
     * mIsIconDrawFinished is reset too; the listener is not.
     */
    private fun resetMember() {
        // mBackground, mAnimTargetRef, iconLayerType, stretchType and the top and bottom flags
        // keep their values until the next init or createLayerSurface.
        floatingIconSurfaceControl = null
        mFloatingIconSurface = null
        mFloatingIconShaderSurfaceControl = null
        mFloatingIconShaderSurface = null
        mStartedMamlAnimation = false
        mFloatingIconRectF.setEmpty()
        validIconRectF.setEmpty()
        mIconTransparentEdge = 0
        mIsOpening = false
        mIsAdaptiveIcon = false
        mClipRect.setEmpty()
        mModifiedRectF.setEmpty()
        mCurRectRatio = 1.0f
        mBackgroundLayer = null
        mForegroundLayers = null
        mAdaptiveDrawableBounds.setEmpty()
        mRequestCancelDrawIcon = false
        mIsBigIcon = false
        mWidthDiffBetweenImageAndImageView = 0
        mHeightDiffBetweenImageAndImageView = 0
        mIsRelease = false
        mIsIconDrawFinished = false
        launcher = null
        mShaderColor = Color.WHITE
        mUseSurfaceShade = false
        mHomeTaskLeash = null
        mPackageName = ""
        mHasParent = false
        mIsDrawIcon = true
    }

    /**
     * Called once per registration, either on the animation background thread from drawIcon or at
     * once from setOnDrawFinishedListener.
     */
    interface OnDrawFinishedListener {
        fun onIconLayerReady()
    }

    companion object {
        /** The thread that draws the floating icons: the animation background thread. */
        fun getFloatingIconThreadId(): Int = AnimBackgroundThread.getAnimBgThreadId()
    }
}
