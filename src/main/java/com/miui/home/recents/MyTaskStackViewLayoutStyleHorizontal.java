/*
 * Horizontal recents layout style that, on every scroll update, cancels each task view's X spring
 * animation and then lays the view out with no X translation. Each view is scaled horizontally by
 * the raw scroll value and vertically to half size.
 */
package com.miui.home.recents;

import android.content.Context;

import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;

public class MyTaskStackViewLayoutStyleHorizontal extends TaskStackViewLayoutStyleHorizontal {


    public MyTaskStackViewLayoutStyleHorizontal(Context context) {
        super(context);
    }

    public void updateTaskViewsTranslation(TaskStackView stackView, float stackScroll) {
        float translationX = stackScroll * mTaskStackLayoutAlgorithm.getTaskViewBounds().width();
        for (TaskView taskView : stackView.getTaskViews()) {
            // The running spring is cancelled first; otherwise it could keep animating
            // translationX and override the zero set next.
            taskView.getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            taskView.setTranslationX(0f);
            // Width follows the scroll value directly, so for example stackScroll 0.8 gives 80%
            // width and 0 collapses the view.
            taskView.setScaleX(stackScroll);
            taskView.setScaleY(0.5f);
        }
    }
}
