/*
 * Sets up a horizontal layout style for the recent-tasks stack. The constructor picks the layout
 * algorithm, TaskPileUpViewsAlgorithmHorizontal when DeviceLevelUtils.isHideSBRecents() is true
 * and MiuiHomeConfig otherwise, and stores it as both the stable and the current algorithm. The
 * scroller and translationTaskViewsToScroll0 both read that algorithm, so they follow whichever
 * one was chosen. Dismissing all tasks slides every unprotected task view upward and runs the end
 * action after the same 450 ms. The other overrides return fixed values.
 */
package com.miui.home;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;
import com.miui.home.launcher.common.DeviceLevelUtils;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.views.TaskPileUpViewsAlgorithmHorizontal;
import com.miui.home.recents.views.TaskStackLayoutAlgorithm;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewHorizontalScroller;
import com.miui.home.recents.views.TaskStackViewScroller;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.VerticalSwipe;

import java.util.List;

public class DeviceLvlUtils extends TaskStackViewLayoutStyle {
    private static final Interpolator DISMISS_ALL_TASK_VIEWS_INTERPOLATOR = new PhysicBasedInterpolator(0.9f, 0.78f);

    public DeviceLvlUtils(Context context) {
        if (DeviceLevelUtils.isHideSBRecents()) {
            this.mStableLayoutAlgorithm = this.mTaskStackLayoutAlgorithm = new TaskPileUpViewsAlgorithmHorizontal(context);
        } else {
            this.mStableLayoutAlgorithm = this.mTaskStackLayoutAlgorithm = new MiuiHomeConfig(context);
        }
    }

    public static ObjectAnimator createScaleDismissAnimation(final View view, final float newScale) {
        // Animates translationY from its current value to minus 1.1484375 screen heights; on a
        // 2400-pixel screen the end value is -2756.25.
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), -(DeviceConfig.getScreenHeight() * 1.1484375f));
        final float startScale = view.getTranslationY();
        final float originalSaturation = view.getAlpha();
        final float startTranslationY = view.getTranslationY();
        final float targetTranslationY = (VerticalSwipe.getAsScreenHeightWhenDismiss() / 4.0f) * 0.3f;
        scaleDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Equal start and target values would make the percent below divide by zero, so
                // the update returns first.
                if (startScale == newScale) {
                    return;
                }
                float percent = (startScale - value) / (startScale - newScale);
                float alpha = originalSaturation * (1.0f - percent);
                float translationY = startTranslationY - (targetTranslationY * percent);
                float translationX = percent * -10.0f;
            }
        });
        scaleDown.setInterpolator(DISMISS_ALL_TASK_VIEWS_INTERPOLATOR);
        scaleDown.setDuration(450L);
        return scaleDown;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public boolean canExitRecentsWhenScrollOverThreshold() {
        return false;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback callback) {
        // The scroller gets the algorithm chosen in the constructor.
        return new TaskStackViewHorizontalScroller(context, callback, this.mTaskStackLayoutAlgorithm);
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public void dismissTaskViewAnim(TaskStackView stackView, Runnable endAction) {
        List<TaskView> taskViews = stackView.getTaskViews();
        // Walks from the last task view to the first; protected tasks get no animation and stay in
        // place.
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView taskView = taskViews.get(i);
            if (!taskView.getTask().isProtected()) {
                createScaleDismissAnimation(taskView, 0.0f).start();
            }
        }
        // endAction is posted on a fixed 450 ms delay, matching the animation duration, so it runs
        // even when every task was protected.
        stackView.postDelayed(endAction, 450L);
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public int getScrollDirection() {
        return 0;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public int getStyleValue() {
        return 1;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public int getSwipeDirection() {
        return 1;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public boolean isMenuPositionDecidedByTaskViewPos() {
        return false;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return false;
    }

    @Override // com.miui.home.recents.TaskStackViewLayoutStyle
    public void translationTaskViewsToScroll0(TaskStackView targetView, float scroll) {
        TaskStackLayoutAlgorithm algorithm = this.mTaskStackLayoutAlgorithm;
        DeviceConfigs config0 = new DeviceConfigs();
        DeviceConfigs config = new DeviceConfigs();
        for (int i = 0; i < targetView.getTaskViews().size(); i++) {
            algorithm.getTaskViewTransform(i, 0.0f, config0);
            algorithm.getTaskViewTransform(i, scroll, config);
            float translateX = config0.rect.centerX() - config.rect.centerX();
            TaskView taskView = targetView.getTaskViews().get(i);
            taskView.getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            taskView.setTranslationX(taskView.getTranslationX() + translateX);
        }
    }
}
