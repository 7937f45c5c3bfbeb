/*
 * Draws an app icon over the launcher and moves and resizes it frame by frame while an app opens
 * or closes, so the icon appears to grow into the window or shrink back into its slot. The
 * animation driver calls update() once per frame with a target rect, alpha, progress and corner
 * radius. update() reshapes the layout params, sets translation and scale, rebuilds the clip paths
 * and background bounds, then invalidates so draw() paints background, foreground layers, badge
 * and an optional shade. Past the halfway point of a closing animation it starts the shortcut
 * icon's back-home animation on the main thread. Ending runs through finish, finishImmediately and
 * recycle, which restore the target icon and reset this view for reuse; a cancel message on the
 * event bus, subscribed while attached, forces that end.
 */
package com.miui.home.recents.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Trace;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.drawable.BadgeDrawable;
import com.miui.home.common.drawable.FancyDrawableCompat;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.launcher.common.messages.CancelGestureAnimationMessage;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.BuildConfigUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.folder.api.IFolderPreviewIconView;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.PathDataIconUtil;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.anim.util.FloatingIconAnimHelper;
import com.miui.home.launcher.common.JNIHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.TouchInteractionService;
import com.miui.home.recents.util.FloatingIconViewBlurUtils;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RectUtil;
import com.miui.home.recents.util.Utilities;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.launcher.utils.MamlUtils;
import com.miui.maml.util.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A view that can draw bitmap, with the same size and position as if it were a task view icon, for
 * the purpose of animating Home/Overview transitions to/from the app.
 */
public class FloatingIconView extends View implements RectFSpringAnim.RectFSpringAnimListener {
    /**
     * Static scratch rect; setBackgroundDrawableBounds may store this same object as
     * mBackgroundLayerBounds, so any later write to it also changes those bounds.
     */
    private static final Rect sTmpRect = new Rect();
    public static String TAG = "FloatingIconView";
    private static FloatingIconView sOpeningFloatingIconView;//打开动画使用的FloatingIconView
    private static FloatingIconView sClosingFloatingIconView;//关闭动画使用的FloatingIconView
    /**
     * Run on the main thread when the spring animation ends or is cancelled; recycle clears it.
     */
    public Runnable mEndRunnable;
    private Rect mFinalDrawableBounds = new Rect();//图标矩形大小信息，主要用于layer类图标和背景图
    private Rect mBackgroundBounds;//存放背景图的大小信息
    private Rect mBackgroundLayerBounds;//存放背景layer的大小信息
    private Rect mRealBackgroundBounds = new Rect();//存放背景图的大小信息，只不过这里面的值是变化的
    private Rect mForegroundLayerBounds;//存放前景layer的大小信息，只不过这里面的值是变化的
    private Rect mOriginalBounds = new Rect();//原始的图标的大小，未经缩放的
    private float mTaskCornerRadius;//用于裁剪这个view的圆角角度
    private RectF mScreenRectF = new RectF();//屏幕矩形，用于计算动画进度
    private RectF mFinalDrawableBoundsRectF = new RectF();//图标最终矩形，用于计算动画进度
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mAnimTargetRef;//动画的目标
    private RectF mShortcutIconImageViewRect;//只用来存放从动画目标时的矩形大小
    private Drawable mDrawable;//图标的tag 里面包含了一个图片，这个Drawable是这个图片的Drawable
    //如果是定制主题的layer类型的图标，对应着下面这一堆Drawable
    private Drawable mForeground;
    private Drawable mBackground;
    private Drawable mBadge;//存放图标右上角的图标
    private boolean mIsAdaptiveIcon;//背景图是否是iconxpack的layer类型的图标
    private LayerAdaptiveIconDrawable.Layer mBadgeLayer;//对应iconxpack的layer类型的图标，对应右上角badge的Drawable的Layer
    private LayerAdaptiveIconDrawable.Layer mBackgroundLayer;//对应iconxpack的layer类型的图标，对应背景图的Drawable的Layer
    private List<LayerAdaptiveIconDrawable.Layer> mForegroundLayers;//对应iconxpack的layer类型的图标，对应前景图的Drawable的Layer
    private BitmapDrawable mTransformedBackgroundLayerDrawable;//背景layer转换后的BitmapDrawable
    //前景layer中VectorDrawable转换成的BitmapDrawable
    private ArrayMap<VectorDrawable, BitmapDrawable> mTransformedForegroundLayerDrawablesMap = new ArrayMap<>();
    private boolean mIsClamp;//是否是剪裁的图标，如果是剪裁的图标则需要走缩放大图
    private FloatingIconAnimHelper mTargetAnimHelper;
    private boolean mIsBigIcon;//动画目标是否是大图标
    private boolean mIsFoldLargeScreenLandscape;//当前为大屏展开或者平板横屏模式
    private boolean mIsVerticalShape;//在大屏展开或者平板横屏模式下，当前图标是否是上下类型的
    private boolean mIsVerticalClip;//在大屏展开或者平板横屏模式下，当前图标是否是上下被剪裁的
    private AnimatorSet mFadeAnimatorSet;//淡入淡出动画
    private Path mClipPath = new Path();//用于裁剪图标的背景图
    private Path mForegroundClipPath = new Path();//用于裁剪图标的前景图
    private boolean mIsUseForegroundClipPath;//是否使用mForegroundClipPath裁剪前景layer
    private Matrix mScaleMatrixForClipPath = new Matrix();//用于对mClipPath进行缩放
    private float mCurrentProgress;//当前动画进度
    private int mShadeColor;
    private GradientDrawable mSurfaceShade;
    private int mHeightDiffBetweenImageAndImageView;//图片与ImageView高度的差值
    /**
     * Also enlarges the corner radius in update() once the view is scaled above 1.
     */
    private float mFloatingIconViewScale = 1.0f;//当前的缩放比例
    private boolean mStartSpringAnim;//是否开启了动画
    private boolean mStartedMamlAnimation;//是否开始了MAML动画

