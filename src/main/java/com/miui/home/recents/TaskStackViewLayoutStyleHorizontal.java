/*
 * Horizontal recents style: a horizontal layout algorithm and scroller, swipe direction 1 and
 * scroll direction 0, with foreground, shadow and the other optional features off. Dismiss-all
 * shrinks each unprotected task view to zero scale while fading it and lifting it slightly. It
 * then posts the callback after 500 ms, the same length as the animation. Returning to scroll 0
 * shifts every view's translationX by a multiple of the task view width.
 */
package com.miui.home.recents;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.miui.home.app.R;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewHorizontalScroller;
import com.miui.home.recents.views.TaskStackViewScroller;
import com.miui.home.recents.views.TaskStackViewsAlgorithmHorizontal;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.VerticalSwipe;

import java.util.List;

public class TaskStackViewLayoutStyleHorizontal extends TaskStackViewLayoutStyle {
    /**
     * Shared by every swipe animation this style creates.
     */
    private static final Interpolator DISMISS_ALL_TASK_VIEWS_INTERPOLATOR = new PhysicBasedInterpolator(0.85f, 0.7f);

    public int getStyleValue() {
        return 1;
    }

    public TaskStackViewLayoutStyleHorizontal(Context context) {
        this.mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmHorizontal(context);
        this.mStableLayoutAlgorithm = new TaskStackViewsAlgorithmHorizontal(context);
    }

    public boolean isUseHardwareOnScroll() {
        return true;
    }

    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback scrollChangeListener) {
        return new TaskStackViewHorizontalScroller(context, scrollChangeListener, this.mTaskStackLayoutAlgorithm);
    }

    public int getSmallWindowTaskViewBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.recent_task_bg_color_small_window);
    }

    public int getSwipeDirection() {
        return 1;
    }

    public int getScrollDirection() {
        return 0;
    }

    public void translationTaskViewsToScroll0(TaskStackView taskStackView, float translateX, float targetX) {
        // targetX is taken as a fraction of the task view width: a width of 400 with targetX -1.5
        // gives a -600 px shift, added to every view.
        float stackTranslateX = this.mTaskStackLayoutAlgorithm.getTaskViewBounds().width() * targetX;
        int size = taskStackView.getTaskViews().size();
        for (int i = 0; i < size; i++) {
            TaskView taskView = taskStackView.getTaskViews().get(i);
            // The running X spring is cancelled first so its next frame does not overwrite the
            // shifted translation.
            taskView.getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            taskView.setTranslationX(taskView.getTranslationX() + stackTranslateX);
        }
    }

    public void dismissTaskViewAnim(TaskStackView taskStackView, Runnable runnable) {
        List<TaskView> taskViews = taskStackView.getTaskViews();
        // Walks the list from last to first; protected tasks are left untouched.
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = taskViews.get(i);
            if (!tv.getTask().isProtected()) {
                createSwipeAnimation(tv, 0.0f).start();
            }
        }
        // The callback is timed to the 500 ms animation duration rather than tied to the animators
        // ending.
        taskStackView.postDelayed(runnable, 500);
    }

    public ObjectAnimator createSwipeAnimation(final View targetProperty, final float newScale) {
        // Only scaleX is driven by the animator; the listener copies each value into scaleY, so
        // both axes shrink together.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetProperty, View.SCALE_X, new float[]{newScale});
        final float startScale = targetProperty.getScaleX();
        final float startAlpha = targetProperty.getAlpha();
        final float startTransY = targetProperty.getTranslationY();
        // A quarter of the dismiss height times 0.3, e.g. 2400 gives 180 px of upward travel at
        // the end.
        final float targetTransYOffset = (((float) VerticalSwipe.getAsScreenHeightWhenDismiss()) / 4.0f) * 0.3f;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                targetProperty.setScaleY(value);
                // Skipping this when start and target scale match avoids a zero divisor; scaleY is
                // still kept in step.
                if (startScale != newScale) {
                    // Progress from 0 to 1: start 1, target 0 and value 0.25 give 0.75, so alpha
                    // is a quarter of the start, the view rises 135 px (for 2400) and translationZ
                    // is -7.5.
                    float fraction = (startScale - value) / (startScale - newScale);
                    targetProperty.setAlpha(startAlpha * (1.0f - fraction));
                    targetProperty.setTranslationY(startTransY - (targetTransYOffset * fraction));
                    targetProperty.setTranslationZ(-10.0f * fraction);
                }
            }
        });
        animator.setInterpolator(DISMISS_ALL_TASK_VIEWS_INTERPOLATOR);
        animator.setDuration(500);
        return animator;
    }

    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return false;
    }

    public boolean canExitRecentsWhenScrollOverThreshold() {
        return false;
    }

    public boolean isSupportForeground() {
        return false;
    }

    public boolean isSupportShadow() {
        return false;
    }

    public boolean shouldForceShowSplitDivider() {
        return false;
    }

    public boolean isMenuPositionDecidedByTaskViewPos() {
        return false;
    }
}
