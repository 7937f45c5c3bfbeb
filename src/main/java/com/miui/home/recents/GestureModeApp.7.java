package com.miui.home.recents;
import android.content.ComponentName;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.recents.utilities.RemoteAnimationFinishCallbackManager;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.PathDataIconUtil;
import com.miui.home.launcher.anim.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.common.DeviceLevelUtils;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.CoordinateTransforms;
import com.miui.home.launcher.util.PauseAdvancedHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewParamsInfo;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToHomeEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.TaskView;

import java.lang.ref.WeakReference;

public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    protected ComponentName mRunningTaskComponentName;
    protected int mRunningTaskUserId;
    protected WindowManager mWindowManager;
    protected int mTouchRange = 2;
    protected boolean mIsAppHandleGesture = false;
    protected int mRunningTaskId;
    private WeakReference<LaunchAppAndBackHomeAnimTarget> mLaunchAppAndBackHomeAnimTargetRef;
    private final RectF mHomeRotationStartRectF = new RectF();
    private final RectF mAppToHomeRotationTargetRectF = new RectF();

    private boolean isTranslucent() {
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null && mRecentsAnimationListenerImpl.getTargetSet().isTranslucent();
    }

    /**
     * Builds the app-to-home close animation and hands it to StateManager as an AppToHomeEvent,
     * which runs it. If the start or target rect is invalid, it finishes at once and runs the
     * pending remote-animation finish callback, so the remote animation is not left waiting.
     */
    public void startAppToHomeAnim2() {
        Log.e("MiuiPadHome_GestureModeApp", "startAppToHomeAnim, isQuickSwich=" + isQuickSwitchMode() + ", isUseSimpleAnim=" + DeviceLevelUtils.isUseSimpleAnim());

        final Rect targetRect = new Rect();
        RectF startRect = mTracker.getCurRect();
        int displayRotation = mWindowManager.getDefaultDisplay().getRotation();
        final int launcherRotation = mLauncher != null ? mLauncher.getCurrentDisplayRotation() : 0;
        // findClosingAnimTarget fills targetRect with the icon location or a fallback rect. The
        // weak reference keeps the view from being held past finishAppToHome, which clears it.
        LaunchAppAndBackHomeAnimTarget launchAppAndBackHomeAnimTarget = findClosingAnimTarget(targetRect, displayRotation, launcherRotation);
        mLaunchAppAndBackHomeAnimTargetRef = new WeakReference<>(launchAppAndBackHomeAnimTarget);
        if (isInvalidRectF(startRect) || isInvalidRectF(new RectF(targetRect))) {
            finishAppToHome(false);
            RemoteAnimationFinishCallbackManager.getInstance().executeFinishCallback();
            Log.w("MiuiPadHome_GestureModeApp", "startAppToHomeAnim error: startRect=" + startRect + "   targetRect=" + targetRect);
            return;
        }
        final boolean isStatusBarIconTypeAnim = launchAppAndBackHomeAnimTarget instanceof StatusBarIconTypeAnimTarget;
        StatusBarIconTypeAnimHelper.INSTANCE.updateAnimStatus(isStatusBarIconTypeAnim ? StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_STARTED : StatusBarIconTypeAnimHelper.AnimStatus.ANIM_STATUS_UNDEFINED);
        // The tracker rect is in launcher-rotation space. It is converted to display-rotation
        // space before being stored as the animation start.
        startRect = CoordinateTransforms.transformCoordinate(launcherRotation, displayRotation, startRect);
        mHomeRotationStartRectF.set(startRect);
        RemoteAnimationTargetSet remoteAnimationTargetSet;
        RectFSpringAnim.AnimType animType;
        float targetCornerRadius;
        boolean needReorderToTop;
        beforeStartAppToHomeAnim();
        // When the target set has an element target, the window shrinks into that target's bounds
        // and corner radius instead of into a home-screen icon. No reorder to top is requested in
        // this case.
        if (isElementAnim()) {
            remoteAnimationTargetSet = mRecentsAnimationListenerImpl.getTargetSet();
            RemoteAnimationTargetCompat targetCompat = remoteAnimationTargetSet.getElementTarget();
            mAppToHomeRotationTargetRectF.set(targetCompat.sourceContainerBounds);
            targetCornerRadius = targetCompat.cornerRadius;
            needReorderToTop = false;
            animType = RectFSpringAnim.AnimType.CLOSE_TO_ASSISTANT;
        } else {
            // With no icon target, the radius falls back to 20 and needReorderToTop is set. The
            // window then shrinks into the default disappear rect filled in by
            // findClosingShortcutIcon.
            targetCornerRadius = launchAppAndBackHomeAnimTarget != null ? PathDataIconUtil.getCornerRadiusEstimate(launchAppAndBackHomeAnimTarget) : 20;
            needReorderToTop = launchAppAndBackHomeAnimTarget == null;
            remoteAnimationTargetSet = null;
            if (launchAppAndBackHomeAnimTarget != null) {
                targetRect.set(launchAppAndBackHomeAnimTarget.getAnimTargetOriginalLocation());
                int transparentEdge = launchAppAndBackHomeAnimTarget.getIconTransparentEdge();
                // The icon's transparent edge is removed so the window lands on the visible glyph.
                // For example, a 0,0,120,120 icon with an edge of 10 gives 10,10,110,110.
                targetRect.inset(transparentEdge, transparentEdge);
            }
            mAppToHomeRotationTargetRectF.set(targetRect);
            animType = RectFSpringAnim.AnimType.CLOSE_TO_HOME;
        }
        RectF rotationRectF = mAppToHomeRotationTargetRectF;
        float windowRadius = mTracker.getCurTaskRadius();
        boolean useImmediateTransformer = isQuickSwitchMode();
        View targetUnderSurface = (View) launchAppAndBackHomeAnimTarget;
        RectFSpringAnim.RectFSpringAnimListener rectFSpringAnimListener = new RectFSpringAnim.RectFSpringAnimListener() {

            @Override
            public void onAnimationStart(RectFSpringAnim rectFSpringAnim) {
                // The running task is marked pause-advanced while the close animation runs. In
                // split mode this is skipped (see setPauseAdvanced).
                setPauseAdvanced(true);
                if (isStatusBarIconTypeAnim) {
                    StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimStartedForStatusBar();
                }
                if (launchAppAndBackHomeAnimTarget != null) {
                    // When the floating icon is removed and recentred, the icon target is left
                    // visible and receives no enter-home callbacks.
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.setAnimTargetVisibility(View.INVISIBLE);
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimStart();
                    }
                }
            }

            @Override
            public void onAnimationCancel(RectFSpringAnim rectFSpringAnim) {
                if (launchAppAndBackHomeAnimTarget != null) {
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                    }
                }
                onAppModeGestureEnd();
                Log.v("MiuiPadHome_GestureModeApp", "AppToHome onAnimationCancel");
            }

            @Override
            public void onAnimationEnd(RectFSpringAnim rectFSpringAnim) {
                if (isStatusBarIconTypeAnim) {
                    StatusBarIconTypeAnimHelper.INSTANCE.notifyAnimEndForStatusBar();
                }
                // The end path does not call finishAppToHome, so the anim-target weak reference is
                // not cleared here.
                finishAppToHomeNew();
                if (launchAppAndBackHomeAnimTarget != null) {
                    if (!DeviceConfig.isRemoveFloatingIconAndBackToCenter()) {
                        launchAppAndBackHomeAnimTarget.onEnterHomeAnimFinish();
                    }
                }
                Log.v("MiuiPadHome_GestureModeApp", "AppToHome onAnimationEnd");
            }
        };
        boolean isGestureHalf = isGestureHalf();
        int taskId = mRunningTaskId;
        boolean unSetPauseUserLeaving = needUnSetPauseUserLeaving();
        RectFParams rectFParams = new RectFParams(remoteAnimationTargetSet, null, rotationRectF, windowRadius, targetCornerRadius, 1.0F, 0.0F, animType, false, false, useImmediateTransformer, targetUnderSurface, rectFSpringAnimListener, null, true, launcherRotation, displayRotation, true, 0, false,
                isGestureHalf, taskId, false, false, true, null,
                null, needReorderToTop, unSetPauseUserLeaving);
        StateManager stateManager = StateManager.Companion.getInstance();
        boolean isQuickSwitch = isQuickSwitchMode();
        Rect initRect = mTracker.getTaskViewInitRect();
        RectF initRectF = new RectF(initRect);
        int index = getQuickSwitchOrRunningTaskIndex();
        float centerPointX = mTracker.getHorizontalGap();
        float damping = mTracker.calculateDamping();
        float response = mTracker.calculateResponse();
        boolean useExpToLaunchHomeAnim = isQuickSwitchMode();
        // Only the non-quick-switch path hides the recents container when the recents main
        // animation stops.
        Runnable stopRecentsMainAnimFinish = !isQuickSwitchMode() ? this::finishHideTaskView : null;
        float windowRadius1 = mTracker.getCurTaskRadius();
        float fullscreenProgress = mTracker.getCurTaskFullscreenProgress();
        boolean isAppWindowFollowHandX = isQuickSwitchMode();
        int quickSwitchIndex = mTracker.getQuickSwitchTaskIndex();
        float appWindowCornerRadius = mTracker.getPer();
        // This value is passed through as whichLauncherReceiver.
        int whichLauncherReceiver = 2;
        int runningTaskId = mRunningTaskId;
        boolean isExpRecents = mTracker.isKeyboardEventTracker();
        // All -1 values are passed as the clip bounds.
        float[] customClipBounds = new float[]{-1, -1, -1, -1};
        TaskViewParamsInfo taskViewParamsInfo = new TaskViewParamsInfo(
                initRectF, index, centerPointX, false, true, damping, response, useExpToLaunchHomeAnim, stopRecentsMainAnimFinish, windowRadius1,
                fullscreenProgress, isAppWindowFollowHandX, quickSwitchIndex,
                appWindowCornerRadius, whichLauncherReceiver, runningTaskId, isExpRecents, customClipBounds);
        // This value is passed through as the TaskViewsParams type.
        TaskViewsParams taskViewsParams = new TaskViewsParams(6, taskViewParamsInfo, null);
        int launchPosition = getLaunchPositionByTouchRange();
        GestureAppUpEventInfo gestureUpInfo = new GestureAppUpEventInfo(rectFParams, isQuickSwitch, taskViewsParams, launchPosition);
        stateManager.sendEvent(new AppToHomeEvent(gestureUpInfo));
    }

    /**
     * Completion path for the animation driven by StateManager. The screenshot is taken off the
     * main thread, and only when the surface is still valid.
     */
    public void finishAppToHomeNew() {
        onAppModeGestureEnd();
        setPipAnimationTypeToAlpha();
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
        }
    }

    private boolean isElementAnim() {
        return mRecentsAnimationListenerImpl != null && mRecentsAnimationListenerImpl.getTargetSet() != null && mRecentsAnimationListenerImpl.getTargetSet().getElementTarget() != null;
    }

    public void resetShortcutIconAlpha(LaunchAppAndBackHomeAnimTarget target) {
        if (mLauncher != null && mLauncher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl) {
            ((QuickstepAppTransitionManagerImpl) mLauncher.getAppTransitionManager()).resetShortcutIconAlpha(target);
        }
    }

    @Override
    public void disableInputConsumer() {
        disableInputProxy();
    }

    /**
     * Pause-advanced is applied only outside split (SoSc) mode. The package name may be null when
     * the running task info has no base activity.
     */
    private void setPauseAdvanced(boolean pause) {
        boolean isNotInSoSc = GestureSoscController.getInstance().isNormalMode();
        Log.d("MiuiPadHome_GestureModeApp", "setPauseAdvanced isNotInSoSc=" + isNotInSoSc);
        if (isNotInSoSc) {
            PauseAdvancedHelper.setPauseAdvanced(getRunningTaskPkgName(), new int[]{mRunningTaskId}, pause);
        }
    }

    private String getRunningTaskPkgName() {
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            return mRunningTaskInfo.baseActivity.getPackageName();
        }
        return null;
    }

    /**
     * Returns true only for packages in FRONT_PAGE_ENTER_PIP_DELAY_SET_USER_LEAVE. It is false
     * when there is no running task info.
     */
    private boolean needUnSetPauseUserLeaving() {
        if (mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null) {
            String pkgName = mRunningTaskInfo.baseActivity.getPackageName();
            return PauseAdvancedHelper.FRONT_PAGE_ENTER_PIP_DELAY_SET_USER_LEAVE.contains(pkgName);
        }
        return false;
    }

    protected void finishRecentsActivityDirectly() {
        GestureSoscController gestureController = GestureSoscController.getInstance();
        gestureController.onGestureEnd(2, false);
        resetLauncherProperty();
        setStartRecentsWaitCallback(false);
        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("finishRecentsActivityDirectly", false, false));
        Log.e("MiuiPadHome_GestureModeApp", "finishRecentsActivityDirectly: ");
    }


    protected void resetLauncherProperty() {
        resetLauncherProperty(/* isResetToSecondLauncherPage */ false);
    }

    /**
     * Runs on the main thread. When the app is handling the gesture itself, the launcher is not
     * driven back to normal state, but the gesture-end bookkeeping still runs.
     */
    private void resetLauncherProperty(boolean isResetToSecondLauncherPage) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                if (!mIsAppHandleGesture) {
                    if (isResetToSecondLauncherPage) {
                        postGoToNormalStartRunnable();
                    } else {
                        mGoToNormalStartRunnable.run();
                    }
                }
                onAppModeGestureEnd();
            }
        });
    }

    /**
     * Posted to the main thread because it changes view visibility. It also un-hides the running
     * task's view in recents.
     */
    private void finishHideTaskView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setVisibility(View.GONE);
                if (mLauncher.getRecentsView() != null) {
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                }
            }
        });
    }

    public boolean needFindClosingShortcutIcon() {
        // The icon is looked up when the device rotates, recents is kept portrait, or the launcher
        // is not in a landscape state that is treated as kept-portrait.
        return DeviceConfig.isRotatable() || DeviceConfig.isKeepRecentsViewPortrait() || !isLandscapeConsiderKeptPortrait();
    }

    /**
     * Fills rect with the icon's location, or with the default disappear rect for mTouchRange, and
     * returns the icon target. If reading the location throws, it returns null with rect on the
     * default rect, so the caller falls back to the no-icon path.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingShortcutIcon(Rect rect, ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget iconView = null;
        if (mLauncher != null && needFindClosingShortcutIcon() && !DeviceLevelUtils.isLowLevelOrLiteDevice() && closingAppInfo != null) {
            // The status-bar icon type takes priority. App pairs, and layouts changed by SoSc, get
            // no shortcut icon and so use the default rect.
            if (StatusBarIconTypeAnimHelper.INSTANCE.isNeedShowStatusBarTypeAnim(closingAppInfo)) {
                Drawable statusBarDrawable = StatusBarIconTypeAnimHelper.INSTANCE.getMIcon().loadDrawable(mContext);
                iconView = new StatusBarIconTypeAnimTarget(mContext, statusBarDrawable, StatusBarIconTypeAnimHelper.INSTANCE.getMRect());
            } else if (!closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                iconView = CloseShortcutIconUtils.getCloseShortcutIcon(closingAppInfo.componentName, closingAppInfo.userId, mLauncher);
            }
        }
        if (iconView == null) {
            //这个接口是获取要关闭的应用户窗口缩小后的位置
            rect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            try {
                rect.set(iconView.getAnimTargetOriginalLocation());
            } catch (Exception e) {
                Log.d("MiuiPadHome_GestureModeApp", "can't get closingIcon location", e);
                rect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                return null;
            }
        }
        return iconView;
    }

    private ClosingAppInfo getClosingApp(final Launcher launcher) {
        if (launcher == null) {
            return null;
        }
        ClosingAppInfo closingAppInfo = null;
        // In quick switch, the closing app is the task view at the quick-switch index. If that
        // view or its task is missing, this returns null and no icon is searched.
        if (isQuickSwitchMode() && isRecentsLoaded()) {
            TaskView closingView = launcher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
            if (closingView != null && closingView.getTask() != null) {
                closingAppInfo = getClosingAppInfo(closingView, launcher);
            }
        } else {
            closingAppInfo = getClosingAppInfo(null, launcher);
        }
        return closingAppInfo;
    }

    protected ClosingAppInfo getClosingAppInfo(TaskView closingView, Launcher launcher) {
        if (closingView != null) {
            return new ClosingAppInfo(
                    closingView.getTask().key.getComponent(),
                    closingView.getTask().key.userId,
                    closingView.getTask().hasMultipleTasks(),
                    isIconLayoutFromSoscChange(launcher));
        }
        return new ClosingAppInfo(mRunningTaskComponentName, mRunningTaskUserId, isAppPair(), isIconLayoutFromSoscChange(launcher));
    }

    private boolean isAppPair() {
        // Window mode 6 is treated as an app pair.
        return ActivityManagerWrapper.getInstance().getWindowModeFromTaskInfo(mRunningTaskInfo) == 6;
    }

    protected boolean isIconLayoutFromSoscChange(Launcher launcher) {
        if (launcher == null) {
            Log.e("MiuiPadHome_GestureModeApp", "isIconLayoutFromSoscChange: launcher is null, return false");
            return false;
        }
        boolean isIconLayout = launcher.isInSoscing();
        boolean isSingleToOffState = GestureSoscController.getInstance().isSingleToOffState();
        boolean isInAllAppsState = launcher.isInState(LauncherState.ALL_APPS);
        Log.d("MiuiPadHome_GestureModeApp", "isIconLayoutFromSoscChange: isIconLayout=" + isIconLayout + "   isSingleToOffState=" + isSingleToOffState + "   isInAllAppsState=" + isInAllAppsState);
        // This is true while SoSc is changing, or when going from single to off while All Apps is
        // shown.
        return isIconLayout || (isSingleToOffState && isInAllAppsState);
    }

    /**
     * Finish path used when the animation cannot run or must stop. It completes the recents
     * animation, clears the shared recent animation, and drops the anim-target reference so the
     * icon view can be collected.
     */
    public void finishAppToHome(boolean isAlpha) {
        setPipAnimationTypeToAlpha();
        finish(true, () -> mTracker.setIsAnimatingToLauncher(false), isAlpha);
        if (mLauncher != null) {
            mLauncher.clearCurSelectedShortcutIcon();
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
            // Only on the path that has a launcher.
            fixSplitState();
        }
        ConnectAnimManager.getInstance().setRecentAnim(null, null);
        onAppModeGestureEnd();
        if (mLaunchAppAndBackHomeAnimTargetRef != null) {
            mLaunchAppAndBackHomeAnimTargetRef.clear();
            mLaunchAppAndBackHomeAnimTargetRef = null;
        }
    }

    /**
     * When check is true, this skips the screenshot unless StateManager reports a valid surface.
     * It also does nothing when there are no task views to update. mLauncher is dereferenced
     * without a null check, so callers guard it.
     */
    public void switchToScreenshot(boolean check) {
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        if (check && !StateManager.Companion.getInstance().hasValidSurface()) {
            return;
        }
        if (mLauncher.getRecentsView() != null) {
            if (!mLauncher.getRecentsView().getTaskViews().isEmpty()) {
                switchToScreenshot();
            }
        }
    }

    /**
     * Takes a screenshot of the running task, and of its paired task when there is one, then
     * applies both thumbnails on the main thread. A thumbnail that is null or fails isValidate()
     * is dropped, so the task view keeps its previous thumbnail.
     */
    private void switchToScreenshot() {
        Log.d("MiuiPadHome_GestureModeApp", "switchToScreenshot: screenshotTask, mRecentsAnimationListenerImpl = " + mRecentsAnimationListenerImpl);
        if (mRecentsAnimationListenerImpl == null) {
            return;
        }
        ThumbnailData thumbnailData;
        // Fast launch uses its own screenshot path. The paired task below always goes through the
        // regular screenshotTask.
        if (StateManager.Companion.getInstance().isFastLaunch()) {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTaskForFastLaunch(mRunningTaskId);
        } else {
            thumbnailData = mRecentsAnimationListenerImpl.screenshotTask(mRunningTaskId);
        }
        Task task = RecentsModel.getInstance(mContext).findTaskWithId(mRunningTaskId);
        // -1 means the task has no paired task, and no second screenshot is taken. It also stays
        // -1 when the task is not in RecentsModel.
        int anotherMultiTaskId = -1;
        if (task != null) {
            anotherMultiTaskId = task.getAnotherMultiTaskId(mRunningTaskId);
        }
        ThumbnailData anotherThumbnail = anotherMultiTaskId != -1? mRecentsAnimationListenerImpl.screenshotTask(anotherMultiTaskId): null;
        // These are effectively-final copies so the main-thread lambda can capture them.
        final int anotherTaskId = anotherMultiTaskId;
        ThumbnailData runningThumbnail = thumbnailData;
        ThumbnailData anotherTaskThumbnail = anotherThumbnail;
        // Recents may have been unloaded while the screenshots were taken
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isRecentsLoaded()) {
                if (runningThumbnail != null && runningThumbnail.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(mRunningTaskId, runningThumbnail);
                }
                if (anotherTaskThumbnail != null && anotherTaskThumbnail.isValidate()) {
                    mLauncher.getRecentsView().updateThumbnail(anotherTaskId, anotherTaskThumbnail);
                }
            }
        });
    }

    public boolean isForceUseAppMode() {
        // App mode is forced while the tracker is still animating toward the launcher or toward
        // recents.
        return mTracker != null && (mTracker.getIsAnimatingToLauncher() || mTracker.getIsAnimatingToRecents());
    }

    public boolean isIsAnimatingToLauncher() {
        return mTracker != null && mTracker.getIsAnimatingToLauncher();
    }

    public boolean isIsAnimatingToRecents() {
        return mTracker != null && mTracker.getIsAnimatingToRecents();
    }
}