    private long mCurTime;//当前时间
    /**
     * -1 means no frame has been recorded yet; recycle sets it back so the next run seeds both
     * frames again.
     */
    private long mLastTime = -1;//上一个时间
    private RectF mCurRectF = new RectF();//当前帧的矩形大小
    private RectF mLastRectF = new RectF();//上一帧的矩形大小

    private float mTrueLeft;//当前矩形的left
    private float mTrueTop;//当前矩形的top
    private boolean isNeedResetShortcutIcon;
    /**
     * finishImmediately only restores the icon and recycles when this is true; recycle sets it to
     * true again, so a view stays recyclable unless setNeedRecycle(false) is called.
     */
    private boolean isNeedRecycle;

    private boolean mIsOpening;//是打开动画还是关闭动画
    private boolean mFloatAnimEnded;
    /**
     * Receives a weak reference to each converted layer bitmap that recycle drops.
     */
    private LinkedList<WeakReference<Bitmap>> mCachedBitmap = new LinkedList<>();//bitmap缓存

    public FloatingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * In RTL the start margin is measured from the right edge, so the view's left edge is
     * deviceWidth - marginStart - width; for example 1080 - 100 - 200 = 780, and a rect left of
     * 800 gives transX = 20.
     */
    private void updateTranslation(RectF dp, FrameLayout.LayoutParams lp) {//更新平移量
        int deltaTransX;
        if (DeviceConfigs.isLayoutRtl()) {
            deltaTransX = DeviceConfigs.getDeviceWidth() - lp.getMarginStart();
            deltaTransX -= lp.width;
        } else {
            deltaTransX = lp.getMarginStart();
        }
        float transX = dp.left - deltaTransX;
        float transY = dp.top - lp.topMargin;
        setTranslationX(transX);
        setTranslationY(transY);
        Log.i(TAG, "updateTranslation transX=" + transX + " transY=" + transY + " lp.topMargin=" + lp.topMargin);
    }

    /**
     * The smaller of the two ratios keeps the scaled view inside the rect; a 300x600 rect with
     * lpWidth 150 gives min(2, 4) = 2.
     */
    private void updateScale(RectF dp, float lpWidth) {
        mFloatingIconViewScale = Math.min(dp.width() / lpWidth, dp.height() / lpWidth);
        setScaleX(mFloatingIconViewScale);
        setScaleY(mFloatingIconViewScale);
        Log.i(TAG, "updateScale mFloatingIconViewScale=" + mFloatingIconViewScale);
    }

    private ShortcutIcon getShortcutIcon() {//动画目标是ShortcutIcon时返回它
        if (mAnimTargetRef != null && mAnimTargetRef.get() instanceof ShortcutIcon) {
            return (ShortcutIcon) mAnimTargetRef.get();
        }
        return null;
    }

    private LaunchAppAndBackHomeAnimTarget getAnimTarget() {
        return mAnimTargetRef != null ? mAnimTargetRef.get() : null;
    }

    /**
     * Per-frame update without a back animation skip, without the shade, and with zero shade alpha
     * and zero end corner radius.
     */
    public void update(RectF dp, float alpha, float progress, float taskCornerRadius) {
        update(dp, alpha, progress, taskCornerRadius, false, false, 0, 0);
    }

