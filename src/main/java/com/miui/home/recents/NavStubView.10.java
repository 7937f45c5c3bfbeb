package com.miui.home.recents;

import android.app.ActivityManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.AllAppsSheet;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimHelper;
import com.miui.home.launcher.anim.StatusBarIconTypeAnimTarget;
import com.miui.home.launcher.common.BlurUtils;
import com.miui.home.launcher.util.ClosingAppInfo;
import com.miui.home.launcher.util.PowerKeeperManager;
import com.miui.home.launcher.util.WidgetTypeIconAnimHelper;
import com.miui.home.library.utils.PkgUtils;
import com.miui.home.recents.anim.ConnectAnimManager;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import com.miui.home.state.api.IStateCenter;
import java.util.ArrayList;

public class NavStubView extends FrameLayout implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;

    private RemoteAnimationTargetCompat[] mDockdividers;

    private int mRunningTaskId;
    private boolean mIsAppHandleGesture;


    enum ModeGesture {
        IDLE, APP_MODE_GESTURE, HALF_APP_MODE_GESTURE, HOME_MODE_GESTURE
    }

    private final Rect mAppToHomeTargetRect = new Rect();

    private RecentsAnimationListenerImpl mRecentsAnimationListenerImpl;

    private BaseLauncher mLauncher;
    private ModeGesture mModeGesture = ModeGesture.IDLE;

    private int mTouchRange = 2;

    public boolean isTouchingSingleRange = false;

    private boolean mIsShowStatusBar = true;

    /**
     * Resolves the workspace icon that a closing app shrinks back into. It always leaves
     * mAppToHomeTargetRect set, to the icon's bounds or to the default disappear rect.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingShortcutIcon(ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget iconShortcutTarget = null;
        // This returns null, leaving the default rect set below, when there is no launcher, when
        // lookup is not needed, or when simple open/close animation is in use.
        if (mLauncher != null && needFindClosingShortcutIcon()) {
            if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                if (closingAppInfo != null) {
                    StatusBarIconTypeAnimHelper helper = StatusBarIconTypeAnimHelper.INSTANCE;
                    // A status-bar type animation takes priority over a workspace shortcut. App
                    // pairs and layouts changed by sosc never search for a shortcut icon.
                    if (helper.isNeedShowStatusBarTypeAnim(closingAppInfo)) {
                        iconShortcutTarget = new StatusBarIconTypeAnimTarget(getContext(), helper.getMIcon().loadDrawable(getContext()), helper.getMRect());
                    } else if (!closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                        iconShortcutTarget = CloseShortcutIconUtils.getCloseShortcutIcon(closingAppInfo.componentName, closingAppInfo.userId, mLauncher);
                    }
                }
            }
        }
        if (iconShortcutTarget == null) {
            // No shortcut or widget target was found, so the closing app shrinks into the default
            // disappear rect, sized by mTouchRange.
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            // The icon's location lookup can throw. In that case the rect falls back to the
            // default and null is returned, so the caller never animates toward a target whose
            // bounds are unknown.
            try {
                mAppToHomeTargetRect.set(iconShortcutTarget.getAnimTargetOriginalLocation());
            } catch (Exception e) {
                Log.d(TAG, "can't get closingIcon location", e);
                mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
                return null;
            }
        }
        return iconShortcutTarget;
    }

    /**
     * Returns the widget view that launched the closing app. It matches only when that widget sits
     * on the current workspace screen and matches the closing package. Otherwise it returns null
     * and never touches mAppToHomeTargetRect.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingWidgetView(ClosingAppInfo closingAppInfo) {
        LaunchAppAndBackHomeAnimTarget widgetAnimTarget = null;
        if (closingAppInfo != null) {
            if (closingAppInfo.componentName != null && mLauncher != null && !closingAppInfo.isAppPair && !closingAppInfo.isIconLayoutFromSoscChange) {
                WidgetTypeIconAnimHelper.LaunchAppWidgetViewInfo widgetViewInfo = mLauncher.getWidgetTypeIconAnimHelper().getWidgetViewInfo();
                if (needFindClosingShortcutIcon() && widgetViewInfo != null) {
                    if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
                        String closingPackage = closingAppInfo.componentName.getPackageName();
                        if (mLauncher.getWorkspace().getCurrentScreenId() == widgetViewInfo.getScreenId() && widgetViewInfo.isMatchClosingAppPackage(closingPackage)) {
                            widgetAnimTarget = widgetViewInfo.getStartActivityWidgetView();
                        }
                    }
                }
            }
        }
        return widgetAnimTarget;
    }

    /**
     * Picks the view the app-to-home animation closes into. Checks run in priority order:
     * screen-center cases, then the element being closed to, then the target that was clicked to
     * open, then a widget, then a shortcut icon.
     */
    private LaunchAppAndBackHomeAnimTarget findClosingAnimTarget(boolean force, ActivityManager.RunningTaskInfo backTaskInfo) {
        LaunchAppAndBackHomeAnimTarget resultTarget = null;
        ClosingAppInfo closingAppInfo;

        // Screen-center cases set the default rect before returning null. The close-to-element
        // path returns null without touching the rect.
        if (isNeedToScreenCenter()) {
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
            return null;
        } else if (isCloseToElement()) {
            return null;
        }


        LaunchAppAndBackHomeAnimTarget openingTarget = StateManager.Companion.getInstance().getClickedLaunchAppAndBackHomeAnimTarget();
        boolean isVisibleIconTarget = true;
        // The target that opened the app is reused only if it is fully visible now. A partly
        // hidden target falls through, and isVisibleIconTarget=false forces the default rect
        // below.
        if (!DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            if (openingTarget != null) {
                Log.i(TAG, "findClosingAnimTarget use opening target:" + openingTarget);
                isVisibleIconTarget = CloseShortcutIconUtils.isIconFullyVisible(openingTarget);
                if (isVisibleIconTarget) {
                    return openingTarget;
                }
            }
        }

        if (backTaskInfo != null) {
            MiuiHomeLog.debug(TAG, "findClosingAnimTarget, runningTaskInfo.baseActivity="
                    + backTaskInfo.baseActivity + ", taskId=" + backTaskInfo.taskId);

            // The app-pair flag is cleared when force is true, so a forced close treats a paired
            // task like a single app.
            closingAppInfo = new ClosingAppInfo(backTaskInfo.baseActivity, ActivityManagerWrapper.getInstance().getRunningTaskInfoUserId(backTaskInfo), ActivityManagerWrapper.isAppPair(backTaskInfo) && !force, isIconLayoutFromSoscChange(Application.getLauncher()));
        } else {
            closingAppInfo = getClosingApp(mLauncher, force);
        }
        Log.d(TAG, "findClosingAnimTarget, closingApp=" + closingAppInfo);
        // The widget is tried before the shortcut icon. Forced closes, unknown apps, sosc layout
        // changes and a partly hidden opening target all skip the lookup and use the default rect.
        if (force || closingAppInfo == null || closingAppInfo.isIconLayoutFromSoscChange || !isVisibleIconTarget) {
            mAppToHomeTargetRect.set(DeviceConfig.getClosingAppDefaultDisappearRect(mTouchRange));
        } else {
            resultTarget = findClosingWidgetView(closingAppInfo);
            if (resultTarget == null) {
                resultTarget = findClosingShortcutIcon(closingAppInfo);
            }
        }
        return resultTarget;
    }

    /**
     * True when the closing app should shrink to the screen center rather than an icon. A null
     * launcher always counts as true.
     */
    private boolean isNeedToScreenCenter() {
        if (mLauncher == null) {
            return true;
        }
        if (mLauncher.getAppsView()!=null && mLauncher.getAppsView().isSearchContainerShow()) {
            Log.d(TAG, "APP Search page is show");
            return true;
        }
        // This overlaps the isCloseToElement check in findClosingAnimTarget. There, the
        // close-to-element case is caught first and returns without setting the default rect.
        if (isCloseToElement()) {
            return true;
        }
        if (RecentsWindowController.Companion.shouldAppExitToScreenCenter(mLauncher.getStateManager())) {
            Log.d(TAG, "isNeedToScreenCenter. shouldAppIconNeedToScreenCenter:"
                    + true);
            return true;
        }

        if (SoscSplitScreenController.getInstance().isHalfSplitMode()) {
            return true;
        }

        if (mLauncher.isShowingUserPresentAnimation()) {
            return true;
        }

        if (isFastLaunchAppDifferentFromRunningTask()) {
            return true;
        }
        if (IStateCenter.Companion.getInstance().isFolderSheetViewShow()) {
            return true;
        }

        return false;
    }

    /**
     * True only for a fast launch with no clicked target, where the running task's package is
     * neither equal nor related to the fast-launch package. A null fast-launch package always
     * gives false.
     */
    private boolean isFastLaunchAppDifferentFromRunningTask() {
        String fastLaunchRunningTaskPkgName = StateManager.Companion.getInstance().getFastLaunchRunningTaskPkgName();
        String runningTaskPkgName = getRunningTaskPkgName();
        if (StateManager.Companion.getInstance().getClickedLaunchAppAndBackHomeAnimTarget() == null &&
                StateManager.Companion.getInstance().isFastLaunch() && fastLaunchRunningTaskPkgName != null &&
                !PkgUtils.Companion.isRelativePackageName(runningTaskPkgName, fastLaunchRunningTaskPkgName) &&
                !TextUtils.equals(fastLaunchRunningTaskPkgName, runningTaskPkgName)) {
            Log.d(TAG, "isNeedToScreenCenter, fastLaunchApp is different from runningTask,"
                    + " fastLaunchPkgName: " + fastLaunchRunningTaskPkgName
                    + ", runningTaskPkgName:" + runningTaskPkgName);
            return true;
        }
        return false;
    }

    public void performAppToHome() {
        performAppToHome(null);
    }

    /**
     * Ends the full-screen home gesture. A null resultTarget is passed to startAppToHomeAnim
     * unchanged. The failure branch below runs when the remote recents animation did not start or
     * there is no launcher.
     */
    public void performAppToHome(LaunchAppAndBackHomeAnimTarget resultTarget) {
        BaseLauncher launcher = mLauncher;
        Log.d(TAG, "performAppToHome !isNeedStopBecauseRecentsRemoteAnimStartFailed()="
                + !isNeedStopBecauseRecentsRemoteAnimStartFailed() + ", launcher=" + launcher);
        if (launcher != null) {
            launcher.notifyBackGestureStatus();
        }
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.setLastBackCloseApp(getRunningTaskPkgName());
        }
        // The sosc gesture is ended before either branch, so split-screen state is closed out even
        // when the animation is aborted.
        GestureSoscController.getInstance().onGestureEnd(4, false);

        if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && launcher != null) {
            if (mRecentsAnimationListenerImpl != null) {
                // This marks the recents animation to finish at home before the animation starts.
                mRecentsAnimationListenerImpl.setWillFinishToHome(true);
            }

            commonAnimStartAppToHome(launcher);

            startAppToHomeAnim(resultTarget);
            finalization("performAppToHome");
        } else {
            finishAppToHome(false);
            resetLauncherProperty();
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopPerformAppToHome"));
            finalization("appTouchResolution2");
        }
        // Both branches clear the recents current task id, which resets it to -1.
        resetCurrentTaskId(launcher);
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
    }

    /**
     * The half-screen variant of performAppToHome. It also clears isTouchingSingleRange once the
     * gesture ends.
     */
    public void performHalfAppToHome() {
        Log.d(TAG, "performHalfAppToHome");
        GestureSoscController.getInstance().onGestureEnd(4, false);
        BaseLauncher launcher = mLauncher;
        if (!isNeedStopBecauseRecentsRemoteAnimStartFailed() && launcher != null) {
            commonAnimStartAppToHome(launcher);
            startHalfAppToHomeAnim();
            finalization("performHalfAppToHome");
        } else {
            finishHalfAppToHome(false);
            resetSoscLauncherProperty(false);
            StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("StopperformHalfAppToHome"));
            finalization("halfAppTouchResolution2");
        }
        resetCurrentTaskId(launcher);
        HapticFeedbackCompat.getInstance().performHomeGestureAccessibilitySwitch(this);
        isTouchingSingleRange = false;
    }

    /**
     * Launcher-side work is posted to the main thread. The status-bar flag update runs on the
     * calling thread right away.
     */
    private void commonAnimStartAppToHome(BaseLauncher launcher) {
        PowerKeeperManager.getInstance().notifyPowerKeeperGesture(PowerKeeperManager.Status.TO_HOME);
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!DeviceConfig.isKeepRecentsViewPortrait() && !DeviceConfigs.isRotatable()
                    && !AllAppsSheet.shouldShow(launcher)) {
                launcher.hideLandscapeShortcutMenuLayer();
            }
            if (launcher.getStateManager().getState() == LauncherState.OVERVIEW) {
                // Overview is exited without its animation. The ignore flag is set only around the
                // exit call, so later normal transitions still animate.
                LauncherState.NORMAL.mIsIgnoreOverviewAnim = true;
                launcher.getStateManager().exitOverviewStateIfNeed(true, true);
                LauncherState.NORMAL.mIsIgnoreOverviewAnim = false;
            }

            boolean isInSosc = SoscSplitScreenController.getInstance().isHalfSplitMode();
            if (!DeviceLevelUtils.isUseSimpleAnim()) {
                Log.d(TAG, "commonAnimStartAppToHome ");
                if (isInSosc) {
                    // Launcher alpha and scale are restored to 1 only in half split mode when full
                    // animations are on. Simple-animation devices use
                    // resetLauncherAlphaScaleWhenUseSimpleAnim instead.
                    changeAlphaScaleForFsGesture(1f, 1f);
                }
            }
            // The end detector is cancelled only outside half split mode.
            if (!isInSosc) {
                Log.d(TAG, "commonAnimStartAppToHome cancelEndDetector");
                ConnectAnimManager.getInstance().cancelEndDetector();
            }
            BlurUtils.resetBlur(launcher, !ConnectAnimManager.getInstance().isRecentBreakOpenAnimRunning());
            launcher.onGesturePerformAppToHome();
            launcher.getWorkspace().updateMamlDownloadVisible(INVISIBLE);
        });
        if (mIsShowStatusBar) {
            updateSysUiFlagsDirectly(1.0f, -1);
        }
    }


    /**
     * Hides the recents container and unhides the running task's view, posted to the main thread.
     * Note that mLauncher is read without a null check.
     */
    private void finishHideTaskView() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher.getRecentsContainer() != null) {
                mLauncher.getRecentsContainer().setVisibility(GONE);
                if (mLauncher.getRecentsView() != null) {
                    mLauncher.getRecentsView().setRunningTaskHidden(mRunningTaskId, false);
                }
            }
        });
    }

    private void resetCurrentTaskId(BaseLauncher launcher) {
        if (launcher != null) {
            RecentsView recentsView = launcher.getRecentsView();
            if (recentsView != null) {
                recentsView.setCurrentTaskId(-1);
            }
        }
    }

    private void resetLauncherProperty() {
        resetLauncherProperty(false);
    }

    /**
     * When isSearchPagerSwitchToNext is true, the go-to-normal runnable is posted 100 ms late
     * instead of run at once. Nothing runs if the app handles the gesture itself.
     */
    private void resetLauncherProperty(boolean isSearchPagerSwitchToNext) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                commonResetLauncherProperty(isSearchPagerSwitchToNext);
                onAppModeGestureEnd();
            }
        });
    }

    private void resetSoscLauncherProperty(boolean isSearchPagerSwitchToNext) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (mLauncher != null) {
                commonResetLauncherProperty(isSearchPagerSwitchToNext);
                commonAppModeGestureEnd(true);
            }
        });
    }

    private void commonResetLauncherProperty(boolean isSearchPagerSwitchToNext) {
        if (!mIsAppHandleGesture) {
            if (isSearchPagerSwitchToNext) {
                postGoToNormalStartRunnable();
            } else {
                mGoToNormalStartRunnable.run();
            }
        }
    }

    /**
     * Any pending copy is removed first, so repeated calls leave only one delayed run.
     */
    private void postGoToNormalStartRunnable() {
        removeGoToNormalStartRunnable();
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(mGoToNormalStartRunnable, 100);
    }

    private void removeGoToNormalStartRunnable() {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().removeCallbacks(mGoToNormalStartRunnable);
    }


    public void modifyTransformVisible(ArrayList<TaskViewTransform> transforms) {
        if (!isRecentsLoaded()) {
            return;
        }

        // Other gesture modes leave visibility unchanged.
        switch (mModeGesture) {
            case APP_MODE_GESTURE:
                // The stack layout keeps five tasks on each side of the current one visible; other
                // layouts keep four.
                modifyTransformVisible(transforms, TaskStackViewLayoutStyle.isStackLayout() ? 5 : 4);
                break;
            case HOME_MODE_GESTURE:
                modifyTransformVisible(transforms, 4);
                break;
            default:
                break;
        }
    }

    /**
     * Only transforms within range of the current task index stay visible. For example, index 6
     * with range 4 keeps indices 2 through 10 visible.
     */
    private void modifyTransformVisible(ArrayList<TaskViewTransform> transforms, int range) {
        int taskIndex = getQuickSwitchOrRunningTaskIndex();
        int size = transforms.size();
        for (int i = 0; i < size; i++) {
            TaskViewTransform transform = transforms.get(i);
            transform.visible = i >= taskIndex - range && i <= taskIndex + range;
        }
    }

    private void onAppModeGestureEnd() {
        commonAppModeGestureEnd(true);
    }

    private void onAppModeGestureEnd(boolean isDimHasAnim) {
        commonAppModeGestureEnd(isDimHasAnim);
    }

    private void onHalfAppModeGestureEnd() {
        commonAppModeGestureEnd(true);
        if (isSoscGestureStartInSplitMode()) {
            TaskViewUtils.showDockDivider(mDockdividers);
        }
    }

    private void onHalfAppModeToHalfAppGestureEnd() {
        commonAppModeGestureEnd(true);
        TaskViewUtils.showDockDivider(mDockdividers);
    }

    /**
     * The dim layer is removed only when isDimHasAnim is true. The mode always returns to IDLE and
     * the layout listener is always removed.
     */
    private void commonAppModeGestureEnd(boolean isDimHasAnim) {
        if (isDimHasAnim) {
            DimLayer.getInstance().removeDimLayer();
        }
        setModeGesture(ModeGesture.IDLE);
        removeLayoutListener();
    }

    /**
     * A null rect or a NaN width or height counts as invalid.
     */
    private boolean isInvalidRectF(RectF rectF) {
        return rectF == null || Float.isNaN(rectF.width()) || Float.isNaN(rectF.height());
    }

    private void resetLauncherAlphaScaleWhenUseSimpleAnim() {
        if (DeviceLevelUtils.isUseSimpleAnim()) {
            changeAlphaScaleForFsGesture(1f, 1f);
        }
    }

    /**
     * A supplied target wins. Otherwise a non-forced lookup runs with no back task info.
     */
    private LaunchAppAndBackHomeAnimTarget findBackAnimTarget(LaunchAppAndBackHomeAnimTarget backNewTarget) {
        return backNewTarget != null ? backNewTarget : findClosingAnimTarget(false, null);
    }
}
