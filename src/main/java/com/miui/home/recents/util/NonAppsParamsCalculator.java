/*
 * Builds surface transaction parameters for the split-screen divider bar and divider background
 * during the recents gesture animation. The divider targets come from the target set's
 * dockDividers, and only when the split controller reports divider-background support. For each
 * target, calculateSurfaceParams resets the helper's shared temporary matrix and hands it to the
 * matching private calculator, which scales and translates it toward the helper's current rect and
 * picks an alpha. The calculator then packages that matrix with the crop, layer, alpha and corner
 * radii.
 */
package com.miui.home.recents.util;

import android.graphics.Rect;
import android.graphics.RectF;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.system.WindowManagerWrapper;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.TaskStackViewLayoutStyle;

public class NonAppsParamsCalculator extends BaseSurfaceParamsCalculator {
    @Override
    protected String getTag() {
        return "NonAppsParamsCalculator";
    }

    @Override
    protected RemoteAnimationTargetCompat[] parseRemoteAnimationTargets(SurfaceCalculatorParams surfaceCalculatorParams) {
        // When divider backgrounds are unsupported this calculator yields null instead of an
        // array, so it contributes no divider targets.
        if(SoscSplitScreenController.getInstance().isSupportForDividerBg()) {
            return surfaceCalculatorParams.targetSet.dockDividers;
        } else {
            return null;
        }
    }

    @Override
    protected SyncRtSurfaceTransactionApplierCompat.SurfaceParams calculateSurfaceParams(SurfaceCalculatorParams params, RemoteAnimationTargetCompat app) {
        ClipAnimationHelper.TransformParams transformParams = params.appParams;
        boolean isHalfTask = params.isHalfTask;
        boolean isSoscSingleTask = params.isSoscSingleTask;
        //reset matrix
        mClipAnimationHelper.mTmpMatrix.reset();
        // The crop is a fresh copy of the container bounds because
        // calculateDividerBackgroundParams may lower its bottom edge, and that must not alter
        // app.sourceContainerBounds itself.
        Rect crop = new Rect(app.sourceContainerBounds);
        int layerIndex = RemoteAnimationProvider.getLayer(app, mClipAnimationHelper.mBoostModeTargetLayers);

        // Targets that are neither a divider background nor a divider bar keep full alpha and an
        // identity matrix.
        float alpha = 1;
        if (WindowManagerWrapper.isDividerBarBackground(app)) {
            alpha = calculateDividerBackgroundParams(isHalfTask, isSoscSingleTask, app, crop, transformParams);
        } else if (WindowManagerWrapper.isDividerBar(app)) {
            alpha = calculateDividerBarParams(isSoscSingleTask, app, transformParams);
        }
        CornerRadii radii;
        // In the single-task case the background is drawn with square corners; every other target
        // takes radii from the window mode, with zero radii as the fallback when that lookup
        // returns null.
        if (isSoscSingleTask && WindowManagerWrapper.isDividerBarBackground(app)) {
            radii = new CornerRadii(0.0F);
        } else {
            radii = this.mClipAnimationHelper.updateRadiiByWindowMode(app.windowMode, params.sourceStackBounds, app.sourceContainerBounds, params.radii);
        }

        if (radii == null) {
            radii = new CornerRadii(0.0F);
        }

        return new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(app.leash.mSurfaceControl)
                .withAlpha(alpha).withWindowCrop(crop).withLayer(layerIndex).withCornerRadius(radii)
                .withShow(true).withMatrix(mClipAnimationHelper.mTmpMatrix).build();
    }

