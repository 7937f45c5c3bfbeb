/*
 * Computes and applies per-frame surface transforms that move app windows between their own bounds
 * and a rect in the launcher, such as a recents thumbnail or home. Callers first record geometry:
 * source window bounds through updateSourceStack, updateSourceStackBounds or
 * fromTaskThumbnailView, home bounds through updateHomeStack, and the target rect through
 * updateTargetRect. Each frame, an applyTransform method rebuilds mClipRectF and mCurrentRect from
 * a TransformParams. It then hands one SurfaceCalculatorParams to every attached
 * SurfaceParamsCalculator, which share this helper's matrix and rects. The collected SurfaceParams
 * are applied through the sync applier or a direct transaction, and the method returns
 * mCurrentRectWithInsets.
 */
package com.miui.home.recents.util;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Trace;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.home.common.utils.ViewUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.recents.GestureSoscController;
import com.miui.home.recents.anim.IValueCallBack;
import com.miui.home.recents.views.FloatingTaskView;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskViewThumbnail;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

@TargetApi(Build.VERSION_CODES.P)
public class ClipAnimationHelper {
    /**
     * Cleared before every calculator pass in applyTransformNew and applyTransformHalfTask; it is
     * protected so other code can set it during that pass.
     */
    protected boolean mIsAppCroppedBottom;
    protected boolean mIsAppsStackedVertically;
    /**
     * Source window bounds in screen coordinates, used as the reference size for the clip and
     * current-rect math and as the origin for modifyRectFToSource and modifyRectFToHome;
     * getSourceStackBounds returns it for every launch position except 2 and 3.
     */
    protected final Rect mSourceStackBounds = new Rect();
    /**
     * Returned in place of mSourceStackBounds for launch positions 2 and 3; only
     * updateSplitSourceStackBounds writes it, from the first target's container bounds.
     */
    private final Rect mSplitSingleSourceStackBounds = new Rect();
    /**
     * Content insets of the source target; updateTargetRect subtracts them from the source size
     * before scaling.
     */
    private final Rect mSourceInsets = new Rect();
    /** Whether the source is a minimized half-split task that stays minimized, so it sits partly off screen. */
    private boolean mNeedSoscMinimizedTranslate;
    /**
     * After updateTargetRect, holds the target rect scaled to the inset source width and placed at
     * the inset origin; initCurrentRect adds its top to y in multi-window mode.
     */
    protected final RectF mSourceRect = new RectF();
    private final RectF mTargetRect = new RectF();
    /**
     * Gap from each edge of the source bounds to the scaled target rect, clamped at zero.
     * fromTaskThumbnailView rescales it into target units when there is no remote target.
     */
    private final RectF mSourceWindowClipInsets = new RectF();
    /**
     * Launcher-side bounds. fromTaskThumbnailView sets them to the drag layer size, and
     * updateHomeStack sets them from a caller's rect.
     */
    public final Rect mHomeStackBounds = new Rect();
    /**
     * Window crop in source-surface coordinates, rebuilt each frame by updateClipRectF; mapping it
     * through mTmpMatrix gives mCurrentRectWithInsets.
     */
    protected RectF mClipRectF = new RectF();
    /**
     * Scratch matrix shared with the calculators through the attached helper;
     * applyTransformThreeGesture resets it per target, and modifyTranslateIfNeeded appends a
     * translation to it.
     */
    protected final Matrix mTmpMatrix = new Matrix();
    /**
     * Rect the window should occupy this frame, rebuilt in place by initCurrentRect from the
     * TransformParams position and size; it is the fallback return value of the applyTransform
     * methods.
     */
    protected RectF mCurrentRect = new RectF();
    /**
     * Written only by updateCurrentRectWithInsets and returned by the applyTransform methods after
     * a full pass.
     */
    private RectF mCurrentRectWithInsets = new RectF();
    /**
     * Stays -1 until prepareAnimation runs; passed to RemoteAnimationProvider.getLayer for every
     * surface layer in applyTransformThreeGesture.
     */
    protected int mBoostModeTargetLayers = -1;
    /**
     * Only read by isIgnoreTranslateSurface, where it has effect together with multi-window mode.
     */
    private boolean mIsUseForHomeGesture = false;

    /**
     * A null rect keeps the previous bounds, but the log line still runs. Rect.set copies the
     * values, so later changes to the argument do not reach this helper.
     */
    public void updateSourceStackBounds(Rect rect) {
        if (rect != null) {
            mSourceStackBounds.set(rect);
        }
        Log.i("ClipAnimationHelper", "updateSourceStackBounds  sourceBounds=" + rect);
    }

    public void setNeedSoscMinimizedTranslate(boolean isMinimized, boolean isPredictNormalMode) {
        // True only when the task is minimized and normal mode is not predicted; either condition
        // failing clears the flag.
        mNeedSoscMinimizedTranslate = isMinimized && !isPredictNormalMode;
    }

    public boolean isNeedSoscMinimizedTranslate() {
        return mNeedSoscMinimizedTranslate;
    }

    /**
     * In half-split mode the container bounds and position are used unchanged, so the bounds may
     * lie partly off screen. Otherwise the bounds are cropped to the screen and the position is
     * clamped to zero or more. For example, position (-40, 100) moves the bounds to start at (0,
     * 100). A null target changes nothing.
     */
    public void updateSourceStack(RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        if (remoteAnimationTargetCompat == null) {
            Log.d("ClipAnimationHelper", "updateSourceStack, target=null");
            return;
        }
        mSourceInsets.set(remoteAnimationTargetCompat.contentInsets);
        mSourceStackBounds.set(GestureSoscController.getInstance().isHalfSplitMode() ? remoteAnimationTargetCompat.sourceContainerBounds : Utilities.cropRectInsideScreenBounds(remoteAnimationTargetCompat.sourceContainerBounds));
        // If the bounds have zero width or height, the target's clipRect is used instead, so the
        // later divisions by source width and height do not get zero.
        if (mSourceStackBounds.width() == 0 || mSourceStackBounds.height() == 0) {
            mSourceStackBounds.set(remoteAnimationTargetCompat.clipRect);
        }
        if (GestureSoscController.getInstance().isHalfSplitMode()) {
            mSourceStackBounds.offsetTo(remoteAnimationTargetCompat.position.x, remoteAnimationTargetCompat.position.y);
        } else {
            mSourceStackBounds.offsetTo(Math.max(remoteAnimationTargetCompat.position.x, 0), Math.max(remoteAnimationTargetCompat.position.y, 0));
        }
        Log.e("ClipAnimationHelper", "updateSourceStack  mSourceInsets=" + this.mSourceInsets + ", mSourceStackBounds=" + this.mSourceStackBounds);
    }

