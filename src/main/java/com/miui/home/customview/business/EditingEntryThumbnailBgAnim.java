/*
 * Draws a stroked border around a thumbnail item and animates it in or out when the item's
 * background type changes. The constructor's init steps run in a fixed order: the color comes
 * first, then the paint that uses it, then the animators, then the line controller that receives
 * both. The two value animators play together in one 200 ms set. Their listeners write
 * mCurrentAlpha and mPadding, and drawBackground passes the padding to
 * EditingEntryBackgroundLineController. The same Paint instance is handed to that controller, so
 * later alpha and color changes here go to that object.
 */
package com.miui.home.customview.business;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.miui.home.launcher.anim.BackgroundType;
import com.miui.home.launcher.common.Ease;
import com.miui.home.common.R;
import com.miui.home.common.animate.EditingEntryBackgroundLineController;
import com.miui.home.common.animate.ThumbnailBackgroundAnimController;
import com.miui.home.launcher.AutoLayoutThumbnailItem;
import com.miui.home.isolate.wallpaper.WallpaperUtil;

public class EditingEntryThumbnailBgAnim extends ThumbnailBackgroundAnimController {
    private float mBorderLineWidth;
    private EditingEntryBackgroundLineController mBorderlineController;
    private int mBorderlineSelectedColor;
    private BackgroundType mCurType;
    private float mPadding;
    private final ValueAnimator mBorderLineAlphaAnimator = new ValueAnimator();
    private final ValueAnimator mBorderLineRadiusAnimator = new ValueAnimator();
    private final AnimatorSet mBorderLineAnimatorSet = new AnimatorSet();
    private final Paint mBorderLinePaint = new Paint();
    private int mCurrentAlpha = 0;

    /**
     * initColor must run before initParam, which copies the color into the paint. initController
     * must run last, since it passes both the color and the configured paint to the controller.
     */
    public EditingEntryThumbnailBgAnim(AutoLayoutThumbnailItem autoLayoutThumbnailItem) {
        super(autoLayoutThumbnailItem);
        initColor();
        initParam();
        initAnimation();
        initController();
    }

    private void initColor() {
        Resources resources = this.mTargetView.getResources();
        // A light wallpaper gets the alpha60black color and any other wallpaper gets white.
        if (WallpaperUtil.hasAppliedLightWallpaper()) {
            this.mBorderlineSelectedColor = resources.getColor(R.color.alpha60black);
        } else {
            this.mBorderlineSelectedColor = resources.getColor(R.color.white);
        }
    }

    private void initParam() {
        this.mBorderLineWidth = this.mTargetView.getResources().getDimension(R.dimen.layout_preview_border_current_stroke_width);
        this.mBorderLinePaint.setAntiAlias(true);
        this.mBorderLinePaint.setStyle(Paint.Style.STROKE);
        this.mBorderLinePaint.setStrokeWidth(this.mBorderLineWidth);
        this.mBorderLinePaint.setColor(this.mBorderlineSelectedColor);
        // The alpha starts at 0, so the border is invisible in the initial NORMAL state.
        this.mBorderLinePaint.setAlpha(this.mCurrentAlpha);
        this.mCurType = BackgroundType.NORMAL;
        // The resting inset is half the stroke width. For example, a 4 px stroke gives a padding
        // of 2, which is also what the radius animator produces at scale 1.
        this.mPadding = this.mBorderLineWidth / 2.0f;
    }

