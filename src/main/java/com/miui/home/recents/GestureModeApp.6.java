package com.miui.home.recents;
import android.app.ActivityManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.anim.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.common.DeviceLevelUtils;
import com.miui.home.launcher.common.HapticFeedbackCompat;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGesture;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.launcher.pin.PinAppManger;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.RectFParams;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.anim.TaskViewsParams;
import com.miui.home.recents.event.AppToRecentEvent;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.event.GestureAppUpEventInfo;
import com.miui.home.recents.event.GestureEnterAppHoldEvent;
import com.miui.home.recents.event.GestureEnterAppHoldEventInfo;
import com.miui.home.recents.messages.DockAppToHomeEvent;
import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.util.StateBroadcastUtils;
import com.miui.home.recents.util.WindowCornerRadiusUtil;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.function.Predicate;

/**
 * Gesture from applications.
 */
public class GestureModeApp extends GestureMode implements RecentsAnimationListenerImpl.SwipeAnimationListener {
    public boolean mReLoadTaskFinished = false;

    protected int mRunningTaskId;

    protected RectF mCurRect = new RectF();
    protected WindowManager mWindowManager;

    protected int mTouchRange = 2;

    protected boolean mIsShowRecents = false;
    protected RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;
    private Predicate<MotionEvent> mEventReceiver;
    private boolean mIsLaunchingNewTask = false;

    protected boolean isPerformAppToRecentsOnce = false;
    protected GlobalGestureDispatcherImpl mGlobalGestureDispatcher;


    private void setIsLaunchingTask(boolean isLaunchingTask) {
        if (Utilities.atLeastAndroidS()) {
            Log.d("MiuiPadHome_GestureModeApp", "setIsLaunchingTask: " + isLaunchingTask);
            // The launching flag is only tracked on Android S and above; below that,
            // isLaunchingTask stays false.
            mIsLaunchingNewTask = isLaunchingTask;
        }
    }

    public boolean isLaunchingTask() {
        return mIsLaunchingNewTask;
    }

    private boolean isGestureHalf() {
        return this instanceof GestureModeHalfApp;
    }