    public void updateSourceStackBounds(RemoteAnimationTargetSet remoteAnimationTargetSet) {
        updateSourceStackBounds(remoteAnimationTargetSet, false);
    }

    /**
     * Unions the bounds of every target except the divider and background: start bounds when
     * useStartBounds is set, container bounds otherwise, and null bounds are skipped. For example,
     * (0,0,540,2400) and (540,0,1080,2400) give (0,0,1080,2400). Rect.union on the empty starting
     * rect simply takes the first bounds.
     */
    public void updateSourceStackBounds(RemoteAnimationTargetSet remoteAnimationTargetSet, boolean useStartBounds) {
        Rect rect = new Rect();
        for (RemoteAnimationTargetCompat remoteAnimationTargetCompat : remoteAnimationTargetSet.apps) {
            if (!remoteAnimationTargetCompat.isDockDividerOrBackground()) {
                Rect startBounds = null;
                if (useStartBounds) {
                    startBounds = remoteAnimationTargetCompat.startBounds;
                } else {
                    Rect containerBounds = remoteAnimationTargetCompat.sourceContainerBounds;
                    if (containerBounds != null) {
                        rect.union(containerBounds);
                    }
                }
                if (startBounds != null) {
                    rect.union(startBounds);
                }
            }
        }
        // An empty union, for example when no target qualifies, leaves the previous bounds in
        // place.
        if (rect.width() <= 0 || rect.height() <= 0) {
            Log.e("ClipAnimationHelper", "updateSourceStackBounds, rect is invalid");
            return;
        }
        boolean hasMultiTask = remoteAnimationTargetSet.hasMultiTask();
        Rect sourceBounds = this.mSourceStackBounds;
        // Only sets with several tasks are cropped to the screen; a single task keeps its raw
        // union.
        if (hasMultiTask) {
            rect = Utilities.cropRectInsideScreenBounds(rect);
        }
        sourceBounds.set(rect);
        Log.d("ClipAnimationHelper", "updateSourceStackBounds, mSourceStackBounds=" + this.mSourceStackBounds);
    }

    public Rect getSourceStackBounds() {
        return getSourceStackBounds(1);
    }