    private void initAnimation() {
        this.mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);
        // These starting ranges match the SELECT direction. updateBackground sets the ranges and
        // interpolators again before every animated start.
        this.mBorderLineAlphaAnimator.setFloatValues(0.0f, 1.0f);
        this.mBorderLineAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                EditingEntryThumbnailBgAnim.this.onAlphaAnimationUpdate(valueAnimator);
            }
        });
        this.mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeOut);
        this.mBorderLineRadiusAnimator.setFloatValues(0.9f, 1.0f);
        this.mBorderLineRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                EditingEntryThumbnailBgAnim.this.onRadiusAnimationUpdate(valueAnimator);
            }
        });
        this.mBorderLineAnimatorSet.playTogether(this.mBorderLineAlphaAnimator, this.mBorderLineRadiusAnimator);
        // The duration set on the AnimatorSet applies to both child animators.
        this.mBorderLineAnimatorSet.setDuration(200L);
    }

    private void onAlphaAnimationUpdate(ValueAnimator valueAnimator) {
        // The fraction is mapped to 0..255 and truncated, so 0.5 gives 127 (from 127.5).
        this.mCurrentAlpha = (int) (((Float) valueAnimator.getAnimatedValue()).floatValue() * 255.0f);
        this.mBorderLinePaint.setAlpha(this.mCurrentAlpha);
        this.mTargetView.invalidate();
    }

    private void onRadiusAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        float f = this.mBorderLineWidth;
        // The border is inset further as its scale drops below 1
        this.mPadding = (f / 2.0f) + ((f / 2.0f) * (1.0f - floatValue));
        this.mTargetView.invalidate();
    }

    private void initController() {
        View targetView = this.mTargetView;
        // An AutoLayoutThumbnailItem target binds the controller to the view returned by
        // autoChangeBgView(). Any other target is used as it is.
        if (targetView instanceof AutoLayoutThumbnailItem) {
            targetView = ((AutoLayoutThumbnailItem) targetView).autoChangeBgView();
        }
        this.mBorderlineController = new EditingEntryBackgroundLineController(targetView, this.mBorderlineSelectedColor);
        this.mBorderlineController.setBgdPaint(this.mBorderLinePaint);
    }

    public void onWallpaperColorChanged() {
        initColor();
        // setColor replaces the paint's alpha with the color's own alpha, so the current animated
        // alpha is applied again afterwards.
        this.mBorderLinePaint.setColor(this.mBorderlineSelectedColor);
        this.mBorderLinePaint.setAlpha(this.mCurrentAlpha);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // The top offset is read in pixels from resources on every draw call.
        int dimensionPixelSize = this.mTargetView.getContext().getResources().getDimensionPixelSize(R.dimen.launcher_thumbnail_bg_top);
        this.mBorderlineController.drawBackground(canvas, this.mPadding, dimensionPixelSize);
    }

    @Override
    public void updateBackground(BackgroundType backgroundType, boolean animate) {
        // Repeating the current type returns at once, so a running animation is not restarted.
        if (this.mCurType == backgroundType) {
            return;
        }
        this.mCurType = backgroundType;
        if (animate) {
            // SELECT fades the border in (alpha 0→1, scale 0.9→1) with ease-in. Every other type
            // runs the reverse ranges with ease-out.
            if (this.mCurType == BackgroundType.SELECT) {
                this.mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeIn);
                this.mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeIn);
                this.mBorderLineAlphaAnimator.setFloatValues(0.0f, 1.0f);
                this.mBorderLineRadiusAnimator.setFloatValues(0.9f, 1.0f);
            } else {
                this.mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);
                this.mBorderLineRadiusAnimator.setInterpolator(Ease.Cubic.easeOut);
                this.mBorderLineAlphaAnimator.setInterpolator(Ease.Cubic.easeOut);
                this.mBorderLineAlphaAnimator.setFloatValues(1.0f, 0.0f);
                this.mBorderLineRadiusAnimator.setFloatValues(1.0f, 0.9f);
            }
            this.mBorderLineAnimatorSet.start();
            return;
        }
        // Without animation the border jumps straight to the alpha of the new type, and mPadding keeps
        // its last value.
        this.mBorderLineAnimatorSet.cancel();
        // Only SELECT is fully opaque; every other type is hidden.
        this.mCurrentAlpha = this.mCurType == BackgroundType.SELECT ? 255 : 0;
        this.mBorderLinePaint.setAlpha(this.mCurrentAlpha);
        this.mTargetView.invalidate();
    }

    @Override
    public void updateColor() {
        // This only refreshes the stored color field. The paint's color is set again only in
        // onWallpaperColorChanged.
        initColor();
    }
}
