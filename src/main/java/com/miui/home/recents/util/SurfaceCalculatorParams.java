package com.miui.home.recents.util;

import android.graphics.Rect;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;

import java.util.List;

/** The inputs of one frame of a window animation for the surface calculators, and their output list. */
public class SurfaceCalculatorParams {
    public RemoteAnimationTargetCompat otherSideAppInSplit;
    public RemoteAnimationTargetCompat home;
    public RemoteAnimationTargetCompat halfTaskApp;
    public RemoteAnimationTargetSet targetSet;
    public ClipAnimationHelper.TransformParams appParams;
    public ClipAnimationHelper.TransformParams homeParams;
    public ClipAnimationHelper.TransformTimes transformTimes;
    public int launchPosition;
    public boolean isSplitModeBack;
    public boolean isHalfTask;
    public boolean isSoscSingleTask;
    public CornerRadii radii;
    public Rect sourceStackBounds;
    /** Each calculator adds the params of the surfaces it handles. */
    public List<SyncRtSurfaceTransactionApplierCompat.SurfaceParams> surfaceParamsList;
}