    /**
     * calculate params of divider bg during recents animation
     */
    private float calculateDividerBackgroundParams(boolean isTouchingHalfApp,
                                                   boolean isSoscSingleTask,
                                                   RemoteAnimationTargetCompat app,
                                                   Rect crop,
                                                   ClipAnimationHelper.TransformParams transformParams) {
        MiuiHomeLog.log(getTag(), "isTouchingHalfApp: " + isTouchingHalfApp
                + ", position: " + app.position + ", mSourceStackBounds:" + mClipAnimationHelper.mSourceStackBounds + ", " +
                "sourceContainerBounds: " + app.sourceContainerBounds + ", isSoscSingleTask: " + isSoscSingleTask + ", mode: " + GestureSoscController.getInstance().isSplitMode());

        // In the single-task case the matrix is left untouched here, so the background keeps its
        // original placement and only its alpha and radii change.
        if (!isSoscSingleTask) {
            float offset = 0.0F;
            // The 2-pixel offset shrinks the scaled width by 2 and insets both translations by 1.
            // For example, a current width of 540 and a source stack width of 1080 give a scale of
            // (540 - 2) / 1080 ≈ 0.498.
            if (TaskStackViewLayoutStyle.isStackLayout() && app.mode == 1) {
                offset = 2.0F;
            }

            boolean isTargetFlipped = TaskStackViewLayoutStyle.isStackLayout() && app.mode == 1 && !mClipAnimationHelper.mIsAppsStackedVertically;

            int sourceStackWidth = mClipAnimationHelper.mSourceStackBounds.width();
            // A zero-width source stack falls back to scale 1, which avoids dividing by zero.
            float scale = sourceStackWidth == 0 ? 1.0f : (mClipAnimationHelper.mCurrentRect.width() - offset) / sourceStackWidth;
            // For a flipped target the horizontal scale is halved, and the left edge moves right
            // by a quarter of the current width (135 px for a width of 540), which centres the
            // half-width background inside the current rect.
            if (isTargetFlipped) {
                mClipAnimationHelper.mTmpMatrix.preScale(scale / 2.0f, scale);
            } else {
                mClipAnimationHelper.mTmpMatrix.preScale(scale, scale);
            }

            float translateLeft = mClipAnimationHelper.mCurrentRect.left + offset / 2.0f;
            if (isTargetFlipped) {
                translateLeft += mClipAnimationHelper.mCurrentRect.width() / 4.0f;
            }
            float translateTop = mClipAnimationHelper.mCurrentRect.top + offset / 2.0f;
            // Because the scale is prepended and the translation appended, the surface is scaled
            // about its own origin first and then placed at the current rect's top-left corner.
            mClipAnimationHelper.mTmpMatrix.postTranslate(translateLeft, translateTop);
        }
        float finalAlpha = 0.0f;

        // The background stays hidden (alpha 0) only when the target mode is 1 or 4, a half app is
        // being touched and split mode is off; in every other case it takes dockDividerBgAlpha
        // from the transform params.
        if ((app.mode != 1 && app.mode != 4) || !isTouchingHalfApp
                || GestureSoscController.getInstance().isSplitMode()) {
            finalAlpha = transformParams.dockDividerBgAlpha;
        }

        //divider bg is vertical or dock divider is cropped by screen, update param for cropping dock divider
        if ((mClipAnimationHelper.mIsAppsStackedVertically || mClipAnimationHelper.mIsAppCroppedBottom)
                && !isSoscSingleTask) {
            crop.bottom = (int) mClipAnimationHelper.mClipRectF.bottom;
        }
        MiuiHomeLog.log(getTag(), "dockdivider alpha: " + finalAlpha
                + " app divider alpha = " + transformParams.dockDividerAlpha +
                "divider bg alpha = " + transformParams.dockDividerBgAlpha);
        return finalAlpha;
    }

    /**
     * calculate params of divider bar during recents animation
     */
    private float calculateDividerBarParams(boolean isSoscSingleTask,
                                            RemoteAnimationTargetCompat app,
                                            ClipAnimationHelper.TransformParams transformParams) {
        float finalAlpha;
        if (isSoscSingleTask) {
            // In split mode the bar returns fully opaque before any transform is added, so its
            // matrix stays at the identity set by the caller.
            if (GestureSoscController.getInstance().isSplitMode()) {
                //only when in split screen mode, divider bar should be shown
                return 1.0f;
            }
            float scale = mClipAnimationHelper.mSourceStackBounds.width() == 0 ? 1.0f
                    : mClipAnimationHelper.mCurrentRect.width()
                    / mClipAnimationHelper.mSourceStackBounds.width();
            // Here the bar scales about the centre of its own start bounds rather than the origin,
            // so its centre stays put while it shrinks.
            mClipAnimationHelper.mTmpMatrix.preScale(scale, scale,
                    app.startBounds.centerX(), app.startBounds.centerY());
            finalAlpha = transformParams.dockDividerAlpha;
            //move divider bar to left or right edge of fullscreen, depending on the scrolling direction
            float left;
            // The horizontal shift keeps the bar at the same offset from one edge as the rect
            // shrinks. For example, with source bounds from 0 to 1080 and a current right edge of
            // 900, touching the left or top half gives left = 900 - 1080 = -180.
            if (GestureSoscController.getInstance().isTouchingLeftOrTopHalfSplit()) {
                left = mClipAnimationHelper.mCurrentRect.right - mClipAnimationHelper.mSourceStackBounds.right;
            } else {
                left = mClipAnimationHelper.mCurrentRect.left - mClipAnimationHelper.mSourceStackBounds.left;
            }
            // The vertical shift moves the bar's centre line from the source stack's centre to the
            // current rect's vertical centre.
            float top = mClipAnimationHelper.mCurrentRect.top + mClipAnimationHelper.mCurrentRect.height() / 2.0F
                    - mClipAnimationHelper.mSourceStackBounds.centerY();
            mClipAnimationHelper.mTmpMatrix.postTranslate(left, top);

            MiuiHomeLog.log(getTag(), "calculate translate: scale: " + scale
                    + ", left: " + left + ", top: " + top);
        } else {
            // Outside the single-task case the bar follows the same origin-scale-then-translate
            // mapping as the divider background, without the 2-pixel offset.
            float scale = mClipAnimationHelper.mSourceStackBounds.width() == 0 ? 1.0f
                    : mClipAnimationHelper.mCurrentRect.width() / mClipAnimationHelper.mSourceStackBounds.width();
            mClipAnimationHelper.mTmpMatrix.preScale(scale, scale);
            finalAlpha = transformParams.dockDividerAlpha;
            float translateLeft = mClipAnimationHelper.mCurrentRect.left;
            float translateTop = mClipAnimationHelper.mCurrentRect.top;
            mClipAnimationHelper.mTmpMatrix.postTranslate(translateLeft, translateTop);

            MiuiHomeLog.log(getTag(), "calculate translate 2: scale: " + scale
                    + ", left: " + translateLeft + ", top: " + translateTop);
        }
        return finalAlpha;
    }
}
