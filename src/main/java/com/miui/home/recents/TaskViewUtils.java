/*
 * Builds the spring animation that opens a task from the recents screen, plus helpers for
 * split-screen launch positions and dock-divider surfaces. findTaskViewToLaunch picks the TaskView
 * to launch. getRecentsWindowAnimatorNew feeds the remote targets into a ClipAnimationHelper,
 * derives start and end rects and corner radii, and then createSpringAnim wires a RectFSpringAnim
 * whose frames push surface transforms through updateOpenAnimRecent. An int launch position, with
 * 1 as normal, selects target filtering, rects, clip direction and radii throughout. The sosc
 * helpers map split-screen controller state to positions 4 or 5, and the remaining methods show or
 * hide leashes with surface transactions.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.android.systemui.shared.recents.utilities.CornerRadiiMode;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.DeviceTypeUtils;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.breakableAnim.IconAndTaskBreakableAnimManager;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RectUtil;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.TraceUtils;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.FloatingTaskView;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskView;
import com.miui.launcher.common.AnimBackgroundThread;

import java.util.ArrayList;

/**
 * All members are static and the only fields are constants, so calls share no mutable state here
 * beyond the singletons they reach.
 */
public final class TaskViewUtils {

    private static final String TAG = "TaskViewUtils";

    /**
     * Position used when no split placement applies; the other positions in this class appear only
     * as the bare literals 2 to 5.
     */
    private static final int LAUNCH_POSITION_NORMAL = 1;

    /**
     * Returns v itself when it is already a TaskView. Otherwise it collects the task ids of mode-0
     * targets in array order and returns the first one that recents has a TaskView for. Example:
     * targets with modes [1, 0, 0] and ids [7, 8, 9] try 8 and then 9. The result is null when
     * targets is null, when no target has mode 0, or when no id matches.
     */
    public static TaskView findTaskViewToLaunch(BaseLauncher launcher, View v, RemoteAnimationTargetCompat[] targets) {
        RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
        if (v instanceof TaskView) {
            return (TaskView) v;
        }
        if (targets == null) {
            return null;
        }
        // Collect the task ids of the opening targets
        ArrayList<Integer> openingTaskIds = new ArrayList<>();
        for (RemoteAnimationTargetCompat target : targets) {
            if (target.mode == 0) {
                openingTaskIds.add(Integer.valueOf(target.taskId));
            }
        }
        if (openingTaskIds.isEmpty()) {
            return null;
        }
        TaskView taskView = null;
        // The first match wins, so any later opening ids are not looked up.
        for (Integer taskId : openingTaskIds) {
            taskView = recentsView.getTaskView(taskId);
            if (taskView != null) {
                break;
            }
        }
        return taskView;
    }

