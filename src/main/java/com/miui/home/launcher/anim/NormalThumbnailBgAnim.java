/*
 * Draws and animates a thumbnail's rounded background fill and its border line, using two
 * CommonBackgroundAnim controllers fed by two 0→1 animators. updateBackground compares the new
 * type with mPreType. A change into or out of DRAGGING_IN fades the fill color and scales the
 * view. A change into or out of SELECT fades only the border color. The constructor order matters:
 * colors are read first because initParam gives the paint the normal border color and
 * initController builds the controllers from the color fields.
 */
package com.miui.home.launcher.anim;

import com.miui.home.common.animate.ThumbnailBackgroundAnimController;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.miui.home.R;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.common.Ease;

public class NormalThumbnailBgAnim extends ThumbnailBackgroundAnimController {
    private int mBorderlineNormalColor;
    private int mBorderlineSelectedColor;
    protected int mBackgroundNormalColor;
    protected int mBackgroundDragInColor;
    private float mBorderLineWidth;
    private float mExternalBorderRadius;
    private float mExternalThumbnailRadius;
    private float mBorderLinePadding;
    /**
     * Last type applied; it is the "from" side of the next color transition and decides the scale
     * direction in each background frame.
     */
    protected BackgroundType mPreType;
    private CommonBackgroundAnim mBorderlineController;
    protected CommonBackgroundAnim mBackgroundController;
    private final Paint mBorderLinePaint = new Paint();

    protected final ValueAnimator mBackgroundAnimator = new ValueAnimator();
    private final ValueAnimator mBorderLineAnimator = new ValueAnimator();

    public NormalThumbnailBgAnim(View view) {
        super(view);
        initColor();
        initParam();
        initAnimation();
        initController();
    }

    /**
     * The fill is drawn first and the border on top, with the border grown outward by the cell
     * padding on every side.
     */
    @Override
    public void drawBackground(Canvas canvas) {
        mBackgroundController.drawBackground(canvas);
        mBorderlineController.drawBackground(canvas, -mBorderLinePadding, -mBorderLinePadding, mBorderLinePadding, mBorderLinePadding);
    }

    /**
     * A repeated type does nothing. Going from DRAGGING_IN to SELECT runs both animators, while
     * NORMAL to SELECT runs only the border one.
     */
    @Override
    public void updateBackground(BackgroundType type, boolean enableAnim) {
        if (mPreType == type) {
            return;
        }
        if (type == BackgroundType.DRAGGING_IN || mPreType == BackgroundType.DRAGGING_IN) {
            mBackgroundController.updateStartEndColor(getBackgroundTypeColor(mPreType), getBackgroundTypeColor(type));
            mBackgroundAnimator.start();
        }
        if (type == BackgroundType.SELECT || mPreType == BackgroundType.SELECT) {
            mBorderlineController.updateStartEndColor(getBorderlineTypeColor(mPreType), getBorderlineTypeColor(type));
            mBorderLineAnimator.start();
        }
        mPreType = type;
    }

    /**
     * SELECT falls to the default and keeps the normal fill, so selection never changes the fill
     * color.
     */
    protected int getBackgroundTypeColor(BackgroundType type) {
        switch (type) {
            case NORMAL:
                return mBackgroundNormalColor;
            case DRAGGING_IN:
                return mBackgroundDragInColor;
            default:
                return mBackgroundNormalColor;
        }
    }

    private int getBorderlineTypeColor(BackgroundType type) {
        switch (type) {
            case NORMAL:
                return mBorderlineNormalColor;
            case SELECT:
                return mBorderlineSelectedColor;
            default:
                return mBorderlineNormalColor;
        }
    }

    /**
     * Only refreshes the color fields; the controllers pick them up at the next
     * updateStartEndColor call made by a type change.
     */
    @Override
    public void updateColor() {
        initColor();
    }

