/*
 * Handles a gesture that moves between a full-screen app and the split-select state of the recents
 * view, choosing the direction from the current split-select state each time notifyGestureChange
 * is called. From full screen it starts the recents activity with an explicit home intent, and the
 * listener callback animates the running app's window from its bounds into the floating task view
 * rectangle, begins split select when the spring starts and finishes the recents controller when
 * it ends. From split select, a gesture matching the floating view's side relaunches the first
 * split-screen task with a remote animation that grows the window from the floating rectangle to
 * its final bounds and then resets split selection. mGestureAction and mIsInSplitSelectState are
 * shared state that the side and position helpers read during both animations.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.CornerRadii;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.recents.anim.IValueCallBack;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.MultiAnimationEndDetector;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.util.WindowAnimParams;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.FloatingTaskView;
import com.miui.home.recents.views.RecentsView;

public class ThreeGestureSplitController implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    private static final String TAG = "ThreeGestureSplitController";

    /**
     * Last gesture action passed in; the code only tells apart the values 1 and 2, and the initial
     * 0 matches neither.
     */
    private int mGestureAction = 0;
    private final Context mContext;
    private final Intent mHomeIntent;
    /**
     * Snapshot of the split-select state taken on each gesture; the side helpers read it later
     * from animation callbacks.
     */
    private boolean mIsInSplitSelectState;
    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;

    public ThreeGestureSplitController(Context context) {
        mContext = context;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName());
        // Requires this package to resolve a home activity, since resolveInfo is dereferenced in
        // the next statement without a check.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        // Explicit component built from the resolved activity, with the new-task flag, used as the
        // intent for the recents activity.
        mHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setComponent(new ComponentName(context.getPackageName(), resolveInfo.activityInfo.name))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The controller registers itself as the swipe listener, so onRecentsAnimationStart below
        // receives the recents animation that fullScreenToSplitSelect starts.
        mRecentsAnimationListenerImpl = new RecentsAnimationListenerImpl();
        mRecentsAnimationListenerImpl.addListener(this);
    }

    /**
     * The action is stored first because the branch taken next and the later animation callbacks
     * read it.
     */
    public void notifyGestureChange(int gestureAction) {
        mGestureAction = gestureAction;
        updateSplitSelectState();
    }

    private void updateSplitSelectState() {
        mIsInSplitSelectState = DeviceConfig.isInSplitSelectState();
        if (mIsInSplitSelectState) {
            splitSelectToFullScreen();
        } else {
            fullScreenToSplitSelect();
        }
    }

    private void splitSelectToFullScreen() {
        // Only the gesture matching the floating view's side acts: with the view on the right the
        // action must be 2, on the left it must be 1; any other action does nothing.
        if ((FloatingTaskView.isFloatingTaskViewOnRight() && mGestureAction == 2)
                || (!FloatingTaskView.isFloatingTaskViewOnRight() && mGestureAction == 1)) {
            Task firstSplitScreenTask = ActivityManagerWrapper.getInstance().getFirstSplitScreenTask();
            BaseLauncher launcher = Application.getLauncher();
            if (launcher == null) {
                Log.d(TAG, "splitSelectToFullScreen: launcher is null, return");
                return;
            }
            RecentsView recentsView = launcher.getRecentsView();
            if (recentsView == null) {
                Log.d(TAG, "splitSelectToFullScreen: recentsView is null, return");
                return;
            }
            // Without a first split-screen task there is nothing to relaunch, so the recents view
            // is taken out of split selection instead.
            if (firstSplitScreenTask == null) {
                recentsView.resetFromSplitSelectionState();
                Log.d(TAG, "splitSelectToFullScreen: firstSplitScreenTask is null, return");
                return;
            }
            ActivityOptions options = getActivityLaunchOptionsFromSplitSelectToFullScreen();
            ActivityManagerWrapper.getInstance()
                    .startActivityFromRecents(firstSplitScreenTask.key, options);
            Log.d(TAG, "splitSelectToFullScreen: split select to full screen.");
        }
    }

    private ActivityOptions getActivityLaunchOptionsFromSplitSelectToFullScreen() {
        Log.e(TAG, "getActivityLaunchOptionsFromSplitSelectToFullScreen");
        // The runner is created on the main looper and hands the launch's app targets to
        // composeSplitSelectToFullScreenAnimator.
        final LauncherAnimationRunner runnerCompat = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()),
                true) {
            @Override
            public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets,
                                          RemoteAnimationTargetCompat[] wallpaperTargets,
                                          RemoteAnimationTargetCompat[] nonAppTargets,
                                          LauncherAnimationRunner.AnimationResult result) {
                composeSplitSelectToFullScreenAnimator(appTargets, result);
            }
        };

        // The remote animation adapter wraps the runner with two fixed timing values, 350 and 134.
        return ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(runnerCompat,
                350L, 134L));
    }


    /**
     * Each early exit calls result.finish so the remote transition is completed even when no
     * animation runs.
     */
    public void composeSplitSelectToFullScreenAnimator(RemoteAnimationTargetCompat[] appTargets,
                                                        LauncherAnimationRunner.AnimationResult result) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }
        RectFSpringAnim anim = getSplitSelectToFullScreenAnimator(appTargets, 1);
        if (anim == null) {
            if (result != null) {
                result.finish();
            }
            return;
        }
        MultiAnimationEndDetector multiAnimationEndDetector = new MultiAnimationEndDetector();
        // The detector becomes the state manager's current animation, and result.finish runs only
        // after every animation added to it has ended.
        launcher.getStateManager().setCurrentAnimation(multiAnimationEndDetector);
        multiAnimationEndDetector.addAnimation(anim);
        multiAnimationEndDetector.addEndRunnable(result::finish);
        multiAnimationEndDetector.startDetect();
        anim.startInGestureThread();
    }

    private RectFSpringAnim getSplitSelectToFullScreenAnimator(
            RemoteAnimationTargetCompat[] appTargets, int taskViewIndex) {
        ClipAnimationHelper.TransformParams transformParams = new ClipAnimationHelper.TransformParams();
        RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(appTargets, 0);
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || targetSet.apps.length == 0) {
            return null;
        }
        ClipAnimationHelper clipAnimationHelper = new ClipAnimationHelper();
        clipAnimationHelper.prepareAnimation(true);
        Rect appRect = launcher.getRootViewRect();
        clipAnimationHelper.updateSourceStack(targetSet.apps[0]);
        clipAnimationHelper.updateSourceStackBounds(targetSet);
        clipAnimationHelper.updateHomeStack(appRect);
        // The target rect is the source stack bounds, so the clip target matches the launched
        // task's own bounds.
        clipAnimationHelper.updateTargetRect(clipAnimationHelper.getSourceStackBounds());

        // When unfilteredApps is null no animation is returned, and the caller then finishes the
        // result at once.
        if (targetSet.unfilteredApps == null) {
            Log.d(TAG, "getSplitSelectWindowAnimatorNew: openingTargets.unfilteredApps == null");
            return null;
        }
        // The spring runs from the floating task view rectangle and a fixed radius of 22 to the
        // end rect and end radius TaskViewUtils derives for the given task view index, which the
        // only caller passes as 1.
        return createSplitSelectSpringAnim(transformParams, clipAnimationHelper, targetSet,
                FloatingTaskView.getFloatingTaskViewRectF(),
                TaskViewUtils.getEndRectF(clipAnimationHelper, taskViewIndex),
                new CornerRadii(22.0F),
                new CornerRadii(TaskViewUtils.getEndRadius(targetSet, taskViewIndex)));
    }

    private RectFSpringAnim createSplitSelectSpringAnim(ClipAnimationHelper.TransformParams transformParams,
                                                           ClipAnimationHelper clipAnimationHelper, RemoteAnimationTargetSet targetSet,
                                                           RectF startRect, RectF endRect,
                                                           CornerRadii startRadii, CornerRadii endRadii) {
        // Both alpha arguments are 1.0, so the window stays opaque for the whole spring.
        RectFSpringAnim anim = new RectFSpringAnim(new WindowAnimParams(startRect, endRect, startRadii, endRadii,
                1.0F, 1.0F));
        anim.setAnimParamByType(RectFSpringAnim.AnimType.OPEN_FROM_RECENTS);
        // Each frame writes the spring's rect, radii and alpha into the shared params with zero
        // clip progress and horizontal clipping, from the left or top when the floating view is
        // not on the right, then applies them to the targets.
        anim.addOnUpdateListener((rect, progress, radiusConfig, alpha, onFinishCallBack) -> {
            transformParams
                    .setTargetAlpha(alpha)
                    .setRect(rect)
                    .setClipProgress(0)
                    .setRadii(radiusConfig)
                    .setVerticalClip(Boolean.FALSE)
                    .setClipFromLeftOrTop(!FloatingTaskView.isFloatingTaskViewOnRight());
            clipAnimationHelper.applyTransformThreeGesture(targetSet, transformParams);
        });
        // Cancel and end both reset split selection, so the recents view leaves that state
        // whichever way the spring stops.
        anim.addAnimatorListener(new RectFSpringAnim.RectFSpringAnimListener() {
            @Override
            public void onAnimationCancel(RectFSpringAnim anim) {
                resetFromSplitSelectionState();
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim anim) {
                resetFromSplitSelectionState();
            }
        });

        return anim;
    }

    private void fullScreenToSplitSelect() {
        // No options bundle is passed; the window animation comes from the listener's
        // onRecentsAnimationStart callback.
        ActivityManagerWrapper.getInstance()
                .startRecentsActivity(mHomeIntent,null,
                        mRecentsAnimationListenerImpl);
        Log.d(TAG, "fullScreenToSplitSelect: full screen to split select.");
    }

    @Override
    public void onRecentsAnimationStart(RecentsAnimationListenerImpl listener) {
        final ClipAnimationHelper clipAnimationHelper = new ClipAnimationHelper();
        final ClipAnimationHelper.TransformParams transformParams = new ClipAnimationHelper.TransformParams();

        // Bounds reported for the minimized home; when they are absent, a full-screen rect for the
        // current orientation is used.
        Rect appRect = listener.mInimizedHomeBounds;
        if (appRect == null) {
            appRect = getFullScreenSizeHomeStackBoundByOrientation();
        }
        final Rect finalAppRect = appRect;
        // The first target of the listener's set is taken as the running task; its id selects the
        // source stack and later the task for split select.
        final int runningTaskId = listener.getTargetSet().getFirstTarget().taskId;

        clipAnimationHelper.updateSourceStack(listener.findRemoteAnimationTargetCompat(runningTaskId));
        clipAnimationHelper.updateSourceStackBounds(listener.mRemoteAnimationTargetSet);
        clipAnimationHelper.updateHomeStack(finalAppRect);
        clipAnimationHelper.prepareAnimation(false);

        Rect endRect = new Rect(finalAppRect);
        // The start rect and the helper's target rect both come from the app bounds read above.
        clipAnimationHelper.updateTargetRect(endRect);
        if (mRecentsAnimationListenerImpl != null) {
            // The listener is marked started and the input method hidden before the window starts
            // to shrink.
            mRecentsAnimationListenerImpl.setIsStart(true);
            mRecentsAnimationListenerImpl.hideCurrentInputMethod();
        }
        // The end rect is the floating task view rectangle for the second stage position, for
        // example position 1 when the first split is left or top.
        RectF endRectF = FloatingTaskView.updateFloatingTaskViewRectF(getSecondStagePosition());
        int cornerRadiusSource = WindowCornerRadiusUtil.getCornerRadius();
        CornerRadii startCornerRadii = new CornerRadii(cornerRadiusSource);
        CornerRadii endCornerRadii = new CornerRadii(22.0F);

        // The spring starts at the app bounds with the window corner radius and ends at the
        // floating rectangle with radius 22, while alpha goes from 1.0 to 0.0, so the window fades
        // out as it shrinks.
        RectFSpringAnim anim = new RectFSpringAnim(new WindowAnimParams(
                new RectF(endRect), endRectF,
                startCornerRadii, endCornerRadii,
                1.0F, 0.0F));

        anim.addOnUpdateListener(new RectFSpringAnim.OnUpdateListener() {
            @Override
            public void onUpdate(RectF rect, float progress, CornerRadii radiusConfig,
                                 float alpha, IValueCallBack onUpdateCallBack) {
                // The clip side follows isFirstSplitLeftOrTop, which is true only outside split
                // select with action 2.
                transformParams.setTargetAlpha(alpha)
                        .setRect(rect)
                        .setClipProgress(0)
                        .setRadii(radiusConfig)
                        .setVerticalClip(Boolean.FALSE)
                        .setClipFromLeftOrTop(isFirstSplitLeftOrTop());
                clipAnimationHelper.applyTransformThreeGesture(listener.mRemoteAnimationTargetSet,
                        transformParams);
            }
        });
        anim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Split select begins when the spring starts, alongside the shrink, and
                // initiateSplitSelect posts it to the main thread.
                initiateSplitSelect(runningTaskId);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the spring ends, the recents controller is finished through the listener
                // with the arguments true and false.
                mRecentsAnimationListenerImpl.finishControllerDirectly(true, false);
            }
        });
        anim.startInGestureThread();
    }

    @Override
    public void onRecentsAnimationCanceled(boolean thumbnailUpdated) {
        Log.d(TAG, "onRecentsAnimationCanceled");
    }

    /**
     * The remaining listener callbacks have no work for this gesture.
     */
    @Override
    public void onTaskAppeared(RemoteAnimationTargetCompat app) {}

    public void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {}

    public void onAnimationConsume() {}

    /**
     * Orders the device's two sides by orientation; for a 1080 by 2400 device, portrait gives
     * Rect(0, 0, 1080, 2400) and landscape gives Rect(0, 0, 2400, 1080).
     */
    private Rect getFullScreenSizeHomeStackBoundByOrientation() {
        int width;
        int height;
        if (!isLandscape()) {
            width = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            height = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        } else {
            width = Math.max(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
            height = Math.min(DeviceConfigs.getDeviceWidth(), DeviceConfigs.getDeviceHeight());
        }
        return new Rect(0, 0, width, height);
    }

    private boolean isLandscape() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only meaningful outside split select, where action 2 means the first split is left or top;
     * in split select it is always false.
     */
    private boolean isFirstSplitLeftOrTop() {
        // in fs
        if (!mIsInSplitSelectState) {
            return mGestureAction == 2;
        }
        return false;
    }

    private boolean isFirstSplitRightOrBottom() {
        // in fs
        if (!mIsInSplitSelectState) {
            return mGestureAction == 1;
        }
        return false;
    }

    /**
     * Maps the side to the position handed to the floating view and the recents view: 1 for a left
     * or top first split, 0 for right or bottom, and -1 when neither holds, such as action 0 or
     * any action in split select.
     */
    private int getSecondStagePosition() {
        if (isFirstSplitLeftOrTop()) {
            return 1;
        } else if (isFirstSplitRightOrBottom()) {
            return 0;
        }
        return -1;
    }

    private void initiateSplitSelect(int runningTaskId) {
        // The work is posted to the main thread executor; each lookup that fails logs and stops
        // without entering split select.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                RecentsModel recentsModel = RecentsModel.getInstance(mContext);
                Task task = recentsModel.findTaskById(runningTaskId);
                if (task == null) {
                    Log.d(TAG, "initiateSplitSelect: task is null, return");
                    return;
                }
                BaseLauncher launcher = Application.getLauncher();
                if (launcher == null) {
                    Log.d(TAG, "initiateSplitSelect: launcher is null, return");
                    return;
                }
                RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
                if (recentsView == null) {
                    Log.d(TAG, "initiateSplitSelect: recentsView is null, return");
                    return;
                }
                // The position is recomputed when the runnable runs, so it reflects the gesture
                // state at that moment.
                recentsView.initiateSplitSelect(task, getSecondStagePosition());
            }
        });
    }

    /**
     * Called from both the end and the cancel of the split-select-to-full-screen spring; a missing
     * launcher or recents view makes it a logged no-op.
     */
    private void resetFromSplitSelectionState() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.d(TAG, "initiateSplitSelect: launcher is null, return");
            return;
        }
        RecentsView recentsView = (RecentsView) launcher.getOverviewPanel();
        if (recentsView == null) {
            Log.d(TAG, "initiateSplitSelect: recentsView is null, return");
            return;
        }
        recentsView.resetFromSplitSelectionState();
    }
}