    /**
     * @param dp                矩阵大小，可能是图标大小，也可能是屏幕大小或者图片大小
     * @param alpha             透明度的变化
     * @param progress          动画进度
     * @param taskCornerRadius  圆角半径
     * @param skipBackAnim      跳过返回动画
     * @param showSurfaceShade  是否绘制遮罩
     * @param shadeAlpha        遮罩透明度
     */
    public void update(RectF dp, float alpha, float progress, float taskCornerRadius, boolean skipBackAnim,
                       boolean showSurfaceShade, float shadeAlpha, float onEndQuickstepCornerRadius) {
        // By precedence this is (!mIsAdaptiveIcon && mBackground == null) || rect == null: a flat
        // icon needs its background, and every icon needs the source image view rect.
        if (!mIsAdaptiveIcon && mBackground == null || mShortcutIconImageViewRect == null) {
            return;
        }
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) getLayoutParams());
        // Only when the view is scaled past 1.1 is the rect passed through RectUtil.zoomInPixel;
        // in fold or landscape mode, vertical icons also lose 15 px scaled by their share of the
        // screen width, so a 540 px wide rect on a 1080 screen loses 7.5 px on the right.
        if ((lp.width > 0) && (dp.width() * 1.f / lp.width > 1.1f)) {//调整矩形大小
            dp = RectUtil.zoomInPixel(dp, 1);
            if (mIsFoldLargeScreenLandscape && (mIsVerticalShape || mIsVerticalClip)) {
                float ratio = dp.width() / DeviceConfigs.getScreenWidth();
                dp.right -= (ratio * 15);
            }
        }
        //非默认图标且不使用圆角估计的普通图标，圆角为0
        float rawCornerRadius = (DeviceConfigs.isDefaultMiuiIcon() || useCornerRadiusEstimate() || mIsBigIcon||
                getShortcutIcon() == null) ? taskCornerRadius : 0;
        // Must run before drawing, because drawCoverForeground reads the progress it computes.
        updateCurrentTimeAndPosition(dp);
        mTrueLeft = dp.left;
        mTrueTop = dp.top;

        setAlpha(alpha);
        float lpWidthF = (float) lp.width;
        // Update the actual size of the view
        if (dp.width() > 0) {
            float lpHeightF = lpWidthF * 1f * dp.height() / dp.width();
            if (lpHeightF > 0 && (dp.height() * 1f / lpHeightF < 1.1f)) {
                lp.height = Math.max(1, Math.round(lpHeightF));
            } else {
                lp.height = (int) Math.max(1, Math.floor(lpHeightF));
            }
        }
        // The shorter side is used as the scale base, so the scaled view fits inside dp in both
        // directions.
        lpWidthF = Math.min(lp.width, lp.height);

        updateTranslation(dp, lp);
        updateScale(dp, lpWidthF);

        // Example: scale 3 multiplies the radius by 1 + 0.024 * 2 = 1.048; at scale 1 or below it
        // is unchanged.
        mTaskCornerRadius = rawCornerRadius
                // 缩放越大，圆角略微放大
                * (1 + 0.024f * Math.max(0, mFloatingIconViewScale - 1));
        // Height over the shorter side, so it is at least 1: a tall view gets height/width, and a
        // wide view gets 1.
        float radiusRatio = (float) lp.height / lpWidthF;//这个图标的宽高比
        updateClipPath(lp, radiusRatio);
        setBackgroundDrawableBounds(radiusRatio);
        // The back animation fires once, past half progress; mStartedMamlAnimation blocks repeats
        // until recycle clears it.
        if (!skipBackAnim && useBackAnim()) {
            if ((progress > 0.5f) && !mStartedMamlAnimation) {
                mStartedMamlAnimation = true;
                // Signed horizontal offset of the rect centre from the icon centre, as a fraction
                // of device width; a centre at 700 against 540 on a 1080 screen gives 0.148.
                float ratio = (dp.centerX() - mShortcutIconImageViewRect.centerX()) / DeviceConfigs.getDeviceWidth();
                notifyBackHome("back_home_start", ratio);
                notifyBackHome("back_home_finish", ratio);
                ShortcutIcon icon = getShortcutIcon();
                if (icon != null) {
                    // After the icon resets its back animation, the flat background is refilled
                    // from the icon's current content drawable so the floating copy matches it.
                    icon.postResetBackAnim(() -> {
                        if (!mIsAdaptiveIcon && mBackground != null) {
                            ShortcutIcon shortcutIcon = getShortcutIcon();
                            if (shortcutIcon == null || shortcutIcon.getContentDrawable() == null) {
                                return;
                            }
                            mBackground = fillDrawable(shortcutIcon.getContentDrawable());
                            mTargetAnimHelper.setUpForegroundDrawPaint(mBackground);
                        }
                    });
                }
            }
        }

        // The shade object is reused across frames and covers the whole layout area; alpha is
        // shadeAlpha * 255 rounded, so 0.5 gives 128. Turning the shade off drops it, so draw()
        // skips drawCoverForeground.
        if (showSurfaceShade) {
            if (mSurfaceShade == null) {
                mSurfaceShade = new GradientDrawable();
            }
            mSurfaceShade.setShape(GradientDrawable.RECTANGLE);
            mSurfaceShade.setBounds(0, 0, lp.width, lp.height);
            mSurfaceShade.setColor(mShadeColor);
            int alphaInt = Math.round(shadeAlpha * 255);
            mSurfaceShade.setAlpha(alphaInt);
            mSurfaceShade.setCornerRadius(mTaskCornerRadius);
        } else {
            mSurfaceShade = null;
        }

        // Only big icons fade their badge with progress.
        if (mBadge != null) {
            if (mIsBigIcon) {
                mBadge.setAlpha(getBadgeAlpha(progress));
            }
        }
        // Redraws and refreshes the outline so the new clip path and radius take effect this
        // frame.
        invalidate();
        invalidateOutline();
    }

    /*
     * 大图标右上角badge的透明度会根据动画的进度跟着变化
     */
    private int getBadgeAlpha(float progress) {
        // Doubling the progress and capping it at 1 makes the fade finish by the halfway point.
        // Opening fades the badge out and closing fades it in; for example, opening at progress
        // 0.25 gives 255 * 0.5 = 127.
        progress = Math.min(progress * 2, 1.0f);
        return (int) (255 * (mIsOpening ? 1.0f - progress : progress));
    }

    /**
     * Unwraps a badge drawable to its back drawable first, so the badge is never filled. For
     * clamped flat icons it scales the bitmap to the image view rect size and passes it to
     * JNIHelper.processBitmap. If scaling throws, the unwrapped original is returned; if only the
     * native step throws, the scaled but unprocessed bitmap is returned.
     */
    private Drawable fillDrawable(Drawable original) {
        if (original instanceof BadgeDrawable) {
            original = ((BadgeDrawable) original).getBackDrawable();//获取背景
        }
        if (isNotFill()) {//不需要填充时直接返回
            return original;
        }
        Bitmap originalBitmap = original instanceof BitmapDrawable
                ? ((BitmapDrawable) original).getBitmap() : BitmapUtils.drawableToBitmap(original);
        Drawable fooregroundDrawable = original;
        try {
            int w = (int) mShortcutIconImageViewRect.width();
            int h = (int) mShortcutIconImageViewRect.height();
            Bitmap filledBitmap = Bitmap.createScaledBitmap(originalBitmap, w, h, true);
            BitmapDrawable drawable = new BitmapDrawable(null, filledBitmap);
            fooregroundDrawable = drawable;
            JNIHelper.getInstance().processBitmap(filledBitmap, w, h, 255);
        } catch (Exception e) {
            Log.i(TAG, "fill drawable fail : " + e.getMessage());
        }
        return fooregroundDrawable;
    }

    private boolean isNotFill() {
        // Filling applies only to clamped, non-adaptive, non-big icons.
        return mIsAdaptiveIcon || mIsBigIcon || !mIsClamp;
    }

    private boolean useBackAnim() {//是否使用返回动画
        // The back animation runs only when closing to a ShortcutIcon, off low-memory devices,
        // while the all-apps view is hidden, and outside the single device and package pair
        // excluded by isDisableBackAnimOnK2.
        return !DeviceLevelUtils.isLowMemoryDevicesOrSpecialDevice() && getShortcutIcon() != null && !mIsOpening
                && !isDisableBackAnimOnK2() && !isAllAppsShowing();
    }

    private boolean isAllAppsShowing() {
        return Application.getLauncher() != null && Application.getLauncher().getAllAppsController() != null
                && Application.getLauncher().getAllAppsController().isShow();
    }

    private boolean isDisableBackAnimOnK2() {
        View animateView = getShortcutIcon();
        // True only on one named device build, when the target icon's info has one fixed package
        // name.
        return "venus".equals(Build.DEVICE) && animateView != null &&
                (animateView.getTag() instanceof ShortcutInfo) &&
                "com.xiaomi.shop".equals(((ShortcutInfo)animateView.getTag()).getPackageName());
    }

    /**
     * The first call seeds the last and current frame with the same rect and time; later calls
     * shift the current frame into the last before storing the new one.
     */
    private void updateCurrentTimeAndPosition(RectF dp) {
        long now = System.currentTimeMillis();
        if (mLastTime == -1) {//第一次更新
            mLastTime = now;
            mLastRectF.set(dp);
        } else {
            mLastTime = mCurTime;
            mLastRectF.set(mCurRectF);
        }
        mCurTime = now;
        mCurRectF.set(dp);
        mCurrentProgress = RectFSpringAnim.getRealProgress(mCurRectF, mFinalDrawableBoundsRectF, mScreenRectF, 1001);
    }

    /**
     * Also the handler used by the cancel-gesture event.
     */
    public void forceToEnd() {
        finish();
    }

    private int getIconTransparentEdge() {
        LaunchAppAndBackHomeAnimTarget animTarget = getAnimTarget();
        // 0 when the target has been dropped.
        return animTarget != null ? animTarget.getIconTransparentEdge() : 0;
    }

    /**
     * Builds a rounded rect inset by the icon's transparent edge, stretched by radiusRatio. For
     * themed adaptive icons whose clip path data is a rect, the horizontal and vertical insets
     * come from the path data percentages: a width percent of 0.9 on a 150 px icon gives 7.5 px on
     * each side. Any other theme path is scaled into icon size, and the method returns early
     * before the rect paths and blur are set.
     */
    private void updateClipPath(FrameLayout.LayoutParams lp, float radiusRatio) {
        mClipPath.reset();
        mForegroundClipPath.reset();
        float iconTransparentEdge = 0;
        ShortcutIcon animTarget = getShortcutIcon();
        if (!DeviceConfigs.isNewIcons()) {
            iconTransparentEdge = 1.0f * getIconTransparentEdge() * radiusRatio;
        }
        float horizontalEdge = iconTransparentEdge;
        if (PathDataIconUtil.isSupportThemeAdaptiveIcon() && !DeviceConfigs.isDefaultMiuiIcon() && mIsAdaptiveIcon && animTarget != null) {
            int iconWidth = animTarget.getIconWidth();
            int iconHeight = animTarget.getIconHeight();
            if (PathDataIconUtil.isIconClipPathDataARect()) {
                float widthPercent = 1f - PathDataIconUtil.getPathDataWidthPercent();
                horizontalEdge = widthPercent * iconWidth / 2f;
                float heightPercent = 1f - PathDataIconUtil.getPathDataHeightPercent();
                iconTransparentEdge = heightPercent * iconHeight / 2f;
            } else if (PathDataIconUtil.getPathFromPathDataForClipIcon() != null) {
                //需要缩放一下
                mClipPath.set(PathDataIconUtil.getPathFromPathDataForClipIcon());
                // Recomputed as plain height/width, not the shorter-side ratio that update()
                // passed in.
                radiusRatio = (float) lp.height / lp.width;
                mScaleMatrixForClipPath.reset();
                // X is scaled by iconWidth / 100, for example 1.5 for a 150 px icon; y is
                // additionally stretched by the view's aspect ratio.
                mScaleMatrixForClipPath.setScale(iconWidth / 100f, iconHeight / 100f * radiusRatio);
                mClipPath.transform(mScaleMatrixForClipPath);
                return;
            }
        }
        mClipPath.addRoundRect(horizontalEdge, iconTransparentEdge,
                lp.width - horizontalEdge, lp.height - iconTransparentEdge,
                mTaskCornerRadius, mTaskCornerRadius, Path.Direction.CW);
        mForegroundClipPath.addRoundRect(horizontalEdge, iconTransparentEdge,
                lp.width - horizontalEdge, lp.width - iconTransparentEdge,
                mTaskCornerRadius, mTaskCornerRadius, Path.Direction.CW);
        // Blur uses the same inset rect and radius as the clip; setLayoutParams then re-applies
        // the height that update() wrote into lp.
        if (FloatingIconViewBlurUtils.isViewSupportBlur(getAnimTarget())) {
            int left = (int) horizontalEdge;
            int top = (int) iconTransparentEdge;
            int right = lp.width - left;
            int bottom = lp.height - top;
            int radius = (int) (mTaskCornerRadius);
            BlurUtilities.setBlurRoundRect(this, radius, left, top, right, bottom, true);
            setLayoutParams(lp);
        }
        Log.d(TAG, "updateClipPath: width = " + getWidth() + " lp.width = " + lp.width + " height = " + getHeight() + " lp.height = " + lp.height);
    }

    private void notifyBackHome(String action, float ratio) {
        // This runs on the main thread and rechecks useBackAnim, because the state may have
        // changed since it was posted.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (useBackAnim()) {
                ShortcutIcon shortcutIcon = getShortcutIcon();
                if (shortcutIcon == null) {
                    return;
                }
                // Adaptive icons pass the action to the spring layer back controller; flat icons
                // switch to the fancy drawable, refill the background, clamp ratio to [-1, 1] for
                // it, then notify MAML.
                if (mIsAdaptiveIcon) {
                    mDrawable = shortcutIcon.getLayerAdaptiveIconDrawable();
                    if (Application.getLauncher() != null) {
                        Application.getLauncher().getSpringLayerBackController()
                                .updateBackAnim((LayerAdaptiveIconDrawable) mDrawable, action, ratio);
                    }
                } else {
                    shortcutIcon.changeToFancyDrawable();
                    mDrawable = shortcutIcon.getContentDrawable();
                    Drawable background = fillDrawable(shortcutIcon.getContentDrawable());
                    mBackground = background;
                    mTargetAnimHelper.setUpForegroundDrawPaint(background);
                    if (FancyDrawableCompat.isInstance(mDrawable)) {
                        FancyDrawableCompat.updateRatio(mDrawable, Math.min(1.0f, Math.max(-1.0f, ratio)));
                    }
                    MamlUtils.notifyBackHome(mDrawable, action);
                }
            }
        });
    }

    /**
     * Keeps the rect reference itself, not a copy, and only when a background layer exists;
     * otherwise the bounds stay as they were.
     */
    private void setBackgroundLayerBounds(Rect bounds) {
        if (mBackgroundLayer != null) {
            mBackgroundLayerBounds = bounds;
        }
    }

    /**
     * Same rule as for the background: stored by reference, and only when foreground layers exist.
     */
    private void setForegroundLayerBounds(Rect bounds) {
        if (mForegroundLayers != null) {
            mForegroundLayerBounds = bounds;
        }
    }

    /**
     * Works in the scratch rect. For flat icons the left edge is capped at 0 so the background
     * never starts right of the view's left edge; adaptive icons keep a possibly negative left.
     * The top becomes the final top times the ratio, so a top of 10 with ratio 2 gives 20.
     */
    private void setBackgroundDrawableBounds(float radiusRatio) {
        Rect tmp = sTmpRect;
        tmp.set(mFinalDrawableBounds);
        Utilities.scaleRectAboutCenter(tmp, radiusRatio);
        int x = tmp.left;
        x = !mIsAdaptiveIcon ? Math.min(0, x) : x;//如果是iconxpack的图标则可能为负的
        tmp.offsetTo(x, (int) (mFinalDrawableBounds.top * radiusRatio));
        if (!mIsAdaptiveIcon) {
            mRealBackgroundBounds.set(tmp);
        } else {
            setBackgroundLayerBounds(tmp);
        }

        MiuiHomeLog.debug(TAG, "setBackgroundDrawableBounds  sTmpRect=" + sTmpRect);
    }

    /**
     * super.draw is not called, so only these layers are painted: background, then foreground and
     * badge, then the shade on top.
     */
    @Override
    public void draw(Canvas canvas) {
        Trace.beginSection("drawBackground");
        drawBackground(canvas);
        Trace.endSection();

        Trace.beginSection("drawForeground" + ",layer size = " + (mForegroundLayers == null ? 0 : mForegroundLayers.size()));
        drawForeground(canvas);
        drawBadge(canvas);
        if (mSurfaceShade != null) {
            drawCoverForeground(canvas);
        }
        Trace.endSection();
    }

    /**
     * Adaptive path: clip to mClipPath, use the converted bitmap when one exists, and scale the
     * canvas from the drawable's own bounds to mBackgroundLayerBounds. A 100 px drawable drawn
     * into 300 px bounds gets scale 3. Flat icons hand drawing to the anim helper with the
     * image-to-view height gap.
     */
    private void drawBackground(Canvas canvas) {
        int saveCount = canvas.save();
        if (mIsAdaptiveIcon && mBackgroundLayer != null && mBackgroundLayer.getDrawable() != null) {
            canvas.clipPath(mClipPath);

            Drawable drawable = mTransformedBackgroundLayerDrawable == null ?
                    mBackgroundLayer.getCurrentShowDrawable() : mTransformedBackgroundLayerDrawable;
            // Draw Adaptive icon, draw scaled drawable.
            mOriginalBounds.set(drawable.getBounds());
            Log.i(TAG, "drawBackground before scale canvas.getWidth=" + canvas.getWidth() + " canvas.getHeight=" + canvas.getHeight()
                    + " mOriginalBounds=" + mOriginalBounds + " mBackgroundLayerBounds=" + mBackgroundLayerBounds
                    + " scale x=" + (mBackgroundLayerBounds.width() * 1f / mOriginalBounds.width()) + " scale y=" + (mBackgroundLayerBounds.height() * 1f / mOriginalBounds.height()));
            canvas.scale(mBackgroundLayerBounds.width() * 1f / mOriginalBounds.width(),
                    mBackgroundLayerBounds.height() * 1f / mOriginalBounds.height());
            Log.i(TAG, "drawBackground after scale canvas.getWidth=" + canvas.getWidth() + " canvas.getHeight=" + canvas.getHeight()
                    + " mOriginalBounds=" + mOriginalBounds + " mBackgroundLayerBounds=" + mBackgroundLayerBounds
                    + " scale x=" + (mBackgroundLayerBounds.width() * 1f / mOriginalBounds.width()) + " scale y=" + (mBackgroundLayerBounds.height() * 1f / mOriginalBounds.height()));
            drawable.draw(canvas);
        } else if (mTargetAnimHelper != null) {
            FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) getLayoutParams());
            mTargetAnimHelper.drawBackground(canvas, mClipPath, lp, mHeightDiffBetweenImageAndImageView);
        }
        canvas.restoreToCount(saveCount);
    }

    private void drawCoverForeground(Canvas canvas) {
        int count = canvas.save();
        // The adaptive shade fills the background layer bounds inside the clip path.
        if (mIsAdaptiveIcon && mBackgroundLayer != null && mBackgroundLayer.getDrawable() != null) {
            canvas.clipPath(mClipPath);
            mSurfaceShade.setBounds(mBackgroundLayerBounds);
            mSurfaceShade.draw(canvas);
        } else if (!mIsAdaptiveIcon && mBackground != null) {
            // Big flat icons are clipped only when they are vertical in shape or vertically
            // clipped.
            if (!mIsBigIcon) {
                canvas.clipPath(mClipPath);
            } else {
                // big icon
                if (mIsVerticalShape || mIsVerticalClip) {
                    canvas.clipPath(mClipPath);
                }
            }
            // On themed icons the mask grows with progress by the window corner radius; the
            // default theme uses no mask.
            float iconMask = DeviceConfigs.isDefaultMiuiIcon() ? 0 : WindowCornerRadiusUtil.getCornerRadius() * mCurrentProgress;
            mSurfaceShade.setBounds(mBackground.getBounds());
            mOriginalBounds.set(mBackground.getBounds());
            float widthRatio = (mRealBackgroundBounds.width() - iconMask) / mOriginalBounds.width();
            float heightRatio = (mRealBackgroundBounds.height() - iconMask) / mOriginalBounds.height();
            // Centres the shrunken background horizontally and shifts it down by half the mask.
            // With a real width of 400, a mask of 40 and a canvas of 300, dx = -30 and dy = 20.
            float dx = -(mRealBackgroundBounds.width() - iconMask - canvas.getWidth()) / 2f;
            float dy = iconMask / 2f;
            canvas.translate(dx, dy);
            canvas.scale(widthRatio, heightRatio);
            mSurfaceShade.draw(canvas);
        }
        canvas.restoreToCount(count);
    }

    /**
     * Each foreground layer gets its own save, clip and scale. Vector drawables are swapped for
     * their converted bitmaps when the map holds one. The flat foreground is only clipped, not
     * scaled.
     */
    private void drawForeground(Canvas canvas) {
        int count = canvas.save();
        if (mIsAdaptiveIcon && mForegroundLayers != null) {
            Rect foregroundLayerBounds = mForegroundLayerBounds;
            for (LayerAdaptiveIconDrawable.Layer layer : mForegroundLayers) {
                if (layer.getDrawable() != null) {
                    canvas.save();
                    canvas.clipPath(mIsUseForegroundClipPath ? mForegroundClipPath : mClipPath);
                    Drawable drawable = layer.getCurrentShowDrawable();
                    if (drawable instanceof VectorDrawable) {
                        BitmapDrawable bitmapDrawable = mTransformedForegroundLayerDrawablesMap.get(drawable);
                        drawable = bitmapDrawable != null ? bitmapDrawable : drawable;
                    }
                    mOriginalBounds.set(drawable.getBounds());
                    canvas.scale(foregroundLayerBounds.width() * 1f / mOriginalBounds.width(),
                            foregroundLayerBounds.height() * 1f / mOriginalBounds.height());
                    drawable.draw(canvas);
                    canvas.restore();
                }
            }
        } else if (!mIsAdaptiveIcon && mForeground != null) {
            canvas.save();
            canvas.clipPath(mClipPath);
            mForeground.draw(canvas);
            canvas.restore();
        }
        canvas.restoreToCount(count);
    }

    // draw icon badges
    private void drawBadge(Canvas canvas) {
        canvas.save();
        Drawable badge = null;
        if (mIsAdaptiveIcon && mBadgeLayer != null && mBadgeLayer.getDrawable() != null) {
            badge = mBadgeLayer.getDrawable();
            canvas.scale(mBadgeLayer.getScaleX(), mBadgeLayer.getScaleY());
        } else if (mDrawable instanceof BadgeDrawable && ((BadgeDrawable) mDrawable).getBadgeDrawable() != null) {
            badge = ((BadgeDrawable) mDrawable).getBadgeDrawable();
            canvas.scale(mFinalDrawableBounds.width() * 1f / mOriginalBounds.width(),
                    mFinalDrawableBounds.height() * 1f / mOriginalBounds.height());
        }
        if (badge != null) {
            mOriginalBounds.set(badge.getBounds());
            badge.draw(canvas);
            // Puts back the bounds read before drawing, so drawing at this scale leaves the
            // badge's bounds unchanged.
            badge.setBounds(mOriginalBounds);
        }
        canvas.restore();
    }

    private void removeAnimationEndListener() {
    }

    /**
     * When the target is a status-bar-type icon whose animation has started, ending is handed to
     * StatusBarIconTypeAnimHelper, which waits to finish this view, and only while it is still
     * animating. In every other case the view ends at once.
     */
    private void finish() {
        Log.d(TAG, "finish");
        LaunchAppAndBackHomeAnimTarget animTarget = getAnimTarget();
        if (animTarget != null && animTarget instanceof StatusBarIconTypeAnimTarget && StatusBarIconTypeAnimHelper.INSTANCE.isAnimStatusStartedForStatusBar()) {//状态栏图标动画已开始
            if (StatusBarIconTypeAnimHelper.INSTANCE.isAnimating() && mAnimTargetRef != null) {
                StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_END);//结束动画，动画状态更新为ANIM_STATUS_END
                StatusBarIconTypeAnimHelper.INSTANCE.waitFinishFloatingIconView(this);
            }
        } else {
            finishImmediately();
        }
    }

    /**
     * resetShortcutIcon must run before recycle, because recycle nulls mAnimTargetRef and
     * getShortcutIcon would then return null.
     */
    public void finishImmediately() {
        Log.d(TAG, "finish" + " isNeedRecycle = " + isNeedRecycle, KtUtilsKt.newThrowableIfDebug());
        if (isNeedRecycle) {
            resetShortcutIcon();
            recycle();
        }
        removeAnimationEndListener();
    }

    /**
     * Returns the view to a blank, hidden state for the next animation and marks it for reset and
     * recycle by default.
     */
    public void recycle() {
        Log.e(TAG, "recycle");
        if (isNeedRecycle) {
            mAnimTargetRef = null;
        }
        setVisibility(View.GONE);
        mLastTime = -1;
        mClipPath.reset();
        mForegroundClipPath.reset();//图标把前景和背景都重置了
        mIsUseForegroundClipPath = false;
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
        isNeedResetShortcutIcon = true;
        isNeedRecycle = true;
        mEndRunnable = null;
        // Must come before mBackground is nulled below, since the check reads it.
        if (mBackground != null && mBackgroundBounds != null) {
            mRealBackgroundBounds.set(mBackgroundBounds);
        }
        mIsAdaptiveIcon = false;
        mForeground = null;
        mBackground = null;
        mBackgroundLayer = null;
        if (mBadge != null) {
            mBadge.setAlpha(255);
        }
        mBadge = null;
        if (mTransformedBackgroundLayerDrawable != null) {
            // Converted layer bitmaps go to the weak cache as the drawables are dropped.
            mCachedBitmap.offer(new WeakReference<>(mTransformedBackgroundLayerDrawable.getBitmap()));
            Log.d(TAG, "Recycle Bitmap to cache, Cache size: " + mCachedBitmap.size());
            mTransformedBackgroundLayerDrawable = null;
        }
        mForegroundLayers = null;
        mBadgeLayer = null;
        mTransformedForegroundLayerDrawablesMap.forEach((vectorDrawable, bitmapDrawable) -> {
            mCachedBitmap.offer(new WeakReference<>(bitmapDrawable.getBitmap()));
            Log.d(TAG, "Recycle Bitmap to cache, Cache size: " + mCachedBitmap.size());
        });
        mTransformedForegroundLayerDrawablesMap.clear();
        mFinalDrawableBounds.setEmpty();//empty,[0,0,0,0]
        mCurrentProgress = 0;
        mScreenRectF.setEmpty();
        mFinalDrawableBoundsRectF.setEmpty();
        // Cancelled before the field is cleared, so a running fade stops changing this view.
        if (mFadeAnimatorSet != null) {
            mFadeAnimatorSet.cancel();
        }
        mShortcutIconImageViewRect = null;
        mFadeAnimatorSet = null;
        mTaskCornerRadius = 0;
        mTrueLeft = mTrueTop = 0;
        mFloatAnimEnded = false;
        mStartSpringAnim = false;
        mStartedMamlAnimation = false;
        mAnimTargetRef = null;
        if (mTargetAnimHelper != null) {
            mTargetAnimHelper.recycle();
        }
        mTargetAnimHelper = null;
    }

    public void resetShortcutIcon() {
        // Hides the floating copy, shows the real icon again and invalidates its drawable so it
        // repaints right away.
        ShortcutIcon icon = getShortcutIcon();
        if (icon == null) return;
        Log.i(TAG, "resetShortcutIcon, visible icon=" + icon);
        setVisibility(View.GONE);
        icon.setAnimTargetVisibility(VISIBLE);
        if (icon.getContentDrawable() != null) {
            icon.getContentDrawable().invalidateSelf();
            icon.invalidateDrawable(icon.getContentDrawable());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Blur config and the event bus subscription live only while attached; the isRegistered
        // check avoids a second registration, which greenrobot EventBus rejects.
        super.onAttachedToWindow();
        FloatingIconViewBlurUtils.setFloatingIconViewBlur(this, getAnimTarget());
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FloatingIconViewBlurUtils.clearFloatingIconViewBlurConfig(this);
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread; cancelling the gesture ends this animation through finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CancelGestureAnimationMessage message) {
        forceToEnd();
    }

    @Override
    public void onAnimationStart(RectFSpringAnim animation) {
    }

    @Override
    public void onAnimationEnd(RectFSpringAnim animation) {
        // Detached first so later callbacks from the same animation don't reach this view;
        // mEndRunnable is read when the posted task runs, so a value set or cleared before then
        // wins.
        animation.removeAnimatorListener(this);
        Log.d(TAG, "onAnimationEnd, try run mEndRunnable");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            Log.d(TAG, "onAnimationEnd, try run mEndRunnable=" + mEndRunnable);
            if (mEndRunnable != null) {
                mEndRunnable.run();
            }
        });
    }

    @Override
    public void onAnimationCancel(RectFSpringAnim animation) {
        Log.d(TAG, "onAnimationCancel");
        // Marks the status bar animation cancelled, then shares the normal end path.
        StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_CANCEL);
        onAnimationEnd(animation);
    }

    public boolean useCornerRadiusEstimate() {
        ShortcutIcon shortcutIcon = getShortcutIcon();
        // False whenever the target is not a ShortcutIcon.
        return shortcutIcon != null && PathDataIconUtil.useCornerRadiusEstimate(shortcutIcon);
    }

    public void setNeedRecycle(boolean isNeedRecycle) {
        Log.i(TAG, "setNeedRecycle = " + isNeedRecycle, KtUtilsKt.newThrowableIfDebug());
        this.isNeedRecycle = isNeedRecycle;
    }

    public void setNeedResetShortcutIcon(boolean isNeedResetShortcutIcon) {
        Log.i(TAG, "setNeedResetShortcutIcon = " + isNeedResetShortcutIcon, KtUtilsKt.newThrowableIfDebug());
        this.isNeedResetShortcutIcon = isNeedResetShortcutIcon;
    }

    /**
     * Removes both static views from the launcher's parent group if they are still attached, then
     * clears both static slots.
     */
    public static void onLauncherDestroy(BaseLauncher launcher) {//移除并释放静态引用
        removeFloatingIconView(launcher, sOpeningFloatingIconView);
        removeFloatingIconView(launcher, sClosingFloatingIconView);
        sOpeningFloatingIconView = null;
        sClosingFloatingIconView = null;
    }

    private static void removeFloatingIconView(BaseLauncher launcher, FloatingIconView floatingIconView) {
        if (floatingIconView != null && floatingIconView.isAttachedToWindow()) {
            launcher.getFloatingIconViewParentViewGroup().removeView(floatingIconView);
        }
    }

    public static boolean isUseAdaptiveIcon(Drawable d) {
        // The layered path is used only for layered drawables, and only when both device and build
        // checks are false.
        return d instanceof LayerAdaptiveIconDrawable && !DeviceLevelUtils.isLowMemoryDevicesOrSpecialDevice()
                && !BuildConfigUtils.isPocoLauncher();
    }

    private ShortcutInfo getShortcutInfo() {
        LaunchAppAndBackHomeAnimTarget animTarget = getAnimTarget();
        if (animTarget != null) {
            if (animTarget instanceof ShortcutIcon) {
                ShortcutIcon shortcutIcon = (ShortcutIcon) animTarget;
                Object tag = shortcutIcon.getTag();
                if (tag != null && tag instanceof ShortcutInfo) {
                    return (ShortcutInfo) tag;
                }
            } else if (animTarget instanceof IFolderPreviewIconView) {
                // For a folder preview icon the buddy info is cast straight to ShortcutInfo.
                return (ShortcutInfo) ((IFolderPreviewIconView) animTarget).getMBuddyInfo();
            }
        }
        return null;
    }

    public String getCurrentPackageName() {
        ShortcutInfo shortcutInfo = getShortcutInfo();
        if (shortcutInfo != null) {
            return shortcutInfo.getPackageName();
        }
        // Empty string when no ShortcutInfo can be found for the target.
        return "";
    }

    public void setShadeColor(int shadeColor) {
        mShadeColor = shadeColor;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
