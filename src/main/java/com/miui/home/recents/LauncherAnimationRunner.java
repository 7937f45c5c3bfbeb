/*
 * Adapts the system's remote animation callbacks to the launcher's handler. Each start is posted,
 * optionally ahead of queued work, ends any run still open, and creates a new AnimationResult
 * around the system's finished callback before calling onCreateAnimation. The base
 * onCreateAnimation finishes at once, so a subclass overrides one of the two overloads and hands
 * an AnimatorSet to setAnimation. mAnimationResult is touched only inside posted runnables, on the
 * handler's thread, and AnimationResult.finish runs the system's callback at most once per run.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;

import com.android.systemui.shared.recents.system.RemoteAnimationRunnerCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;

/**
 * A remote animation run on the launcher's handler: subclasses build the animation in
 * onCreateAnimation and hand it to the result, which tells the system when it has ended.
 */
public abstract class LauncherAnimationRunner implements RemoteAnimationRunnerCompat {
    private final Handler mHandler;
    private final boolean mStartAtFrontOfQueue;
    private AnimationResult mAnimationResult;

    public LauncherAnimationRunner(Handler handler, boolean startAtFrontOfQueue) {
        mHandler = handler;
        mStartAtFrontOfQueue = startAtFrontOfQueue;
    }

    private void postAsync(Runnable r) {
        if (mStartAtFrontOfQueue) {
            // Lets the animation begin before messages already waiting on the handler.
            mHandler.postAtFrontOfQueue(r);
        } else {
            mHandler.post(r);
        }
    }

    @Override
    public void onAnimationStart(RemoteAnimationTargetCompat[] apps, Runnable finishedCallback) {
        // The short form becomes transit 0 with empty wallpaper and non-app target arrays.
        onAnimationStart(0, apps, new RemoteAnimationTargetCompat[0], new RemoteAnimationTargetCompat[0],
                finishedCallback);
    }

    @Override
    public void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Runnable finishedCallback) {
        postAsync(() -> {
            // A previous run is finished first so its system callback still runs before
            // mAnimationResult is replaced.
            finishExistingAnimation();
            mAnimationResult = new AnimationResult(finishedCallback);
            onCreateAnimation(transit, apps, wallpapers, nonApps, mAnimationResult);
        });
    }

    /** Builds the animation of the opening or closing apps and passes it to the result. */
    public void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets, AnimationResult result) {
        // No animation at all, so the system is told at once that the transition is done.
        result.finish();
    }

    public void onCreateAnimation(int transit, RemoteAnimationTargetCompat[] appTargets,
            RemoteAnimationTargetCompat[] wallpaperTargets, RemoteAnimationTargetCompat[] nonAppTargets,
            AnimationResult result) {
        onCreateAnimation(appTargets, result);
    }

    private void finishExistingAnimation() {
        if (mAnimationResult != null) {
            mAnimationResult.finish();
            mAnimationResult = null;
        }
    }

    @Override
    public void onAnimationCancelled() {
        // Posted like a start, so the field is only changed on the handler's thread.
        postAsync(this::finishExistingAnimation);
    }

    /** The animation of one run; the system is told once it ends (or at once without one). */
    public static final class AnimationResult {
        private final Runnable mFinishedCallback;
        /**
         * Guards against a second run of the callback, for example from the animation's end after
         * a cancel already finished it.
         */
        private boolean mFinished;
        private AnimatorSet mAnimator;

        private AnimationResult(Runnable finishedCallback) {
            mFinishedCallback = finishedCallback;
        }

        public void finish() {
            if (!mFinished) {
                mFinished = true;
                if (mFinishedCallback != null) {
                    mFinishedCallback.run();
                }
            }
        }

        public void setAnimation(AnimatorSet animation) {
            mAnimator = animation;
            // A null animation means nothing runs, so the system is told immediately.
            if (mAnimator == null) {
                finish();
                return;
            }
            // The listener is added before start so the end is always seen.
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
            mAnimator.start();
        }
    }
}
