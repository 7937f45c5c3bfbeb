package com.miui.home.common.animate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

import com.miui.home.common.autolayout.GhostView;

/**
 * Moves a view to its new layout frame with a short animation instead of jumping there.
 */
public class AutoLayoutAnimation {
    private static final long DURATION = 300L;
    private static boolean sDisableAutoLayoutAnimation;
    private static final Map<View, ValueAnimator> sAnimators = new WeakHashMap<>();

    /**
     * A view whose frame changes go through {@link #setFrame}.
     */
    public interface HostView {
        void setEnableAutoLayoutAnimation(boolean enable);

        boolean isEnableAutoLayoutAnimation();

        void setSkipNextAutoLayoutAnimation(boolean skip);

        boolean getSkipNextAutoLayoutAnimation();

        /** Applies the frame at once, bypassing the animation. */
        boolean superSetFrame(int left, int top, int right, int bottom);

        void setGhostView(GhostView view);

        GhostView getGhostView();

        default boolean isAutoLayoutAnimating() {
            return false;
        }

        default void setIsAutoLayoutAnimating(boolean animating) {
        }
    }

    /** Turns the animation off (or on again) for every view. */
    public static void setDisableAutoLayoutAnimation(boolean disable) {
        sDisableAutoLayoutAnimation = disable;
    }

    /**
     * Sets the view's frame: at once for a view not laid out yet, when animation is off or
     * skipped once; else animates from the current frame. True when the frame changes.
     */
    public static boolean setFrame(final HostView host, final int left, final int top, final int right, final int bottom) {
        View view = (View) host;
        ValueAnimator running = sAnimators.remove(view);
        if (running != null) {
            running.removeAllListeners();
            running.cancel();
            host.setIsAutoLayoutAnimating(false);
        }
        int oldLeft = view.getLeft();
        int oldTop = view.getTop();
        int oldRight = view.getRight();
        int oldBottom = view.getBottom();
        boolean changed = oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom;
        boolean skip = host.getSkipNextAutoLayoutAnimation();
        host.setSkipNextAutoLayoutAnimation(false);
        boolean neverLaidOut = oldRight - oldLeft == 0 || oldBottom - oldTop == 0;
        if (!changed || skip || neverLaidOut || sDisableAutoLayoutAnimation
                || !host.isEnableAutoLayoutAnimation() || !view.isAttachedToWindow()) {
            return host.superSetFrame(left, top, right, bottom);
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            host.superSetFrame(lerp(oldLeft, left, t), lerp(oldTop, top, t),
                    lerp(oldRight, right, t), lerp(oldBottom, bottom, t));
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sAnimators.remove(view);
                host.superSetFrame(left, top, right, bottom);
                host.setIsAutoLayoutAnimating(false);
            }
        });
        host.setIsAutoLayoutAnimating(true);
        GhostView ghostView = host.getGhostView();
        if (ghostView != null) {
            ghostView.updateAnimateTarget(view);
        }
        sAnimators.put(view, animator);
        animator.start();
        return true;
    }

    private static int lerp(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }
}
