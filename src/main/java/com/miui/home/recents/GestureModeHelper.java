/*
 * Picks which of a fixed set of GestureMode objects should handle a new navigation gesture. It
 * decides from system state such as screen pinning, car mode, keyguard, laptop mode and split
 * screen, and from whether the launcher's own task is in front. Every mode is built once and
 * reused, so a createGestureMode call configures the chosen instance through setters (running
 * task, quick-switch flag, touch range, split state) and returns it. Each call that gets past the
 * early checks saves the last task as the previous one and fetches the current task from
 * RecentsModel. It may then put the previous task back when a quick switch or task launch is still
 * pending.
 */
package com.miui.home.recents;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.TaskInfo;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.dock.v3.dependencies.GlobalGestureDispatcherImpl;
import com.miui.home.recents.anim.StateManager;
import com.android.systemui.shared.recents.utilities.Utilities;

public class GestureModeHelper {
    private static final String TAG = "GestureModeHelper";

    /**
     * Modes built in field initializers need no dispatcher; they already exist when the
     * constructor body runs, so they can go straight into mAllModes.
     */
    public final GestureModeKeyguard mKeyguardMode = new GestureModeKeyguard();
    public final GestureModeHome mHomeMode;
    public final GestureModeHalfHome mHalfHomeMode;
    public final GestureModeApp mAppMode;
    public final GestureModeHalfApp mHalfAppMode;
    public final GestureModeRecents mRecentsMode;
    public final GestureModeHalfRecents mHalfRecentsMode;
    public final GestureModeAssistantEdit mGestureModeAssistantEdit = new GestureModeAssistantEdit();
    public final GestureModeScreenPinning mGestureModeScreenPinning = new GestureModeScreenPinning();
    public final GestureModeCarMode mGestureModeCarMode = new GestureModeCarMode();
    private final GestureModeEmpty mGestureModeEmpty = new GestureModeEmpty();
    private final GestureModeAssistant mGestureModeAssistant = new GestureModeAssistant();
    private final GestureModeGoogleMinusScreen mGestureModeGoogleMinusScreen = new GestureModeGoogleMinusScreen();
    private final GestureModeAccessibility mGestureModeAccessibility = new GestureModeAccessibility();
    private final GestureModeLaptopHome mGestureModeLaptopHome = new GestureModeLaptopHome();
    private final GestureModeLaptopApp mGestureModeLaptopApp;
    /**
     * Holds fourteen modes; mGestureModeEmpty and mGestureModeAccessibility are left out, so
     * updateGestureMode and setLauncher never reach those two.
     */
    public final GestureMode[] mAllModes;
    /**
     * Replaced on each createGestureMode call that gets past the early checks (pinning, car mode,
     * disabled, and for the two-argument overload also forbidden gesture and keyboard window);
     * those early returns leave it as it was.
     */
    private RunningTaskInfo mRunningTaskInfo;
    /**
     * Only holds a value when atLeastAndroidU() is true; otherwise
     * setPreviousGestureRunningTaskInfo keeps it null.
     */
    private RunningTaskInfo mPreviousGestureRunningTaskInfo;
    /**
     * Written through setAssistantInEditMode and tested before the keyguard check in both
     * selectors, so it wins over every state except the early blocking checks.
     */
    boolean mIsAssistantInEditMode;

    /**
     * The dispatcher-dependent modes are created before mAllModes is filled, and updateGestureMode
     * runs last so every listed mode has its operations before the first gesture.
     */
    public GestureModeHelper(GlobalGestureDispatcherImpl gestureDispatcherImpl) {
        mHomeMode = new GestureModeHome(gestureDispatcherImpl);
        mHalfHomeMode = new GestureModeHalfHome(gestureDispatcherImpl);
        mAppMode = new GestureModeApp(gestureDispatcherImpl);
        mHalfAppMode = new GestureModeHalfApp(gestureDispatcherImpl);
        mGestureModeLaptopApp = new GestureModeLaptopApp(gestureDispatcherImpl);
        mRecentsMode = new GestureModeRecents(gestureDispatcherImpl);
        mHalfRecentsMode = new GestureModeHalfRecents(gestureDispatcherImpl);
        mAllModes = new GestureMode[]{mHomeMode, mHalfHomeMode, mKeyguardMode, mAppMode, mHalfAppMode, mRecentsMode, mHalfRecentsMode,
                mGestureModeScreenPinning, mGestureModeCarMode, mGestureModeAssistant, mGestureModeAssistantEdit,
                mGestureModeGoogleMinusScreen,
                mGestureModeLaptopApp, mGestureModeLaptopHome};
        updateGestureMode();
    }