    /**
     * Returns null if any precondition fails: a missing taskView (unless taskId is 1), no
     * launcher, no app targets, null unfiltered apps after filtering, or a null start rect. The
     * success flag is passed on as skipViewChanges, so a true value leaves the TaskView's alpha
     * and layout untouched during the run.
     */
    public static RectFSpringAnim getRecentsWindowAnimatorNew(TaskView taskView, boolean success, int intentFlags,
                                                              RemoteAnimationTargetCompat[] apps,
                                                              RemoteAnimationTargetCompat[] wallpapers,
                                                              RemoteAnimationTargetCompat[] nonApps,
                                                              RecentsView recentsView, int taskId, int launchPosition,
                                                              boolean hasRemovedTaskTargets) {
        ClipAnimationHelper.TransformParams params = new ClipAnimationHelper.TransformParams();
        RemoteAnimationTargetSet targets = new RemoteAnimationTargetSet(apps, 0, nonApps);
        // A task id of 1 may arrive without a TaskView; for positions 2 and 3 initStartRectF can
        // then build a fixed square instead of reading the view.
        if (taskId != 1 && taskView == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew error:taskView == null");
            return null;
        }
        BaseLauncher baseLauncher = Application.getLauncher();
        if (baseLauncher == null || targets.apps.length == 0) {
            return null;
        }
        // When task targets are removed in the same transition, the first app's open leash is
        // stored with the finish-callback manager under its task id.
        if (hasRemovedTaskTargets) {
            RemoteAnimationFinishCallbackManager.getInstance().tempSaveOpenLeash(targets.apps[0].taskId, targets.apps[0].leash.mSurfaceControl);
        }

        ClipAnimationHelper clipAnimationHelper = new ClipAnimationHelper();
        // The helper is prepared and fed source stack, bounds, home stack and target rect first,
        // because getEndRectF later reads its target rect and source bounds.
        clipAnimationHelper.prepareAnimation(true);
        Rect endRect = baseLauncher.getRootViewRect();
        clipAnimationHelper.updateSourceStack(targets.apps[0]);
        clipAnimationHelper.updateSourceStackBounds(targets);
        clipAnimationHelper.updateHomeStack(endRect);
        // The target rect starts equal to the source stack bounds; position 1 outside fold
        // large-screen mode ignores it and uses a device-sized rect instead.
        clipAnimationHelper.updateTargetRect(clipAnimationHelper.getSourceStackBounds());

        RemoteAnimationTargetSet openingTargets = filtOpeningTargets(launchPosition, targets, apps);
        if (openingTargets.unfilteredApps == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: filterOpeningTargets.unfilteredApps == null");
            return null;
        }

        clipAnimationHelper.updateSplitSourceStackBounds(openingTargets, launchPosition);
        // The finish rect is computed before the start rect because getTaskViewStartRectF sizes
        // its rotation matrix from the finish rect.
        RectF finishRect = getEndRectF(clipAnimationHelper, launchPosition);

        RectF startRectF = initStartRectF(baseLauncher, recentsView, taskView, finishRect, taskId, launchPosition);
        if (startRectF == null) {
            Log.d(TAG, "getRecentsWindowAnimatorNew: startRectF is null");
            return null;
        }

        float startRadius = getStartRadius(targets, startRectF, finishRect, launchPosition);
        float endRadius = getEndRadius(targets, launchPosition);
        RectFSpringAnim rectFSpringAnim =
                createSpringAnim(recentsView, taskView, params, clipAnimationHelper, openingTargets, startRectF,
                        finishRect, new CornerRadii(startRadius), new CornerRadii(endRadius), success, launchPosition);
        // Flags are set and the animation is registered with the breakable-anim manager before it
        // is returned, so the caller gets an already registered instance.
        rectFSpringAnim.setIsOpenAnim(true);
        rectFSpringAnim.setIsFromRecent(true);
        IconAndTaskBreakableAnimManager.getInstance().setupAnimAndBreakLast(rectFSpringAnim, null);
        return rectFSpringAnim;
    }

    /**
     * Example: position 4 returns the caller's targets instance itself, while position 2 yields
     * new RemoteAnimationTargetSet(apps, 0, 2), built from the raw apps array rather than the
     * prepared set.
     */
    public static RemoteAnimationTargetSet filtOpeningTargets(int launchPosition, RemoteAnimationTargetSet targets,
                                                              RemoteAnimationTargetCompat[] apps) {

        // Normal and sosc launch positions keep all targets, the others are filtered by position
        boolean keepTargets = launchPosition == LAUNCH_POSITION_NORMAL
                || launchPosition == 4 || launchPosition == 5;
        return keepTargets
                ? targets
                : new RemoteAnimationTargetSet(apps, 0, launchPosition);
    }

