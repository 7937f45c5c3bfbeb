/*
 * Animates and draws the selection ring around an editing-mode thumbnail. The state the pieces
 * share is a Paint and mPadding. The animators write the paint's alpha and mPadding, then
 * invalidate the view. drawBackground hands both to an EditingEntryBackgroundLineController, which
 * draws the circle. updateBackground shows or hides the ring, either animated over 200 ms or
 * instantly, and the ring colour depends on whether a light wallpaper is applied.
 */
package com.miui.home.launcher.anim;

import com.miui.home.common.animate.ThumbnailBackgroundAnimController;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.AutoLayoutThumbnailItem;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Ease;

/**
 * 职责：
 * 1.管理选中预览边框的动画（alpha变化，尺寸收缩与恢复）
 * 2.管理选中预览边框的绘制
 */
public class EditingEntryThumbnailBgAnim extends ThumbnailBackgroundAnimController {

    /**
     * Both animators run together in mBorderLineAnimatorSet; updateBackground rewrites their
     * ranges and interpolators before each start.
     */
    private final ValueAnimator mBorderLineAlphaAnimator = new ValueAnimator();
    private final ValueAnimator mBorderLineRadiusAnimator = new ValueAnimator();

    private final AnimatorSet mBorderLineAnimatorSet = new AnimatorSet();

    private EditingEntryBackgroundLineController mBorderlineController;

    private float mBorderLineWidth;
    private int mBorderlineSelectedColor;
    private final Paint mBorderLinePaint = new Paint();
    private BackgroundType mCurType;

    private int mCurrentAlpha = 0;      //记录当前边框的alpha值，壁纸颜色变化时用于恢复
    private float mPadding; //选中时的尺寸大小修正

    /**
     * The init order matters: the colour must exist before initParam puts it on the paint, and the
     * paint must be configured before initController hands it to the line controller.
     */
    public EditingEntryThumbnailBgAnim(AutoLayoutThumbnailItem target) {
        super(target);

        initColor();
        initParam();
        initAnimation();
        initController();
    }

    /**
     * Dark ring over light wallpapers, white otherwise; only the field changes here.
     */
    private void initColor() {
        Resources resources = mTargetView.getResources();
        if (WallpaperUtils.hasAppliedLightWallpaper()) {
            mBorderlineSelectedColor = resources.getColor(R.color.alpha60black);
        } else {
            mBorderlineSelectedColor = resources.getColor(R.color.white);
        }
    }

    private void initParam() {
        Resources resources = mTargetView.getResources();
        mBorderLineWidth = resources.getDimension(R.dimen.layout_preview_border_current_stroke_width);

        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStyle(Paint.Style.STROKE);
        mBorderLinePaint.setStrokeWidth(mBorderLineWidth);
        mBorderLinePaint.setColor(mBorderlineSelectedColor);
        mBorderLinePaint.setAlpha(mCurrentAlpha);

        mCurType = BackgroundType.NORMAL;
        mPadding = mBorderLineWidth / 2f;   //初始状态，padding与未选中状态时的边框位置一致
    }

    private void initAnimation() {
        mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBorderLineAlphaAnimator.setFloatValues(0f, 1f);
        mBorderLineAlphaAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();

            mCurrentAlpha = (int) (value * 255f);
            mBorderLinePaint.setAlpha(mCurrentAlpha);
            mTargetView.invalidate();
        });

        mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBorderLineRadiusAnimator.setFloatValues(0.9f, 1f);
        mBorderLineRadiusAnimator.addUpdateListener(animation -> {
            // Worked example with a stroke width of 4: value 0.9 gives padding 2 + 2 × 0.1 = 2.2,
            // and value 1 gives 2, so the ring's radius grows by 0.2 as the animation finishes.
            float value = (float) animation.getAnimatedValue(); //缩放倍数

            //位置修正
            mPadding = mBorderLineWidth / 2f + mBorderLineWidth / 2f * (1f - value);

            mTargetView.invalidate();
        });

        // AnimatorSet.setDuration applies 200 ms to both children, overriding each animator's own
        // duration.
        mBorderLineAnimatorSet.playTogether(mBorderLineAlphaAnimator, mBorderLineRadiusAnimator);
        mBorderLineAnimatorSet.setDuration(200);
    }

    /**
     * On an AutoLayoutThumbnailItem, the ring is sized by its autoChangeBgView rather than by the
     * item itself.
     */
    private void initController() {

        //选中预览边框
        View target = mTargetView;
        if (mTargetView instanceof AutoLayoutThumbnailItem) {
            target = ((AutoLayoutThumbnailItem) mTargetView).autoChangeBgView(); //选中背景绘制在预览背景上
        }
        mBorderlineController = new EditingEntryBackgroundLineController(target, mBorderlineSelectedColor);
        mBorderlineController.setBgdPaint(mBorderLinePaint);
    }

    /**
     * Alpha is reapplied after setColor because setting a colour also replaces the paint's alpha
     * with the colour's own, which would discard the animated value kept in mCurrentAlpha.
     */
    public void onWallpaperColorChanged() {
        initColor();
        mBorderLinePaint.setColor(mBorderlineSelectedColor);
        mBorderLinePaint.setAlpha(mCurrentAlpha);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        Resources resources = mTargetView.getContext().getResources();
        int topMargin = resources.getDimensionPixelSize(R.dimen.launcher_thumbnail_bg_top);

        //边框绘制
        mBorderlineController.drawBackground(canvas, mPadding, topMargin);
    }

    @Override
    public void updateBackground(BackgroundType background, boolean keepSyncWithFolder) {
        // Repeating the current type does nothing, so a second SELECT does not restart the
        // animation.
        if (mCurType == background) {
            return;
        }

        mCurType = background;
        if (keepSyncWithFolder) {
            // SELECT fades in from 0 to 1 while the radius factor goes from 0.9 to 1; any other
            // type runs the reverse.
            if (mCurType == BackgroundType.SELECT) {
                mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeIn);
                mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeIn);

                mBorderLineAlphaAnimator.setFloatValues(0f, 1f);
                mBorderLineRadiusAnimator.setFloatValues(0.9f, 1f);
            } else {
                mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);
                mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeOut);
                mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);

                mBorderLineAlphaAnimator.setFloatValues(1f, 0f);
                mBorderLineRadiusAnimator.setFloatValues(1f, 0.9f);
            }

            mBorderLineAnimatorSet.start();
        } else {
            // Without sync the border jumps straight to the alpha of the new type.
            mBorderLineAnimatorSet.cancel();
            // Cancelling first keeps a running animation from overwriting this value later; only
            // alpha snaps, while mPadding keeps whatever the last animation left.
            mCurrentAlpha = mCurType == BackgroundType.SELECT ? 255 : 0;
            mBorderLinePaint.setAlpha(mCurrentAlpha);
            mTargetView.invalidate();
        }
    }

    /**
     * Only the colour field is refreshed; the paint takes the new colour when
     * onWallpaperColorChanged runs.
     */
    @Override
    public void updateColor() {
        initColor();
    }
}
