package com.miui.home.launcher.dock;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.miui.home.R;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;

public class SplitWindowBackgroundView extends View {
    private static final String TAG = "SplitWindowBackgroundView";

    /**
     * Side length of the square icon bounds in dp; setIcon multiplies it by the display density.
     */
    private static final float DEFAULT_ICON_SIZE = 68.0f; // dp

    private static final float PRE_PUSH_SCALE_FACTOR_SNAPSHOT_AND_DIVIDER = 0.75f;
    private static final float FULL_SCREEN_SCALE_FACTOR2 = 0.95f;
    private static final float PRE_PUSH_WITH_SPLIT_BAR_SCALE_FACTOR = 0.5f;

    /**
     * Fraction of the view's width or height taken as one gap. At 1000 px, round(14.5) gives 15
     * px.
     */
    private static final float GAP_RATIO_TO_ORIGINAL_WIDTH = 0.0145f;

    private static final int ANIMATION_DURATION_SHORT = 250;
    private static final int ANIMATION_DURATION_LONG = 350;
    /**
     * Static and not final, so a change here affects every instance; playBgShowAnimation reads it.
     */
    private static int DEFAULT_ANIMATION_DURATION = ANIMATION_DURATION_SHORT;

    private int mInSwapMode;
    private int mOriginalInSwapMode;
    private View mAppFullView;
    private View mSwapTargetCover;
    private Bitmap mSnapShot;
    private float mSnapShotAlpha = 1.0f;
    /**
     * Reused on every draw; only its alpha is changed, so the snapshot can fade without
     * allocating.
     */
    private final Paint mSnapShotPaint = new Paint();
    private Drawable mIcon;
    /**
     * Alpha is copied from the icon on each draw, so the halo fades together with the icon.
     */
    Paint mBlurRadiatedIconPaint = new Paint();

    /**
     * Recomputed on every clip from the current scales; the values stored here are overwritten
     * before use.
     */
    private float mScaleRatioX = 1.0f;
    private float mScaleRatioY = 1.0f;

    protected Paint mBorderPaint;
    protected float mRoundCornerRadius;
    /**
     * Pixels per dp, read once in the constructor; setIcon uses it to size the icon.
     */
    private float mDensity = 0f;

    protected boolean mIsToDrawBorder = true;

    /**
     * Bounds follow the view size through setBgDrawable and onSizeChanged.
     */
    private Drawable mBgDrawable;
    private int mWidth, mHeight;
    /**
     * Kept in 0..1 by setBgDrawableAlpha and turned into 0..255 only when drawing.
     */
    private float mBackgroundAlpha;

    /**
     * Reused for every frame's clip so that onDraw allocates nothing.
     */
    private RectF mRoundCornerClipRect = new RectF();
    private Path mRoundCornerClipPath = new Path();

    private boolean mHasRemovedSelf = true;
    private boolean mHasBeenResizedWithoutNavBar = false;

    private Bitmap mBlurRadiatedIconBitmap;//模糊光晕icon的bitmap

    /**
     * Each animator is kept so a new request for the same kind can cancel or check it before
     * starting.
     */
    private ValueAnimator mFinalPushAnimator;
    private ValueAnimator mPrePushAnimator;
    private ValueAnimator mBgDrawableAlphaAnimation;
    private ValueAnimator mIconAnimator;

