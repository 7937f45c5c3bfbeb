package com.miui.home.launcher.touch;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.Utilities;

/**
 * Turns the nested scroll of the feed view into the feed transition: pulling the feed down past
 * its top moves it out, and on release the feed either leaves for the home screen or comes back.
 */
public class FeedSwipeController {
    /** Pull distance, as a share of the screen height, at which the feed is fully pulled out. */
    private static final float PULL_RANGE = 0.5f;
    /** Pull progress past which a release without a fling leaves the feed. */
    private static final float LEAVE_PROGRESS = 0.3f;

    private final BaseLauncher mLauncher;
    private boolean mStartNestedScroll;
    private float mPullProgress;

    public FeedSwipeController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public boolean isLauncherNormalState() {
        return mLauncher.isInState(LauncherState.NORMAL);
    }

    public boolean isMiniusOneScreenShow() {
        return mLauncher.isMinusScreenShowing();
    }

    /** Marks that a new nested scroll gesture began in the feed. */
    public void setStartNestedScroll(boolean startNestedScroll) {
        mStartNestedScroll = startNestedScroll;
    }

    public void onStartNestScroll() {
        mPullProgress = 0;
    }

    /** The feed has been pulled down by the given distance past its top. */
    public void onNestScrolling(int pulledDistance) {
        if (!mStartNestedScroll) {
            return;
        }
        float range = mLauncher.getResources().getDisplayMetrics().heightPixels * PULL_RANGE;
        mPullProgress = Utilities.boundToRange(pulledDistance / range, 0f, 1f);
        mLauncher.getFeedTransController().setProgress(1f - mPullProgress);
    }

    /**
     * The pull ended: a fling or a long enough pull leaves the feed, anything else brings it back.
     */
    public void onStopNestScroll(float velocity, boolean fling) {
        if (!mStartNestedScroll) {
            return;
        }
        mStartNestedScroll = false;
        boolean leave = (fling && velocity > 0) || mPullProgress > LEAVE_PROGRESS;
        mPullProgress = 0;
        autoShowHideFeed(true, !leave);
    }

    /** Shows the feed (forward) or goes back to the home screen, animated when the user asked. */
    public void autoShowHideFeed(boolean isUserAction, boolean isForward) {
        mLauncher.getFeedTransController().setProgress(isForward ? 1f : 0f);
        mLauncher.getStateManager().goToState(isForward ? LauncherState.FEED_STATE : LauncherState.NORMAL,
                isUserAction);
    }
}
