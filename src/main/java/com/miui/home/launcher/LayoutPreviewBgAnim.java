/*
 * Draws and animates the stroked, rounded border of a layout-preview thumbnail. The constructor
 * must run its steps in this order: colors first, then the paint and geometry, then the animator,
 * then the CommonBackgroundAnim controller. The controller is built from the default and selected
 * colors, the paint and a radius that the earlier steps produce. updateBackground picks a start
 * color and an end color from the old and new BackgroundType, then runs a 300 ms animator from 0
 * to 1 whose updates feed the controller and redraw the view. drawBackground hands the drawing to
 * that controller, and updateColor reloads the colors after a wallpaper change.
 */
package com.miui.home.launcher;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.launcher.anim.BackgroundType;
import com.miui.home.launcher.common.Ease;
import com.miui.home.common.animate.ThumbnailBackgroundAnimController;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.anim.CommonBackgroundAnim;

public class LayoutPreviewBgAnim extends ThumbnailBackgroundAnimController{
    private final ValueAnimator mBorderLineAnimator = new ValueAnimator();
    private BackgroundType mCurType;
    private final Paint mBorderLinePaint = new Paint();
    private CommonBackgroundAnim mBorderlineController;
    private int mBorderlineNormalColor;
    private int mBorderlineSelectedColor;
    private float mBorderLineWidth;
    private float mExternalBorderRadius;//圆角半径
    private float mViewTopPadding;
    private int mBorderlineDefaultColor;

    public LayoutPreviewBgAnim(LayoutPreviewBorder targetView) {
        super(targetView);
        initColor();
        initParam();
        initAnimation();
        initController();
    }

    private void initColor() {
        Resources resources = mTargetView.getResources();
        // With a light wallpaper applied, the "_dark" resources are used for the normal and
        // selected colors. The default color is the same in both cases.
        if(WallpaperUtil.hasAppliedLightWallpaper()){
            mBorderlineNormalColor = resources.getColor(R.color.edit_mode_layout_preview_background_normal_color_dark);
            mBorderlineSelectedColor = resources.getColor(R.color.edit_mode_layout_preview_background_select_color_dark);
        } else {
            mBorderlineNormalColor = resources.getColor(R.color.edit_mode_layout_preview_background_normal_color);
            mBorderlineSelectedColor = resources.getColor(R.color.edit_mode_layout_preview_background_select_color);
        }
        mBorderlineDefaultColor = resources.getColor(R.color.edit_mode_layout_preview_background_default_color);
    }

    private void initParam() {
        mBorderLineWidth = mTargetView.getResources().getDimension(R.dimen.layout_preview_border_current_stroke_width);
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStyle(Paint.Style.STROKE);
        mBorderLinePaint.setStrokeWidth(mBorderLineWidth);
        mBorderLinePaint.setColor(mBorderlineDefaultColor);

        // Starting at DEFAULT makes a first updateBackground(DEFAULT, ...) a no-op, and any other
        // first type animates from the default color.
        mCurType = BackgroundType.DEFAULT;

        mExternalBorderRadius = mTargetView.getResources().getDimension(com.miui.home.app.R.dimen.layout_preview_border_radius);
        mViewTopPadding = mTargetView.getResources().getDimension(com.miui.home.app.R.dimen.layout_preview_button_top_padding);
    }

    private void initAnimation() {
        mBorderLineAnimator.setDuration(300L);
        mBorderLineAnimator.setInterpolator(Ease.Cubic.easeOut);
        mBorderLineAnimator.setFloatValues(0, 1);
        // Each frame passes the eased progress, from 0 to 1, to the controller, which blends
        // between the colors set in updateBackground, and then the view is redrawn.
        mBorderLineAnimator.addUpdateListener(animation -> {
            float progress = (float)animation.getAnimatedValue();
            mBorderlineController.updateBackgroundColor(progress);
            mTargetView.invalidate();
        });
    }

    private void initController() {
        View bgView = mTargetView;
        // When the target is a LayoutPreviewBorder, the controller is bound to the view its
        // autoChangeBgView() returns. Otherwise it is bound to the target itself.
        if(mTargetView instanceof LayoutPreviewBorder) {
            bgView = ((LayoutPreviewBorder)mTargetView).autoChangeBgView();
        }
        mBorderlineController = new CommonBackgroundAnim(bgView, mBorderlineDefaultColor, mBorderlineSelectedColor);
        mBorderlineController.setBgdPaint(mBorderLinePaint);
        // The radius is reduced by half the stroke width because a stroke is centred on its path.
        // For example, radius 20 and width 4 give 18, so the stroke's outer edge lands on 20.
        mBorderlineController.setBgRadius(mExternalBorderRadius - mBorderLineWidth/2);
    }

    @Override
    public void drawBackground(Canvas canvas) {
        // Every offset is the stroke width, and the second and fourth offsets also carry
        // mViewTopPadding, which shifts the border down by that amount.
        mBorderlineController.drawBackground(canvas, mBorderLineWidth, mBorderLineWidth + mViewTopPadding,
                -mBorderLineWidth, -mBorderLineWidth + mViewTopPadding);
    }

    @Override
    public void updateBackground(BackgroundType type, boolean hasAnim) {
        // Asking for the current type again returns here, so no animation restarts. hasAnim is not
        // read, so a change always animates.
        if(mCurType == type){
            return;
        }
        // The start color belongs to the type being left and the end color to the new type. For
        // example, NORMAL to SELECT animates from mBorderlineNormalColor to
        // mBorderlineSelectedColor. A start() while the animator is still running restarts it from
        // 0.
        int resModifierColor = getBackgroundTypeColor(mCurType);
        //TODO hasAnim false的情况
        int normalColor = getBackgroundTypeColor(type);
        mBorderlineController.updateStartEndColor(resModifierColor, normalColor);
        mBorderLineAnimator.start();
        mCurType = type;
    }

    /**
     * Any type that is not NORMAL or SELECT falls through to the default color.
     */
    protected int getBackgroundTypeColor(BackgroundType type) {
        switch (type){
            case NORMAL:
                return mBorderlineNormalColor;
            case SELECT:
                return mBorderlineSelectedColor;
            case DEFAULT:
            default:
                return mBorderlineDefaultColor;
        }
    }

    @Override
    public void updateColor() {
        // Colors are reloaded for the current wallpaper, and then the paint is recolored for the
        // current type at once, with no animation.
        initColor();
        refreshBorderColor();
    }

    private void refreshBorderColor(){
        if(mTargetView instanceof LayoutPreviewBorder && mCurType != null){
            mBorderLinePaint.setColor(getBackgroundTypeColor(mCurType));
            mTargetView.invalidate();
        }
    }
}
