package com.miui.home.launcher.overlay;

import android.content.res.Configuration;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.util.LauncherStateSwitch;

/**
 * Turns the scroll of an overlay screen into the launcher state transition toward the overlay's
 * state: the scroll progress scrubs a playback controller, and the subclass picks the final state
 * when the scroll ends.
 */
public abstract class OverlayTransitionController implements LauncherOverlayCallbacks,
        LauncherStateManager.StateHandler, LauncherStateSwitch {
    protected final BaseLauncher mLauncher;
    protected LauncherOverlay mLauncherOverlay;
    protected AnimatorPlaybackController mCurrentAnimation;
    /** Flags of the last hide request; bit 4 keeps the next scroll from marking overlay scrolling. */
    protected int mAnimFlag;
    /** The overlay's last alpha and scale set through setAlphaAndScaleAsync. */
    protected float mAlpha = 1f;
    protected float mScale = 1f;
    private boolean mForward;
    private boolean mScrolling;

    public OverlayTransitionController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    /**
     * Creates mCurrentAnimation for a scroll starting at the given progress; returns whether it
     * runs from the workspace toward the overlay.
     */
    protected abstract boolean initCurrentAnimation(float progress);

    protected abstract LauncherState getThisState();

    public abstract boolean isShow();

    /** Gives the attached overlay its alpha and scale. */
    public void setAlphaAndScale(float alpha, float scale) {
        if (mLauncherOverlay != null) {
            mLauncherOverlay.setAlphaAndScale(alpha, scale);
        }
    }

    /** The same, off the caller's thread: the overlay is told over a remote call. */
    public void setAlphaAndScaleAsync(float alpha, float scale) {
        mAlpha = alpha;
        mScale = scale;
        com.miui.home.launcher.common.BackgroundThread.post(() -> setAlphaAndScale(alpha, scale));
    }

    public void setOverlay(LauncherOverlay overlay) {
        mLauncherOverlay = overlay;
        if (overlay != null) {
            overlay.setOverlayCallbacks(this);
        }
    }

    @Override
    public void onScrollStart(float progress) {
        mScrolling = true;
        mForward = initCurrentAnimation(progress);
        if (mCurrentAnimation != null) {
            mCurrentAnimation.dispatchOnStart();
        }
    }

    @Override
    public void onScrollChanged(float progress) {
        setLauncherWindowAlphaOnScrollChanged(progress);
        if (mCurrentAnimation != null) {
            mCurrentAnimation.setPlayFraction(mForward ? progress : 1 - progress);
        }
    }

    @Override
    public void onScrollEnd(float progress) {
        mScrolling = false;
        mAnimFlag = 0;
        resetCurrentAnimation();
    }

    /** Fades the launcher window out as the overlay comes in. */
    public void setLauncherWindowAlphaOnScrollChanged(float progress) {
        mLauncher.setLauncherWindowAlpha(1f - progress);
    }

    public AnimatorPlaybackController getCurrentAnimation() {
        return mCurrentAnimation;
    }

    public void resetCurrentAnimation() {
        mCurrentAnimation = null;
    }

    public void reset() {
        mScrolling = false;
        resetCurrentAnimation();
    }

    public void showOverlay(boolean anim) {
        if (mLauncherOverlay != null) {
            mLauncherOverlay.showOverlay(anim);
        }
    }

    public void hideOverlay(int flag) {
        mAnimFlag = flag;
        if (mLauncherOverlay != null) {
            mLauncherOverlay.hideOverlay(flag);
        }
    }

    /** Shows the overlay when entering this controller's state and hides it when leaving it. */
    protected void hideOrShowOverlayIfNeeded(LauncherState toState, LauncherState fromState, boolean anim) {
        if (mLauncherOverlay == null) {
            return;
        }
        if (toState == getThisState()) {
            mLauncherOverlay.showOverlay(anim);
        } else if (fromState == getThisState()) {
            mLauncherOverlay.hideOverlay(anim ? 1 : 0);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        reset();
    }

    @Override
    public boolean canCancel() {
        return !mScrolling;
    }
}
