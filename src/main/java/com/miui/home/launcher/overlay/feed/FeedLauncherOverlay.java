/*
 * Feed overlay callback that registers itself as the launcher's feed overlay when built and
 * records whether the overlay service is attached. It decides when the launcher runs the feed
 * animation itself: isDoAnimationBySelf is true only while the new effect is on and
 * mIsDoAnimationBySelf is set. Attaching only arms a pending close, which takes effect at the end
 * of the next scroll interaction or overlay scroll; detaching or binding death sets the flag true
 * again and restores the home animation through the transition controller. Under the new effect,
 * both construction and detach write 0 to the overlay-scene setting. It can also ask the remote
 * overlay whether it is ready to show.
 */
package com.miui.home.launcher.overlay.feed;

import android.os.BaseBundle;
import android.util.Log;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.overlay.LauncherOverlay;
import com.miui.home.launcher.overlay.LauncherOverlayCallbacks;
import com.miui.home.launcher.overlay.LauncherOverlayMIUI;
import com.miui.home.launcher.overlay.LauncherTransitionBaseController;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class FeedLauncherOverlay extends LauncherOverlayMIUI {
    private boolean mIsDoAnimationBySelf = true;
    /**
     * Armed when the service attaches; consumed by closeDoAnimationBySelf.
     */
    private boolean mNeedCloseDoAnimationBySelf = false;

    public FeedLauncherOverlay(BaseLauncher launcher) {
        super(launcher);
        setLauncherOverlay(this);
        if (LauncherState.FEED_OVERLAY_STATE.isNewEffect()) {
            MiuiSettingsUtils.setOverlaySceneShouldLaunchNewHome(this.mLauncher, 0);
        }
    }

    public void setLauncherOverlay(LauncherOverlay launcherOverlay) {
        this.mLauncher.setFeedOverlay(launcherOverlay);
    }

    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        this.mLauncherOverlayCallbacks = callbacks;
        // The callbacks are always stored, but they are forwarded only when a transition
        // controller exists.
        if (this.mLauncherTransitionBaseController != null) {
            this.mLauncherTransitionBaseController.setOverlayCallbacks(callbacks);
        }
    }

    public void onServiceStateChanged(boolean overlayAttached) {
        FeedOverlayState state = LauncherState.FEED_OVERLAY_STATE;
        Log.d("FeedLauncherOverlay", "OverlayReconnectMessage onServiceStateChanged: overlayAttached:" + overlayAttached + " isNewHomeNewDynamicEffect:" + state.isNewEffect() + " mWasOverlayAttached:" + this.mWasOverlayAttached);
        // The flags are updated before any recovery, and mWasOverlayAttached is assigned last, so
        // the log line above still shows the previous attachment state.
        setBySelfWhenServiceChanged(overlayAttached);
        if (!overlayAttached) {
            recoveryHomeAnim();
            if (state.isNewEffect()) {
                MiuiSettingsUtils.setOverlaySceneShouldLaunchNewHome(this.mLauncher, 0);
            }
        }
        this.mWasOverlayAttached = overlayAttached;
    }

    /**
     * Example: attach sets the pending flag and leaves self-animation true; the next scroll end
     * turns self-animation off; a detach turns it back on but does not clear a pending flag that
     * is still armed.
     */
    private void setBySelfWhenServiceChanged(boolean overlayAttached) {
        if (overlayAttached) {
            this.mNeedCloseDoAnimationBySelf = true;
        } else {
            this.mIsDoAnimationBySelf = true;
        }
    }

    public void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
    }

    /**
     * Reports the value stored by the most recent onServiceStateChanged call.
     */
    public boolean isOverlayAttached() {
        return this.mWasOverlayAttached;
    }

    public void onScrollInteractionEnd(float progress, boolean attached) {
        super.onScrollInteractionEnd(progress, attached);
        closeDoAnimationBySelf();
    }

    public void onOverlayScrollEnd(float progress) {
        super.onOverlayScrollEnd(progress);
        closeDoAnimationBySelf();
        // Unlike the detach path, this writes 0 to the scene setting whether or not the new effect
        // is on.
        MiuiSettingsUtils.setOverlaySceneShouldLaunchNewHome(this.mLauncher, 0);
    }

    private void closeDoAnimationBySelf() {
        if (this.mNeedCloseDoAnimationBySelf) {
            this.mIsDoAnimationBySelf = false;
            this.mNeedCloseDoAnimationBySelf = false;
        }
    }

    public void onBindingDied() {
        // Binding death restores self-animation directly, without going through the pending flag.
        this.mIsDoAnimationBySelf = true;
        recoveryHomeAnim();
    }

    public void onServiceConnected() {
        if (this.mLauncherTransitionBaseController != null) {
            this.mLauncherTransitionBaseController.onServiceConnected();
        }
    }

    private void recoveryHomeAnim() {
        // With no controller, nothing happens; otherwise it is told the service disconnected
        // before the home animation is recovered.
        if (this.mLauncherTransitionBaseController != null) {
            this.mLauncherTransitionBaseController.onServiceDisConnected();
            this.mLauncherTransitionBaseController.recoveryHomeAnim();
        }
    }

    public LauncherTransitionBaseController getLauncherTransitionController(BaseLauncher launcher) {
        return new LauncherTransitionFeedController(launcher, this);
    }

    public boolean isDoAnimationBySelf() {
        // Both conditions are required, so with the new effect off this returns false regardless
        // of the field.
        return LauncherState.FEED_OVERLAY_STATE.isNewEffect() && this.mIsDoAnimationBySelf;
    }

    protected String getLogTag() {
        return "FeedLauncherOverlay";
    }

    /** Returns -1 when the overlay could not be asked, otherwise 1 if it is ready to show and 0 if not. */
    public int isOverlayReadyToShow() {
        BaseBundle result = null;
        try {
            if (this.mClient != null) {
                // A null client, a null reply or any exception all leave result null, which yields
                // -1.
                result = this.mClient.callOverlay("method_isOverlayReadyToShow", "", null);
            }
        } catch (Exception e) {
            Log.e(getLogTag(), String.valueOf(e.getMessage()));
        }
        if (result == null) {
            return -1;
        }
        // A reply without the key counts as not ready and yields 0.
        return result.getBoolean("isOverlayReadyToShow", false) ? 1 : 0;
    }
}
