/*
 * Supplies the feed-specific parts of the base transition controller. It writes gesture flags to
 * MIUI settings and runs the rest of the overlay animation. It also tracks the feed service
 * connection and schedules a fallback back to NORMAL. mFeedConnectionConnected is set by the
 * service callbacks and read by both getIsConnectionConnected and isNeedCancelOpenApp.
 * handleCancelOpenApp reposts mCancelOpenAppRunnable 1500 ms later on the workspace. When the
 * runnable runs, it returns to NORMAL only if the launcher is still in FEED_OVERLAY_STATE and the
 * overlay is judged not ready.
 */
package com.miui.home.launcher.overlay.feed;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.Interpolator;

import com.miui.home.recents.util.Executors;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.overlay.LauncherTransitionBaseController;
import com.miui.launcher.utils.MiuiSettingsUtils;

public class LauncherTransitionFeedController extends LauncherTransitionBaseController {

    private boolean mFeedConnectionConnected = false;
    private final FeedLauncherOverlay mFeedLauncherOverlay;

    public LauncherTransitionFeedController(BaseLauncher launcher, FeedLauncherOverlay overlay) {
        super(launcher);
        this.mFeedLauncherOverlay = overlay;
        // The runnable is built once here and reused by every postDelayed. With no launcher or
        // state manager it assumes NORMAL, which fails the state test, so it does nothing.
        mCancelOpenAppRunnable = () -> {
            boolean isNeedCancelOpenApp = isNeedCancelOpenApp();
            LauncherState launcherState = mLauncher != null && mLauncher.getStateManager() != null ?
                    mLauncher.getStateManager().getState() : LauncherState.NORMAL;
            Log.d("FeedOverlayLauncherTransitionController", "cancelOpenApp run, isNeedCancelOpenApp:" + isNeedCancelOpenApp + " state:" + launcherState);
            if(isNeedCancelOpenApp&&launcherState == LauncherState.FEED_OVERLAY_STATE) {
                mOverlayTransitionController.resetCurrentAnimation();
                mLauncher.getStateManager().goToState(LauncherState.NORMAL, true);
            }
        };
    }

    @Override
    protected void setIsUserActionUp(){
        MiuiSettingsUtils.setNewHomeOverlaySceneIsUserActionUp(mLauncher,1);
    }

    @Override
    protected void setShouldOpenApp(float velocity,boolean isFling){
        // The action-up flag is cleared to 0 first; then the base decision is stored and published
        // as 1 or 0.
        MiuiSettingsUtils.setNewHomeOverlaySceneIsUserActionUp(mLauncher,0);
        mShouldOpenApp = shouldOpenApp(velocity,isFling);
        MiuiSettingsUtils.setOverlaySceneShouldLaunchNewHome(mLauncher,(mShouldOpenApp)?1:0);
    }

    @Override
    protected Interpolator getRemainingAnimationInterpolator(boolean shouldOpenApp) {
        // Closing uses the feed alpha-in curve; opening keeps the base interpolator.
        if (!shouldOpenApp) {
            return Interpolators.FEED_OVERLAY_ALPHA_IN;
        }
        return super.getRemainingAnimationInterpolator(true);
    }

    @Override
    protected AnimatorPlaybackController getCurrentAnimation(){
        return (mOverlayTransitionController != null) ? mOverlayTransitionController.getCurrentAnimation() : null;
    }

    @Override
    protected void executeRemainingAnimation(boolean shouldOpenApp){
        // Without a current animation nothing is played, and the launcher stays where the drag
        // left it.
        if(getCurrentAnimation()!=null) {
            // The player is restarted from the current fraction toward the target. For example,
            // progress 0.3 when opening animates from 0.3 to 1 over 500 ms.
            float progress = getCurrentAnimation().getProgressFraction();
            float end = (shouldOpenApp) ? 1.0f : 0.0f;
            ValueAnimator anim = getCurrentAnimation().getAnimationPlayer();
            long remainingAnimDuration = getRemainingAnimationDuration();

            Log.d("FeedOverlayLauncherTransitionController", "executeRemainingAnimation remainingAnimationDuration: " + remainingAnimDuration + " anim.getDuration:" + anim.getDuration());
            // The duration is replaced only by a positive value; otherwise the player keeps its
            // own.
            if (remainingAnimDuration > 0) {
                anim.setDuration(remainingAnimDuration);
            }
            Interpolator interpolator = getRemainingAnimationInterpolator(shouldOpenApp);
            if (interpolator != null) {
                anim.setInterpolator(interpolator);
            }
            anim.setFloatValues(progress, end);
            anim.start();
        }
    }

