/*
 * Defines the abstract recents layout style that the horizontal, vertical and stack styles extend.
 * Each style supplies its scroller, its swipe and dismiss-all animations, its swipe and scroll
 * direction codes and a set of feature flags, and its constructor fills the two layout algorithm
 * fields. The static create factory picks the subclass from an int and stores it in a static
 * field, which isStackLayout reads later, so isStackLayout returns false until create has run.
 */
package com.miui.home.recents;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewScroller;

public abstract class TaskStackViewLayoutStyle {
    /**
     * Holds the style most recently built by create; each create call replaces it.
     */
    private static TaskStackViewLayoutStyle sLayoutStyle = null;
    /**
     * Set by subclass constructors; in every style shown it is a second, separate instance of the
     * same algorithm class as mTaskStackLayoutAlgorithm.
     */
    protected TaskStackLayoutAlgorithm mStableLayoutAlgorithm;
    protected TaskStackLayoutAlgorithm mTaskStackLayoutAlgorithm;

    public abstract boolean canExitRecentsWhenScrollOverThreshold();

    public abstract TaskStackViewScroller createTaskStackViewScroller(Context context,
            TaskStackViewScroller.TaskStackViewScrollerCallback taskStackViewScrollerCallback);

    public abstract void dismissTaskViewAnim(TaskStackView taskStackView, Runnable runnable);

    public abstract ObjectAnimator createSwipeAnimation(View view, float targetProperty);

    public abstract int getScrollDirection();

    /**
     * Defaults to no bitmap; the stack style overrides this to return its blurred wallpaper
     * bitmap.
     */
    public Bitmap getSmallWindowTaskViewBackground(Context context) {
        return null;
    }

    public abstract int getSmallWindowTaskViewBackgroundColor(Context context);

    public abstract int getStyleValue();

    public abstract int getSwipeDirection();

    public TaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        return mTaskStackLayoutAlgorithm;
    }

    public TaskStackLayoutAlgorithm getStableLayoutAlgorithm() {
        return mStableLayoutAlgorithm;
    }

    public abstract boolean isMenuPositionDecidedByTaskViewPos();

    public abstract boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll();

    public abstract boolean isSupportForeground();

    public abstract boolean isSupportShadow();

    public abstract boolean isUseHardwareOnScroll();

    /**
     * No-op by default; the stack style restarts its wallpaper bitmap load here.
     */
    public void loadSmallWindowTaskViewBackground() {
    }

    public abstract boolean shouldForceShowSplitDivider();

    public abstract void translationTaskViewsToScroll0(TaskStackView taskStackView, float translateX, float targetX);

    public static boolean isStackLayout() {
        // True only when the last create call built the stack style, whose getStyleValue returns
        // 2.
        return sLayoutStyle != null && sLayoutStyle.getStyleValue() == 2;
    }

    // 1 = horizontal, 2 = stack, any other value = vertical
    public static TaskStackViewLayoutStyle create(int styleValue, Context context) {
        // Any value other than 1 or 2 falls through to vertical, so create(0, ctx) or create(-1,
        // ctx) both build the vertical style.
        if (styleValue == 1) {
            sLayoutStyle = new TaskStackViewLayoutStyleHorizontal(context);
        } else if (styleValue != 2) {
            sLayoutStyle = new TaskStackViewLayoutStyleVertical(context);
        } else {
            sLayoutStyle = new TaskStackViewLayoutStyleStack(context);
        }
        return sLayoutStyle;
    }
}
