/*
 * Runs the launcher's own side of an overlay swipe. On begin it starts the overlay transition
 * controller and captures its current animation, and on change it forwards progress. On end a
 * subclass sets mShouldOpenApp, and the animation then plays to 1 or back to 0. On success while
 * the connection is down, a subclass-provided cancel runnable is posted on the workspace after a
 * delay; onServiceConnected and recoveryHomeAnim remove it.
 */
package com.miui.home.launcher.overlay;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.animation.Interpolator;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.util.FlingBlockCheck;

public abstract class LauncherTransitionBaseController implements LauncherTransitionCallbacks {
    private static final String TAG = "LauncherTransitionBaseController";

    protected BaseLauncher mLauncher;
    protected boolean mShouldOpenApp = false;
    private final FlingBlockCheck mFlingBlockCheck = new FlingBlockCheck();
    protected AnimatorPlaybackController mCurrentAnimation;
    protected OverlayTransitionController mOverlayTransitionController;
    /**
     * A value of 1 expects a negative velocity sign for a successful fling, and any other value
     * expects a positive one.
     */
    private int mSwipeDirection;
    protected Runnable mCancelOpenAppRunnable;

    public LauncherTransitionBaseController(BaseLauncher launcher) {
        this.mLauncher = launcher;
    }

    protected abstract void setShouldOpenApp(float velocity, boolean fling);

    protected abstract void setIsUserActionUp();

    protected abstract boolean getIsConnectionConnected();

    protected abstract float getSuccessTransitionProgress();

    protected abstract long getCancelOpenAppTime();

    protected void removeCancelOpenAppRunnable() {
        Log.d(TAG, "removeCancelOpenAppRunnable");
        this.mLauncher.getWorkspace().removeCallbacks(mCancelOpenAppRunnable);
    }

    public void onServiceConnected() {
        Log.d(TAG, "onServiceConnected");
        removeCancelOpenAppRunnable();
    }

    public void setOverlayCallbacks(LauncherOverlayCallbacks callbacks) {
        // Callbacks of any other type leave the previous controller in place rather than clearing
        // it.
        if (callbacks instanceof OverlayTransitionController) {
            this.mOverlayTransitionController = (OverlayTransitionController) callbacks;
        }
    }

    public void onScrollInteractionBegin() {
        Log.d(TAG, "onScrollInteractionBegin: ");
        setIsUserActionUp();
        if (mOverlayTransitionController != null) {
            // The animation is read after onScrollStart so it belongs to the transition just
            // started; without a controller, mCurrentAnimation keeps its old value.
            mOverlayTransitionController.onScrollStart(0);
            mCurrentAnimation = mOverlayTransitionController.getCurrentAnimation();
        }
    }

    public void onScrollChange(float progress) {
        Log.d(TAG, "onScrollChange: progress:" + progress + " mOverlayTransitionController:" + mOverlayTransitionController);
        if (mOverlayTransitionController != null) {
            mOverlayTransitionController.onScrollChanged(progress);
        }
    }

    public void onScrollInteractionEnd(float velocity, boolean fling) {
        // setShouldOpenApp must update mShouldOpenApp before the animation and the branch below
        // read it.
        setShouldOpenApp(velocity, fling);
        executeRemainingAnimation(mShouldOpenApp);
        Log.d(TAG, "onScrollInteractionEnd mShouldOpenApp: " + mShouldOpenApp + " mOverlayTransitionController:" +
                mOverlayTransitionController);
        if (!mShouldOpenApp) {
            if (mOverlayTransitionController != null) {
                mOverlayTransitionController.resetCurrentAnimation();
            }
            // On failure the transition's animation is reset and the launcher goes back to the
            // NORMAL state.
            mLauncher.getStateManager().goToState(LauncherState.NORMAL, false);
        } else {
            handleCancelOpenApp();
        }
    }

    protected void handleCancelOpenApp() {
        // The delayed cancel is scheduled only while disconnected and when a subclass has set the
        // runnable; any earlier post is removed first, so only one stays pending.
        if (!getIsConnectionConnected() && mCancelOpenAppRunnable != null) {
            removeCancelOpenAppRunnable();
            Log.d(TAG, "cancelOpenApp postDelayed");
            this.mLauncher.getWorkspace().postDelayed(mCancelOpenAppRunnable, getCancelOpenAppTime());
        }
    }

    protected void executeRemainingAnimation(boolean shouldOpenApp) {
        if (getCurrentAnimation() != null) {
            float result;
            float progress = getCurrentAnimation().getProgressFraction();
            if (shouldOpenApp) {
                result = 1;
            } else {
                result = 0;
            }
            ValueAnimator animator = getCurrentAnimation().getAnimationPlayer();
            // The player runs from the current fraction to the target, for example from 0.6 to 1
            // on success or from 0.6 to 0 on failure.
            animator.setFloatValues(progress, result);
            animator.start();
        }
    }

    protected Interpolator getRemainingAnimationInterpolator(boolean shouldOpenApp) {
        return null;
    }

    protected boolean shouldOpenApp(float velocity, boolean fling) {
        if (getCurrentAnimation() == null) {
            return false;
        }

        // A blocked fling is treated as a plain release and judged by progress.
        if (fling && mFlingBlockCheck.isBlocked()) {
            fling = false;
        }
        float progress = getCurrentAnimation().getProgressFraction();
        // With direction 1, a velocity of -500 counts as a successful fling and +500 does not; a
        // zero velocity has signum 0 and never matches.
        int direction = mSwipeDirection == 1 ? -1 : 1;
        boolean result;
        if (fling) {
            result = Float.compare(Math.signum(velocity), Math.signum(direction)) == 0;
        } else {
            // Without a fling, success needs progress strictly above the subclass threshold, so a
            // release exactly at the threshold fails.
            result = progress > getSuccessTransitionProgress();
        }
        Log.d(TAG, "isOpenApp result:" + result + " progress:" + progress + " velocity:" +
                velocity + " direction:" + direction + " fling:" + fling);
        return result;
    }

    protected AnimatorPlaybackController getCurrentAnimation() {
        return mCurrentAnimation;
    }

    public void setSwipeDirection(int direction) {
        mSwipeDirection = direction;
    }

    public void recoveryHomeAnim() {
        removeCancelOpenAppRunnable();
    }
}