    @Override
    protected void handleCancelOpenApp() {
        if (mCancelOpenAppRunnable != null) {
            // Removing the pending runnable first keeps at most one queued, and each call restarts
            // the 1500 ms delay.
            removeCancelOpenAppRunnable();
            Log.d("FeedOverlayLauncherTransitionController", "cancelOpenApp postDelayed");
            // With no launcher or workspace, nothing is scheduled, so no fallback happens.
            if(mLauncher != null&&mLauncher.getWorkspace() != null) {
                mLauncher.getWorkspace().postDelayed(mCancelOpenAppRunnable, getCancelOpenAppTime());
            }
        }
    }

    @Override
    protected boolean getIsConnectionConnected() {
        Log.d("FeedOverlayLauncherTransitionController","getIsConnectionConnected:"+mFeedConnectionConnected);
        return mFeedConnectionConnected;
    }

    @Override
    protected float getSuccessTransitionProgress() {
        return 0.5f;
    }

    @Override
    public void onServiceConnected() {
        mFeedConnectionConnected = true;
    }

    @Override
    public void onServiceDisConnected() {
        mFeedConnectionConnected = false;
    }

    @Override
    public void recoveryHomeAnim() {
        super.recoveryHomeAnim();
        Log.d("FeedOverlayLauncherTransitionController","recoveryHomeAnim getState:"+mLauncher.getStateManager().getState());
        // The state is checked on the main executor after the base recovery. Only NORMAL or
        // FEED_OVERLAY_STATE resets the animation and goes to NORMAL; other states are left alone.
        Executors.MAIN_EXECUTOR.execute(() -> {
            if (mLauncher.getStateManager().getState() == LauncherState.NORMAL || mLauncher.getStateManager().getState() == LauncherState.FEED_OVERLAY_STATE) {
                mOverlayTransitionController.resetCurrentAnimation();
                mLauncher.getStateManager().goToState(LauncherState.NORMAL, true);
            }
        });
    }

    private boolean isNeedCancelOpenApp(){
        boolean isOverlayAttached = mFeedLauncherOverlay != null && mFeedLauncherOverlay.isOverlayAttached();
        int isOverlayReadyToShow = (mFeedLauncherOverlay!=null)?mFeedLauncherOverlay.isOverlayReadyToShow():-1;
        boolean getIsNeedCancelOpenApp = false;
        // When connected and attached, cancelling depends on the ready value being 0. Otherwise
        // cancelling is always required, including when there is no overlay (ready -1, not
        // attached).
        if(mFeedConnectionConnected && isOverlayAttached){
            getIsNeedCancelOpenApp = isOverlayReadyToShow == 0;
        }else{
            getIsNeedCancelOpenApp = true;
        }
        Log.d("FeedOverlayLauncherTransitionController", "isNeedCancelOpenApp called, mFeedConnectionConnected:" + mFeedConnectionConnected + " isOverlayAttached:" + isOverlayAttached + " isOverlayReadyToShow:" + isOverlayReadyToShow + " isNeedCancelOpenApp:" + getIsNeedCancelOpenApp);
        return getIsNeedCancelOpenApp;
    }

    protected long getRemainingAnimationDuration() {
        // executeRemainingAnimation uses this as the duration for finishing the gesture animation.
        return 500;
    }

    @Override
    protected long getCancelOpenAppTime() {
        // handleCancelOpenApp waits this long before the fallback runnable checks the overlay.
        return 1500;
    }
}
