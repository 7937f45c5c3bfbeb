package com.miui.home.recents;

/** Lets a back gesture break off an app's open animation and go back home. */
public interface IBackGestureBreakController {
    void breakOpenAnim();

    boolean canUseBackGestureBreakOpenAnim();

    boolean isBackGestureAnimRunning();

    boolean isOpenAnimBelowBackBreakThreshold();

    void setAppLaunchingButNotResume(boolean appLaunchingButNotResume);

    void enableBackBreakOpenAnim();
}