    public RunningTaskInfo getRunningTaskInfo() {
        return mRunningTaskInfo;
    }

    /**
     * Clearing before each update means a repeated call rebuilds each mode's operation list
     * instead of adding the same operations again.
     */
    public void updateGestureMode() {
        for (GestureMode mode : mAllModes) {
            mode.clearGestureOperations();
            mode.updateGestureOperations();
        }
    }

    /**
     * Forwards the launcher to the listed modes only; the empty and accessibility modes are not
     * given it here.
     */
    public void setLauncher(Launcher launcher) {
        for (GestureMode mode : mAllModes) {
            mode.setLauncher(launcher);
        }
    }

    /**
     * Pinning counts if either the recents implementation reports it or ActivityManager's
     * lock-task state is exactly LOCK_TASK_MODE_PINNED, so LOCK_TASK_MODE_LOCKED does not match. A
     * missing Application instance gives false.
     */
    private boolean isInScreenPinning() {
        Application app = Application.getInstance();
        if (app == null) return false;
        BaseRecentsImpl recentsImpl = app.getRecentsImpl();
        if (recentsImpl != null && recentsImpl.isInScreenPinning()) {
            return true;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_PINNED;
    }

    /**
     * A null Application or recents implementation counts as not in car mode.
     */
    private boolean isInCarMode() {
        Application app = Application.getInstance();
        if (app == null) return false;
        BaseRecentsImpl recentsImpl = app.getRecentsImpl();
        if (recentsImpl == null) return false;
        return recentsImpl.isInCarMode();
    }

    /**
     * Static and package-visible so it can be asked without a helper instance; a null Application
     * or recents implementation gives false, leaving home and recents enabled.
     */
    static boolean isDisableHomeRecents() {
        Application app = Application.getInstance();
        if (app == null) return false;
        BaseRecentsImpl recentsImpl = app.getRecentsImpl();
        if (recentsImpl == null) return false;
        return recentsImpl.isDisableHomeRecents();
    }

    /**
     * The assistant mode gets first claim, using the touch point and operation, ahead of every
     * state check in the two-argument overload, which handles everything else.
     */
    public GestureMode createGestureMode(float x, float y, int gestureOperation) {
        if (mGestureModeAssistant.canTriggerAssistantAction(x, y, gestureOperation)) {
            return mGestureModeAssistant;
        }
        return createGestureMode(x, y);
    }

    /**
     * Bypasses all state checks: the shared accessibility instance is only told which hand side to
     * use and returned.
     */
    public GestureMode createGestureModeAccessibility(boolean isRightHand) {
        mGestureModeAccessibility.setAccessibilityMenuShortcut(isRightHand);
        return mGestureModeAccessibility;
    }

    public void setAssistantInEditMode(boolean assistantInEditMode) {
        Log.d(TAG, "setAssistantInEditMode: " + assistantInEditMode);
        mIsAssistantInEditMode = assistantInEditMode;
    }

    /**
     * Variant that also honours a quick switch the previous gesture's tracker was ready for; it
     * skips the forbid, keyboard, excluded-activity and split-screen checks that the two-argument
     * overload makes.
     */
    public GestureMode createGestureMode(GestureMode oldGestureMode) {
        if (isInScreenPinning()) {
            return mGestureModeScreenPinning;
        }
        if (isInCarMode()) {
            return mGestureModeCarMode;
        }
        if (isDisableHomeRecents()) {
            Log.d(TAG, "createGestureMode: isDisableHomeRecents");
            return mGestureModeEmpty;
        }

        Context context = Application.getInstance();
        // Order matters: the current task is saved as previous before it is overwritten, so the
        // restore step right after the fetch can put that saved task back.
        setPreviousGestureRunningTaskInfo(mRunningTaskInfo);
        // The flag passed is true when StateManager reports that a home is present.
        mRunningTaskInfo = RecentsModel.getInstance(context).getRunningTaskForGesture(!StateManager.Companion.getInstance().notHasHome());
        updateRunningTaskInfoInRemoteAnimStarted();

        Launcher launcher = Application.getLauncher();
        boolean isHome = isHomeStackVisible(mRunningTaskInfo);
        boolean isOverview = launcher != null && launcher.isInState(LauncherState.OVERVIEW);

        if (isHome && launcher != null) {
            isOverview = launcher.isInState(LauncherState.OVERVIEW);
        }

        // inKeyguardRestrictedInputMode is true while the keyguard restricts input; that sends the
        // gesture to the keyguard mode together with the freshly fetched task.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

        boolean isUseGoogleMinusMode = isUseGoogleMinusScreenMode(launcher);
        // Precedence is assistant edit, keyguard, then laptop mode; all their branches return, so
        // the quick-switch, home and app logic below only runs outside those states.
        if (mIsAssistantInEditMode) {
            return mGestureModeAssistantEdit;
        } else if (isKeyguardRestrictedInputMode) {
            mKeyguardMode.setRunningTaskInfo(mRunningTaskInfo);
            return mKeyguardMode;
        } else if (LauncherModeController.isLaptopMode()) {
            // In laptop mode the launcher's own task gives the laptop home mode; another task gets
            // the laptop app mode only when it allows use, otherwise the empty mode.
            if (isHome) {
                return mGestureModeLaptopHome;
            } else {
                if (mGestureModeLaptopApp.isAllowUseLaptopMode()) {
                    mGestureModeLaptopApp.setRunningTaskInfo(mRunningTaskInfo);
                    return mGestureModeLaptopApp;
                } else {
                    return mGestureModeEmpty;
                }
            }
        }

        Log.d(TAG, "createGes11tureMode: " + isHome + "===" + mAppMode.isIsAnimatingToLauncher() + "==+ +" + mAppMode.isIsAnimatingToRecents() + "==" + mAppMode.isReadyToQuickSwitchMode());
        // Because && binds tighter than ||, quick switch is chosen when mAppMode is ready or when
        // the old mode has a tracker that is ready; either way mAppMode is flagged as a quick
        // switch.
        if (mAppMode.isReadyToQuickSwitchMode()
                || oldGestureMode != null && oldGestureMode.getTracker() != null
                && oldGestureMode.getTracker().getIsReadyToQuickSwitchMode()) {
            mAppMode.setIsQuickSwitchMode(true);
            return mAppMode;
        } else if (isHome || mAppMode.isForceUseAppMode()) {
            if (launcher == null) {
                // With no launcher the gesture gets the empty mode and the home activity is
                // started instead; FLAG_ACTIVITY_NEW_TASK is needed because the context is the
                // Application, not an Activity.
                Intent selector = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                context.startActivity(selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return mGestureModeEmpty;
            }
            if (!launcher.isCreatedSuccessfully()) {
                return mGestureModeEmpty;
            }
            if (isUseGoogleMinusMode){
                return mGestureModeGoogleMinusScreen;
            }
            // Overview leads to the recents mode unless home mode is forced: isOverview true with
            // isForceUseHomeMode() true still returns mHomeMode.
            if (isOverview && !mHomeMode.isForceUseHomeMode()) {
                return mRecentsMode;
            } else {
                return mHomeMode;
            }
        }

        // Any other task is treated as an app: the app mode gets the fetched task and a normal,
        // non-quick-switch start.
        mAppMode.setRunningTaskInfo(mRunningTaskInfo);
        mAppMode.setIsQuickSwitchMode(false);
        return mAppMode;
    }

    /**
     * Main selector: after the blocking checks (pinning, car mode, disabled, forbidden gesture,
     * keyboard window) it fetches the task and walks a fixed precedence of modes.
     */
    public GestureMode createGestureMode(float x, float y) {
        if (isInScreenPinning()) {
            return mGestureModeScreenPinning;
        }
        if (isInCarMode()) {
            return mGestureModeCarMode;
        }
        if (isDisableHomeRecents()) {
            Log.d(TAG, "createGestureMode: isDisableHomeRecents");
            return mGestureModeEmpty;
        }
        if (GestureSoscController.getInstance().isForbidGesture()) {
            Log.d(TAG, "createGestureMode: isForbidGesture");
            return mGestureModeEmpty;
        }
        if (StateManager.Companion.getInstance().isKeyBoardWindowRunning()) {
            Log.d(TAG, "createGestureMode: isKeyBoardWindowRunning");
            return mGestureModeEmpty;
        }
        Context context = Application.getInstance();
        setPreviousGestureRunningTaskInfo(mRunningTaskInfo);
        // Same fetch as in the other overload.
        mRunningTaskInfo = RecentsModel.getInstance(context).getRunningTaskForGesture(!StateManager.Companion.getInstance().notHasHome());
        updateRunningTaskInfoInRemoteAnimStarted();

        Launcher launcher = Application.getLauncher();
        boolean isHome = isHomeStackVisible(mRunningTaskInfo);
        boolean isOverview = false;
        // Overview is only looked at on the home path (launcher task in front or app mode forced);
        // launcher is non-null in the inner test because isOverview is only true when it is.
        if (!isHome && !mAppMode.isForceUseAppMode()) {
            isOverview = false;
        } else {
            isOverview = launcher != null && launcher.isInState(LauncherState.OVERVIEW);
            // A missing recents container, or one playing its exit animation, clears overview, so
            // the gesture then goes through isNeedHomeMode with isOverview false.
            if (isOverview
                    && (launcher.getRecentsContainer() == null
                    || launcher.getRecentsContainer().isExitRecentsAnimating())) {
                isOverview = false;
            }
        }

        // Waiting for the main animation also sends the gesture down the home path at the later
        // branch, even when an app task is in front.
        boolean waitFinishMainAnim = StateManager.Companion.getInstance().isWaitFinishMainAnim();
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
        boolean isUseGoogleMinusMode = isUseGoogleMinusScreenMode(launcher);

        if (mIsAssistantInEditMode) {
            return mGestureModeAssistantEdit;
        } else if (isKeyguardRestrictedInputMode) {
            mKeyguardMode.setRunningTaskInfo(mRunningTaskInfo);
            return mKeyguardMode;
        }else if(Utilities.isContainsRunningTaskActivity(mRunningTaskInfo,null
                ,":com.xiaomi.market.ui.minicard.DetailMiniCardActivity&com.xiaomi.market.ui.minicard.DetailMiniCardActivity")) {
            // Reached when the running task contains an activity named in the string above; such
            // tasks get no gesture handling at all.
            Log.d(TAG, "Includes Activities that do not require gesture,return emptyMode");
            return mGestureModeEmpty;
        } else if (LauncherModeController.isLaptopMode()) {
            if (isHome) {
                return mGestureModeLaptopHome;
            } else {
                if (mGestureModeLaptopApp.isAllowUseLaptopMode()) {
                    mGestureModeLaptopApp.setRunningTaskInfo(mRunningTaskInfo);
                    return mGestureModeLaptopApp;
                } else {
                    return mGestureModeEmpty;
                }
            }
        } else if (GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
            // Split prediction is tested before half-split, and both only after keyguard, the
            // excluded activity and laptop mode are ruled out; the split path then decides by
            // where the touch landed.
            return createSplitGeatureMode(x, y, mRunningTaskInfo);
        } else if (GestureSoscController.getInstance().isPredictAndCallbackHalfSplitMode()) {
            // Half-split receives the launcher so it can test for overview on the touched side's
            // task.
            return createHalfSplitGestureMode(x, y, launcher);
        }

        Log.d(TAG, "createGes11tureMode: " + isHome + "===" + mAppMode.isIsAnimatingToLauncher() + "===" + mAppMode.isIsAnimatingToRecents() + "===" + mAppMode.isReadyToQuickSwitchMode()
                + "===" + waitFinishMainAnim + "===" + Application.getInstance().isClickAppWaitForCallback());
        // Only mAppMode's readiness counts here; unlike the other overload, no earlier mode's
        // tracker is consulted.
        if (mAppMode.isReadyToQuickSwitchMode()) {
            mAppMode.setIsQuickSwitchMode(true);
            return mAppMode;
        } else if (isHome || mAppMode.isForceUseAppMode() || waitFinishMainAnim) {
            if (launcher == null) {
                Intent selector = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
                context.startActivity(selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return mGestureModeEmpty;
            }
            if (!launcher.isCreatedSuccessfully()) {
                return mGestureModeEmpty;
            }
            if (isUseGoogleMinusMode) {
                return mGestureModeGoogleMinusScreen;
            }
            // While an app click is still waiting for its callback, a gesture on the home path is
            // dropped.
            if (Application.getInstance().isClickAppWaitForCallback()) {
                return mGestureModeEmpty;
            }
            // Home mode gets the fetched task; when isNeedHomeMode says no, the recents mode takes
            // the gesture.
            if (isNeedHomeMode(isOverview)) {
                mHomeMode.setRunningTaskInfo(mRunningTaskInfo);
                return mHomeMode;
            }
            return mRecentsMode;
        }
        mAppMode.setRunningTaskInfo(mRunningTaskInfo);
        mAppMode.setIsQuickSwitchMode(false);
        return mAppMode;
    }

    /**
     * A running reuseful opening animation always gives false, meaning recents. Otherwise home
     * mode is needed when not in overview, when home mode is forced, or while waiting for the main
     * animation; e.g. isOverview true with neither flag gives false, so the caller returns
     * mRecentsMode.
     */
    private boolean isNeedHomeMode(boolean isOverview) {
        return !StateManager.Companion.getInstance().isReusefulOpeningAnimRunning()
                && (!isOverview || mHomeMode.isForceUseHomeMode()
                || StateManager.Companion.getInstance().isWaitFinishMainAnim());
    }

    /**
     * A pending half-app quick switch wins over a full-app one. Otherwise a touch in the left or
     * right part of the bottom region drives only that side's task through mHalfAppMode, and a
     * touch elsewhere drives the whole running task through mAppMode, each tagged with the current
     * split state.
     */
    private GestureMode createSplitGeatureMode(float x, float y, RunningTaskInfo taskInfo) {
        Log.v(TAG, "createSplitGeatureMode : " + x + "-" + y);
        if (mHalfAppMode.isReadyToQuickSwitchMode()) {
            mHalfAppMode.setIsQuickSwitchMode(true);
            return mHalfAppMode;
        } else if (mAppMode.isReadyToQuickSwitchMode()) {
            mAppMode.setIsQuickSwitchMode(true);
            return mAppMode;
        }
        if (GestureOperationHelper.REGION_BOTTOM.isLeftRange(x, y)) {
            RunningTaskInfo runningTaskInfo = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
            mHalfAppMode.setRunningTaskInfo(runningTaskInfo);
            mHalfAppMode.setIsQuickSwitchMode(false);
            // 0: left range
            mHalfAppMode.setTouchRange(0);
            mHalfAppMode.setSoscState(GestureSoscController.getInstance().getState());
            return mHalfAppMode;
        } else if (GestureOperationHelper.REGION_BOTTOM.isRightRange(x, y)) {
            RunningTaskInfo runningTaskInfo = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
            mHalfAppMode.setRunningTaskInfo(runningTaskInfo);
            mHalfAppMode.setIsQuickSwitchMode(false);
            // 1: right range
            mHalfAppMode.setTouchRange(1);
            mHalfAppMode.setSoscState(GestureSoscController.getInstance().getState());
            return mHalfAppMode;
        } else {
            mAppMode.setRunningTaskInfo(taskInfo);
            mAppMode.setIsQuickSwitchMode(false);
            mAppMode.setSoscState(GestureSoscController.getInstance().getState());
            return mAppMode;
        }
    }

    private GestureMode createHalfSplitGestureMode(float x, float y, Launcher launcher) {
        RunningTaskInfo runningTaskInfoTopOrLeft = null;
        // 0: left range, 1: right range, 2: neither
        int rangeType = 2;
        if (GestureOperationHelper.REGION_BOTTOM.getLeftRange().contains(x, y)) {
            runningTaskInfoTopOrLeft = GestureSoscController.getInstance().getLeftOrTopRunningTaskInfo();
            rangeType = 0;
        } else if (GestureOperationHelper.REGION_BOTTOM.getRightRange().contains(x, y)) {
            runningTaskInfoTopOrLeft = GestureSoscController.getInstance().getRightOrBottoRunningTaskInfo();
            rangeType = 1;
        }
        // A touch outside both ranges leaves the task null, which counts as home; such a touch
        // therefore always ends in mHalfHomeMode or mHalfRecentsMode, never in the half-app mode
        // with range type 2.
        boolean isHome = runningTaskInfoTopOrLeft == null || isHomeStackVisible(runningTaskInfoTopOrLeft);
        boolean isOverview = isHome && launcher != null && launcher.isInState(LauncherState.OVERVIEW);

        if (mHalfAppMode.isReadyToQuickSwitchMode()) {
            mHalfAppMode.setIsQuickSwitchMode(true);
            return mHalfAppMode;
        }

        // Tested before overview, so a forced-home flag on either half mode beats a forced-recents
        // flag at the next test.
        if ((isHome && !isOverview) || mHalfHomeMode.isForceUseHomeMode() || mHalfAppMode.isForceAppModeToHome()) {
            return mHalfHomeMode;
        }
        if (isOverview || mHalfAppMode.isForceAppModeToRecents()) {
            return mHalfRecentsMode;
        }

        mHalfAppMode.setRunningTaskInfo(runningTaskInfoTopOrLeft);
        mHalfAppMode.setIsQuickSwitchMode(false);
        mHalfAppMode.setTouchRange(rangeType);
        mHalfAppMode.setSoscState(GestureSoscController.getInstance().getState());
        return mHalfAppMode;
    }

    /**
     * Chosen when the launcher reports the overlay with any positive progress, e.g. 0.01; progress
     * 0 or a null launcher gives false.
     */
    private boolean isUseGoogleMinusScreenMode(Launcher launcher) {
        if (launcher != null) {
            boolean isGoogleOverlay = launcher.isGoogleOverlay();
            float process = launcher.getOverLayoutProgress();
            boolean isUseGoogleMinusScreenMode = isGoogleOverlay && process > 0;
            Log.d(TAG, "isGoogleOverlay=" + isGoogleOverlay + "   process=" + process + "   isUseGoogleMinusScreenMode=" + isUseGoogleMinusScreenMode);
            return isUseGoogleMinusScreenMode;
        }
        return false;
    }

    /**
     * Below atLeastAndroidU() the previous task is always cleared, matching the early return in
     * updateRunningTaskInfoInRemoteAnimStarted.
     */
    private void setPreviousGestureRunningTaskInfo(RunningTaskInfo taskInfo) {
        if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            mPreviousGestureRunningTaskInfo = taskInfo;
        } else {
            mPreviousGestureRunningTaskInfo = null;
        }
    }

    /**
     * When a quick switch is pending in either app mode, or a task launch is under way while the
     * fetched task is the launcher's own, the previous gesture's task replaces the fetched one;
     * with no previous task the fetched one stays and an error is logged.
     */
    private void updateRunningTaskInfoInRemoteAnimStarted() {
        if (!com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidU()) {
            return;
        }
        boolean isLauncherPkg = mRunningTaskInfo != null && mRunningTaskInfo.baseActivity != null
                && TextUtils.equals(Application.getInstance().getPackageName(), mRunningTaskInfo.baseActivity.getPackageName());
        if (mAppMode.isReadyToQuickSwitchMode() || mHalfAppMode.isReadyToQuickSwitchMode()
                || ((mAppMode.isLaunchingTask() || mHalfAppMode.isLaunchingTask()) && isLauncherPkg)) {
            if (mPreviousGestureRunningTaskInfo == null) {
                Log.e(TAG, "updateRunningTaskInfoInRemoteAnimStarted: mPreviousGestureRunningTaskInfo is null");
                return;
            }
            mRunningTaskInfo = mPreviousGestureRunningTaskInfo;
            if (mRunningTaskInfo.baseActivity != null) {
                Log.d(TAG, "updateRunningTaskInfoInRemoteAnimStarted: "
                        + "mRunningTaskInfo = " + mRunningTaskInfo.baseActivity.getPackageName());
            }
        }
    }

    /**
     * True only when the task's base activity is in this application's package; a null task or
     * base activity gives false.
     */
    private boolean isHomeStackVisible(TaskInfo info) {
        return info != null && info.baseActivity != null
                && TextUtils.equals(Application.getInstance().getPackageName(), info.baseActivity.getPackageName());
    }
}
