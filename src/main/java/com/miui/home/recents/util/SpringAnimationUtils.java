/*
 * Every public method takes a view's SpringAnimationImpl, centres the pivot where scale is
 * involved, and hands each property spring to animateTo, which sets damping and stiffness and then
 * retargets the spring. A spring that is already running keeps its current value and velocity and
 * bends toward the new target unless it is cancelled first. Each call's completion callback hangs
 * on one spring only, through runOnEnd, so it fires when that spring ends rather than when all of
 * them do. The shared instance holds no state of its own; all state lives in the springs of each
 * view.
 */
package com.miui.home.recents.util;

import android.graphics.RectF;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.recents.views.RecentsView;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewThumbnail;

import java.util.List;

/**
 * Starts the spring animations of recents: task views following a gesture, touch feedback, swipe
 * to dismiss, and the whole recents view entering, leaving or launching a task. Springs are given
 * as damping ratio and response (the period in seconds); the stiffness is (2π / response)².
 */
public class SpringAnimationUtils {
    /**
     * Just under critical damping, so springs settle with barely any overshoot.
     */
    private static final float DEFAULT_DAMPING = 0.99f;
    /**
     * A response of 0.35 s gives a stiffness of (2π / 0.35)² ≈ (17.95)² ≈ 322.
     */
    private static final float DEFAULT_RESPONSE = 0.35f;
    /**
     * The scale a card shrinks to while pressed or dragged.
     */
    private static final float TOUCH_DOWN_SCALE = 0.95f;
    /**
     * The scale the stack or recents view shrinks to toward home; it is also the start scale of
     * the full-screen enter zoom and the scale of task views fading away on launch.
     */
    private static final float RECENTS_HOME_SCALE = 0.9f;
    private static SpringAnimationUtils sInstance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized SpringAnimationUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SpringAnimationUtils();
        }
        return sInstance;
    }

    /** (2π / response)²; a response of zero or less is taken as 200. */
    public static float calculateStiffFromResponse(float response) {
        return calculateStiffFromResponse((double) response);
    }

    /**
     * A response of 0.2 gives (31.42)² ≈ 987 and 0.3 gives (20.94)² ≈ 439. A response of zero or
     * less falls back to 200, which gives about 0.00099, an almost slack spring.
     */
    public static float calculateStiffFromResponse(double response) {
        double resolve = response <= 0 ? 200.0 : response;
        return (float) Math.pow(2.0 * Math.PI / resolve, 2.0);
    }

    /**
     * The spring parameters must be set before animateToFinalPosition, which starts an idle spring
     * or retargets a running one from its current value and velocity.
     */
    private static void animateTo(SpringAnimation anim, float target, float damping, float response) {
        anim.getSpring().setDampingRatio(damping).setStiffness(calculateStiffFromResponse(response));
        anim.animateToFinalPosition(target);
    }

    /** Runs endRunnable once, when the given spring ends (or at once when it isn't running). */
    private static void runOnEnd(SpringAnimation anim, Runnable endRunnable) {
        if (endRunnable == null) {
            return;
        }
        if (!anim.isRunning()) {
            endRunnable.run();
            return;
        }
        // The listener removes itself before running, so the spring can be reused without calling
        // this runnable again. The canceled flag is ignored, so the runnable also runs when the
        // spring is cancelled.
        anim.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                animation.removeEndListener(this);
                endRunnable.run();
            }
        });
    }

    public void cancelAllSpringAnimation(SpringAnimationImpl impl) {
        if (impl == null) {
            return;
        }
        // Cancelling stops each property where it currently is, and the end listeners of those
        // springs are notified.
        for (SpringAnimation anim : impl.getAllSpringAnims()) {
            anim.cancel();
        }
    }

    public void setStartVelocity(SpringAnimationImpl impl, float velocity) {
        if (impl == null) {
            return;
        }
        // The same number goes to all five springs even though their units differ: pixels per
        // second for translation, and scale or alpha per second for the others.
        for (SpringAnimation anim : impl.getAllSpringAnims()) {
            anim.setStartVelocity(velocity);
        }
    }

    /**
     * Uses the size as laid out now, so a view that has not been measured yet gets a pivot of 0,0.
     */
    public void setCenterPivotToView(View view) {
        view.setPivotX(view.getWidth() / 2.0f);
        view.setPivotY(view.getHeight() / 2.0f);
    }

    public void startTaskViewSpringAnim(TaskView tv, int index, float alpha, float scaleX, float scaleY,
            float translationX, float translationY, float damping, float response, Runnable endRunnable) {
        startTaskViewSpringAnim(tv, index, alpha, scaleX, scaleY, translationX, translationY, damping,
                response, endRunnable, true);
    }

    /**
     * Springs a task view to the given alpha, scale and translation. With cancelRunning the
     * springs already running are stopped first, so they start again from rest.
     */
    public void startTaskViewSpringAnim(TaskView tv, int index, float alpha, float scaleX, float scaleY,
            float translationX, float translationY, float damping, float response, Runnable endRunnable,
            boolean cancelRunning) {
        SpringAnimationImpl impl = tv.getSpringAnimationImpl();
        if (cancelRunning) {
            cancelAllSpringAnimation(impl);
        }
        // The pivot is centred before the scale springs start, so the card shrinks or grows about
        // its middle.
        setCenterPivotToView(tv);
        animateTo(impl.getAlphaSpringAnim(), alpha, damping, response);
        animateTo(impl.getScaleXSpringAnim(), scaleX, damping, response);
        animateTo(impl.getScaleYSpringAnim(), scaleY, damping, response);
        animateTo(impl.getTranslationXSpringAnim(), translationX, damping, response);
        animateTo(impl.getTranslationYSpringAnim(), translationY, damping, response);
        // Only the translation X spring reports the end. If it settles before alpha or scale,
        // endRunnable runs while those are still moving.
        runOnEnd(impl.getTranslationXSpringAnim(), endRunnable);
    }

    /**
     * Springs the thumbnails of a split task to the given ratio; the second thumbnail moves to
     * its place in targetRect (the card's rect after the move).
     */
    public void startTaskViewThumbnailSpringAnim(TaskView tv, float scale, float taskRatio, float damping,
            float response, Runnable endRunnable, RectF targetRect) {
        TaskViewThumbnail thumbnail = tv.getThumbnailView();
        TaskViewThumbnail second = tv.getSecondThumbnailView();
        // Both thumbnails take the new ratio at once; only the second thumbnail's scale is
        // animated.
        if (thumbnail != null) {
            thumbnail.setTaskRatio(taskRatio);
        }
        if (second != null) {
            second.setTaskRatio(taskRatio);
            SpringAnimationImpl impl = second.getSpringAnimationImpl();
            // It scales from the view's right edge until, under the card's scale, it is as wide as
            // targetRect; without a width to scale by it springs to 1.
            float targetScaleX = targetRect.width() / (second.getRealWidth() * scale);
            second.setPivotX(tv.getWidth());
            // Example: targetRect 300 wide, real width 400 and card scale 0.75 give 300 / 300 = 1.
            // A real width or scale of 0 makes the quotient infinite or NaN, which the isFinite
            // check replaces with 1.
            animateTo(impl.getScaleXSpringAnim(), Float.isFinite(targetScaleX) ? targetScaleX : 1.0f, damping, response);
            animateTo(impl.getScaleYSpringAnim(), 1.0f, damping, response);
            // The callback follows scale X only; with no second thumbnail, endRunnable is not run
            // by this method.
            runOnEnd(impl.getScaleXSpringAnim(), endRunnable);
        }
    }

    /**
     * Ratios jump to endTaskRatio at once, and only the second thumbnail's translation springs
     * back to 0. Its scale stays wherever the earlier spring left it, and there is no end
     * callback.
     */
    public void startTaskViewThumbnailResetSpringAnim(TaskView tv, float endTaskRatio, float response) {
        TaskViewThumbnail thumbnail = tv.getThumbnailView();
        TaskViewThumbnail second = tv.getSecondThumbnailView();
        if (thumbnail != null) {
            thumbnail.setTaskRatio(endTaskRatio);
        }
        if (second != null) {
            second.setTaskRatio(endTaskRatio);
            SpringAnimationImpl impl = second.getSpringAnimationImpl();
            animateTo(impl.getTranslationXSpringAnim(), 0, DEFAULT_DAMPING, response);
            animateTo(impl.getTranslationYSpringAnim(), 0, DEFAULT_DAMPING, response);
        }
    }

    /** Springs a swiped task view back to its place along the swipe axis. */
    public SpringAnimation startTaskViewSnapAnim(TaskView tv, boolean swipeX, Runnable endRunnable,
            DynamicAnimation.OnAnimationUpdateListener updateListener) {
        SpringAnimationImpl impl = tv.getSpringAnimationImpl();
        SpringAnimation anim = swipeX ? impl.getTranslationXSpringAnim() : impl.getTranslationYSpringAnim();
        // With an update listener, a running axis spring is cancelled first, so it restarts from
        // the view's current value toward 0. Without a listener it is only retargeted and keeps
        // its velocity.
        if (updateListener != null) {
            if (anim.isRunning()) {
                anim.cancel();
            }
            anim.addUpdateListener(updateListener);
        }
        animateTo(impl.getScaleXSpringAnim(), 1.0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        animateTo(impl.getScaleYSpringAnim(), 1.0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        animateTo(anim, 0, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        // The update listener is removed when the spring ends, so later animations on this shared
        // spring stop calling it. If the spring is already idle, runOnEnd runs this cleanup at
        // once.
        runOnEnd(anim, () -> {
            if (updateListener != null) {
                anim.removeUpdateListener(updateListener);
            }
            if (endRunnable != null) {
                endRunnable.run();
            }
        });
        // Returned so the caller can add listeners to the snap or cancel it.
        return anim;
    }

    public void startTaskViewTouchDownAnim(TaskView tv) {
        SpringAnimationImpl impl = tv.getSpringAnimationImpl();
        setCenterPivotToView(tv);
        // A response of 0.2 (stiffness ≈ 987) makes the press show faster than the 0.3 release (≈
        // 439).
        animateTo(impl.getScaleXSpringAnim(), TOUCH_DOWN_SCALE, DEFAULT_DAMPING, 0.2f);
        animateTo(impl.getScaleYSpringAnim(), TOUCH_DOWN_SCALE, DEFAULT_DAMPING, 0.2f);
    }

    public void startTaskViewTouchMoveOrUpAnim(TaskView tv) {
        SpringAnimationImpl impl = tv.getSpringAnimationImpl();
        // The pivot is not set again here, so the scale returns about whatever pivot the view
        // already has.
        animateTo(impl.getScaleXSpringAnim(), 1.0f, DEFAULT_DAMPING, 0.3f);
        animateTo(impl.getScaleYSpringAnim(), 1.0f, DEFAULT_DAMPING, 0.3f);
    }

    /** A dragged card shrinks a little while it follows the finger. */
    public void startTaskViewSwipeAnim(TaskView tv, boolean isScrollDirectionY) {
        SpringAnimationImpl impl = tv.getSpringAnimationImpl();
        setCenterPivotToView(tv);
        animateTo(impl.getScaleXSpringAnim(), TOUCH_DOWN_SCALE, DEFAULT_DAMPING, 0.3f);
        animateTo(impl.getScaleYSpringAnim(), TOUCH_DOWN_SCALE, DEFAULT_DAMPING, 0.3f);
    }

    public void startTaskViewSwipeCancelAnim(TaskView tv) {
        // A cancelled swipe returns to scale 1 with the same spring as a release.
        startTaskViewTouchMoveOrUpAnim(tv);
    }

    /** While the stack is dragged down to leave recents, it shrinks towards home. */
    public void startDragExitRecentsAnim(TaskStackView stackView) {
        SpringAnimationImpl impl = stackView.getSpringAnimationImpl();
        setCenterPivotToView(stackView);
        animateTo(impl.getScaleXSpringAnim(), RECENTS_HOME_SCALE, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        animateTo(impl.getScaleYSpringAnim(), RECENTS_HOME_SCALE, DEFAULT_DAMPING, DEFAULT_RESPONSE);
    }

    public void startCancelDragExitRecentsAnim(TaskStackView stackView) {
        SpringAnimationImpl impl = stackView.getSpringAnimationImpl();
        // The pivot is left as set by startDragExitRecentsAnim, so the stack grows back about its
        // centre.
        animateTo(impl.getScaleXSpringAnim(), 1.0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
        animateTo(impl.getScaleYSpringAnim(), 1.0f, DEFAULT_DAMPING, DEFAULT_RESPONSE);
    }

    /**
     * Alpha, scale and translation Y share one response and damping, and translation X is left
     * untouched. The end callback follows scale X.
     */
    private void animateRecentsView(RecentsView recentsView, float alpha, float scale, float translationY,
            float response, Runnable endRunnable) {
        SpringAnimationImpl impl = recentsView.getSpringAnimationImpl();
        setCenterPivotToView(recentsView);
        animateTo(impl.getAlphaSpringAnim(), alpha, DEFAULT_DAMPING, response);
        animateTo(impl.getScaleXSpringAnim(), scale, DEFAULT_DAMPING, response);
        animateTo(impl.getScaleYSpringAnim(), scale, DEFAULT_DAMPING, response);
        animateTo(impl.getTranslationYSpringAnim(), translationY, DEFAULT_DAMPING, response);
        runOnEnd(impl.getScaleXSpringAnim(), endRunnable);
    }

    public void startToRecentsAnim(RecentsView recentsView, Runnable endRunnable) {
        animateRecentsView(recentsView, 1.0f, 1.0f, 0, DEFAULT_RESPONSE, endRunnable);
    }

    public void startToHomeAnim(RecentsView recentsView, Runnable endRunnable) {
        animateRecentsView(recentsView, 0, RECENTS_HOME_SCALE, 0, DEFAULT_RESPONSE, endRunnable);
    }

    /** Entering recents by the full-screen gesture: the stack grows from a smaller size. */
    public void startFsEnterRecentsZoomAnim(RecentsView recentsView) {
        // The scale jumps to 0.9 before the springs start, so the scale springs read 0.9 as their
        // start value. The alpha spring starts from whatever alpha the view already has.
        recentsView.setScaleX(RECENTS_HOME_SCALE);
        recentsView.setScaleY(RECENTS_HOME_SCALE);
        animateRecentsView(recentsView, 1.0f, 1.0f, 0, DEFAULT_RESPONSE, null);
    }

    /** While the gesture holds in recents, the view is lifted a little. */
    public void startFsRecentsMoveAnim(RecentsView recentsView) {
        // Example: a view 2000 px tall rises to a translation Y of -100.
        animateRecentsView(recentsView, 1.0f, 1.0f, -recentsView.getHeight() * 0.05f, DEFAULT_RESPONSE, null);
    }

    public void startFsRecentsResetAnim(RecentsView recentsView) {
        animateRecentsView(recentsView, 1.0f, 1.0f, 0, DEFAULT_RESPONSE, null);
    }

    /** A task is launching: the other task views fade and shrink away. */
    public void startLaunchTaskSucceededAnim(RecentsView recentsView, Task launchTask, Runnable endRunnable) {
        animateOtherTaskViews(recentsView, launchTask, 0, RECENTS_HOME_SCALE, endRunnable);
    }

    /** An app closes into recents: the other task views come back in. */
    public void startClosingWindowToRecentsAnim(RecentsView recentsView, Task closingTask, Runnable endRunnable) {
        animateOtherTaskViews(recentsView, closingTask, 1.0f, 1.0f, endRunnable);
    }

    private void animateOtherTaskViews(RecentsView recentsView, Task task, float alpha, float scale,
            Runnable endRunnable) {
        List<TaskView> taskViews = recentsView.getTaskViews();
        SpringAnimation last = null;
        for (TaskView tv : taskViews) {
            // Null entries and the view whose task equals the given one are skipped. With a null
            // task, every view animates.
            if (tv == null || (task != null && task.equals(tv.getTask()))) {
                continue;
            }
            SpringAnimationImpl impl = tv.getSpringAnimationImpl();
            setCenterPivotToView(tv);
            animateTo(impl.getAlphaSpringAnim(), alpha, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            animateTo(impl.getScaleXSpringAnim(), scale, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            animateTo(impl.getScaleYSpringAnim(), scale, DEFAULT_DAMPING, DEFAULT_RESPONSE);
            // Only the last animated view's scale X spring carries the end callback.
            last = impl.getScaleXSpringAnim();
        }
        if (last != null) {
            runOnEnd(last, endRunnable);
        } else if (endRunnable != null) {
            endRunnable.run();
        }
    }
}