    /**
     * The other two constructors chain into this one, so density and the corner and border setup
     * run for every construction path.
     */
    public SplitWindowBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getContext().getResources().getDisplayMetrics().density;
        init(context);
    }

    public SplitWindowBackgroundView(Context context) {
        this(context, null);
    }

    public SplitWindowBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The view is scaled unevenly, so a plain round rect would show stretched corners. The x
     * radius is multiplied by scaleY/scaleX. With scaleX 0.5 and scaleY 1 it becomes twice the
     * radius locally, which the 0.5 x-scale shrinks back to one radius on screen.
     */
    private void clipForRoundCorner(Canvas canvas) {
        mRoundCornerClipRect.set(0, 0, getWidth(), getHeight());
        mScaleRatioX = getScaleY() / getScaleX();
        mScaleRatioY = 1;

        mRoundCornerClipPath.reset();
        // The clip stays in force until onDraw's canvas.restore, so every draw step below is cut
        // to these corners.
        mRoundCornerClipPath.addRoundRect(mRoundCornerClipRect, mScaleRatioX * mRoundCornerRadius, mScaleRatioY * mRoundCornerRadius, Path.Direction.CW);
        canvas.clipPath(mRoundCornerClipPath);
    }

    /**
     * 获取ViewGroup
     */
    private ViewGroup getParentViewGroup() {
        ViewParent parent = getParent();
        // Returns null when the view is detached or its parent is not a ViewGroup.
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    //为了留出中间分割线的缝隙，缩放因子会减去分割线宽度的一半
    private float getPushScaleFactorWithSplitBar(float pushScaleFactor) {
        // Shrinks the factor so each side loses half the divider width. With width 1000, factor
        // 0.5 and a 20 px divider: (500 - 10) / 1000 = 0.49.
        float totalLength = getWidth();

        // Before layout the width is 0. Returning 1 means no scaling and avoids dividing by zero.
        if (totalLength <= 0) {
            Log.w(TAG, "getPushScaleFactorWithSplitBar failed, cause totalLength is less than 0!");
            return 1;
        }

        return (pushScaleFactor * totalLength - getContext().getResources().getDimensionPixelSize(R.dimen.miui_split_divider_bar_width) / 2.0f) / totalLength;
    }

    /**
     * 根据缩放因子与是否有分割线计算出缩放比例
     */
    private float getPushScaleFactor(float pushScaleFactor, boolean isWidth, boolean hasDivider, int count) {
        // Like getPushScaleFactorWithSplitBar, but on either axis, with the divider optional and
        // count gaps taken off as well.
        float totalLength = isWidth ? getWidth() : getHeight();

        int gap = Math.round(totalLength * GAP_RATIO_TO_ORIGINAL_WIDTH);

        if (totalLength <= 0) {
            Log.w(TAG, "getPushScaleFactor failed, cause totalLength is less than 0!");
            return 1;
        }

        // The ternary is parenthesised, so only the divider width is halved. With width 1000,
        // factor 0.75, a 20 px divider and one gap of 15: (750 - 10 - 15) / 1000 = 0.725. With
        // height 2000, factor 1, no divider and two gaps of 29: 1942 / 2000 = 0.971.
        return (pushScaleFactor * totalLength
                - (hasDivider ? getContext().getResources().getDimensionPixelSize(R.dimen.miui_split_divider_bar_width)
                : 0)
                / 2.0f
                - count * gap)
                / totalLength;
    }

    private int getSwapToMiddleTranslation() {
        ViewGroup viewGroup = getParentViewGroup();
        if (viewGroup == null) return 0;
        int middleX = (int) ((viewGroup.getLeft() + viewGroup.getRight()) / 2.0f);
        int centerX = (int) ((getLeft() + getRight()) / 2.0f);
        Log.w(TAG, "getSwapToMiddleTranslation viewGroup left=" + viewGroup.getLeft() + " Right=" + viewGroup.getRight() + "self left=" + getLeft() + " Right=" + getRight() + " des=" + getContentDescription());
        return middleX - centerX;
    }

    private void init(Context context) {
        // The corner radius is fixed here once; clipForRoundCorner only adjusts it for the current
        // scale.
        mRoundCornerRadius = context.getResources().getDimensionPixelSize(R.dimen.miui_multiwindow_splitscreen_corner_radius);

        int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.miui_multi_window_border_width);
        // When the border dimension is 0 or less, mBorderPaint stays null, so any use of it must
        // check for null.
        if (borderWidth > 0) {
            mBorderPaint = new Paint();
            mBorderPaint.setColor(context.getResources().getColor(R.color.split_background_border_color));
            mBorderPaint.setStyle(Paint.Style.STROKE);
            // Doubled because a stroke is centred on its path and half of it can fall outside the
            // clip.
            mBorderPaint.setStrokeWidth(borderWidth * 2);
            mBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    private boolean isNeedToSyncAppFullView() {
        // Transforms are copied onto the full-app view only while it is GONE and therefore not
        // drawing itself.
        return mAppFullView != null && mAppFullView.getVisibility() == GONE;
    }

    //animate on
    private void updatePushScaleX(Object scaleXValue) {
        // Animated values come back as Object. A missing name gives a non-Float, and that frame is
        // skipped.
        if (!(scaleXValue instanceof Float))
            return;

        //animate on splitBackground
        float value = (float) scaleXValue;
        setScaleX(value);

        // The view's own scale is always updated; the full-app view only when the sync condition
        // holds.
        if (!isNeedToSyncAppFullView()) return;
        mAppFullView.setScaleX(value);
    }

    private void updatePushScaleY(Object scaleYValue) {
        if (!(scaleYValue instanceof Float))
            return;

        //animate on splitBackground
        float value = (float) scaleYValue;
        setScaleY(value);

        if (!isNeedToSyncAppFullView()) return;
        mAppFullView.setScaleY(value);
    }

    private void updatePushTranslation(Object translationValue) {
        if (!(translationValue instanceof Float))
            return;

        //animate on splitBackground
        float value = (float) translationValue;
        setTranslationX(value);

        if (!isNeedToSyncAppFullView()) return;
        mAppFullView.setTranslationX(value);
    }

    /**
     * 根据缩放因子得到动画结束时的translation
     */
    public float getFinalPushTranslation(float pushScaleFactor1) {
        // When a view is scaled about its centre, each side gains a margin of width × (1 - factor)
        // / 2. Moving by that margin puts one edge back where it was. With width 1000 and factor
        // 0.49 the shift is 255.
        return getWidth() * (1 - pushScaleFactor1) / 2;
    }

    public int getOriginalInSwapMode() {
        return mOriginalInSwapMode;
    }

    /**
     * 带分割线缩放后的预运动宽度（不带缝隙）
     */
    float getPrePushWidth() {
        // Uses the same half-divider factor as the final push, without the gap. That pairs it with
        // the final-push distance.
        return getPrePushWidthByScaleFactor(getPushScaleFactorWithSplitBar(PRE_PUSH_WITH_SPLIT_BAR_SCALE_FACTOR), false);
    }

    public float getPrePushWidthByScaleFactor(float pushScaleFactor1, boolean withGapForSwitchModel) {
        int width = getWidth();
        // The gap is only taken off when asked. With width 1000, factor 0.725 and a gap of 15, the
        // result is 137.5 - 15 = 122.5.
        int gap = withGapForSwitchModel ? Math.round(width * GAP_RATIO_TO_ORIGINAL_WIDTH) : 0;
        return getWidth() * (1 - pushScaleFactor1) / 2 - gap;
    }

    /**
     * @return 获取交换目标框
     */
    public View getSwapTargetCover() {
        return mSwapTargetCover;
    }

    /**
     * 在这里裁剪圆角并画出一些东西 ！！
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The save is paired with the restore at the end, so the rounded clip does not outlast
        // this frame.
        canvas.save();

        clipForRoundCorner(canvas);

        // Order matters: the background is painted over the snapshot, and the halo and icon over
        // both.
        drawSnapShot(canvas);

        drawBg(canvas);

        // An icon faded to alpha 0 skips both steps, the halo included.
        if (mIcon != null && mIcon.getAlpha() > 0) {
            drawBlurRadiatedIcon(canvas);
            drawIcon(canvas);
        }

        canvas.restore();
    }

    private void drawIcon(Canvas canvas) {
        if (mIcon != null && mIcon.getAlpha() > 0) {
            canvas.save();
            // The inverse of the view's scale. Drawing at this scale cancels the view transform,
            // so the icon keeps its real pixel size.
            float scaleX = 1 / getScaleX();
            float scaleY = 1 / getScaleY();
            // The icon's local size is bounds/scale, so this centres it. With width 1000, scaleX
            // 0.5 and a 204 px icon, it spans 408 locally and starts at 296.
            canvas.translate(
                    (getWidth() - mIcon.getBounds().width() * scaleX) / 2,
                    (getHeight() - mIcon.getBounds().height() * scaleY) / 2);
            canvas.scale(scaleX, scaleY);
            mIcon.draw(canvas);
            canvas.restore();
        }
    }

    private void drawBlurRadiatedIcon(Canvas canvas) {
        if (mIcon != null && mIcon.getAlpha() > 0 && mBlurRadiatedIconBitmap != null) {
            canvas.save();
            float scaleX = 1 / getScaleX();
            float scaleY = 1 / getScaleY();
            // Moves the origin to the centre first, so the later scales grow the halo outward from
            // the centre.
            canvas.translate(getWidth() / 2, getHeight() / 2);
            canvas.scale(scaleX, scaleY);
            if (mIcon != null) {
                // Sizes the halo to four icon widths. A 204 px icon and a 100 px bitmap give a
                // scale of 8.16, so the halo spans 816 px on screen.
                float currentRadiatedIconScale = (mIcon.getBounds().width() * 4.0f) / (mBlurRadiatedIconBitmap.getWidth());
                canvas.scale(currentRadiatedIconScale, currentRadiatedIconScale);//缩放一下
            } else {
                canvas.scale(6, 6);
            }
            // Shifts back by half the bitmap so the bitmap's centre sits on the view's centre.
            canvas.translate(-mBlurRadiatedIconBitmap.getWidth() / 2,
                    -mBlurRadiatedIconBitmap.getWidth() / 2);

            mBlurRadiatedIconPaint.setAlpha(mIcon.getAlpha());//icon透明度和他一致
            // At full opacity the bitmap is drawn with no paint. Otherwise the paint carries the
            // icon's alpha.
            if (mIcon.getAlpha() == 255) {
                canvas.drawBitmap(mBlurRadiatedIconBitmap, 0, 0, null);
            } else {
                canvas.drawBitmap(mBlurRadiatedIconBitmap, 0, 0, mBlurRadiatedIconPaint);
            }
            canvas.restore();
        }
    }

    private void drawSnapShot(Canvas canvas) {
        if (mSnapShot != null && mSnapShotAlpha > 0) {
            // Turns the 0..1 alpha into 0..255. The bitmap is drawn at the origin at its own pixel
            // size.
            mSnapShotPaint.setAlpha((int) (mSnapShotAlpha * 255));
            canvas.drawBitmap(mSnapShot, 0, 0, mSnapShotPaint);
        }
    }

    private void drawBg(Canvas canvas) {
        if (mBgDrawable != null && mBackgroundAlpha > 0) {
            // The alpha is written onto the drawable itself on each draw, so it overrides any
            // alpha set on it elsewhere.
            mBgDrawable.setAlpha((int) (mBackgroundAlpha * 255));
            mBgDrawable.draw(canvas);
        }
    }

    public void playFinalPushAnimation(int acceptSplitModeNow) {
        Log.d(TAG, "playFinalPushAnimation now: currentPushAcceptSplitMode = " + acceptSplitModeNow);
        // Mode 1 moves by +translation and mode 2 by -translation, both at this factor with scaleY
        // 1. Mode 3 returns to scale 1 at the centre. Any other mode starts nothing.
        final float finalPushScaleFactor = getPushScaleFactorWithSplitBar(PRE_PUSH_WITH_SPLIT_BAR_SCALE_FACTOR);
        float finalPushTranslation = getFinalPushTranslation(finalPushScaleFactor);
        if (acceptSplitModeNow == 1) {
            playFinalPushAnimationInternal(finalPushTranslation, finalPushScaleFactor, 1.0f, ANIMATION_DURATION_LONG);
        } else if (acceptSplitModeNow == 2) {
            playFinalPushAnimationInternal(-finalPushTranslation, finalPushScaleFactor, 1.0f, ANIMATION_DURATION_LONG);
        } else if (acceptSplitModeNow == 3) {
            float finalPushTranslationMiddle = 0;
            playFinalPushAnimationInternal(finalPushTranslationMiddle, 1, 1, ANIMATION_DURATION_LONG);
        }
    }

    public void playFinalPushAnimationInternal(float toTranslation, float toScaleX, float toScaleY, long duration) {
        // A running final push is cancelled first, so two final pushes never write the same
        // properties at once.
        if (mFinalPushAnimator != null && mFinalPushAnimator.isRunning()) {
            mFinalPushAnimator.cancel();
        }

        // The animation starts from the current translation and scale, so a push that is
        // redirected mid-way carries on without a jump.
        float fromTranslation = getTranslationX();
        Log.d(TAG, "playFinalPushAnimationInternal: , fromTranslation = " + fromTranslation + ", toTranslation = " + toTranslation);

        // These names are only keys for getAnimatedValue. The animator has no target, so the
        // listener below applies the values.
        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofFloat("translation", fromTranslation, toTranslation);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", getScaleX(), toScaleX);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", getScaleY(), toScaleY);

        mFinalPushAnimator = ValueAnimator.ofPropertyValuesHolder(translationHolder, scaleXHolder, scaleYHolder);
        mFinalPushAnimator.setDuration(duration);
        mFinalPushAnimator.setInterpolator(new FastOutSlowInInterpolator());
        // invalidate is needed because the clip radii and the icon's counter-scale depend on the
        // current scale.
        mFinalPushAnimator.addUpdateListener((ValueAnimator animation) -> {
            updatePushTranslation(animation.getAnimatedValue("translation"));
            updatePushScaleX(animation.getAnimatedValue("scaleX"));
            updatePushScaleY(animation.getAnimatedValue("scaleY"));
            invalidate();
        });
        mFinalPushAnimator.start();
    }

    /**
     * 背景渐变动画
     */
    public void playBgDrawableAlphaAnimation(float backgroundAlpha, int duration) {
        // Cancelling leaves mBackgroundAlpha at its last value, which becomes the new start point.
        if (mBgDrawableAlphaAnimation != null && mBgDrawableAlphaAnimation.isRunning()) {
            mBgDrawableAlphaAnimation.cancel();
        }

        // The target is not clamped here, but setBgDrawableAlpha clamps each frame to 0..1.
        float fromBackgroundAlpha = mBackgroundAlpha;
        float toBackgroundAlpha = backgroundAlpha;
        Log.d(TAG, "playBgDrawableAlphaAnimation: , fromBackgroundAlpha = " + fromBackgroundAlpha + ", toBackgroundAlpha = " + toBackgroundAlpha);

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("mBackgroundAlpha", fromBackgroundAlpha, toBackgroundAlpha);
        mBgDrawableAlphaAnimation = ValueAnimator.ofPropertyValuesHolder(alphaHolder);
        // setBgDrawableAlpha does not redraw, so the listener invalidates for it.
        mBgDrawableAlphaAnimation.addUpdateListener(valueAnimator -> {
            Object alphaValue = valueAnimator.getAnimatedValue("mBackgroundAlpha");
            if (alphaValue instanceof Float) {
                setBgDrawableAlpha((float) alphaValue);
            }
            invalidate();
        });
        mBgDrawableAlphaAnimation.setDuration(duration);
        mBgDrawableAlphaAnimation.setInterpolator(new FastOutSlowInInterpolator());
        mBgDrawableAlphaAnimation.start();
    }

    public void playBgShowAnimation() {
        // Fades the background to fully opaque over DEFAULT_ANIMATION_DURATION.
        playBgDrawableAlphaAnimation(1.0f, DEFAULT_ANIMATION_DURATION);
    }

    /**
     * 图标出现的动画
     */
    public void playIconShowAnimation() {
        // Does not cancel. If any icon animation is running, including a dismiss, the call does
        // nothing. It also does nothing without an icon.
        if ((mIconAnimator == null || !mIconAnimator.isRunning()) && mIcon != null) {
            // Starts from the icon's current alpha, so a half-faded icon continues from where it
            // is.
            float fromiconAlpha = mIcon.getAlpha() / 255.0f;
            float toiconAlpha = 1.0f;
            int duraiton = ANIMATION_DURATION_LONG;
            Log.d(TAG, "playIconShowAnimation: fromiconAlpha = " + mIcon.getAlpha() + ", toiconAlpha = 255");
            PropertyValuesHolder iconAlphaHolder = PropertyValuesHolder.ofFloat("iconAlpha", fromiconAlpha, toiconAlpha);
            mIconAnimator = ValueAnimator.ofPropertyValuesHolder(iconAlphaHolder);
            mIconAnimator.setDuration(duraiton);
            // Only the show animation uses this physics-based curve; the dismiss uses
            // FastOutSlowIn.
            mIconAnimator.setInterpolator(new PhysicBasedInterpolator(0.9f, 0.857f));
            mIconAnimator.addUpdateListener(valueAnimator -> {
                if (mIcon != null) {
                    Object alphaValue = valueAnimator.getAnimatedValue("iconAlpha");
                    float toiconAlphaValue = (alphaValue instanceof Float)
                            ? (float) alphaValue               // 如果 alphaValue 是 float 类型，则进行转换
                            : 1.0f;                   // 如果不是 float 类型，设置默认值 1.0f
                    mIcon.setAlpha((int) (toiconAlphaValue * 255f));
                    invalidate();
                }

            });
            mIconAnimator.start();
        }
    }

    //icon消失的动画
    public void playIconDisMissAnimation() {
        // Same guard as the show animation: a running icon animation of either kind makes this
        // call a no-op.
        if ((mIconAnimator == null || !mIconAnimator.isRunning()) && mIcon != null) {

            float fromiconAlpha = mIcon.getAlpha() / 255.0f;
            float toiconAlpha = 0.0f;
            Log.d(TAG, "playIconDisMissAnimation: fromiconAlpha = " + mIcon.getAlpha() + ", toiconAlpha = 0");

            int duraiton = ANIMATION_DURATION_LONG;
            PropertyValuesHolder iconAlphaHolder = PropertyValuesHolder.ofFloat("iconAlpha", fromiconAlpha, toiconAlpha);
            mIconAnimator = ValueAnimator.ofPropertyValuesHolder(iconAlphaHolder);
            mIconAnimator.setDuration(duraiton);
            mIconAnimator.setInterpolator(new FastOutSlowInInterpolator());
            mIconAnimator.addUpdateListener(valueAnimator -> {
                if (mIcon != null) {
                    Object alphaValue = valueAnimator.getAnimatedValue("iconAlpha");
                    // A non-Float value falls back to 1.0, which paints that frame fully opaque.
                    float toiconAlphaValue = (alphaValue instanceof Float) ? (float) alphaValue : 1.0f;
                    mIcon.setAlpha((int) (toiconAlphaValue * 255f));
                    invalidate();
                }
            });
            mIconAnimator.start();
        }

    }

    /**
     * @param acceptSplitModeNow 以下预运动会因为当前split模式不同而进行切换！！！
     */
    public void playPrePushAnimation(int acceptSplitModeNow) {
        Log.d(TAG, "playPrePushAnimation now: currentPushAcceptSplitMode = " + acceptSplitModeNow);
        // Mode 3 keeps the full width minus two gaps. Other modes use 0.75 minus half the divider
        // and one gap.
        float prePushScaleFactor = acceptSplitModeNow == 3 ? 1.0f : PRE_PUSH_SCALE_FACTOR_SNAPSHOT_AND_DIVIDER;
        float prePushScaleX = getPushScaleFactor(prePushScaleFactor, true, acceptSplitModeNow != 3,
                acceptSplitModeNow == 3 ? 2 : 1);

        // Height always loses two gaps and no divider. At height 2000 that gives 0.971 for every
        // mode.
        float prePushScaleY = getPushScaleFactor(1.0f, false, false, 2);

        // The move includes the gap. At width 1000, modes 1 and 2 give scaleX 0.725 and a shift of
        // ±122.5; mode 3 gives 0.97 with no shift.
        float prePushWidth = getPrePushWidthByScaleFactor(prePushScaleX, true);
        Log.d(TAG, "playPrePushAnimation now: prePushScaleFactor = " + prePushScaleFactor + " prePushWidth=" + prePushWidth);
        int duration = ANIMATION_DURATION_SHORT;
        // Modes other than 1, 2 and 3 compute the values but start no animation.
        if (acceptSplitModeNow == 1) {
            playPrePushAnimationInternal(prePushWidth, duration, prePushScaleX, prePushScaleY, acceptSplitModeNow);
        } else if (acceptSplitModeNow == 2) {
            playPrePushAnimationInternal(-prePushWidth, duration, prePushScaleX, prePushScaleY, acceptSplitModeNow);
        } else if (acceptSplitModeNow == 3) {
            playPrePushAnimationInternal(0, duration, prePushScaleX, prePushScaleY, acceptSplitModeNow);
        }
    }

    public void playPrePushAnimationInternal(float toTranslation, long duration, float toScaleX, float toScaleY, int acceptSplitModeNow) {
        // Only a running pre-push is cancelled here.
        if (mPrePushAnimator != null && mPrePushAnimator.isRunning()) {
            mPrePushAnimator.cancel();
        }

        // Like the final push, it starts from the live values, so a pre-push that follows a final
        // push continues smoothly.
        float fromTranslation = getTranslationX();

        Log.d(TAG, "playPrePushAnimationInternal: , fromTranslation = " + fromTranslation + ", toTranslation = " + toTranslation);

        PropertyValuesHolder translationHolder = PropertyValuesHolder.ofFloat("translation", fromTranslation, toTranslation);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", getScaleX(), toScaleX);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", getScaleY(), toScaleY);

        mPrePushAnimator = ValueAnimator.ofPropertyValuesHolder(translationHolder, scaleXHolder, scaleYHolder);
        mPrePushAnimator.setDuration(duration);
        mPrePushAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mPrePushAnimator.addUpdateListener((ValueAnimator animation) -> {
            updatePushTranslation(animation.getAnimatedValue("translation"));
            updatePushScaleX(animation.getAnimatedValue("scaleX"));
            updatePushScaleY(animation.getAnimatedValue("scaleY"));
            invalidate();
        });
        mPrePushAnimator.start();
    }

    public void setAppFullView(View miuiGestureAppFullView) {
        mAppFullView = miuiGestureAppFullView;
    }

    /**
     * @param hasContriction 当前是否已经resize到不带navigationbar的位置
     */
    public void setHasBeenResizedWithoutNavBar(boolean hasContriction) {
        mHasBeenResizedWithoutNavBar = hasContriction;
    }

    public void setHasRemovedSelf(boolean mRemoveSelf) {
        mHasRemovedSelf = mRemoveSelf;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        if (mIcon != null) {
            // Bounds are a fixed square. At density 3 that is 204 px, whatever the drawable's own
            // size.
            mIcon.setBounds(0, 0, (int) (mDensity * DEFAULT_ICON_SIZE), (int) (mDensity * DEFAULT_ICON_SIZE));
            // A new icon starts invisible, so onDraw skips it until playIconShowAnimation fades it
            // in.
            mIcon.setAlpha(0);
        } else {
            Log.d(TAG, "setIcon: null");
        }
    }

    //切换模式
    public void setInSwapMode(int mode) {
        // Both fields get the same value; getOriginalInSwapMode returns the second.
        mInSwapMode = mode;
        mOriginalInSwapMode = mode;
    }

    /**
     * 设置交换目标框
     */
    public void setSwapTargetCover(View coverLayer) {
        mSwapTargetCover = coverLayer;
    }

    //snapShot
    public void setSnapShotBitmap(Bitmap snapShot) {
        mSnapShot = snapShot;
    }

    //设置背景图
    public void setBgDrawable(Drawable bgDrawable) {

        mBgDrawable = bgDrawable;
        // bgDrawable must not be null. Before the first onSizeChanged, mWidth and mHeight are 0,
        // so onSizeChanged has to resize it later.
        mBgDrawable.setBounds(0, 0, mWidth, mHeight);
    }

    public Drawable getBgDrawable() {
        return mBgDrawable;
    }

    //背景图渐变动画
    public void setBgDrawableAlpha(float alpha) {
        mBackgroundAlpha = alpha;
        // Clamps to 0..1 without redrawing; callers outside the animator must call invalidate.
        if (mBackgroundAlpha < 0) {
            mBackgroundAlpha = 0f;
        }
        if (mBackgroundAlpha > 1) {
            mBackgroundAlpha = 1f;
        }
    }

    //background size 改变
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is stored even when it is zero, for a later setBgDrawable.
        mWidth = w;
        mHeight = h;
        // Positive sizes only, so a zero-size pass does not collapse bounds already set.
        if (mBgDrawable != null && w > 0 && h > 0) {
            mBgDrawable.setBounds(0, 0, w, h);
        }
    }

    public Bitmap getSnapShotBitmap() {
        return mSnapShot;
    }

    public float getSnapShotAlpha() {
        return mSnapShotAlpha;
    }

    public void setSnapShotAlpha(float alpha) {
        mSnapShotAlpha = alpha;
        // Same 0..1 clamp as the background alpha. This setter does not redraw either.
        if (mSnapShotAlpha < 0) {
            mSnapShotAlpha = 0f;
        }
        if (mSnapShotAlpha > 1) {
            mSnapShotAlpha = 1f;
        }
    }

    public void setBlurRadiatedIconBitmap(Bitmap blurRadiatedIconBitmap) {
        mBlurRadiatedIconBitmap = blurRadiatedIconBitmap;
    }

    /**
     * These expose the scale constants to callers outside this view.
     */
    public float getFullScreenShotScaleFactor2() {
        return FULL_SCREEN_SCALE_FACTOR2;
    }

    public float getPrePushScaleFactor1() {
        return PRE_PUSH_SCALE_FACTOR_SNAPSHOT_AND_DIVIDER;
    }
}
