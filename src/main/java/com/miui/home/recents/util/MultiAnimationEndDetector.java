/*
 * Animations and runnables are collected first; startDetect attaches one shared end listener and
 * sets the count to the number of animations added. Each end lowers the count, and at zero the
 * runnables run once and are cleared.
 */
package com.miui.home.recents.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its end runnables once every added animation has ended (or been cancelled). Animations are
 * counted from {@link #startDetect}; cancel stops those still running.
 */
public class MultiAnimationEndDetector {
    private final List<RectFSpringAnim> mSpringAnims = new ArrayList<>();
    private final List<Animator> mAnimators = new ArrayList<>();
    private final List<Runnable> mEndRunnables = new ArrayList<>();
    private int mRunningCount;
    private boolean mDetecting;
    private boolean mEnded;

    /**
     * Animator calls onAnimationEnd after a cancel too, so a cancelled animator counts as ended.
     */
    private final AnimatorListenerAdapter mEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            onOneEnded();
        }
    };

    public void addAnimation(RectFSpringAnim anim) {
        if (anim != null) {
            mSpringAnims.add(anim);
        }
    }

    public void addAnimation(Animator animator) {
        if (animator != null) {
            mAnimators.add(animator);
        }
    }

    public void addEndRunnable(Runnable runnable) {
        if (runnable != null) {
            mEndRunnables.add(runnable);
        }
    }

    public void startDetect() {
        mDetecting = true;
        // Only animations added so far are counted; any added after this get no listener.
        mRunningCount = mSpringAnims.size() + mAnimators.size();
        for (RectFSpringAnim anim : mSpringAnims) {
            anim.addAnimatorListener(mEndListener);
        }
        for (Animator animator : mAnimators) {
            animator.addListener(mEndListener);
        }
        // With nothing added the runnables run at once.
        if (mRunningCount == 0) {
            finish();
        }
    }

    private void onOneEnded() {
        // Ends heard before startDetect or after finishing are ignored, so extra ends can't rerun
        // the runnables.
        if (!mDetecting || mEnded) {
            return;
        }
        mRunningCount--;
        if (mRunningCount <= 0) {
            finish();
        }
    }

    private void finish() {
        mEnded = true;
        // Copies and clears before running, so a runnable that adds another end runnable doesn't
        // change this loop.
        List<Runnable> runnables = new ArrayList<>(mEndRunnables);
        mEndRunnables.clear();
        for (Runnable r : runnables) {
            r.run();
        }
    }

    /** Stops the animations still running; their end (and so the end runnables) follows. */
    public void cancel() {
        for (RectFSpringAnim anim : new ArrayList<>(mSpringAnims)) {
            if (anim.isRunning()) {
                anim.cancel();
            }
        }
        for (Animator animator : new ArrayList<>(mAnimators)) {
            animator.cancel();
        }
    }
}
