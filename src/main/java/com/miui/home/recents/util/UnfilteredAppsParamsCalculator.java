/*
 * Builds one surface transaction entry per animated window target. In half task mode only the half
 * task app is processed; otherwise every unfiltered app of the target set is. For each target it
 * resets the helper's shared temporary matrix, then derives a crop, corner radii, alpha and layer.
 * It fills the matrix through one of several positioning branches, chosen by window mode, element
 * flag, launch position and split state. Targets whose mode matches the set's target mode get app
 * transforms, and home-type targets get a centered scale from the home params.
 */
package com.miui.home.recents.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceLevelUtils;

/**
 * Calculates surface params for the unfiltered app targets, or for the half task app when in half task mode.
 */
public class UnfilteredAppsParamsCalculator extends BaseSurfaceParamsCalculator {

    @Override
    protected String getTag() {
        return "UnfilteredAppsParamsCalculator";
    }

    @Override
    protected RemoteAnimationTargetCompat[] parseRemoteAnimationTargets(
            SurfaceCalculatorParams surfaceCalculatorParams) {
        // A half task run yields a one-element array holding only the half task app; otherwise the
        // set's unfiltered apps array is returned as is.
        return surfaceCalculatorParams.isHalfTask ? new RemoteAnimationTargetCompat[]{surfaceCalculatorParams.halfTaskApp} : surfaceCalculatorParams.targetSet.unfilteredApps;
    }

    @Override
    protected SyncRtSurfaceTransactionApplierCompat.SurfaceParams calculateSurfaceParams(
            SurfaceCalculatorParams surfaceCalculatorParams, RemoteAnimationTargetCompat target) {
        RemoteAnimationTargetCompat splitSecondaryAppLeash = surfaceCalculatorParams.otherSideAppInSplit;
        RemoteAnimationTargetCompat homeLeash = surfaceCalculatorParams.home;
        RemoteAnimationTargetSet targetSet = surfaceCalculatorParams.targetSet;
        int targetMode = targetSet.targetMode;
        ClipAnimationHelper.TransformParams appTransformParams = surfaceCalculatorParams.appParams;
        ClipAnimationHelper.TransformParams homeParams = surfaceCalculatorParams.homeParams;
        int launchPosition = surfaceCalculatorParams.launchPosition;
        ClipAnimationHelper.TransformTimes transformTime = surfaceCalculatorParams.transformTimes;
        boolean isSplitModeBack = surfaceCalculatorParams.isSplitModeBack;
        boolean isHalfTask = surfaceCalculatorParams.isHalfTask;
        // The temporary matrix lives on the helper and is shared across targets, and most branches
        // below only pre- or post-concatenate onto it, so resetting here keeps one target's
        // transform from carrying into the next.
        mClipAnimationHelper.mTmpMatrix.reset();
        // The crop is copied into a new Rect because later steps change its bottom or overwrite it
        // in place.
        final Rect crop = new Rect(mClipAnimationHelper.initCropFromCalculateSurfaceParams(target, launchPosition, targetSet));
        // A non-null apps array holding no more than one task. The vertical stacking check then
        // stays false.
        boolean isOneSplitTask = targetSet.apps != null && !targetSet.hasMultiTask();
        // Apps count as stacked vertically when the first two both sit at x == 0. For example,
        // positions (0,0) and (0,1200) give true, while (0,0) and (540,0) give false. The flag
        // later decides which targets get their bottom cropped.
        if (!isOneSplitTask) {
            mClipAnimationHelper.mIsAppsStackedVertically = targetSet.apps != null && targetSet.apps.length >= 2 && targetSet.apps[0].position.x == 0 && targetSet.apps[1].position.x == 0;
        } else {
            mClipAnimationHelper.mIsAppsStackedVertically = false;
        }
        CornerRadii radii = new CornerRadii(0);
        float alpha = 1f;
        int currentLayer = RemoteAnimationProvider.getLayer(target, mClipAnimationHelper.mBoostModeTargetLayers);
        boolean isNormalWindowType = true;
        // Only targets whose mode equals the set's target mode get window-mode radii and app
        // transforms, and radii fall back to zero when the helper returns null. Any other non-home
        // target keeps alpha 1, zero radii and the just-reset identity matrix.
        if (target.mode == targetMode) {
            CornerRadii newRadii = mClipAnimationHelper.updateRadiiByWindowMode(target.windowMode, surfaceCalculatorParams.sourceStackBounds, target.sourceContainerBounds
                    , surfaceCalculatorParams.radii);
            radii = newRadii != null ? newRadii : radii;
            alpha = calculateSurfaceParamsForTargetMode(target, appTransformParams, launchPosition
                    , isSplitModeBack, crop, isOneSplitTask, isHalfTask, transformTime);
        } else if (target.activityType == 2) {
            // home activity type
            alpha = calculateHomeParams(homeParams);
            // Marking the target as not a normal window lets the simple-animation check below drop
            // its alpha and matrix.
            isNormalWindowType = false;
        }

        // A deferred animation is requested exactly when the app params carry no synchronous
        // transaction applier.
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder builder = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(target.leash.mSurfaceControl)
                .withWindowCrop(crop)
                .withLayer(currentLayer)
                .withDeferAnimation(appTransformParams.syncTransactionApplier == null)
                .withCornerRadius(radii)
                .withShow(true);
        // home targets skip alpha and matrix on devices that use simple animations
        if (isNormalWindowType || !DeviceLevelUtils.isUseSimpleAnim()) {
            builder.withAlpha(alpha)
                    .withMatrix(mClipAnimationHelper.mTmpMatrix);
        }

        // With a split partner present, this target is layered relative to the partner's surface
        // at -1.
        if (splitSecondaryAppLeash != null) {
            builder.withRelativeLayerTo(splitSecondaryAppLeash.leash.mSurfaceControl, -1);
        }
        if (homeLeash != null) {
            builder.withHomeLayer(homeLeash.leash.mSurfaceControl);
        }
        return builder.build();
    }