    /**
     * Returns the live field rather than a copy, so a caller that changes the result changes this
     * helper's state. The no-argument form passes 1 and so always returns mSourceStackBounds.
     */
    public Rect getSourceStackBounds(int launchPosition) {
        return (launchPosition == 2 || launchPosition == 3) ? mSplitSingleSourceStackBounds : mSourceStackBounds;
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    /**
     * Launch positions other than 2 and 3 are ignored. A null first target leaves the previous
     * split bounds unchanged.
     */
    public void updateSplitSourceStackBounds(RemoteAnimationTargetSet remoteAnimationTargetSet, int launchPosition) {
        if ((launchPosition == 2 || launchPosition == 3)) {
            RemoteAnimationTargetCompat firstTarget = remoteAnimationTargetSet.getFirstTarget();
            if (firstTarget == null) {
                Log.d("ClipAnimationHelper", "updateSplitSourceStackBounds: splitSingleOpenTarget is null, return");
            } else {
                mSplitSingleSourceStackBounds.set(firstTarget.sourceContainerBounds);
            }
        }
    }

    /**
     * Builds a target's window crop in its own surface coordinates. For positions 1, 4 and 5,
     * outside half-split mode with several tasks, the cropped bounds are used and offsetX keeps
     * the amount cut from the left. For example, if cropping moves container (-200,0,880,2400) to
     * (0,0,880,2400), offsetX is 200 and the crop becomes (200,0,1080,2400). Other positions use
     * the stored bounds for that position.
     */
    protected Rect initCropFromCalculateSurfaceParams(RemoteAnimationTargetCompat remoteAnimationTargetCompat, int launchPosition, RemoteAnimationTargetSet remoteAnimationTargetSet) {
        Rect rect = new Rect();
        int offsetX = 0;
        if (launchPosition == 1 || launchPosition == 4 || launchPosition == 5) {
            if (!GestureSoscController.getInstance().isHalfSplitMode() && remoteAnimationTargetSet.hasMultiTask()) {
                rect = Utilities.cropRectInsideScreenBounds(remoteAnimationTargetCompat.sourceContainerBounds);
                offsetX = rect.left - remoteAnimationTargetCompat.sourceContainerBounds.left;
            } else {
                rect.set(remoteAnimationTargetCompat.sourceContainerBounds);
            }
        } else {
            rect.set(getSourceStackBounds(launchPosition));
        }
        // The crop top is always 0; only the horizontal offset from cropping survives.
        rect.offsetTo(offsetX, 0);
        return rect;
    }

    public Rect getSplitSingleSourceStackBounds() {
        return mSplitSingleSourceStackBounds;
    }

    public void updateHomeStack(Rect rect) {
        if (rect != null) {
            mHomeStackBounds.set(rect);
        }
        Log.e("ClipAnimationHelper", "updateHomeStack  mSourceInsets=" + this.mSourceInsets + ", mHomeStackBounds=" + this.mHomeStackBounds);
    }

    /**
     * Source rect starts as the source size minus insets. A copy of the target is scaled about its
     * center by source width over target width, then moved to the inset origin. Example: source
     * 1080x2400 with no insets and target 540x1000 give scale 2, source rect (0,0,1080,2000) and
     * clip insets (0,0,0,400). The target width must be non-zero.
     */
    public void updateTargetRect(Rect rect) {
        mSourceRect.set(mSourceInsets.left, mSourceInsets.top, ((float) mSourceStackBounds.width()) - ((float) mSourceInsets.right), ((float) mSourceStackBounds.height()) - ((float) mSourceInsets.bottom));
        mTargetRect.set(rect);
        RectF rectF = new RectF(mTargetRect);
        Utilities.scaleRectAboutCenter(rectF, (mSourceRect.width() / mTargetRect.width()));
        rectF.offsetTo(mSourceRect.left, mSourceRect.top);
        mSourceWindowClipInsets.set(Math.max(rectF.left, 0.0f), Math.max(rectF.top, 0.0f), Math.max(((float) mSourceStackBounds.width()) - rectF.right, 0.0f), Math.max(((float) mSourceStackBounds.height()) - rectF.bottom, 0.0f));
        mSourceRect.set(rectF);
        Log.e("ClipAnimationHelper", "updateTargetRect  mSourceRect=" + mSourceRect + "   mTargetRect=" + mTargetRect + "   mSourceWindowClipInsets=" + mSourceWindowClipInsets + "   mHomeStackBounds=" + mHomeStackBounds + "   targetRect=" + rect);
    }

    public void prepareAnimation(boolean isOpening) {
        // Picks which target mode gets the boosted layer; it must run before the surfaces are
        // built, or getLayer receives -1.
        mBoostModeTargetLayers = !isOpening ? RemoteAnimationTargetCompat.MODE_CLOSING : RemoteAnimationTargetCompat.MODE_OPENING;
    }

    public RectF applyTransformNew(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams) {
        return applyTransformNew(remoteAnimationTargetSet, transformParams, null);
    }

    public RectF applyTransformNew(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams, TransformParams homeParams) {
        return applyTransformNew(remoteAnimationTargetSet, transformParams, homeParams, 1);
    }

    public RectF applyTransformNew(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams, TransformParams homeParams, int launchPosition) {
        return applyTransformNew(remoteAnimationTargetSet, transformParams, homeParams, launchPosition, false, null);
    }

    /**
     * A null set still applies the caller's transaction and returns null. Otherwise the clip and
     * current rects are rebuilt first, because the calculators read them. With no unfiltered apps
     * or no calculators it returns mCurrentRect and builds no surfaces. An empty result array
     * schedules nothing.
     */
    public RectF applyTransformNew(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams, TransformParams homeParams, int launchPosition, boolean isSplitModeBack, TransactionCompat transactionCompat) {
        if (remoteAnimationTargetSet == null) {
            if (transactionCompat != null) {
                transactionCompat.apply();
            }
            return null;
        }
        float ratio = transformParams.ratio;
        // Height follows from the width and the height-to-width ratio; for example, width 540 and
        // ratio 2 give 1080.
        float height = ratio * transformParams.width;
        Rect sourceStackBounds = getSourceStackBounds(launchPosition);
        updateClipRectF(sourceStackBounds, transformParams, ratio);
        mCurrentRect = initCurrentRect(transformParams, height);
        if (checkUnfilteredAppsOrCalculatorsEmpty(remoteAnimationTargetSet, transformParams)) {
            return mCurrentRect;
        }
        try {
            // The trace section is closed in finally, so a calculator that throws does not leave
            // it open.
            Trace.beginSection("applyTransformNew::mCurrentRect = " + mCurrentRect);
            mIsAppCroppedBottom = false;
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams = executeSurfaceParamsCalculators(transformParams, createSurfaceCalculatorParams(null, null, remoteAnimationTargetSet, transformParams, homeParams, launchPosition, isSplitModeBack, false, isSoscSingleTask(launchPosition, isSplitModeBack), null, sourceStackBounds));
            if (surfaceParams != null && surfaceParams.length > 0) {
                applySurfaceParams(transformParams.syncTransactionApplier, surfaceParams, transactionCompat);
            }
            return mCurrentRectWithInsets;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Any null argument returns null. Window modes 0 and 1 get fresh uniform radii from the outer
     * radius, mode 6 gets a copy adjusted for its split position, and any other mode returns the
     * input object itself.
     */
    public CornerRadii updateRadiiByWindowMode(int windowMode, Rect rect, Rect taskRect, CornerRadii cornerRadii) {
        if (cornerRadii == null || rect == null || taskRect == null) {
            return null;
        }
        if (!(windowMode == 0 || windowMode == 1)) {
            if (windowMode != 6) {
                return cornerRadii;
            }
            // Adjustments go to the result of scaledCopy(1.0f) rather than to the argument.
            CornerRadii scaledCopy = cornerRadii.scaledCopy(1.0f);
            adjustAndMirrorRadiiByPosition(rect, taskRect, scaledCopy);
            return scaledCopy;
        }
        return new CornerRadii(cornerRadii.getOuterCornerRadius());
    }

    private void adjustAndMirrorRadiiByPosition(Rect rect, Rect taskRect, CornerRadii cornerRadii) {
        // The split adjustment runs before mirroring, so mirroring works on already adjusted
        // radii.
        if (isHorizontalSplit(rect, taskRect)) {
            WindowCornerRadiusUtil.adjustRadiiForHorizontalSplit(cornerRadii);
        }
        if (isRightOrBottomTask(taskRect)) {
            WindowCornerRadiusUtil.mirrorRadii(cornerRadii);
        }
    }

    private boolean isRightOrBottomTask(Rect rect) {
        // Any positive left or top offset counts, so a task at (0,0) is never mirrored.
        return rect.left > 0 || rect.top > 0;
    }

    private boolean isHorizontalSplit(Rect rect, Rect otherRect) {
        // Equal heights mean the two rects sit side by side.
        return rect.bottom - rect.top == otherRect.bottom - otherRect.top;
    }

    /**
     * Each non-null calculator is attached to this helper before it calculates. All of them append
     * to the same surfaceParamsList and share this helper's matrix and rects, so list order
     * decides both the output order and which state later calculators see. A null params object or
     * list gives null.
     */
    private SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] executeSurfaceParamsCalculators(TransformParams transformParams, SurfaceCalculatorParams surfaceCalculatorParams) {
        List<SurfaceParamsCalculator> calculators;
        if (!(transformParams == null || (calculators = transformParams.surfaceParamsCalculators) == null)) {
            calculators.forEach(new Consumer<SurfaceParamsCalculator>() {
                @Override
                public void accept(SurfaceParamsCalculator surfaceParamsCalculator) {
                    if (surfaceParamsCalculator != null) {
                        surfaceParamsCalculator.attachClipAnimationHelper(ClipAnimationHelper.this);
                        surfaceParamsCalculator.calculateSurfacesParams(surfaceCalculatorParams);
                    }
                }
            });
        }
        if (surfaceCalculatorParams == null) {
            return null;
        }
        List<SyncRtSurfaceTransactionApplierCompat.SurfaceParams> surfaceParamsList = surfaceCalculatorParams.surfaceParamsList;
        if (surfaceParamsList == null) {
            return null;
        }
        return (SyncRtSurfaceTransactionApplierCompat.SurfaceParams[]) surfaceParamsList.toArray(new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[0]);
    }

    protected boolean isRightSplitSelect(int launchPosition) {
        // True only for launch position 3 while the floating task view is on the right.
        return FloatingTaskView.isFloatingTaskViewOnRight() && launchPosition == 3;
    }

    /**
     * False for split-back, for position 2 with the floating view on the left, for position 3 with
     * it on the right, and for positions 4 and 5. True otherwise, for example position 1, or
     * position 2 with the view on the right.
     */
    protected boolean isNeedMatrixScaleAndTranslate(int launchPosition, boolean isSplitModeBack) {
        if (isSplitModeBack) {
            return false;
        }
        if (launchPosition == 2 && !FloatingTaskView.isFloatingTaskViewOnRight()) {
            return false;
        }
        if (launchPosition == 3 && FloatingTaskView.isFloatingTaskViewOnRight()) {
            return false;
        }
        return !isSoscSingleTask(launchPosition, false);
    }

    /**
     * Degenerate rects default to vertical clipping. Otherwise compares height to width ratios:
     * in portrait, clip vertically when the target is at least as tall in ratio as the source.
     */
    public boolean shouldElementVerticalClip(boolean isPortrait, RectF rectF, RectF targetRectF) {
        if (rectF == null || targetRectF == null || rectF.width() <= 0.0f || targetRectF.width() <= 0.0f) {
            return true;
        }
        float ratio = rectF.height() / rectF.width();
        float targetRatio = targetRectF.height() / targetRectF.width();
        // Example: portrait, source 1080x2400 (ratio about 2.22) and target 500x1200 (ratio 2.4)
        // give true.
        return isPortrait ? targetRatio >= ratio : targetRatio <= ratio;
    }

    /**
     * Same ratio test as shouldElementVerticalClip with the comparison reversed; degenerate input
     * returns isHomeRotation itself.
     */
    public static boolean shouldDragVerticalClip(boolean isHomeRotation, RectF rectF, RectF targetRectF) {
        if (rectF == null || targetRectF == null || rectF.width() <= 0.0f || targetRectF.width() <= 0.0f) {
            return isHomeRotation;
        }
        float ratio = rectF.height() / rectF.width();
        float targetRatio = targetRectF.height() / targetRectF.width();
        // Example: home rotation, source ratio 2.22 and target ratio 2.0 give true, because the
        // target is relatively wider.
        return isHomeRotation ? targetRatio <= ratio : targetRatio >= ratio;
    }

    /**
     * Always uses the default source bounds; launchPosition is only forwarded to the calculators,
     * which are told this is a half task and a single task. A null set applies the caller's
     * transaction and returns null. Without a matching half-task app it returns mCurrentRect and
     * builds no surfaces.
     */
    public RectF applyTransformHalfTask(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams, TransformParams homeParams, int taskId, int launchPosition, TransactionCompat transactionCompat) {
        Log.i("ClipAnimationHelper", "applyTransformHalfTask is sosc single task");
        if (remoteAnimationTargetSet == null) {
            if (transactionCompat != null) {
                transactionCompat.apply();
            }
            return null;
        }
        float ratio = transformParams.ratio;
        float height = ratio * transformParams.width;
        Rect sourceStackBounds = getSourceStackBounds();
        updateClipRectF(sourceStackBounds, transformParams, ratio);
        mCurrentRect = initCurrentRect(transformParams, height);
        if (checkUnfilteredAppsOrCalculatorsEmpty(remoteAnimationTargetSet, transformParams)) {
            return mCurrentRect;
        }
        RemoteAnimationTargetCompat home = null;
        RemoteAnimationTargetCompat otherSideApp = null;
        RemoteAnimationTargetCompat halfTaskApp = null;
        int index = 0;
        // Scans every unfilteredApps entry. With several matches, the last matching app wins for
        // each of the three roles.
        while (true) {
            RemoteAnimationTargetCompat[] unfilteredApps = remoteAnimationTargetSet.unfilteredApps;
            if (index >= unfilteredApps.length) {
                break;
            }
            RemoteAnimationTargetCompat app = unfilteredApps[index];
            int appTaskId = app.taskId;
            // The half-task app must have the requested task id and the set's target mode.
            if (appTaskId == taskId && app.mode == remoteAnimationTargetSet.targetMode) {
                halfTaskApp = app;
            }
            // 2034 is the docked divider window type
            if (appTaskId != taskId && app.mode == remoteAnimationTargetSet.targetMode && app.windowType != 2034) {
                otherSideApp = app;
            }
            // Activity type 2 is kept as the home target whatever its mode.
            if (app.activityType == 2) {
                home = app;
            }
            index++;
        }
        if (halfTaskApp == null) {
            return mCurrentRect;
        }
        mIsAppCroppedBottom = false;
        // The other-side app and home may still be null here; the calculators receive them as they
        // are.
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParams = executeSurfaceParamsCalculators(transformParams, createSurfaceCalculatorParams(otherSideApp, home, remoteAnimationTargetSet, transformParams, homeParams, launchPosition, false, true, true, halfTaskApp, sourceStackBounds));
        if (surfaceParams != null && surfaceParams.length > 0) {
            applySurfaceParams(transformParams.syncTransactionApplier, surfaceParams, transactionCompat);
        }
        return mCurrentRectWithInsets;
    }

    private boolean checkUnfilteredAppsOrCalculatorsEmpty(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams) {
        // True means there is nothing to transform, and callers return mCurrentRect without
        // touching surfaces.
        if (remoteAnimationTargetSet == null || remoteAnimationTargetSet.unfilteredApps == null || transformParams == null) {
            return true;
        }
        List<SurfaceParamsCalculator> list = transformParams.surfaceParamsCalculators;
        return list == null || list.isEmpty();
    }

    /**
     * For horizontal small-window clipping, shifts the matrix left by the clip's left edge times
     * the scale, so the visible part starts at the destination x. For example, clip left 100 and
     * scale 0.5 shift by -50.
     */
    protected void modifyTranslateIfNeeded(float scale) {
        RectF rectF = mClipRectF;
        if (isHorizontalClipBySmallWindow()) {
            mTmpMatrix.postTranslate((-rectF.left) * scale, 0.0f);
        }
    }

    private SurfaceCalculatorParams createSurfaceCalculatorParams(RemoteAnimationTargetCompat otherSideAppInSplit, RemoteAnimationTargetCompat home, RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams, TransformParams homeParams, int launchPosition, boolean isSplitModeBack, boolean isHalfTask, boolean isSoscSingleTask, RemoteAnimationTargetCompat halfTaskApp, Rect rect) {
        SurfaceCalculatorParams surfaceCalculatorParams = new SurfaceCalculatorParams();
        surfaceCalculatorParams.otherSideAppInSplit = otherSideAppInSplit;
        surfaceCalculatorParams.home = home;
        surfaceCalculatorParams.targetSet = remoteAnimationTargetSet;
        surfaceCalculatorParams.appParams = transformParams;
        surfaceCalculatorParams.homeParams = homeParams;
        surfaceCalculatorParams.launchPosition = launchPosition;
        // Every pass starts with a fresh TransformTimes marked first at (0,0), so
        // isNeedUpdateCurrentRect accepts the first non-element target.
        surfaceCalculatorParams.transformTimes = new TransformTimes().setFirst(true).setX(0).setY(0);
        surfaceCalculatorParams.isSplitModeBack = isSplitModeBack;
        surfaceCalculatorParams.isHalfTask = isHalfTask;
        surfaceCalculatorParams.isSoscSingleTask = isSoscSingleTask;
        surfaceCalculatorParams.halfTaskApp = halfTaskApp;
        CornerRadii cornerRadii = transformParams.radii;
        // A null radii value is replaced with zero radii, so calculators never receive null radii.
        if (cornerRadii == null) {
            cornerRadii = new CornerRadii(0.0f);
        }
        surfaceCalculatorParams.radii = cornerRadii;
        surfaceCalculatorParams.surfaceParamsList = new ArrayList<>();
        surfaceCalculatorParams.sourceStackBounds = rect;
        return surfaceCalculatorParams;
    }

    /**
     * Elements never drive mCurrentRectWithInsets. The first target always does, and later targets
     * do only if they sit left of or above the recorded position. For example, with (0,0)
     * recorded, a target at (540,0) returns false.
     */
    protected boolean isNeedUpdateCurrentRect(TransformTimes transformTimes, RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        if (remoteAnimationTargetCompat.isElement) {
            return false;
        }
        if (!transformTimes.mFirst) {
            Point point = remoteAnimationTargetCompat.position;
            if (point.x >= transformTimes.mX && point.y >= transformTimes.mY) {
                return false;
            }
        }
        return true;
    }

    /**
     * With vertical clip and no horizontal small-window clip, the width comes from params and the
     * height from the source aspect. For example, width 540 and source 1080x2400 give height 1200.
     * Otherwise the height is ratio times width, and the width comes from the ratio when clipping
     * horizontally with a ratio below the source's, and from the source aspect otherwise.
     */
    private RectF initCurrentRect(TransformParams transformParams, float height) {
        mCurrentRect.setEmpty();
        mCurrentRect.left = transformParams.x;
        // In multi-window mode the rect is pushed down by the source rect top, which
        // updateTargetRect set to the scaled inset origin.
        mCurrentRect.top = transformParams.y + (DeviceConfigs.isInMultiWindowMode() ? mSourceRect.top : 0.0f);
        if (!transformParams.isVerticalClip || isHorizontalClipBySmallWindow()) {
            mCurrentRect.bottom = mCurrentRect.top + height;
            if (!transformParams.isVerticalClip && transformParams.ratio < ((float) mSourceStackBounds.height()) * 1.0f / ((float) mSourceStackBounds.width())) {
                mCurrentRect.right = mCurrentRect.left + (height / transformParams.ratio);
            } else {
                mCurrentRect.right = mCurrentRect.left + height / ((float) mSourceStackBounds.height()) * ((float) mSourceStackBounds.width());
            }
        } else {
            mCurrentRect.right = mCurrentRect.left + transformParams.width;
            mCurrentRect.bottom = mCurrentRect.top + ((transformParams.width * ((float) mSourceStackBounds.height())) / ((float) mSourceStackBounds.width()));
        }
        return mCurrentRect;
    }

    /**
     * Simpler path with no calculators: each target keeps an identity matrix and a crop of its own
     * size at the origin. Only targets in the set's target mode get params radius and alpha, and
     * only non-home ones among them get the clip crop. A null unfilteredApps returns mCurrentRect
     * with nothing applied.
     */
    public RectF applyTransformThreeGesture(RemoteAnimationTargetSet remoteAnimationTargetSet, TransformParams transformParams) {
        if (remoteAnimationTargetSet == null) {
            return null;
        }
        float ratio = transformParams.ratio;
        float height = ratio * transformParams.width;
        Rect sourceStackBounds = getSourceStackBounds();
        updateClipRectF(sourceStackBounds, transformParams, ratio);
        mCurrentRect.setEmpty();
        mCurrentRect.left = transformParams.x;
        mCurrentRect.top = transformParams.y;
        mCurrentRect.bottom = mCurrentRect.top + height;
        // The width keeps the source aspect at the computed height; for example, height 1200 with
        // source 1080x2400 gives width 540.
        mCurrentRect.right = mCurrentRect.left + height / ((float) sourceStackBounds.height()) * ((float) sourceStackBounds.width());
        RemoteAnimationTargetCompat[] remoteAnimationTargetCompatArr = remoteAnimationTargetSet.unfilteredApps;
        if (remoteAnimationTargetCompatArr == null) {
            return mCurrentRect;
        }
        int length = remoteAnimationTargetCompatArr.length;
        int i = 0;
        boolean isFirst = true;
        // One entry per target at the same index, so every target, including non-target-mode ones,
        // is shown with a layer.
        SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParamsArr = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams[length];
        int lastX = 0;
        int lastY = 0;
        while (i < remoteAnimationTargetSet.unfilteredApps.length) {
            mTmpMatrix.reset();
            RemoteAnimationTargetCompat remoteAnimationTargetCompat = remoteAnimationTargetSet.unfilteredApps[i];
            Rect rect = new Rect(remoteAnimationTargetCompat.sourceContainerBounds);
            // Moves a copy of the container bounds to the origin, so the rect becomes a window crop
            // in surface coordinates.
            rect.offsetTo(0, 0);
            int layer = RemoteAnimationProvider.getLayer(remoteAnimationTargetCompat, mBoostModeTargetLayers);
            float radius = 0.0f;
            float alpha = 1.0f;
            if (remoteAnimationTargetCompat.mode == remoteAnimationTargetSet.targetMode) {
                radius = transformParams.radius;
                alpha = transformParams.targetAlpha;
                if (remoteAnimationTargetCompat.activityType != 2) {
                    // The rounded-out clip rect replaces the full-size crop for this target.
                    mClipRectF.roundOut(rect);
                    // Tracks the top-left-most app target so mCurrentRectWithInsets follows it.
                    // For example, after (540,0) a target at (0,0) is smaller in x and updates the
                    // rect.
                    if (isFirst || remoteAnimationTargetCompat.position.x < lastX || remoteAnimationTargetCompat.position.y < lastY) {
                        Point point = remoteAnimationTargetCompat.position;
                        lastX = point.x;
                        lastY = point.y;
                        updateCurrentRectWithInsets(false);
                        isFirst = false;
                    }
                }
            }
            // Animation is deferred only when there is no sync applier, which is the case where
            // applySurfaceParams applies the transaction directly.
            surfaceParamsArr[i] = new SyncRtSurfaceTransactionApplierCompat.SurfaceParams.Builder(remoteAnimationTargetCompat.leash.mSurfaceControl).withAlpha(alpha).withMatrix(mTmpMatrix).withWindowCrop(rect).withDeferAnimation(transformParams.syncTransactionApplier == null).withLayer(layer).withCornerRadius(radius).withShow(true).build();
            i++;
        }
        applySurfaceParams(transformParams.syncTransactionApplier, surfaceParamsArr, (TransactionCompat) null);
        return mCurrentRectWithInsets;
    }

    private void updateClipRectF(Rect rect, TransformParams transformParams, float ratio) {
        // Starts as the span from the origin to the rect's right and bottom edges before any
        // clipping.
        mClipRectF.set(0.0f, 0.0f, (float) rect.right, (float) rect.bottom);
        // The centered branch runs only with clip from left or top, vertical clip and horizontal
        // small-window clipping together; every other combination goes through handleClipRect.
        if (!transformParams.isClipFromLeftOrTop || !transformParams.isVerticalClip || !isHorizontalClipBySmallWindow()) {
            Utilities.handleClipRect(mClipRectF, (float) rect.width(), (float) rect.height(), transformParams.isClipFromLeftOrTop, transformParams.isVerticalClip, ratio);
            return;
        }
        mClipRectF.bottom = mClipRectF.height();
        // Centers a width of height over ratio horizontally. For example, a 1080x2400 span with
        // ratio 4 gives width 600, left 240 and right 840.
        mClipRectF.left = (mClipRectF.width() - (mClipRectF.height() / ratio)) / 2.0f;
        mClipRectF.right = mClipRectF.left + (mClipRectF.height() / ratio);
    }

    /**
     * Null input gives 0. Horizontal small-window clipping compares heights, otherwise widths, so
     * rect width 1080 against rectF width 540 gives 2.
     */
    public float getScaleBySmallWindow(Rect rect, RectF rectF) {
        if (rect == null || rectF == null) {
            return 0.0f;
        }
        return isHorizontalClipBySmallWindow() ? rect.height() / rectF.height() : rect.width() / rectF.width();
    }

    private boolean isHorizontalClipBySmallWindow() {
        // False whenever there is no launcher or no small window, so callers fall back to
        // width-based and non-centered clipping.
        return Application.getLauncher() != null && Application.getLauncher().getSmallWindow() != null && Application.getLauncher().getSmallWindow().isHorizontalClip();
    }

    public void setIsUseForHomeGesture(boolean isUseForHomeGesture) {
        mIsUseForHomeGesture = isUseForHomeGesture;
    }

    private boolean isIgnoreTranslateSurface() {
        // True only in multi-window mode for a helper flagged for the home gesture.
        return DeviceConfigs.isInMultiWindowMode() && mIsUseForHomeGesture;
    }

    /**
     * Maps the clip rect through the current matrix. Outside sosc support, and unless the
     * translate is ignored, it subtracts the source origin so the result is relative to the source
     * bounds.
     */
    public void updateCurrentRectWithInsets(boolean isHalfTask) {
        mTmpMatrix.mapRect(mCurrentRectWithInsets, mClipRectF);
        if (!SoscSplitScreenController.getInstance().isSupportSosc() && !isIgnoreTranslateSurface()) {
            mCurrentRectWithInsets.offset((float) (-mSourceStackBounds.left), (float) (-mSourceStackBounds.top));
        }
        // In 1:9 and 9:1 states the x is pinned to the current rect unless isHalfTask is set.
        if ((GestureSoscController.getInstance().isCurrentState1_9Mode() || GestureSoscController.getInstance().isCurrentState9_1Mode()) && !isHalfTask) {
            mCurrentRectWithInsets.offsetTo(mCurrentRect.left, mCurrentRectWithInsets.top);
        }
    }

    /**
     * modifyRectFToSource and modifyRectFToHome shift by opposite deltas, so one undoes the other.
     * For example, home (0,0) and source top 100 shift y by -100 here.
     */
    public void modifyRectFToSource(RectF rectF) {
        Log.i("ClipAnimationHelper", "performAppToRecents modifyRectFToSource rectF=" + rectF + " mHomeStackBounds=" + mHomeStackBounds + " sourceBounds=" + mSourceStackBounds);
        rectF.offset((float) (mHomeStackBounds.left - mSourceStackBounds.left), (float) (mHomeStackBounds.top - mSourceStackBounds.top));
    }

    public void modifyRectFToHome(RectF rectF) {
        rectF.offset((float) (mSourceStackBounds.left - mHomeStackBounds.left), (float) (mSourceStackBounds.top - mHomeStackBounds.top));
    }

    /**
     * With a sync applier the params and the caller's transaction are only scheduled. Without one,
     * a new transaction is built and applied at once with early wakeup, after merging the caller's
     * transaction into it.
     */
    private void applySurfaceParams(SyncRtSurfaceTransactionApplierCompat syncRtSurfaceTransactionApplierCompat, SyncRtSurfaceTransactionApplierCompat.SurfaceParams[] surfaceParamsArr, TransactionCompat transactionCompat) {
        if (syncRtSurfaceTransactionApplierCompat != null) {
            syncRtSurfaceTransactionApplierCompat.scheduleApply(transactionCompat, surfaceParamsArr);
            return;
        }
        MiuiHomeLog.debug("ClipAnimationHelper", "syncTransactionApplier is null, apply directly!", KtUtilsKt.newThrowableIfDebug());
        TransactionCompat transaction = new TransactionCompat();
        for (int i = 0; i < surfaceParamsArr.length; i++) {
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams surfaceParams = surfaceParamsArr[i];
            boolean handledByAppPair = false;
            BaseLauncher launcher = Application.getLauncher();
            // Only the last entry is offered to the app pair controller; if the controller takes
            // it, it is left out of this transaction.
            if (launcher != null && launcher.getAppPairController() != null && i == surfaceParamsArr.length - 1) {
                handledByAppPair = launcher.getAppPairController().beginAppPairAnimation(surfaceParams);
            }
            SurfaceControl surfaceControl = surfaceParams.surface;
            // Null or released surfaces are skipped, so one stale leash does not stop the others
            // from updating.
            if (surfaceControl == null || !surfaceControl.isValid() || handledByAppPair) {
                Log.e("ClipAnimationHelper", "Error! param.surface is not valid");
            } else {
                SyncRtSurfaceTransactionApplierCompat.applyParams(transaction, surfaceParams);
            }
        }
        transaction.setEarlyWakeup();
        if (transactionCompat != null) {
            transaction.merge(transactionCompat.getTransaction());
        }
        transaction.apply();
    }

    /**
     * Home bounds become the drag layer size at the origin. Source bounds come from the remote
     * target when there is one, from the multi-window task size when recents asks for it, and
     * otherwise from the home bounds with the thumbnail insets. The target rect is the thumbnail
     * relative to the recents view, starting below its header.
     */
    public void fromTaskThumbnailView(TaskViewThumbnail taskViewThumbnail, RecentsView recentsView, RemoteAnimationTargetCompat remoteAnimationTargetCompat) {
        int[] location = new int[2];
        BaseLauncher launcher = Application.getLauncher();
        View dragLayer = launcher.getDragLayer();
        dragLayer.getLocationOnScreen(location);
        mHomeStackBounds.set(0, 0, dragLayer.getWidth(), dragLayer.getHeight());
        if (remoteAnimationTargetCompat != null) {
            updateSourceStack(remoteAnimationTargetCompat);
        } else if (recentsView.shouldUseMultiWindowTaskSizeStrategy()) {
            updateStackBoundsToMultiWindowTaskSize(launcher);
        } else {
            mSourceStackBounds.set(mHomeStackBounds);
            mSourceInsets.set(taskViewThumbnail.getInsets());
        }
        float[] coords = new float[2];
        ViewUtils.getDescendantCoordRelativeToAncestor(taskViewThumbnail, recentsView, coords, false, false);
        updateTargetRect(new Rect((int) coords[0], (int) (coords[1] + ((float) taskViewThumbnail.getTaskViewHeaderHeight())), (int) (coords[0] + ((float) taskViewThumbnail.getWidth())), (int) (coords[1] + ((float) taskViewThumbnail.getHeight()))));
        if (remoteAnimationTargetCompat == null) {
            // Without a remote target the clip insets are converted from source to target units;
            // for example, a 540-wide target over a 1080-wide source halves every inset.
            float width = mTargetRect.width() / mSourceRect.width();
            mSourceWindowClipInsets.left *= width;
            mSourceWindowClipInsets.top *= width;
            mSourceWindowClipInsets.right *= width;
            mSourceWindowClipInsets.bottom *= width;
        }
    }

    public RectF getTargetRect() {
        return mTargetRect;
    }

    public RectF getSourceRect() {
        return mSourceRect;
    }

    private void updateStackBoundsToMultiWindowTaskSize(BaseLauncher launcher) {
    }

    /**
     * Per-frame inputs to the applyTransform methods and the calculators: top-left position,
     * width, height-to-width ratio, clip direction, alpha, radii, and the calculators and applier
     * to use.
     */
    public static class TransformParams {
        public float clipProgress;
        public float dockDividerAlpha;
        public float dockDividerBgAlpha;
        public boolean isClipFromLeftOrTop;
        public boolean isVerticalClip;
        public CornerRadii radii;
        public float radius;
        public float ratio;
        public float scale;
        public List<SurfaceParamsCalculator> surfaceParamsCalculators;
        /**
         * Package-private; when null, surfaces are applied directly and with deferred animation
         * turned off.
         */
        SyncRtSurfaceTransactionApplierCompat syncTransactionApplier;
        public float targetAlpha;
        public float width;
        public float x;
        public float y;
        public boolean launcherStateNormal = false;

        public boolean isElementHidden = false;
        public IValueCallBack valueCallBack = null;

        public TransformParams() {
            reset();
        }

        /**
         * Restores position, size, ratio, alpha, clip flags, scale and radii only. Calculators,
         * the applier, divider alphas and the later flags keep their values.
         */
        public void reset() {
            this.x = 0.0f;
            this.y = 0.0f;
            this.width = 0.0f;
            this.ratio = 1.0f;
            this.clipProgress = 0.0f;
            this.radius = 0.0f;
            this.targetAlpha = 1.0f;
            this.isVerticalClip = true;
            this.isClipFromLeftOrTop = true;
            this.scale = 1.0f;
            this.radii = new CornerRadii(0.0f);
        }

        @Override
        public String toString() {
            return "TransformParams{x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", ratio=" + this.ratio + ", targetAlpha=" + this.targetAlpha + ", isVerticalClip=" + this.isVerticalClip + ", isClipFromLeftOrTop=" + this.isClipFromLeftOrTop + ", scale=" + this.scale + '}';
        }

        public TransformParams setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public TransformParams setElementHidden(boolean isElementHidden) {
            this.isElementHidden = isElementHidden;
            return this;
        }

        public TransformParams setVerticalClip(Boolean bool) {
            // Unboxes the argument, so null throws NullPointerException.
            this.isVerticalClip = bool.booleanValue();
            return this;
        }

        public TransformParams setClipFromLeftOrTop(boolean isClipFromLeftOrTop) {
            this.isClipFromLeftOrTop = isClipFromLeftOrTop;
            return this;
        }

        public TransformParams setRect(RectF rectF) {
            this.x = rectF.left;
            this.y = rectF.top;
            this.width = rectF.width();
            // An empty rect gives ratio 1 instead of dividing by a zero width; for example,
            // 540x1200 gives about 2.22.
            this.ratio = rectF.isEmpty() ? 1.0f : rectF.height() / rectF.width();
            return this;
        }

        public TransformParams setClipProgress(float clipProgress) {
            this.clipProgress = clipProgress;
            return this;
        }

        public TransformParams setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public TransformParams setRadii(CornerRadii cornerRadii) {
            this.radii = cornerRadii;
            return this;
        }

        public TransformParams setTargetAlpha(float targetAlpha) {
            this.targetAlpha = targetAlpha;
            return this;
        }

        public TransformParams setSyncTransactionApplier(SyncRtSurfaceTransactionApplierCompat syncRtSurfaceTransactionApplierCompat) {
            this.syncTransactionApplier = syncRtSurfaceTransactionApplierCompat;
            return this;
        }

        public SyncRtSurfaceTransactionApplierCompat getSyncTransactionApplier() {
            return this.syncTransactionApplier;
        }

        public TransformParams setDockDividerAlpha(float dockDividerAlpha) {
            this.dockDividerAlpha = dockDividerAlpha;
            return this;
        }

        public TransformParams setDockDividerBgAlpha(float dockDividerBgAlpha) {
            this.dockDividerBgAlpha = dockDividerBgAlpha;
            return this;
        }
    }

    protected boolean isSoscSingleTask(int launchPosition, boolean isSplitModeBack) {
        // Positions 4 and 5, and any split-back, count as a single task.
        return launchPosition == 4 || launchPosition == 5 || isSplitModeBack;
    }

    /**
     * Records whether a current-rect target has been picked and its position, for
     * isNeedUpdateCurrentRect. As an inner class it needs a helper instance, which
     * createSurfaceCalculatorParams supplies.
     */
    public class TransformTimes {
        public boolean mFirst = true;
        public int mX = 0;
        public int mY = 0;

        public TransformTimes() {
        }

        public TransformTimes setFirst(boolean isFirst) {
            this.mFirst = isFirst;
            return this;
        }

        public TransformTimes setX(int x) {
            this.mX = x;
            return this;
        }

        public TransformTimes setY(int y) {
            this.mY = y;
            return this;
        }
    }
}