    void postFinishRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
            // Reposts rather than stacks: any pending finish runnable is removed first, so only
            // one is queued, running 1500 ms after the latest call.
            mLauncher.getRootView().postDelayed(mFinishRunnable, 1500L);
        }
    }

    void removeFinishRunnable() {
        if (mLauncher != null && mLauncher.getRootView() != null) {
            mLauncher.getRootView().removeCallbacks(mFinishRunnable);
        }
    }

    protected void updateSysUiFlags(float toPercent, int appIndex) {
        // Nothing is done until the recents remote animation has started. Without loaded recents,
        // or while shown recents or hold state are missing, the threshold is reported as not
        // crossed and the UI state is left as is.
        if (!isRecentsRemoteAnimStarted()) {
            return;
        } else if (!isRecentsLoaded() || !mIsShowRecents || mTracker.isInHoldState()) {
            mRecentsAnimationListenerImpl.setWindowThresholdCrossed(false);
            return;
        }
        updateSysUiFlagsDirectly(toPercent, appIndex);
    }

    private void updateSysUiFlagsDirectly(float toPercent, int appIndex) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()->{
            // Rechecked on the main thread because the remote animation may have ended between
            // posting and running.
            if(!isRecentsRemoteAnimStarted()){
                return;
            }
            if (useHomeSysUiFlags(toPercent)) {
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(true);
                mLauncher.getSystemUiController().updateUiState(DeviceConfig.isLightBgForStatusBar(mLauncher));
            } else if (isRecentsLoaded()) {
                TaskView targetTaskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(appIndex);
                // A missing task view gives flags 0, which also reports the window threshold as
                // not crossed.
                int flags = targetTaskView == null ? 0 : targetTaskView.getThumbnailView().getSysUiStatusNavFlags();
                mRecentsAnimationListenerImpl.setWindowThresholdCrossed(flags != 0);
                mLauncher.getSystemUiController().updateUiState(flags);
            }
        });
    }

    protected boolean needDelayBlur() {
        return DeviceConfig.isKeepRecentsViewPortrait() && isLandscapeConsiderKeptPortrait();
    }

    public boolean hasSideMagicWindowsTask() {
        boolean hasSideMagicWindowsTask = ActivityManagerWrapper.getInstance().isInMagicWindowsMode(mRunningTaskInfo);
        Rect windowBound = ActivityManagerWrapper.getInstance().getWindowingBounds(mRunningTaskInfo);
        // Counts as a side magic window only when the task is in magic windows mode and its bounds
        // are narrower than the screen.
        return hasSideMagicWindowsTask && windowBound != null && windowBound.width() < mTracker.getScreenWidth();
    }

    public void performAppToRecents() {
        performAppToRecents(true);
    }

    /**
     * @param isNormalWay false when entering from the hold gesture.
     */
    public void performAppToRecents(boolean isNormalWay) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(()->{
            Log.e("MiuiPadHome_GestureModeApp", "performAppToRecents" +
                    "\tmIsShowRecents=" + mIsShowRecents + "\tmReLoadTaskFinished=" + mReLoadTaskFinished);
            // When entering recents is not allowed, the gesture falls back to going home instead.
            if (!isAllowEnterToRecents()) {
                performAppToHome();
                return;
            }
            isPerformAppToRecentsOnce = true;
            // Recents are only entered when the remote animation started, recents are loaded and
            // not disabled; otherwise the else branch goes home.
            if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && isRecentsLoaded() && !isRecentsDisabled()) {
                enableInputProxy();
                if (mLauncher != null && mLauncher.getRecentsContainer() != null) {
                    // Later touch events are forwarded to the recents container while the
                    // animation runs.
                    mEventReceiver = mLauncher.getRecentsContainer()::dispatchTouchEvent;
                    // Enable dispatch every input event
                    mLauncher.getRecentsContainer().setSkipTouchWhenQuickSwitching(false);
                }
                if (mLauncher != null) {
                    // collect the scene for power keeper.
                    mLauncher.notifyPowerKeeperGesture("to_recent", !mTracker.isKeyboardEventTracker());
                }

                // end the session
                GestureSoscController.getInstance().onGestureEnd(3,false);

                int targetTaskIndex = getQuickSwitchOrRunningTaskIndex();
                mLauncher.getRecentsView().setCurrentTaskId(getQuickSwitchOrRunningTaskId());
                TaskStackView stackView = mLauncher.getRecentsView().getTaskStackView();
                TaskStack taskStack = stackView.getStack();
                if (isNormalWay) {
                    // Normal path: layout uses the index from getQuickSwitchOrRunningTaskIndex.
                    stackView.initLayoutAlgorithm(taskStack, true);
                } else {
                    // Hold path: recents are shown and rotation, insets and back gesture state are
                    // refreshed before layout. The target index is then looked up again by running
                    // task id in the recents model.
                    StateManager.Companion.getInstance().sendEvent(new GestureEnterAppHoldEvent(new GestureEnterAppHoldEventInfo(mRunningTaskId)));
                    setIsShowRecents(true);
                    mLauncher.getRecentsContainer().updateRotation();
                    mLauncher.notifyBackGestureStatus();
                    mLauncher.getRecentsContainer().updateInsetsForLayoutAlgorithm();
                    targetTaskIndex = RecentsModel.getInstance(Application.getInstance()).indexOfTask(mRunningTaskId);
                    stackView.initLayoutAlgorithm(taskStack, true);
                }

                ActivityManager.RunningTaskInfo fullTask = getForegroundFullScreenTask();
                ForegroundTaskHelper.getInstance().setFullScreenTask(fullTask);
                if (fullTask != null && fullTask.baseActivity != null) {
                    Log.d("MiuiPadHome_GestureModeApp", "performAppToRecents: full " + fullTask.baseActivity.getPackageName());
                }
                ForegroundTaskHelper.getInstance().setForegroundSmallWindows(SmallWindowStateHelper.getInstance().getAllSmallWindows());
                StateBroadcastUtils.sendStateBroadcast(mContext, "toRecents", "gesture");
                // The enter-recents haptic is played only on the hold path.
                if (!isNormalWay && mLauncher.getRootView() != null) {
                    HapticFeedbackCompat.getInstance().performEnterRecent(mLauncher.getRootView());
                }

                // The target rect is computed with the scroll that brings the chosen task view
                // into place, taking quick switch mode into account.
                RectF targetRectF = stackView.getTaskViewWithoutHeaderRectF(targetTaskIndex,
                        stackView.getScrollForTaskView(stackView.getStackAlgorithm().getTargetTaskViewIndex(isQuickSwitchMode(), mTracker.getQuickSwitchTaskIndex(), targetTaskIndex)));

                boolean animatingTaskViewToFillRecentView = false;
                if (targetRectF == null || targetRectF.isEmpty()) {
                    targetRectF = new RectF();
                    // Fallback rect when no task view rect is available: the middle quarter of the
                    // source stack bounds. For example, 1000 x 800 bounds give (375, 300, 625,
                    // 500), so the window shrinks toward the centre.
                    targetRectF.set((int) (getSourceStackBounds().width() * 0.375f),
                            (int) (getSourceStackBounds().height() * 0.375f),
                            (int) (getSourceStackBounds().width() * 0.625f),
                            (int) (getSourceStackBounds().height() * 0.625f));
                    // Marks the fallback rect, which switches the RectFParams flag below from 1 to
                    // 0.
                    animatingTaskViewToFillRecentView = true;
                    // The running task is unhidden in recents because no task view rect was found
                    // to animate into.
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId,false);
                }
                int displayRotation = mWindowManager.getDefaultDisplay().getRotation();
                int overviewRotation = mLauncher.getCurrentDisplayRotation();

                Log.d("MiuiPadHome_GestureModeApp", "performAppToRecents" +
                        ", mCurRect=" + mCurRect +
                        ", homeRotationTargetRectF=" + targetRectF +
                        ", targetRectF=" + targetRectF);

                float startWindowRoundedCornerRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
                float[] endCornerRadii = null;

                boolean isSoscUpDownSplitMode = GestureSoscController.getInstance().isUpDownSplitMode();

                // Up-down split mode uses a different end corner radii set than other layouts.
                if (isSoscUpDownSplitMode) {
                    endCornerRadii = WindowCornerRadiusUtil.getCornerRadii(2);
                } else {
                    endCornerRadii = WindowCornerRadiusUtil.getCornerRadii(3);
                }

                TaskView runningTaskView = mLauncher.getRecentsView().getTaskView(getQuickSwitchOrRunningTaskId());
                final TaskView runningTaskViewRef = runningTaskView;

                // The screenshot switch runs on the background executor and is not awaited before
                // the animation starts.
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> switchToScreenshot(true));
                // Must run before the animation event is sent.
                beforeStartAppToRecentsAnim();
                AppToRecentsAnimatorListenerAdapter listenerAdapter = new AppToRecentsAnimatorListenerAdapter();
                listenerAdapter.runningTaskView = runningTaskView;
                RectFParams rectParams = new RectFParams(null, null, targetRectF, 1.0f,
                        startWindowRoundedCornerRadius, 1.0f,
                        animatingTaskViewToFillRecentView ? 0 : 1,
                        RectFSpringAnim.AnimType.CLOSE_TO_RECENTS, false, false, isQuickSwitchMode(),
                        runningTaskViewRef, listenerAdapter, null, false,
                        overviewRotation, displayRotation,
                        true, 0, false, isGestureHalf(), mRunningTaskId, false,
                        false, true, null, endCornerRadii);

                // The state manager drives the app-to-recents animation from these parameters.
                StateManager.Companion.getInstance().sendEvent(new AppToRecentEvent(new GestureAppUpEventInfo(rectParams, isQuickSwitchMode(),
                        TaskViewsParams.Companion.buildAppToRecentTaskViewParams(),
                        getLaunchPositionByTouchRange())));
                onAppModeGestureEnd();

                mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.RecentMode, mTracker.getUpType());
            } else {
                performAppToHome(); // fallback
            }
            // Runs on both the recents and the home fallback path.
            if (mLauncher != null && mLauncher.getRootView() != null) {
                HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
            }
        });
    }

    private LaunchAppAndBackHomeAnimTarget findClosingWidgetView(Rect result, final ClosingAppInfo closingApp) {
        // Low level or lite devices never animate back to a widget.
        if(DeviceLevelUtils.isLowLevelOrLiteDevice()){
            return null;
        }
        // App pairs and icon layouts from a SOSC change get no widget target.
        if (closingApp == null || closingApp.componentName == null
                || mLauncher == null || closingApp.isAppPair || closingApp.isIconLayoutFromSoscChange){
            return null;
        }
        if (mLauncher.isLauncherLayoutOrientNotTheSameWithSys()) {
            Log.w("MiuiPadHome_GestureModeApp","get empty icon:isLauncherLayoutOrientNotTheSameWithSys");
            return null;
        }
        WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo launchAppWidgetViewInfo = mLauncher.getWidgetTypeIconAnimHelper().getWidgetViewInfo();

        if (!needFindClosingShortcutIcon() || launchAppWidgetViewInfo == null || DeviceLevelUtils.isLowLevelOrLiteDevice()) {
            return null;
        }

        String packageName = closingApp.componentName.getPackageName();
        int openAppScreenId = launchAppWidgetViewInfo.getScreenId();
        boolean isCurrentStartAppScreen = mLauncher.getWorkspace().getCurrentScreenId() == openAppScreenId;
        // A widget is used only when the workspace shows the screen the app was launched from and
        // the widget matches the closing package.
        if (!isCurrentStartAppScreen || !launchAppWidgetViewInfo.isMatchClosingAppPackage(packageName)) {
            return null;
        }
        LaunchAppAndBackHomeAnimTarget startActivityWidgetView = launchAppWidgetViewInfo.getStartActivityWidgetView();
        // result receives the widget's original location; the caller uses it as the animation end
        // rect.
        result.set(startActivityWidgetView.getAnimTargetOriginalLocation());

        return startActivityWidgetView;
    }

    private LaunchAppAndBackHomeAnimTarget findClosingAnimTarget(Rect result, int startIndex, int endIndex) {
        // In every failure branch, result gets the default disappear rect for mTouchRange and null
        // is returned.
        if(isNeedToScreenCenter() || DeviceConfig.isRemoveFloatingIconAndBackToCenter()){
            result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, isNeedToScreenCenter = " + isNeedToScreenCenter()
                    + ", DeviceConfig.isRemoveFloatingIconAndBackToCenter() = " + DeviceConfig.isRemoveFloatingIconAndBackToCenter());
        }else if(isTranslucent()){
            result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, isTranslucent = " + isTranslucent());
        }else{
            ClosingAppInfo closingApp = getClosingApp(mLauncher);
            if (closingApp == null || closingApp.isIconLayoutFromSoscChange) {
                result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, closingApp = " + closingApp);
            }else if (PinAppManger.MIRROR_COMPONENT1.equals(closingApp.componentName) ||
                    PinAppManger.MIRROR_COMPONENT2.equals(closingApp.componentName)){
                result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed, mirror app");
            }else {
                // A widget target is preferred over a shortcut icon.
                LaunchAppAndBackHomeAnimTarget widgetAnimTarget = findClosingWidgetView(result, closingApp);
                if(widgetAnimTarget != null){
                    return widgetAnimTarget;
                }
                LaunchAppAndBackHomeAnimTarget closingIcon = findClosingShortcutIcon(result, closingApp);
                // Non-ShortcutIcon results, including null, are returned as they are.
                if (!(closingIcon instanceof ShortcutIcon)) {
                    return closingIcon;
                }
                // A hotseat icon falls back to the default rect when the indices differ or in third-party split mode.
                if (((ShortcutIcon) closingIcon).isInHotSeat() && (mLauncher != null &&
                        startIndex != endIndex || GestureSoscController.getInstance().isSplitMode()&&GestureSoscController.getInstance().isThirdPartySplit())) {
                    Log.d("MiuiPadHome_GestureModeApp", "find closing icon failed.");
                    result.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                } else {
                    // Return the target icon view
                    return closingIcon;
                }
            }
        }
        return null;
    }

    private boolean isNeedToScreenCenter() {
        // Any of the following cases sends the closing window to the screen centre instead of an
        // icon.
        if (mLauncher != null && mLauncher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE)) {
            return true;
        }

        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return true;
        }

        if (mLauncher != null && mLauncher.isShowingUserPresentAnimation()) {
            return true;
        }

        // During quick switch, a freeform target task goes to the centre unless the element
        // animation is used.
        if (isQuickSwitchMode() && getQuickSwitchOrRunningTaskView() != null
                    && getQuickSwitchOrRunningTaskView().isFreeFormMode() && !isElementAnim()) {
            return true;
        }

        String fastLaunchApp = StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName();
        String runningPackageName = getRunningTaskPkgName();
        // Goes to the centre during fast launch when the fast launched package is neither the
        // running package nor related to it.
        if (StateManager.Companion.getInstance().isFastLaunch() && fastLaunchApp != null
                && !CloseShortcutIconUtils.isRelativePackageName(runningPackageName, fastLaunchApp)
                && !TextUtils.equals(fastLaunchApp, runningPackageName)) {
            Log.d("MiuiPadHome_GestureModeApp", "isNeedToScreenCenter, fastLaunchApp is different from runningTask");
            return true;
        }

        return false;
    }

    private TaskView getQuickSwitchOrRunningTaskView() {
        if (mLauncher != null && mLauncher.getRecentsView() != null && mLauncher.getRecentsView().getTaskStackView() != null) {
            // Null when any part of the launcher, recents view or stack view chain is missing.
            return mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(getQuickSwitchOrRunningTaskIndex());
        }
        return null;
    }

    private void cancelAnimToDragAnim() {
        if (ConnectAnimManager.getInstance().isRecentBreakOpenAnimRunning()) {
            ConnectAnimManager.getInstance().getRecentAnim().cancel();
        }
        if (ConnectAnimManager.getInstance().isRemoteOpenBreakAnimRunning()) {
            ConnectAnimManager.getInstance().getRemoteOpenBreakAnim().cancel();
        }
    }

    public void performAppToHome() {
        Log.e("MiuiPadHome_GestureModeApp", "performAppToHome");
        enableInputProxy();

        // end the session
        GestureSoscController.getInstance().onGestureEnd(4,false);

        // If the remote animation failed or there is no launcher, the transition is finished and
        // force-stopped without animating.
        if (isNeedStopBecauseRecentsRemoteAnimStartFailed() || mLauncher == null) {
            finishAppToHome(false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopPerformAppToHome"));
        } else {
            if (mRecentsAnimationListenerImpl != null) {
                // Going home is never animated as a merged animation.
                mRecentsAnimationListenerImpl.setIsMergedAnimation(false);
            }
            mLauncher.notifyPowerKeeperGesture("to_home", !mTracker.isKeyboardEventTracker());
            ForegroundTaskHelper.getInstance().clearForegroundTasks();
            StateBroadcastUtils.sendStateBroadcast(mContext, "toHome", "gesture");
            // Launcher state changes are posted to the main thread. The animation below starts
            // without waiting for them.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                if (!DeviceConfig.isKeepRecentsViewPortrait() && !DeviceConfig.isRotatable()) {
                    mLauncher.hideLandscapeShortcutMenuLayer();
                }
                if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
                    // The flag is set only for this exit call and cleared right after, so later
                    // NORMAL transitions still run the overview animation.
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = true;
                    mLauncher.getStateManager().exitOverviewStateIfNeed(true, true);
                    LauncherState.NORMAL.mIsIgnoreOverviewAnim = false;
                }
                if (DeviceLevelUtils.isUseSimpleAnim() || SoscSplitScreenController.getInstance().isHalfSplitMode()) {
                    // The simple animation and half split mode reset the tracker's alpha and scale
                    // to 1 first.
                    mTracker.changeAlphaScaleForFsGesture(1.0f, 1.0f);
                }
                mLauncher.onGesturePerformAppToHome();
                mLauncher.getWorkspace().updateMamlDownloadVisible(View.INVISIBLE);
            });
            if (isNotifyDock()) {
                AsyncTaskExecutorHelper.getEventBus().post(new DockAppToHomeEvent());
            }
            BaseRecentsImpl sysUINavigationImpl = Application.getLauncherApplication().getRecentsImpl();
            if (sysUINavigationImpl != null
                    && sysUINavigationImpl.isShowStatusBar()) {
                // Percent 1 with index -1 is passed so that, in practice, home status bar flags
                // apply and no task view is looked up.
                updateSysUiFlagsDirectly(1, -1);
            }
            startAppToHomeAnim2();

        }

        if (mLauncher != null && mLauncher.getRecentsView() != null) {
            // -1 clears the current recents task once the gesture goes home.
            mLauncher.getRecentsView().setCurrentTaskId(-1);
        }
        if (mLauncher != null && mLauncher.getRootView() != null) {
            HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(mLauncher.getRootView());
        }
        mGlobalGestureDispatcher.dispatchToGesture(triggerMode(), GlobalGesture.HomeMode, mTracker.getUpType());
    }

}