    /**
     * Fills the shared matrix for a target-mode window and adjusts its crop, returning the app
     * params' target alpha, or 0 or 1 for an element depending on whether elements are hidden.
     * Home-type targets skip everything and return the alpha unchanged. The branches are exclusive
     * and ordered, so multi-window mode wins over element, which wins over the
     * scale-and-translate, right split select and single-task checks.
     */
    private float calculateSurfaceParamsForTargetMode(RemoteAnimationTargetCompat target
            , ClipAnimationHelper.TransformParams appParams, int launchPosition, boolean isSplitModeBack, Rect crop
            , boolean isOneSplitTask, boolean isHalfTask
            , ClipAnimationHelper.TransformTimes transformTimes) {
        float alpha = appParams.targetAlpha;
        if (target.activityType != 2) {
            if (DeviceConfigs.isInMultiWindowMode()) {
                calculateForMultiWindowMode();
            } else if (target.isElement) {
                calculateForElement();
                alpha = appParams.isElementHidden ? 0f : 1f;
            } else if (mClipAnimationHelper.isNeedMatrixScaleAndTranslate(launchPosition, isSplitModeBack)) {
                calculateForNeedMatrixScaleAndTranslate(target);
            } else if (mClipAnimationHelper.isRightSplitSelect(launchPosition)) {
                // Right split selection applies no scaling, only a horizontal shift by the
                // target's x.
                float translationX = target.position.x;
                mClipAnimationHelper.mTmpMatrix.postTranslate(translationX, 0);
            } else if (mClipAnimationHelper.isSoscSingleTask(launchPosition, isSplitModeBack)) {
                calculateForSoscSingleTask();
            }
            if (isOneSplitTask) {
                // For a single split task, the crop is replaced by the clip rect rounded
                // outward. For a right split selection it is then moved so its left edge is the
                // stack's right edge minus the target x.
                mClipAnimationHelper.mClipRectF.roundOut(crop);
                if (mClipAnimationHelper.isRightSplitSelect(launchPosition)) {
                    // For example, a stack right of 1080 and a target x of 540 move the crop's
                    // left edge to 540 and its top to 0, keeping its size.
                    crop.offsetTo(mClipAnimationHelper.mSourceStackBounds.right - target.position.x, 0);
                }
            } else if (!mClipAnimationHelper.mIsAppsStackedVertically || target.position.y > 0) {
                // Otherwise the bottom is clipped to the clip rect's bottom in target-local
                // coordinates, unless apps are stacked vertically and this target sits at y 0. For
                // example, a clip bottom of 2000 with a target y of 1200 gives a crop bottom of
                // 800.
                crop.bottom = (int) mClipAnimationHelper.mClipRectF.bottom - target.position.y;
                mClipAnimationHelper.mIsAppCroppedBottom = true;
            }
            // Before the current rect is recomputed with insets, the first flag is cleared and the
            // target's x and y are recorded in transformTimes.
            if (mClipAnimationHelper.isNeedUpdateCurrentRect(transformTimes, target)) {
                transformTimes.setFirst(false).setX(target.position.x).setY(target.position.y);
                mClipAnimationHelper.updateCurrentRectWithInsets(isHalfTask);
            }
        }
        return alpha;
    }