    /**
     * Falls back to the TaskView's rect except on the fixed-rect branches. Those build an 80 by 80
     * square around a fraction of the device size: with position 2, taskId 1 on a large screen of
     * width 1600 and height 2560, the centre is (400, 1280), giving (360, 1240, 440, 1320). The
     * result can be null when the TaskView rect is missing.
     */
    public static RectF initStartRectF(BaseLauncher baseLauncher, RecentsView recentsView,
                                       TaskView taskView, RectF finishRect, int taskId, int launchPosition) {
        RectF startRectF;
        if (launchPosition == 2) {
            if ((DeviceTypeUtils.isPadDevice() || Application.getInstance().isInFoldLargeScreenMode())
                    && FloatingTaskView.isFloatingTaskViewOnRight()) {
                if (taskId == 1) {
                    float centerX = DeviceConfigs.getDeviceWidth() * 0.25f;
                    float centerY = DeviceConfigs.getDeviceHeight() * 0.5f;
                    startRectF = new RectF(centerX - 40f, centerY - 40f, centerX + 40f, centerY + 40f);
                } else {
                    startRectF = getTaskViewStartRectF(baseLauncher, recentsView, taskView, finishRect);
                }
            } else {
                startRectF = FloatingTaskView.getFloatingTaskViewRectF();
            }
        } else if (launchPosition == 3) {
            // On phones outside fold large-screen mode, position 3 ignores the floating view and
            // taskId. Example: short side 1080 and long side 2400 give centre (540, 1800) and rect
            // (500, 1760, 580, 1840).
            if (!DeviceTypeUtils.isPadDevice() && !Application.getInstance().isInFoldLargeScreenMode()) {
                float centerX = DeviceConfigs.getScreenShortSize() * 0.5f;
                float centerY = DeviceConfigs.getScreenLongSize() * 0.75f;
                startRectF = new RectF(centerX - 40f, centerY - 40f, centerX + 40f, centerY + 40f);
            } else if (FloatingTaskView.isFloatingTaskViewOnRight()) {
                startRectF = FloatingTaskView.getFloatingTaskViewRectF();
            } else if (taskId == 1) {
                float centerX = DeviceConfigs.getDeviceWidth() * 0.75f;
                float centerY = DeviceConfigs.getDeviceHeight() * 0.5f;
                startRectF = new RectF(centerX - 40f, centerY - 40f, centerX + 40f, centerY + 40f);
            } else {
                startRectF = getTaskViewStartRectF(baseLauncher, recentsView, taskView, finishRect);
            }
        } else {
            startRectF = getTaskViewStartRectF(baseLauncher, recentsView, taskView, finishRect);
        }
        return startRectF;
    }

    /**
     * Reads the TaskView's rect without its header and modifies that rect in place. If recents is
     * kept portrait, the rect is mapped from the recents rotation to rotation 0. Otherwise it is
     * rotated only when the rotation changed since the last one was recorded, using a matrix sized
     * by the finish rect rounded to whole pixels.
     */
    private static RectF getTaskViewStartRectF(BaseLauncher baseLauncher, RecentsView recentsView, TaskView taskView, RectF finishRect) {
        RectF startRectF = recentsView.getTaskStackView().getTaskViewWithoutHeaderRectF(taskView.getTask());
        if (startRectF == null) {
            Log.d(TAG, "getTaskViewStartRectF: startRectF is null");
            return null;
        }
        if (DeviceConfig.isKeepRecentsViewPortrait()) {
            startRectF.set(CoordinateTransforms.transformCoordinate(baseLauncher.getRecentsContainer().getRecentsRotation(), 0, startRectF));
        } else {
            int lastRotation = DeviceConfig.getLastRotation();
            int currentRotation = DeviceConfig.getRotation();
            if (lastRotation != currentRotation) {
                // Map the rect from the last rotation into the current one
                Matrix matrix = new Matrix();
                CoordinateTransforms.transformToRotation(lastRotation, currentRotation,
                        Math.round(finishRect.width()), Math.round(finishRect.height()),
                        matrix);
                // The rect is rounded to integers for the transform, so fractional positions are
                // lost on this branch.
                Rect rect = new Rect(Math.round(startRectF.left), Math.round(startRectF.top),
                        Math.round(startRectF.right), Math.round(startRectF.bottom));
                CoordinateTransforms.transformRect(matrix, rect, null);
                startRectF.set(rect);
            }
        }
        return startRectF;
    }