    /**
     * A light wallpaper gets a dark border and a whitish fill; a dark wallpaper gets the reverse.
     */
    protected void initColor() {
        boolean hasAppliedLightWallpaper = WallpaperUtils.hasAppliedLightWallpaper();
        Resources resources = mTargetView.getResources();
        if (hasAppliedLightWallpaper) {
            mBorderlineNormalColor = resources.getColor(R.color.black_10);
            mBorderlineSelectedColor = resources.getColor(R.color.black_30);
            mBackgroundNormalColor = resources.getColor(R.color.white_50);
            mBackgroundDragInColor = resources.getColor(R.color.white_70);
        } else {
            mBorderlineNormalColor = resources.getColor(R.color.white_10);
            mBorderlineSelectedColor = resources.getColor(R.color.white_20);
            mBackgroundNormalColor = resources.getColor(R.color.black_10);
            mBackgroundDragInColor = resources.getColor(R.color.black_5);
        }
    }

    private void initParam() {
        mBorderLineWidth = mTargetView.getResources().getDimension(R.dimen.embedded_thumbnail_boarder_line_width);
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStyle(Paint.Style.STROKE);
        mBorderLinePaint.setStrokeWidth(mBorderLineWidth);
        mBorderLinePaint.setColor(mBorderlineNormalColor);
        mPreType = BackgroundType.NORMAL;
        mExternalBorderRadius = mTargetView.getResources().getDimension(R.dimen.folder_thumbnail_boarder_line_radius);
        mExternalThumbnailRadius = mTargetView.getResources().getDimension(R.dimen.folder_thumbnail_full_radius);
        mBorderLinePadding = mTargetView.getResources().getDimension(R.dimen.embedded_folder_view_cell_padding);

    }

    /**
     * Both animators run 0→1 over 200 ms with a cubic ease-out. The background listener grows the
     * view while entering DRAGGING_IN and uses 1-progress to shrink it back when leaving.
     */
    private void initAnimation() {
        mBackgroundAnimator.setDuration(200);
        mBackgroundAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBackgroundAnimator.setFloatValues(0, 1.0f);
        mBackgroundAnimator.addUpdateListener(animator -> {
            float progress = (float) animator.getAnimatedValue();
            updateBackgroundColor(progress);
            updateTargetScale(mPreType == BackgroundType.DRAGGING_IN ? progress : 1.0f - progress);
            mTargetView.invalidate();
        });

        mBorderLineAnimator.setDuration(200);
        mBorderLineAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBorderLineAnimator.setFloatValues(0, 1.0f);
        mBorderLineAnimator.addUpdateListener(animator -> {
            float progress = (float) animator.getAnimatedValue();
            mBorderlineController.updateBackgroundColor(progress);
            mTargetView.invalidate();
        });
    }

    /**
     * Each radius is reduced by the border width so the fill sits inside the line. The border
     * radius loses only half the width because a stroke is centered on its path.
     */
    private void initController() {
        mBackgroundController = new CommonBackgroundAnim(mTargetView, mBackgroundNormalColor, mBackgroundDragInColor);
        mBorderlineController = new CommonBackgroundAnim(mTargetView, mBorderlineNormalColor, mBorderlineSelectedColor);
        mBackgroundController.setBgRadius(mExternalThumbnailRadius - mBorderLineWidth);
        mBorderlineController.setBgdPaint(mBorderLinePaint);
        mBorderlineController.setBgRadius(mExternalBorderRadius - mBorderLineWidth / 2);
    }

    /**
     * Scale runs from 1 at progress 0 to 1.0576 at progress 1; progress 0.5 gives 1.0288.
     */
    public void updateTargetScale(float progress) {
        float scale = 1.0f + 0.05760002f * progress;
        mTargetView.setScaleX(scale);
        mTargetView.setScaleY(scale);
        mTargetView.invalidate();
    }

    protected void updateBackgroundColor(float percent) {
        mBackgroundController.updateBackgroundColor(percent);
    }

}
