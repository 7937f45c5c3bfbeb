/*
 * Builds and settles the state animation between the workspace and the feed overlay.
 * initCurrentAnimation picks the direction from the sign of transitionLength. onScrollChanged
 * forwards progress to the base only in NORMAL or FEED_OVERLAY_STATE, but always stores it in
 * mProgress. onScrollEnd picks the final state from the end velocity. The state manager's
 * overlay-scrolling flag is set on scroll start unless bit 4 of mAnimFlag is set, and cleared on
 * scroll end or when progress arrives outside those two states.
 */
package com.miui.home.launcher.overlay.feed;

import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.recents.RecentsWindowController;

public class FeedOverlayTransitionController extends OverlayTransitionController {

    private float mProgress;

    public FeedOverlayTransitionController(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    protected boolean initCurrentAnimation(float transitionLength) {
        // A length of zero or less opens from the current state to the feed. A positive length
        // closes the feed to OVERVIEW if the launcher is in it, otherwise to NORMAL. The duration
        // comes from the assistant overlay state. The return value is true when opening.
        boolean fromWorkspaceToOverlay = transitionLength <= 0;
        LauncherState fromState = fromWorkspaceToOverlay
                ? mLauncher.getStateManager().getState() : LauncherState.FEED_OVERLAY_STATE;
        LauncherState toState = fromWorkspaceToOverlay ?
                LauncherState.FEED_OVERLAY_STATE : (mLauncher.isInState(LauncherState.OVERVIEW) ? LauncherState.OVERVIEW : LauncherState.NORMAL);

        mCurrentAnimation = mLauncher.getStateManager().createAnimationToNewWorkspace(fromState, toState,
                LauncherState.ASSISTANT_OVERLAY_STATE.transitionDuration, this);
        return fromWorkspaceToOverlay;
    }

    @Override
    public void onScrollStart(float velocity) {
        if ((mAnimFlag & 4) == 0) {
            mLauncher.getStateManager().setOverlayScrolling(true);
        }
        super.onScrollStart(velocity);
    }

    @Override
    public void onScrollEnd(float velocity) {
        super.onScrollEnd(velocity);
        mLauncher.getStateManager().setOverlayScrolling(false);
        LauncherState state;
        // Only a velocity of exactly 1f settles on the feed, unless the recents window is in its
        // overview state. In that case the method returns without changing state, though the
        // scrolling flag is already cleared. Any other velocity leaves the feed for NORMAL, or
        // re-applies the current state.
        if (Float.compare(velocity, 1f) == 0) {
            if (RecentsWindowController.Companion.isInRecentWindowOverViewState(mLauncher.getStateManager())) {
                return;
            }
            state = LauncherState.FEED_OVERLAY_STATE;
        } else if (mLauncher.isInState(LauncherState.FEED_OVERLAY_STATE)) {
            state = LauncherState.NORMAL;
        } else {
            state = mLauncher.getStateManager().getState();
        }
        // OVERVIEW is never re-entered here; the pending animation is cancelled instead.
        if (state != LauncherState.OVERVIEW) {
            mLauncher.getStateManager().goToState(state, false);
        } else {
            mLauncher.getStateManager().cancelAnimation();
        }
    }

    @Override
    public boolean isShow() {
        Log.d("FeedOverlayTransitionController","mCurrentAnimation:"+mCurrentAnimation+" curState:"+mLauncher.getStateManager().getState());
        // This counts as showing while an animation exists, even before the feed state is reached.
        return mCurrentAnimation != null || mLauncher.isInState(LauncherState.FEED_OVERLAY_STATE);
    }

    @Override
    protected LauncherState getThisState() {
        return LauncherState.FEED_OVERLAY_STATE;
    }

    @Override
    public void setState(LauncherState state, LauncherState cameFrom) {
        hideOrShowOverlayIfNeeded(state, cameFrom, false);
        // Only with the new effect and a progress strictly between 0 and 1 (for example 0.4) is
        // the running animation marked as not cancelled. At 0 or 1 it is left as it is.
        if (state == LauncherState.FEED_OVERLAY_STATE && canHideShowOverlayWithAnim()) {
            if (mCurrentAnimation != null) {
                mCurrentAnimation.setTargetCancelled(false);
            }
        }
    }

    @Override
    public void onScrollChanged(float progress) {
        if (inAnimationState()) {
            super.onScrollChanged(progress);
        } else if(mLauncher.getStateManager().isOverlayScrolling()){
            mLauncher.getStateManager().setOverlayScrolling(false);
        }
        // Progress is stored even when it is not forwarded, so canHideShowOverlayWithAnim sees the
        // latest value.
        mProgress = progress;
    }

    private boolean inAnimationState() {
        return mLauncher.isInState(LauncherState.FEED_OVERLAY_STATE) || mLauncher.isInState(LauncherState.NORMAL);
    }

    private boolean canHideShowOverlayWithAnim() {
        return LauncherState.FEED_OVERLAY_STATE.isNewEffect()&&mProgress>0&&mProgress<1;
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, LauncherState fromState, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        // User-controlled transitions are driven by the drag itself, so the overlay is not shown
        // or hidden here.
        if (config.userControlled) {
            return;
        }
        hideOrShowOverlayIfNeeded(toState, fromState, true);
    }

    public boolean isOverlayAttached() {
        return mLauncherOverlay != null && mLauncherOverlay.isOverlayAttached();
    }
}
