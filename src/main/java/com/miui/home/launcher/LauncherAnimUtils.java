package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Shared numbers for the launcher's animations.
 */
public class LauncherAnimUtils {
    private static final float MIN_BLOCKED_FLING_FACTOR = 2.0f;
    private static final float MAX_BLOCKED_FLING_FACTOR = 6.0f;
    private static final HashSet<Animator> sAnimators = new HashSet<>();

    /** Keeps the animator until it ends, so that onDestroyActivity can cancel it. */
    public static void cancelOnDestroyActivity(Animator animator) {
        sAnimators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sAnimators.remove(animation);
            }
        });
    }

    /** Cancels the animators still running when the activity goes away. */
    public static void onDestroyActivity() {
        for (Animator animator : new ArrayList<>(sAnimators)) {
            animator.cancel();
        }
        sAnimators.clear();
    }

    /**
     * How much longer a fling that a blocking state slows down lasts: faster flings are slowed
     * more, within fixed bounds.
     */
    public static float blockedFlingDurationFactor(float velocity) {
        return Math.max(MIN_BLOCKED_FLING_FACTOR, Math.min(MAX_BLOCKED_FLING_FACTOR, Math.abs(velocity) / 2));
    }
}
