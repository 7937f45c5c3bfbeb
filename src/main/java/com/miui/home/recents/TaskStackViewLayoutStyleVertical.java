/*
 * Vertical recents style: a vertical layout algorithm and scroller, swipe direction 0 and scroll
 * direction 1, allowing exit from recents when a scroll passes the threshold and moving the
 * small-window and memory text with scrolling. Dismiss-all pushes each unprotected view off the
 * nearer side edge through the stack view's transform updates, with staggered delays. It posts the
 * callback when the longest stagger plus the 150 ms move should be over. The swipe animation is a
 * plain translationX tween.
 */
package com.miui.home.recents;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.systemui.shared.recents.utilities.AnimationProps;
import com.miui.home.app.R;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewScroller;
import com.miui.home.recents.views.TaskStackViewVerticalScroller;
import com.miui.home.recents.views.TaskStackViewsAlgorithmVertical;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;

import java.util.List;

public class TaskStackViewLayoutStyleVertical extends TaskStackViewLayoutStyle {
    private static final Interpolator DISMISS_ALL_TRANSLATION_INTERPOLATOR = Interpolators.EASE_IN_OUT;
    /**
     * Scratch transform reused for every view in the dismiss loop, so it holds only the current
     * view's target.
     */
    private TaskViewTransform mTmpTransform = new TaskViewTransform();

    public int getStyleValue() {
        return 0;
    }

    public TaskStackViewLayoutStyleVertical(Context context) {
        this.mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmVertical(context);
        this.mStableLayoutAlgorithm = new TaskStackViewsAlgorithmVertical(context);
    }

    public boolean isUseHardwareOnScroll() {
        return true;
    }

    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback scrollChangeListener) {
        return new TaskStackViewVerticalScroller(context, scrollChangeListener, this.mTaskStackLayoutAlgorithm);
    }

    public int getSmallWindowTaskViewBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.recent_task_bg_color_small_window);
    }

    public int getSwipeDirection() {
        return 0;
    }

    public int getScrollDirection() {
        return 1;
    }

    public void translationTaskViewsToScroll0(TaskStackView taskStackView, float translateX, float targetX) {
        // targetX is taken as a fraction of the task view height: a height of 800 with targetX 0.5
        // shifts every view down 400 px.
        float stackTranslateY = this.mTaskStackLayoutAlgorithm.getTaskViewBounds().height() * targetX;
        int size = taskStackView.getTaskViews().size();
        for (int i = 0; i < size; i++) {
            TaskView taskView = taskStackView.getTaskViews().get(i);
            // The running Y spring is cancelled so it does not overwrite the shifted translation.
            taskView.getSpringAnimationImpl().getTranslationYSpringAnim().cancel();
            taskView.setTranslationY(taskView.getTranslationY() + stackTranslateY);
        }
    }

    public void dismissTaskViewAnim(TaskStackView taskStackView, Runnable runnable) {
        int end = 0;
        List<TaskView> taskViews = taskStackView.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = taskViews.get(i);
            // Stagger is capped at 200 ms: index 0 gives 0, index 3 gives 150, index 4 and above
            // give 200; end tracks the largest delay, protected views included.
            int delay = Math.min(i, 4) * 50;
            end = Math.max(end, delay);
            if (!tv.getTask().isProtected()) {
                AnimationProps animation = new AnimationProps(delay, 150, DISMISS_ALL_TRANSLATION_INTERPOLATOR);
                this.mTmpTransform.fillIn(tv);
                // Views centred in the left half leave to the left and the rest to the right; a
                // view spanning 100 to 500 in a 1080-wide stack has centre 300, so it is shifted
                // by -500.
                if (this.mTmpTransform.rect.centerX() <= taskStackView.getWidth() / 2.0f) {
                    this.mTmpTransform.rect.offset((float) (-tv.getRight()), 0.0f);
                } else {
                    this.mTmpTransform.rect.offset((float) (taskStackView.getWidth() - tv.getLeft()), 0.0f);
                }
                taskStackView.updateTaskViewToTransform(tv, this.mTmpTransform, animation);
            }
        }
        // With five or more views the largest delay is 200, so the callback runs 350 ms after this
        // call.
        taskStackView.postDelayed(runnable, ((long) end) + 150);
    }

    public ObjectAnimator createSwipeAnimation(View targetProperty, float newScale) {
        // The float argument is used as the target translationX position, not as a scale.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetProperty, View.TRANSLATION_X, new float[]{newScale});
        animator.setInterpolator(Interpolators.EASE_IN_OUT);
        animator.setDuration(300);
        return animator;
    }

    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return true;
    }

    public boolean canExitRecentsWhenScrollOverThreshold() {
        return true;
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
        return true;
    }
}
