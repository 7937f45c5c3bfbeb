/*
 * Template for surface-parameter calculators: calculateSurfacesParams asks the subclass for the
 * frame's targets, then calls calculateSurfaceParams once for each non-null target and appends
 * every non-null result to the params' list. Subclasses supply only the tag, the target choice and
 * the per-target computation.
 */
package com.miui.home.recents.util;

import android.util.Log;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;

/** A calculator that picks its targets from the frame and computes the params of each in turn. */
public abstract class BaseSurfaceParamsCalculator implements SurfaceParamsCalculator {
    protected ClipAnimationHelper mClipAnimationHelper;

    @Override
    public void attachClipAnimationHelper(ClipAnimationHelper clipAnimationHelper) {
        mClipAnimationHelper = clipAnimationHelper;
    }

    @Override
    public void calculateSurfacesParams(SurfaceCalculatorParams params) {
        RemoteAnimationTargetCompat[] targets = parseRemoteAnimationTargets(params);
        // A null target array, or no helper attached yet, leaves surfaceParamsList as it was;
        // attachClipAnimationHelper must run first.
        if (targets == null || mClipAnimationHelper == null) {
            return;
        }
        for (RemoteAnimationTargetCompat target : targets) {
            // Null entries are skipped so one empty slot doesn't stop the other targets.
            if (target == null) {
                continue;
            }
            SyncRtSurfaceTransactionApplierCompat.SurfaceParams surfaceParams = calculateSurfaceParams(params, target);
            if (surfaceParams != null) {
                params.surfaceParamsList.add(surfaceParams);
            } else {
                Log.d(getTag(), "no surface params for task " + target.taskId);
            }
        }
    }

    protected abstract String getTag();

    protected abstract RemoteAnimationTargetCompat[] parseRemoteAnimationTargets(SurfaceCalculatorParams params);

    protected abstract SyncRtSurfaceTransactionApplierCompat.SurfaceParams calculateSurfaceParams(
            SurfaceCalculatorParams params, RemoteAnimationTargetCompat target);
}
