/*
 * Drives the launcher state machine for the international search overlay from scroll progress, and
 * applies state changes to the overlay itself. onScrollEnd picks the target state from the final
 * progress. setState and setStateWithAnimation show the overlay only when a transition starts from
 * the overlay state, and hide it in every other case.
 */
package com.miui.home.launcher.overlay.internationalsearch;

import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.overlay.OverlayTransitionController;

public class InternationalSearchOverlayTransitionController extends OverlayTransitionController {

    public InternationalSearchOverlayTransitionController(BaseLauncher l) {
        super(l);
    }

    @Override
    protected LauncherState getThisState() {
        return LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE;
    }

    /**
     * leaves the window alpha unchanged while scrolling
     */
    @Override
    public void setLauncherWindowAlphaOnScrollChanged(float finalProgress) {
    }

    @Override
    public void onScrollStart(float currentProgress) {
        super.onScrollStart(currentProgress);
    }

    @Override
    public void onScrollEnd(float endProgress) {
        super.onScrollEnd(endProgress);
        LauncherState targetState;
        // Only a progress of exactly 1 lands in the overlay state. For example, 0.99 while the
        // overlay state is active goes to NORMAL, and any value below 1 from another state keeps
        // the current state.
        if (Float.compare(endProgress, 1) == 0) {
            targetState = LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE;
        } else {
            if (mLauncher.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
                targetState = LauncherState.NORMAL;
            } else {
                targetState = mLauncher.getStateManager().getState();
            }
        }
        Log.d("SearchOverlayTransitionController", "onScrollEnd progress:" + endProgress + " target:" + targetState);
        // An OVERVIEW target is not re-entered; the running state animation is cancelled instead.
        if (targetState != LauncherState.OVERVIEW) {
            mLauncher.getStateManager().goToState(targetState, false);
        } else {
            mLauncher.getStateManager().cancelAnimation();
        }
    }

    @Override
    public void reset() {
        // Resetting leaves any state other than the overlay state untouched.
        if (mLauncher.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE)) {
            mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
        }
    }

    /**
     * @return whether the current state is the overlay state or an overlay animation is running
     */
    @Override
    public boolean isShow() {
        Log.d("SearchOverlayTransitionController", "isShow mCurrentAnimation:" + mCurrentAnimation
                + " currentState:" + mLauncher.getStateManager().getState());
        return mCurrentAnimation != null
                || mLauncher.isInState(LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE);
    }

    @Override
    public void setState(LauncherState fromState, LauncherState toState) {
        if (mLauncherOverlay == null) {
            return;
        }
        if (fromState != LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE) {
            mLauncherOverlay.hideOverlay(0);
        } else {
            mLauncherOverlay.showOverlay(false);
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState fromState,
                                      LauncherState toState, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        // User-controlled transitions leave the overlay as it is; only the others show or hide it
        // here.
        if (config.userControlled) {
            return;
        }
        if (mLauncherOverlay == null) {
            return;
        }
        if (fromState != LauncherState.INTERNATIONAL_SEARCH_OVERLAY_STATE) {
            // Animated hides pass 1, where the immediate path in setState passes 0.
            mLauncherOverlay.hideOverlay(1);
        } else {
            mLauncherOverlay.showOverlay(true);
        }
    }

    @Override
    protected boolean initCurrentAnimation(float endProgress) {
        // An animation is set up only when the scroll ends at or below a progress of 0.
        return endProgress <= 0;
    }
}
