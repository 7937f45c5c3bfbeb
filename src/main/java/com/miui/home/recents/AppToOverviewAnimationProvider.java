/*
 * Moves an app into the recents overview with a 250 ms animation. onActivityReady stores a weak
 * reference to the activity and asks the recents view to show the target task. It then has the
 * helper prepare the recents UI and starts the resulting player. createWindowAnimation later reads
 * that reference to shrink the closing task's window onto the first task card. If the activity is
 * gone or the task is not among the targets, it returns a short placeholder animator, so
 * onActivityReady must run first for the real transition.
 */
package com.miui.home.recents;

import android.animation.AnimatorSet;
import android.animation.RectEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.launcher.BaseActivity;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.recents.util.ClipAnimationHelper;
import com.miui.home.recents.util.RemoteAnimationProvider;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.RecentsView;

import java.lang.ref.WeakReference;

final class AppToOverviewAnimationProvider<T extends BaseActivity> implements RemoteAnimationProvider {

    public static final Interpolator FAST_OUT_SLOW_IN = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
    private final ActivityControlHelper<T> mHelper;
    /**
     * Set only by onActivityReady and weak, so this provider never keeps the activity from being
     * collected; it is null until then.
     */
    private WeakReference<T> mActivityRef;
    private final int mTargetTaskId;

    AppToOverviewAnimationProvider(ActivityControlHelper<T> helper, int targetTaskId) {
        mHelper = helper;
        mTargetTaskId = targetTaskId;
    }

    boolean onActivityReady(T activity, Boolean wasVisible) {
        mActivityRef = new WeakReference<>(activity);
        if (activity != null && activity.getOverviewPanel() instanceof RecentsView) {
            ((RecentsView) activity.getOverviewPanel()).showCurrentTask(mTargetTaskId);
        }

        // wasVisible is unboxed here, so it must not be null. The callback sets the controller's
        // player to 250 ms with FAST_OUT_SLOW_IN and starts it.
        ActivityControlHelper.AnimationFactory factory = mHelper.prepareRecentsUI(activity, wasVisible, false, animController -> {
            animController.dispatchOnStart();
            ValueAnimator anim = animController.getAnimationPlayer().setDuration(250);
            anim.setInterpolator(FAST_OUT_SLOW_IN);
            anim.start();
        });
        // No remote targets are passed. With the fallback helper, createActivityController builds
        // the playback controller and hands it to the callback above.
        factory.onRemoteAnimationReceived(null);
        factory.createActivityController(250);
        return false;
    }

    @Override
    public AnimatorSet createWindowAnimation(RemoteAnimationTargetCompat[] remoteAnimationTargets) {
        final AnimatorSet anim = new AnimatorSet();
        T activity = mActivityRef != null ? mActivityRef.get() : null;
        // Without an activity there is nothing to measure, so a 25 ms placeholder keeps the
        // caller's animation contract intact.
        if (activity == null) {
            Log.e("AppToOverviewAnimationProvider", "Animation created, before activity");
            anim.play(ValueAnimator.ofInt(0, 1).setDuration(25));
        } else {
            RemoteAnimationTargetSet targetSet = new RemoteAnimationTargetSet(remoteAnimationTargets, 1);
            RemoteAnimationTargetCompat closingTarget = targetSet.findTask(mTargetTaskId);
            if (closingTarget == null) {
                Log.e("AppToOverviewAnimationProvider", "No closing app");
                // Same 250 ms as the real transition, so the caller's timing does not change when
                // the task is missing.
                anim.play(ValueAnimator.ofInt(0, 1).setDuration(250L));
            } else {
                ClipAnimationHelper clipAnimationHelper = new ClipAnimationHelper();
                int[] location = new int[2];
                View rootView = activity.getRootView();
                rootView.getLocationOnScreen(location);
                // Screen-space bounds of the launcher window; a root view at (0,0) sized 1080x2340
                // gives Rect(0,0,1080,2340).
                Rect windowRect = new Rect(location[0], location[1], location[0] + rootView.getWidth(), location[1] + rootView.getHeight());
                clipAnimationHelper.updateSourceStack(closingTarget);
                clipAnimationHelper.updateHomeStack(windowRect);
                Rect targetRect = new Rect();
                ((RecentsView) activity.getOverviewPanel()).getTaskStackView().getTaskViewWithoutHeaderRectF(0).roundOut(targetRect);
                clipAnimationHelper.updateTargetRect(targetRect);
                clipAnimationHelper.prepareAnimation(false);
                ValueAnimator windowAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
                windowAnim.setDuration(250);
                windowAnim.setInterpolator(Interpolators.LINEAR);
                // Each frame moves the closing window from its own bounds onto the task card.
                Rect sourceRect = new Rect(clipAnimationHelper.getSourceStackBounds());
                // The evaluator fills and returns one shared Rect, so each frame copies it into a
                // new RectF. At fraction 0.5, source (0,0,1080,2340) and target (100,400,980,1600)
                // give (50,200,1030,1970).
                RectEvaluator rectEvaluator = new RectEvaluator(new Rect());
                ClipAnimationHelper.TransformParams params = new ClipAnimationHelper.TransformParams();
                windowAnim.addUpdateListener(animation -> clipAnimationHelper.applyTransformNew(targetSet,
                        params.setRect(new RectF(rectEvaluator.evaluate((float) animation.getAnimatedValue(), sourceRect, targetRect)))));
                anim.play(windowAnim);
            }
        }
        return anim;
    }

    /**
     * Returns the same 250 ms used by both animations above.
     */
    long getRecentsLaunchDuration() {
        return 250;
    }
}
