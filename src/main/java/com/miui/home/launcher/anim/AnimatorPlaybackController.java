/*
 * Lets a gesture drive an AnimatorSet by hand. A linear 0-to-1 player pushes each value into
 * setPlayFraction, which seeks the set's value animators to that share of the given duration. The
 * set's own listeners are called from here. An uncancelled player end reports the end of the set
 * unless it was marked cancelled, and then runs the end action. dispatchOnStart is not called by
 * this class, so the caller must call it.
 */
package com.miui.home.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.miui.home.launcher.util.LauncherStateSwitch;

import java.util.ArrayList;

/**
 * Drives an animator set by hand: a 0..1 player sets the play position of the set, so a swipe can
 * scrub it and then settle it to either end.
 */
public class AnimatorPlaybackController {
    private final AnimatorSet mAnim;
    private final long mDuration;
    private final LauncherStateSwitch mStateSwitch;
    private final ValueAnimator mAnimationPlayer;
    private float mCurrentFraction;
    private Runnable mEndAction;
    private boolean mTargetCancelled = false;

    public AnimatorPlaybackController(AnimatorSet anim, long duration, LauncherStateSwitch stateSwitch) {
        mAnim = anim;
        mDuration = duration;
        mStateSwitch = stateSwitch;
        // A linear player keeps the fraction equal to the share of the player's time that has
        // passed; setDuration changes only the player's speed, while mDuration still maps
        // fractions onto the set.
        mAnimationPlayer = ValueAnimator.ofFloat(0, 1);
        mAnimationPlayer.setInterpolator(Interpolators.LINEAR);
        mAnimationPlayer.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                mCancelled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled player, from pause or from cancel, runs neither the end callbacks of
                // the set nor the end action.
                if (mCancelled) {
                    return;
                }
                // When the target has been marked cancelled, its listeners are not told it ended,
                // but the end action still runs.
                if (!mTargetCancelled) {
                    dispatchOnEnd();
                }
                if (mEndAction != null) {
                    mEndAction.run();
                }
            }
        });
        mAnimationPlayer.addUpdateListener(animation -> setPlayFraction((float) animation.getAnimatedValue()));
    }

    public AnimatorSet getTarget() {
        return mAnim;
    }

    public ValueAnimator getAnimationPlayer() {
        return mAnimationPlayer;
    }

    public float getProgressFraction() {
        return mCurrentFraction;
    }

    public TimeInterpolator getInterpolator() {
        return mAnim.getInterpolator() != null ? mAnim.getInterpolator() : Interpolators.LINEAR;
    }

    public float getInterpolatedProgress() {
        return getInterpolator().getInterpolation(mCurrentFraction);
    }

    /** Moves every animator of the set to the given fraction of the duration. */
    public void setPlayFraction(float fraction) {
        mCurrentFraction = fraction;
        // Example: with a duration of 300, fraction 0.5 seeks to 150, 1.2 is clamped to 300 and
        // -0.1 to 0.
        long playPos = Math.max(0, Math.min(mDuration, (long) (fraction * mDuration)));
        // Only direct children that are value animators are moved; a child such as a nested
        // AnimatorSet stays where it is.
        for (Animator anim : mAnim.getChildAnimations()) {
            if (anim instanceof ValueAnimator) {
                ((ValueAnimator) anim).setCurrentPlayTime(playPos);
            }
        }
    }

    public void setEndAction(Runnable runnable) {
        mEndAction = runnable;
    }

    /** When set, the end of the player does not count as the end of the target animation. */
    public void setTargetCancelled(boolean cancelled) {
        mTargetCancelled = cancelled;
    }

    public void setDuration(long duration) {
        mAnimationPlayer.setDuration(duration);
    }

    public boolean canCancel() {
        return mStateSwitch == null || mStateSwitch.canCancel();
    }

    public void pause() {
        // Stops at the current position without telling the set's listeners anything, so the
        // gesture can pick up from here later.
        mAnimationPlayer.cancel();
    }

    public void end() {
        // The player jumps to 1, so the update listener seeks the set to its full duration before
        // the end listener runs.
        mAnimationPlayer.end();
    }

    public void cancel() {
        mAnimationPlayer.cancel();
        // Marks the target cancelled, so a later end of the player does not also report the end of
        // the set.
        dispatchOnCancel();
    }

    public void dispatchOnStart() {
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationStart(mAnim);
        }
    }

    public void dispatchOnCancel() {
        mTargetCancelled = true;
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationCancel(mAnim);
        }
    }

    private void dispatchOnEnd() {
        for (Animator.AnimatorListener l : listeners(mAnim)) {
            l.onAnimationEnd(mAnim);
        }
    }

    private static ArrayList<Animator.AnimatorListener> listeners(Animator anim) {
        ArrayList<Animator.AnimatorListener> listeners = anim.getListeners();
        // A copy is taken so that a listener can remove itself during dispatch; getListeners
        // returns null when none were added.
        return listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
    }
}