    /**
     * Maps the stack bounds, moved to the source rect's top-left, onto the current rect with FILL
     * scaling, which overwrites the matrix and may scale width and height differently.
     */
    private void calculateForMultiWindowMode() {
        final Rect sourceRect = new Rect(mClipAnimationHelper.mSourceStackBounds);
        sourceRect.offsetTo((int) mClipAnimationHelper.mSourceRect.left, (int) mClipAnimationHelper.mSourceRect.top);
        mClipAnimationHelper.mTmpMatrix.setRectToRect(new RectF(sourceRect), mClipAnimationHelper.mCurrentRect, Matrix.ScaleToFit.FILL);
    }

    private void calculateForElement() {
        // The uniform scale is the current rect width over the stack width, for example 540 / 1080
        // = 0.5. The move to the current rect's top-left is applied after the scale, and then the
        // helper may adjust the translation for that scale.
        float scale = mClipAnimationHelper.mCurrentRect.width() / mClipAnimationHelper.mSourceStackBounds.width();
        mClipAnimationHelper.mTmpMatrix.preScale(scale, scale);
        final float left = mClipAnimationHelper.mCurrentRect.left;
        final float top = mClipAnimationHelper.mCurrentRect.top;
        mClipAnimationHelper.mTmpMatrix.postTranslate(left, top);
        mClipAnimationHelper.modifyTranslateIfNeeded(scale);
    }

    private void calculateForNeedMatrixScaleAndTranslate(RemoteAnimationTargetCompat target) {
        // This uses the same uniform scale as the element case, but the translation also adds the
        // target's position mapped into the current rect; the * 1f forces float division. With a
        // stack 1080 wide and a current rect with left 100 and width 540, a target x of 540 gives
        // positionX 100 + 540 / 1080 * 540 = 370.
        float scale = mClipAnimationHelper.mCurrentRect.width() / mClipAnimationHelper.mSourceStackBounds.width();
        mClipAnimationHelper.mTmpMatrix.preScale(scale, scale);
        final float positionX = mClipAnimationHelper.mCurrentRect.left + target.position.x * 1f / mClipAnimationHelper.mSourceStackBounds.width()
                * mClipAnimationHelper.mCurrentRect.width();
        final float positionY = mClipAnimationHelper.mCurrentRect.top + target.position.y * 1f / mClipAnimationHelper.mSourceStackBounds.height()
                * mClipAnimationHelper.mCurrentRect.height();
        mClipAnimationHelper.mTmpMatrix.postTranslate(positionX, positionY);
        mClipAnimationHelper.modifyTranslateIfNeeded(scale);
    }

    private void calculateForSoscSingleTask() {
        float scale;
        // Scales and moves to the current rect's top-left as the element case does, but without
        // the helper's follow-up translate adjustment.
        scale = mClipAnimationHelper.mCurrentRect.width() / mClipAnimationHelper.mSourceStackBounds.width();
        mClipAnimationHelper.mTmpMatrix.preScale(scale, scale);
        final float left = mClipAnimationHelper.mCurrentRect.left;
        final float top = mClipAnimationHelper.mCurrentRect.top;
        mClipAnimationHelper.mTmpMatrix.postTranslate(left, top);
    }

    /**
     * Returns 1 when there are no home params, leaving the matrix at identity. Outside
     * multi-window mode it scales about the stack center, so scale 0.9 on a 1080x2400 stack keeps
     * point (540,1200) fixed.
     */
    private float calculateHomeParams(ClipAnimationHelper.TransformParams homeParams) {
        if (homeParams == null) {
            return 1f;
        }
        float alpha = homeParams.targetAlpha;
        boolean isDeviceSupportBackground = !DeviceConfigs.isInMultiWindowMode();
        if (isDeviceSupportBackground) {
            mClipAnimationHelper.mTmpMatrix.setScale(homeParams.scale, homeParams.scale,
                    mClipAnimationHelper.mSourceStackBounds.centerX(),
                    mClipAnimationHelper.mSourceStackBounds.centerY());
        }
        return alpha;
    }
}
