/*
 * Drives the launcher state animation between the current state and the search overlay while the
 * overlay is scrolled. initCurrentAnimation picks the direction from the sign of interactionBegin
 * and builds the animation using the search state's transition duration. onScrollEnd then settles
 * on a final state based on whether progress reached exactly 1. The launcher window stays fully
 * opaque throughout. State-manager changes show or hide the overlay, except when the animation is
 * user controlled.
 */
package com.miui.home.launcher.overlay.search;

import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.recents.RecentsWindowController;

public class SearchOverlayTransitionController extends OverlayTransitionController {

    public SearchOverlayTransitionController(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    public void onScrollStart(float interactionBegin) {
        super.onScrollStart(interactionBegin);
    }

    protected boolean initCurrentAnimation(float interactionBegin) {
        // Float.compare treats -0.0 as below 0 and NaN as above it. Example: 0 opens, animating
        // from the current state to the search overlay. 0.4 closes, animating to OVERVIEW if the
        // launcher is in overview and to NORMAL otherwise. The returned flag is true when opening.
        boolean fromWorkspace = Float.compare(interactionBegin, .0f) <= 0;
        LauncherState fromState = fromWorkspace ? mLauncher.getStateManager().getState() : LauncherState.SEARCH_OVERLAY_STATE;
        LauncherState toState = fromWorkspace ? LauncherState.SEARCH_OVERLAY_STATE : (mLauncher.isInState(LauncherState.OVERVIEW) ? LauncherState.OVERVIEW : LauncherState.NORMAL);
        mCurrentAnimation = mLauncher.getStateManager().createAnimationToNewWorkspace(fromState, toState,
                LauncherState.SEARCH_OVERLAY_STATE.transitionDuration, this);
        return fromWorkspace;
    }

    public void onScrollEnd(float finalProgress) {
        super.onScrollEnd(finalProgress);
        LauncherState finalState;
        // Only exact full progress keeps the overlay. Any other value either leaves search for
        // NORMAL or stays in the current state.
        if (Float.compare(finalProgress, 1.0f) == 0) {
            if (RecentsWindowController.Companion.isInRecentWindowOverViewState(mLauncher.getStateManager())) {
                // In the recents window's overview state, no state change is made.
                return;
            }
            finalState = LauncherState.SEARCH_OVERLAY_STATE;
        } else if (mLauncher.isInState(LauncherState.SEARCH_OVERLAY_STATE)) {
            finalState = LauncherState.NORMAL;
        } else {
            finalState = mLauncher.getStateManager().getState();
        }
        // OVERVIEW is not re-entered through goToState; the pending animation is cancelled
        // instead.
        if (finalState != LauncherState.OVERVIEW) {
            mLauncher.getStateManager().goToState(finalState, false);
        } else {
            mLauncher.getStateManager().cancelAnimation();
        }
    }

    @Override
    public void setLauncherWindowAlphaOnScrollChanged(float progress) {
        mLauncher.setLauncherWindowAlpha(1f);
    }

    @Override
    public boolean isShow() {
        Log.d("SearchOverlayTransitionController", "isShow mCurrentAnimation:" + mCurrentAnimation
                + " currentState:" + mLauncher.getStateManager().getState());
        // Counts as shown while an animation exists, even before the search state is reached.
        return mCurrentAnimation != null || mLauncher.isInState(LauncherState.SEARCH_OVERLAY_STATE);
    }

    @Override
    protected LauncherState getThisState() {
        return LauncherState.SEARCH_OVERLAY_STATE;
    }

    @Override
    public void setState(LauncherState state, LauncherState fromState) {
        hideOrShowOverlayIfNeeded(state, fromState, false);
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, LauncherState fromState, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        // User-controlled animations skip the overlay show/hide here.
        if (config.userControlled) {
            return;
        }
        hideOrShowOverlayIfNeeded(toState, fromState, true);
    }
}