    private static RectFSpringAnim createSpringAnim(RecentsView recentsView, TaskView taskView,
                                                    ClipAnimationHelper.TransformParams params,
                                                    ClipAnimationHelper clipAnimationHelper,
                                                    RemoteAnimationTargetSet openingTargets, final RectF startRectF,
                                                    RectF endRect, CornerRadii startRadii,
                                                    CornerRadii endRadii, boolean skipViewChanges, int launchPosition) {
        // The spring starts from a rect derived from startRectF and endRect with ratio 0.1, not
        // from startRectF itself; the raw startRectF is still passed to
        // alignTaskViewWhenTaskLaunch on each frame.
        RectF startRectLeastBound = RectUtil.generateLeastWrapBoundWithRatio(startRectF, endRect, 0.1f);
        RectFSpringAnim anim = new RectFSpringAnim(new WindowAnimParams(startRectLeastBound, endRect,
                startRadii, endRadii, 0.0f, 1.25f));
        anim.setAnimParamByType(RectFSpringAnim.AnimType.OPEN_FROM_RECENTS);

        // Whether use task stack layout style horizontal anim
        boolean useTaskStackLayoutStyleHorizontalAnim = RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(recentsView.getHeight() < recentsView.getWidth());
        boolean isVerticalClip = isVerticalClip(launchPosition);
        boolean isClipFromLeftOrTop = isClipFromLeftOrTop(launchPosition);
        // Dimming needs non-null, opaque targets outside multi-window mode; it is decided once
        // here and reused on every frame.
        boolean useDimLayer = openingTargets != null
                && !openingTargets.isTranslucent() && !DeviceConfig.isInMultiWindowModeCompatAndroidT();
        // The connect-anim manager receives the same params, helper and targets, so both paths
        // drive the same surfaces.
        if (ConnectAnimManager.USE_CONNECT_ANIM) {
            ConnectAnimManager.getInstance().setRemoteAnim(anim);
            ConnectAnimManager.getInstance().setControl(params, clipAnimationHelper,
                    openingTargets, isVerticalClip, isClipFromLeftOrTop, launchPosition, useDimLayer);
        }
        // Each frame applies the surface transform and divider alpha inline, while TaskView
        // changes are posted to the main-thread executor instead of running on the listener's
        // thread.
        anim.addOnUpdateListener(
                (updatedRect, dockDividerAlpha, radii, progress, linearProgress) -> {
                    updateOpenAnimRecent(params, clipAnimationHelper, openingTargets, updatedRect, radii, isVerticalClip, isClipFromLeftOrTop, launchPosition);
                    params.setDockDividerAlpha(dockDividerAlpha);
                    if (!skipViewChanges) {
                        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                            taskView.setChildrenViewAlpha(0f);
                            // The header fades out over the first 0.4 of divider alpha: 0 gives 1,
                            // 0.2 gives 0.5, and 0.4 or more gives 0.
                            float headerAlpha = Math.min(1, Math.max(0, (0.4f - dockDividerAlpha) / 0.4f));
                            taskView.setHeaderTranslationAndAlpha(0, 0, headerAlpha);

                            if (useTaskStackLayoutStyleHorizontalAnim) {
                                if (launchPosition == LAUNCH_POSITION_NORMAL) {
                                    recentsView.alignTaskViewWhenTaskLaunch(taskView, startRectF, updatedRect, dockDividerAlpha, progress, headerAlpha, false, radii);
                                } else {
                                    // Other task views fade twice as fast as the divider alpha
                                    // rises: 0.25 gives 0.5, and 0.5 or more gives 0.
                                    recentsView.hideTaskViews(taskView, Math.max(0, Math.min(1, 1 - 2 * dockDividerAlpha)));
                                }
                            }
                        });
                    }
                    if (useDimLayer) {
                        // The dim amount is the divider alpha clamped to the range 0 to 1, applied
                        // against the home surface of the opening targets.
                        DimLayer.getInstance().dim(Math.max(0, Math.min(1, dockDividerAlpha)), openingTargets.getHomeSurfaceControlCompat(), true);
                    }
                });

        anim.addAnimatorListener(
                new AnimatorListenerAdapter() {
                    // isCanceled keeps a cancelled run from removing the dim layer in
                    // onAnimationEnd, which still follows the cancel. The trace section is ended
                    // in the cancel callback when cancelled, otherwise in onAnimationEnd.
                    boolean isCanceled;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        Log.i(TAG, "AnimOpen, recent, onAnimationStart");
                        TraceUtils.beginSection("MHWAnimation#  OpenAppAnimFromRecents  # createSpringAnim:" + TAG);
                        // The dim layer is created only for opaque targets, although
                        // onAnimationEnd removes it whenever the run was not cancelled.
                        if (openingTargets != null && !openingTargets.isTranslucent()) {
                            DimLayer.getInstance().createDimLayer();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.i(TAG, "AnimOpen, recent, onAnimationEnd");
                        // While a connect animation is still running, the targets are not released
                        // here; otherwise they are released on the background animation thread.
                        if (!ConnectAnimManager.USE_CONNECT_ANIM || !ConnectAnimManager.getInstance().isAnimRunning()) {
                            AnimBackgroundThread.execute(() -> {
                                Log.e(TAG, "onAnimationEnd, release animation");
                                if (openingTargets != null) {
                                    openingTargets.release();
                                }
                            });
                        }
                        if (!skipViewChanges) {
                            // Child views hidden on every frame are restored to full alpha once
                            // the animation ends, but only when view changes were allowed.
                            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> taskView.setChildrenViewAlpha(1f));
                        }
                        if (!isCanceled) {
                            DimLayer.getInstance().removeDimLayer();
                            TraceUtils.endSection();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        Log.i(TAG, "AnimOpen, recent, onAnimationCancel");
                        isCanceled = true;
                        TraceUtils.endSection();
                    }
                });
        return anim;
    }

    /**
     * Sets alpha 1, clip progress 0 and the given rect, radii and clip direction, then applies
     * them to every surface in the set with null as the third argument.
     */
    public static void updateOpenAnimRecent(ClipAnimationHelper.TransformParams params,
                                            ClipAnimationHelper clipAnimationHelper,
                                            RemoteAnimationTargetSet set,
                                            RectF rectF, CornerRadii cornerRadii,
                                            boolean verticalClip, boolean clipFromLeftOrTop, int mLaunchPosition) {
        params.setTargetAlpha(1f)
                .setRect(rectF)
                .setClipProgress(0)
                .setRadii(cornerRadii)
                .setVerticalClip(verticalClip)
                .setClipFromLeftOrTop(clipFromLeftOrTop);
        clipAnimationHelper.applyTransformNew(set, params, null, mLaunchPosition);
    }


    /**
     * Skipped when the controller supports a divider background; otherwise it shows the divider
     * leashes among the given targets.
     */
    public static void showDockDivider(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        if (SoscSplitScreenController.getInstance().isSupportForDividerBg()) {
            return;
        }
        controlDockDivider(appearedTaskTargets, true);
    }

    /**
     * A single transaction object is reused and applied after each target, so each leash is shown
     * at full alpha as it is reached. Null entries and leashes that are null or invalid are logged
     * and skipped.
     */
    public static void showAppearedTaskTargets(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        if (appearedTaskTargets == null) {
            Log.e(TAG, "showAppearedTaskTargets: appearedTaskTargets is null, return");
            return;
        }
        if (appearedTaskTargets.length == 0) {
            Log.e(TAG, "showAppearedTaskTargets: appearedTaskTargets length is not valid, return");
            return;
        }

        TransactionCompat myTransaction = new TransactionCompat();
        for (RemoteAnimationTargetCompat appearedTaskTarget : appearedTaskTargets) {
            if (appearedTaskTarget == null) {
                Log.e(TAG, "showAppearedTaskTargets: appearedTaskTarget is null");
                continue;
            }
            if (appearedTaskTarget.leash != null && appearedTaskTarget.leash.isValid()) {
                myTransaction.setAlpha(appearedTaskTarget.leash, 1.0f)
                        .show(appearedTaskTarget.leash).apply();
            } else {
                Log.e(TAG, "showAppearedTaskTargets: appearedTaskTarget is not valid");
            }
        }
    }

    /**
     * Same as the two-argument form with force false.
     */
    public static void hideDockDivider(RemoteAnimationTargetCompat[] removeTaskTargets) {
        hideDockDivider(removeTaskTargets, false);
    }

    /**
     * With force set, the divider is hidden even when the controller supports a divider
     * background; showDockDivider has no such override.
     */
    public static void hideDockDivider(RemoteAnimationTargetCompat[] removeTaskTargets, boolean force) {
        if (SoscSplitScreenController.getInstance().isSupportForDividerBg() && !force) {
            return;
        }
        controlDockDivider(removeTaskTargets, false);
    }

    /**
     * Does nothing for a null or empty array. Each valid divider leash gets its own transaction,
     * applied at once, and the array is handled the same way whether it holds removed or appeared
     * targets.
     */
    private static void controlDockDivider(RemoteAnimationTargetCompat[] removeTaskTargets, boolean show) {
        if (removeTaskTargets == null || removeTaskTargets.length == 0) {
            return;
        }

        for (RemoteAnimationTargetCompat target : removeTaskTargets) {
            // 2034 is the dock divider window type
            if (target.windowType != 2034) {
                continue;
            }
            if (target.leash == null || !target.leash.isValid()) {
                Log.e(TAG, "controlDockDivider: target.leash is not valid. show = " + show);
                continue;
            }
            TransactionCompat connectAnimTransaction = new TransactionCompat();
            if (show) {
                connectAnimTransaction.show(target.leash);
            } else {
                connectAnimTransaction.hide(target.leash);
            }
            connectAnimTransaction.apply();
        }
    }

    /**
     * True on any device that is neither a pad nor in fold large-screen mode; on those large
     * screens only positions 2 and 3 clip horizontally.
     */
    private static boolean isVerticalClip(int launchPosition) {
        return !(DeviceTypeUtils.isPadDevice() || Application.getInstance().isInFoldLargeScreenMode()) ||
                (launchPosition != 2 && launchPosition != 3);
    }

    /**
     * False only on pad or fold large screens when the position is 3 and the floating task view is
     * on the right.
     */
    private static boolean isClipFromLeftOrTop(int launchPosition) {
        return !(DeviceTypeUtils.isPadDevice() || Application.getInstance().isInFoldLargeScreenMode()) ||
                (launchPosition != 3 || !FloatingTaskView.isFloatingTaskViewOnRight());
    }

    /**
     * Position 1 outside fold large-screen mode uses a portrait full-device rect: a 2400 by 1080
     * device gives (0, 0, 1080, 2400). In large-screen mode the target rect is shifted so the
     * source stack's top-left becomes the origin. Positions 2 and 3 keep only the size of the
     * split source bounds, placed at the origin. Other positions use a copy of the target rect.
     */
    public static RectF getEndRectF(ClipAnimationHelper clipAnimationHelper, int launchPosition) {
        RectF endRect = new RectF();
        if (launchPosition == LAUNCH_POSITION_NORMAL) {
            if (!DeviceConfigs.isInFoldDeviceLargeScreenMode(Application.getLauncher())) {
                int deviceWidth = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
                int deviceHeight = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
                return new RectF(0f, 0f, deviceWidth, deviceHeight);
            }
            endRect = clipAnimationHelper.getTargetRect();
            endRect.offset(-clipAnimationHelper.getSourceStackBounds().left, -clipAnimationHelper.getSourceStackBounds().top);
        } else if (launchPosition == 2 || launchPosition == 3) {
            endRect = new RectF(clipAnimationHelper.getSplitSingleSourceStackBounds());
            endRect.offset(-clipAnimationHelper.getSplitSingleSourceStackBounds().left, -clipAnimationHelper.getSplitSingleSourceStackBounds().top);
        } else {
            endRect = new RectF(clipAnimationHelper.getTargetRect());
        }
        return endRect;
    }

    /**
     * Returns 22 only for a multi-task set launched at position 2; every other case uses the task
     * view corner radius.
     */
    public static float getStartRadius(RemoteAnimationTargetSet targets, RectF startRectF, RectF endRect, int launchPosition) {
        boolean isMultiMode = targets.hasMultiTask();
        if (isMultiMode && launchPosition == 2) {
            return 22.0f;
        }
        return WindowCornerRadiusUtil.getTaskViewCornerRadius();
    }

    /**
     * A single task uses the recents radii. Split radii are left-right only on a fold device in
     * large-screen mode, and top-bottom in every other case.
     */
    public static CornerRadii getRecentLaunchAnimStartRadii(RemoteAnimationTargetSet targets) {
        if (!targets.hasMultiTask()) {
            return new CornerRadii(CornerRadiiMode.RADII_RECENTS);
        } else {
            CornerRadiiMode mode;
            if (DeviceTypeUtils.isFoldDevice()) {
                mode = DeviceConfigs.isInFoldDeviceLargeScreenMode(Application.getLauncher()) ? CornerRadiiMode.RADII_RECENTS_SPLIT_LEFT_RIGHT : CornerRadiiMode.RADII_RECENTS_SPLIT_TOP_BOTTOM;
            } else {
                mode = CornerRadiiMode.RADII_RECENTS_SPLIT_TOP_BOTTOM;
            }
            return new CornerRadii(mode);
        }
    }

    /**
     * Uses 22 for multi-task sets or for positions 4 and 5 when sosc is supported; every other
     * case uses the window corner radius.
     */
    public static int getEndRadius(RemoteAnimationTargetSet targets, int launchPosition) {
        int endRadius = WindowCornerRadiusUtil.getCornerRadius();
        boolean isMultiMode = targets.hasMultiTask();
        if (isMultiMode || isSoscLaunchPosition(launchPosition)) {
            endRadius = 22;
        }
        return endRadius;
    }

    /**
     * Requires both controller support and position 4 or 5, so those positions on a device without
     * sosc support do not count.
     */
    public static boolean isSoscLaunchPosition(int launchPosition) {
        return SoscSplitScreenController.getInstance().isSupportSosc() &&
                (launchPosition == 4 || launchPosition == 5);
    }


    /**
     * Pair icons that do not contain the half-split app launch at position 1. Every other view,
     * including ones that are not shortcut icons, is mapped from the controller's previous state.
     */
    public static int getPreSoscLaunchPosition(View v) {
        if (isLaunchPositionNormal(v)) {
            return LAUNCH_POSITION_NORMAL;
        }
        SoscSplitScreenController soscSplitScreenController = SoscSplitScreenController.getInstance();
        int state = soscSplitScreenController.getPreState();
        int launchPosition = calculateLaunchPosition(state);
        Log.d(TAG, "getSoscLaunchPosition: soscState = " + state + ", launchPosition = " + launchPosition);
        return launchPosition;
    }

    /**
     * Uses the controller's current state, unlike getPreSoscLaunchPosition, and falls back to
     * position 1 when there is no controller instance.
     */
    public static int getSoscLaunchPosition() {
        SoscSplitScreenController soscSplitScreenController = SoscSplitScreenController.getInstance();
        if (soscSplitScreenController == null) {
            return LAUNCH_POSITION_NORMAL;
        }
        int state = soscSplitScreenController.getState();
        return calculateLaunchPosition(state);
    }

    /**
     * Returns true only for a pair icon whose packages do not include the half-split app's
     * package.
     */
    private static boolean isLaunchPositionNormal(View v) {
        if (v instanceof IShortcutIcon) {
            IShortcutIcon iShortcutIcon = (IShortcutIcon) v;
            if (iShortcutIcon.isPairIcon()) {
                String originPackage = LauncherSoscController.getInstance().getHalfSplitAppPackageName();
                return !isPairIconContainAPP(iShortcutIcon, originPackage);
            }
        }
        return false;
    }

    /**
     * Matches either the main package or the extra pair package; a null shortcut info or null
     * origin package gives false.
     */
    private static boolean isPairIconContainAPP(IShortcutIcon iShortcutIcon, String originPackage) {
        ShortcutInfo shortcutInfo = (ShortcutInfo) iShortcutIcon.getShortcutInfo();
        return shortcutInfo != null && originPackage != null &&
                (originPackage.equals(shortcutInfo.getPackageName()) || originPackage.equals(shortcutInfo.getExtraPairPackageName()));
    }

    /**
     * State 0 maps to 5, state 1 to 4, and any other state to position 1.
     */
    private static int calculateLaunchPosition(int state) {
        if (state == 0) {
            return 5;
        } else if (state == 1) {
            return 4;
        }
        return LAUNCH_POSITION_NORMAL;
    }
}
