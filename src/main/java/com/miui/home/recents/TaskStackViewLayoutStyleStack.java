/*
 * Stack recents style: a stack layout algorithm and scroller, with foreground, shadow and a forced
 * split divider, and a blurred wallpaper bitmap as the small-window background.
 * loadWallPaperBlurBitmap bumps a generation counter and, on a background task, fetches the
 * wallpaper preview, scales it by the task view scale and blurs it. It stores the result only if
 * no newer load has started. A null preview schedules a retry on the main handler after 300 ms,
 * limited by mRetryLoadTimes, which loadSmallWindowTaskViewBackground resets to 3. Dismiss-all
 * slides unprotected views upward while fading them.
 */
package com.miui.home.recents;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import com.android.systemui.shared.recents.model.TaskStack;
import com.android.systemui.shared.recents.utilities.Graphics;
import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.views.TaskStackView;
import com.miui.home.recents.views.TaskStackViewScroller;
import com.miui.home.recents.views.TaskStackViewStackScroller;
import com.miui.home.recents.views.TaskStackViewsAlgorithmStack;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewTransform;
import com.miui.home.recents.views.VerticalSwipe;

import java.util.List;

public class TaskStackViewLayoutStyleStack extends TaskStackViewLayoutStyle {
    private static final Interpolator DISMISS_ALL_TASK_VIEWS_INTERPOLATOR = new PhysicBasedInterpolator(0.9f, 0.78f);
    /**
     * Written by the background load and read by getSmallWindowTaskViewBackground, hence volatile;
     * null until a load succeeds.
     */
    private volatile Bitmap mBgSmallWindow = null;
    /**
     * Read and written only under synchronized(this); identifies the newest load so results from
     * older loads are dropped.
     */
    private int mLoadGeneration = 0;
    /**
     * Uses the value before decrementing: starting from 3 it reloads at 3, 2 and 1, then stops at
     * 0, giving at most three retries after the first attempt.
     */
    private final Runnable mBitmapLoader = () -> {
        int i = this.mRetryLoadTimes;
        this.mRetryLoadTimes = i - 1;
        if (i > 0) {
            loadWallPaperBlurBitmap();
        }
    };
    /**
     * Retries are posted here on the main thread; the load itself runs on the async executor.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mRetryLoadTimes = 3;

    public boolean isSmallWindowTextAndMemoryTextTranslationWhenScroll() {
        return false;
    }

    public boolean shouldForceShowSplitDivider() {
        return true;
    }

    public int getStyleValue() {
        return 2;
    }

    public TaskStackViewLayoutStyleStack(Context context) {
        this.mTaskStackLayoutAlgorithm = new TaskStackViewsAlgorithmStack(context);
        this.mStableLayoutAlgorithm = new TaskStackViewsAlgorithmStack(context);
        // The first load starts at once, which needs mTaskStackLayoutAlgorithm assigned above,
        // since the background task reads its task view scale.
        loadWallPaperBlurBitmap();
    }

    public void loadSmallWindowTaskViewBackground() {
        Log.d("TaskStackViewLayoutStyleStack", "onWallpaperChanged");
        // Resets the retry budget so each wallpaper change gets three retries again.
        this.mRetryLoadTimes = 3;
        loadWallPaperBlurBitmap();
    }

    public boolean isUseHardwareOnScroll() {
        return false;
    }

    public TaskStackViewScroller createTaskStackViewScroller(Context context, TaskStackViewScroller.TaskStackViewScrollerCallback scrollChangeListener) {
        return new TaskStackViewStackScroller(context, scrollChangeListener, this.mTaskStackLayoutAlgorithm);
    }

    public int getSmallWindowTaskViewBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.recent_task_bg_color_small_window_stack);
    }

    public Bitmap getSmallWindowTaskViewBackground(Context context) {
        // May be null and may be replaced at any moment by a finished background load.
        return this.mBgSmallWindow;
    }

    public int getSwipeDirection() {
        return 1;
    }

    public int getScrollDirection() {
        return 0;
    }

    public void translationTaskViewsToScroll0(TaskStackView taskStackView, float translateX, float targetX) {
        List<TaskView> taskViews = taskStackView.getTaskViews();
        TaskStack stack = taskStackView.getStack();
        int size = taskViews.size();
        TaskViewTransform tmpTransform = new TaskViewTransform();
        TaskViewTransform tmpTargetTransform = new TaskViewTransform();
        TaskViewTransform prevTargetTransForm = null;
        for (int i = 0; i < size; i++) {
            TaskView taskView = taskViews.get(i);
            taskView.getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            // The transform is computed from the task's index in the stack, not from its position
            // in the view list.
            int index = stack.indexOfStackTask(taskView.getTask());
            // Transform of this task at the current scroll translateX; the width scaled by the
            // transform's scale becomes the reference size.
            this.mTaskStackLayoutAlgorithm.getTaskViewTransform(index, translateX, tmpTransform, null);
            RectF rect = tmpTransform.rect;
            float centerX = rect.centerX();
            float anchorCurWidth = rect.width() * tmpTransform.scale;
            // On the first view null is passed as the previous transform; after that the same
            // target transform object is passed.
            this.mTaskStackLayoutAlgorithm.getTaskViewTransform(index, targetX, tmpTargetTransform, prevTargetTransForm);
            float targetCenterX2 = tmpTargetTransform.rect.centerX();
            float targetAnchorWidth = tmpTargetTransform.rect.width() * tmpTargetTransform.scale;
            // Views with a zero scaled width at either position are left as they are, which keeps
            // s and the scale division finite.
            if (anchorCurWidth > 0.0f && targetAnchorWidth > 0.0f) {
                // Ratio of target to current scaled width: 300 now and 360 at target give s = 1.2,
                // so the view's scale is divided by 1.2 (1 becomes about 0.833).
                float s = targetAnchorWidth / anchorCurWidth;
                taskView.setTranslationX(taskView.getTranslationX() - (targetCenterX2 - centerX));
                // Vertical correction for the header: s = 1.2, header height 60 and target scale
                // 0.9 add 0.2 * 60 * 0.9 / 2 = 5.4 px.
                taskView.setTranslationY((((s - 1.0f) * this.mTaskStackLayoutAlgorithm.getRecentsTaskViewHeaderHeight()) * tmpTargetTransform.scale / 2.0f) + taskView.getTranslationY());
                taskView.setScaleX(taskView.getScaleX() / s);
                taskView.setScaleY(taskView.getScaleY() / s);
                // Pivot at the centre of the target rect, so the scale change shrinks or grows the
                // view about its middle.
                taskView.setPivotX(tmpTargetTransform.rect.width() / 2.0f);
                taskView.setPivotY(tmpTargetTransform.rect.height() / 2.0f);
            }
            prevTargetTransForm = tmpTargetTransform;
        }
    }

    public void dismissTaskViewAnim(TaskStackView taskStackView, Runnable runnable) {
        List<TaskView> taskViews = taskStackView.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = taskViews.get(i);
            if (!tv.getTask().isProtected()) {
                createCleanDismissAnimation(tv).start();
            }
        }
        // Timed to the 550 ms dismiss duration, not to the animators ending.
        taskStackView.postDelayed(runnable, 550);
    }

    public ObjectAnimator createSwipeAnimation(final View targetProperty, final float newScale) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetProperty, View.SCALE_X, new float[]{newScale});
        final float startScale = targetProperty.getScaleX();
        final float startAlpha = targetProperty.getAlpha();
        final float startTransY = targetProperty.getTranslationY();
        // The full dismiss height, not the reduced offset the horizontal style uses, and no
        // translationZ change.
        final int offset = VerticalSwipe.getAsScreenHeightWhenDismiss();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                targetProperty.setScaleY(value);
                if (startScale != newScale) {
                    float fraction = (startScale - value) / (startScale - newScale);
                    targetProperty.setAlpha(startAlpha * (1.0f - fraction));
                    targetProperty.setTranslationY(startTransY - (((float) offset) * fraction));
                }
            }
        });
        animator.setInterpolator(DISMISS_ALL_TASK_VIEWS_INTERPOLATOR);
        animator.setDuration(550);
        return animator;
    }

    /**
     * Animates translationY upward by the dismiss height, with alpha falling in proportion to the
     * distance moved.
     */
    private static ObjectAnimator createCleanDismissAnimation(final View targetProperty) {
        final float startAlpha = targetProperty.getAlpha();
        final int offset = VerticalSwipe.getAsScreenHeightWhenDismiss();
        final float startTransY = targetProperty.getTranslationY();
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetProperty, View.TRANSLATION_Y, new float[]{startTransY - ((float) offset)});
        anim.addUpdateListener(valueAnimator -> {
            float value = (Float) valueAnimator.getAnimatedValue();
            // An offset of 2000 and 500 px travelled give 1 - 500/2000 = 0.75 of the start alpha.
            float alphaFraction = 1.0f - ((startTransY - value) / ((float) offset));
            targetProperty.setAlpha(startAlpha * alphaFraction);
            targetProperty.setTranslationY(value);
        });
        anim.setInterpolator(DISMISS_ALL_TASK_VIEWS_INTERPOLATOR);
        anim.setDuration(550);
        return anim;
    }

    private void loadWallPaperBlurBitmap() {
        // Removing a pending retry first keeps a queued retry from starting a second load right
        // after this one.
        this.mMainHandler.removeCallbacks(this.mBitmapLoader);
        final int generation;
        synchronized (this) {
            // Each call, retries included, claims a newer generation, so any load still running
            // from before becomes stale.
            generation = ++this.mLoadGeneration;
        }
        AsyncTaskExecutorHelper.execParallel(() -> {
            Application application = Application.getInstance();
            // Without an Application instance the task ends without scheduling a retry.
            if (application != null) {
                Bitmap bitmap = WallpaperManagerCompat.getInstance(application).getWallpaperPreview();
                Log.d("TaskStackViewLayoutStyleStack", "loadWallPaperBlurBitmap  " + bitmap + "  retry times=" + this.mRetryLoadTimes);
                if (bitmap != null) {
                    // Scales the preview by the task view scale before blurring, e.g. 1080x2400 at
                    // 0.5 becomes 540x1200, then blurs it with parameter 100.
                    Bitmap blurred = Graphics.fastBlur(application, Graphics.scaleBitmap(bitmap, (int) (((float) bitmap.getWidth()) * this.mTaskStackLayoutAlgorithm.getTaskViewScale()), (int) (((float) bitmap.getHeight()) * this.mTaskStackLayoutAlgorithm.getTaskViewScale())), 100);
                    synchronized (this) {
                        // A newer load has started if the generation moved on, and this result is
                        // then discarded.
                        if (generation == this.mLoadGeneration) {
                            this.mBgSmallWindow = blurred;
                        }
                    }
                    return;
                }
                // Only a null preview reaches this; mBitmapLoader decides whether any retries
                // remain.
                this.mMainHandler.postDelayed(this.mBitmapLoader, 300);
            }
        });
    }

    public boolean canExitRecentsWhenScrollOverThreshold() {
        return false;
    }

    public boolean isSupportForeground() {
        return true;
    }

    public boolean isSupportShadow() {
        return true;
    }

    public boolean isMenuPositionDecidedByTaskViewPos() {
        return true;
    }
}
