/*
 * Decides whether a back gesture may interrupt an app-opening animation and triggers that
 * interruption on the main thread. At construction it registers with ActivityObserverLauncherImpl,
 * so any activity resume clears the launching-but-not-resumed flag. enableBackBreakOpenAnim sets
 * that flag and shows the back stub window. A break needs a nav stub view, a running open
 * animation and a split-screen pre-state of -1. On top of that, either the flag must be set or the
 * animation must still be below the back-break threshold.
 */
package com.miui.home.recents;

import android.content.Intent;
import android.util.Log;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.launcher.Application;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.util.LogPersistenceHelper;

public class BackGestureBreakController implements IBackGestureBreakController {
    /**
     * True from enableBackBreakOpenAnim until the next dispatched activity resume.
     */
    private boolean mAppLaunchingButNotResume;
    private final ActivityObserverLauncher.ActivityObserverCallback mActivityStateObserver;

    public BackGestureBreakController() {
        mAppLaunchingButNotResume = false;
        mActivityStateObserver = new ActivityObserverLauncher.ActivityObserverCallback() {
            @Override
            public void activityResumed(Intent intent) {
                setAppLaunchingButNotResume(false);
            }
        };
        // Registering in the constructor means resumes clear the flag from the moment the
        // controller exists.
        ActivityObserverLauncherImpl.getInstance().addCallback(mActivityStateObserver);
    }

    private boolean isOpenAnimRunning() {
        return StateManager.Companion.getInstance().isOpenAnimRunning();
    }

    private NavStubView getNavStubView() {
        BaseRecentsImpl baseRecentsImpl = Application.getInstance().getRecentsImpl();
        if (baseRecentsImpl != null) {
            return baseRecentsImpl.getNavStubView();
        }
        Log.d("BackGestureBreakController", "getRecentsImpl is null, return.");
        return null;
    }

    /**
     * Re-checks the running animation on the main thread because it may end between this call and
     * the posted task. Without a nav stub view, nothing happens.
     */
    public void breakOpenAnim() {
        Log.d("BackGestureBreakController", "breakOpenAnim");
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(
                () -> {
                    if (!StateManager.Companion.getInstance().isOpenAnimRunning()) {
                        Log.d("BackGestureBreakController", "breakOpenAnim, open anim not running, return");
                        return;
                    }
                    Log.d("BackGestureBreakController", "breakOpenAnim, run");
                    NavStubView navStubView = getNavStubView();
                    if (navStubView != null) {
                        navStubView.executeBackGestureBreak();
                    }
                }
        );
    }

    /**
     * Checks run in order, and the first failing check is logged. Example: with a nav stub view, a
     * running open animation and a pre-state of -1, the result is true whenever the flag is set,
     * even past the threshold. It is false only when the flag is clear and the animation is over
     * the threshold.
     */
    public boolean canUseBackGestureBreakOpenAnim() {
        if (getNavStubView() == null) {
            LogPersistenceHelper.asyncFileLoggerLevelDebug("BackGestureBreakController", "canUseBackGestureBreakOpenAnim, mNavStubView is null.");
            return false;
        } else if (!isOpenAnimRunning()) {
            LogPersistenceHelper.asyncFileLoggerLevelDebug("BackGestureBreakController", "canUseBackGestureBreakOpenAnim, openAnim not running");
            return false;
        } else if (SoscSplitScreenController.getInstance().getPreState() != -1) {
            LogPersistenceHelper.asyncFileLoggerLevelDebug("BackGestureBreakController", "canUseBackGestureBreakOpenAnim, isSplitMode() or isHalfSplitMode(), disable break anim");
            return false;
        } else if (mAppLaunchingButNotResume || isOpenAnimBelowBackBreakThreshold()) {
            return true;
        } else {
            LogPersistenceHelper.asyncFileLoggerLevelDebug("BackGestureBreakController", "canUseBackGestureBreakOpenAnim, app resumed and openAnim over threshold.");
            return false;
        }
    }

    /**
     * Requires both a running open animation and the state manager reporting that recents has been
     * initialized.
     */
    public boolean isBackGestureAnimRunning() {
        return isOpenAnimRunning() && StateManager.Companion.getInstance().hasRecentInit();
    }

    public boolean isOpenAnimBelowBackBreakThreshold() {
        return StateManager.Companion.getInstance().isOpenAnimBelowBackBreakThreshold();
    }

    public void setAppLaunchingButNotResume(boolean appLaunchingButNotResume) {
        Log.d("BackGestureBreakController", "mAppLaunchingButNotResume= " + appLaunchingButNotResume);
        mAppLaunchingButNotResume = appLaunchingButNotResume;
    }

    public void enableBackBreakOpenAnim() {
        setAppLaunchingButNotResume(true);
        BaseRecentsImpl recentsImpl = Application.getInstance().getRecentsImpl();
        if (recentsImpl != null) {
            recentsImpl.showBackStubWindow(true);
        }
    }
}
