/*
 * Acts as a launcher state handler: each state supplies a vertical progress, which setState
 * applies at once and setStateWithAnimation animates through ALL_APPS_PROGRESS. setProgress turns
 * the progress into translation, alpha and visibility, but touches no view until setupViews
 * supplies one; setupViews then reapplies the stored progress. The drag methods only set the
 * isDragging flag.
 */
package com.miui.home.launcher.allapps;

import android.animation.ObjectAnimator;
import android.util.FloatProperty;
import android.view.View;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.anim.AnimatorSetBuilder;

/**
 * Moves the all apps panel with the launcher state: its vertical progress runs from 0 (fully
 * shown) to 1 (slid down by the shift range and hidden).
 */
public class AllAppsTransitionController implements LauncherStateManager.StateHandler {
    /**
     * Lets ObjectAnimator drive setProgress; get reads the stored field.
     */
    private static final FloatProperty<AllAppsTransitionController> ALL_APPS_PROGRESS =
            new FloatProperty<AllAppsTransitionController>("allAppsProgress") {
                @Override
                public void setValue(AllAppsTransitionController controller, float progress) {
                    controller.setProgress(progress);
                }

                @Override
                public Float get(AllAppsTransitionController controller) {
                    return controller.mProgress;
                }
            };

    private final BaseLauncher mLauncher;
    private BaseAllAppsContainerView mAppsView;
    /**
     * Starts at 1, so the panel is hidden until a state says otherwise.
     */
    private float mProgress = 1f;
    /** True while the user drags the panel. */
    public boolean isDragging;

    public AllAppsTransitionController(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public void setupViews(BaseAllAppsContainerView appsView) {
        mAppsView = appsView;
        setProgress(mProgress);
    }

    /** The distance the panel travels between shown and hidden: the launcher's height. */
    public float getShiftRange() {
        // Uses the display height in pixels, read from the display metrics.
        return mLauncher.getResources().getDisplayMetrics().heightPixels;
    }

    public boolean isShow() {
        // True for any progress below 1, so a partly slid panel counts as shown.
        return mAppsView != null && mProgress < 1f;
    }

    private void setProgress(float progress) {
        mProgress = progress;
        if (mAppsView == null) {
            return;
        }
        // At progress 0.25 on a 2400 px display, the panel moves 600 px down with alpha 0.75 and
        // stays visible; at 1 it is fully transparent and gone.
        mAppsView.setTranslationY(progress * getShiftRange());
        mAppsView.setAlpha(1f - progress);
        mAppsView.setVisibility(progress < 1f ? View.VISIBLE : View.GONE);
    }

    public void onDragStart() {
        isDragging = true;
    }

    public void onDrag(float velocity) {
        isDragging = true;
    }

    public void onDragEnd() {
        isDragging = false;
    }

    @Override
    public void setState(LauncherState state, LauncherState belowState) {
        setProgress(state.getAllAppsVerticalProgress(mLauncher));
    }

    @Override
    public void setStateWithAnimation(LauncherState state, LauncherState belowState,
            AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        float target = state.getAllAppsVerticalProgress(mLauncher);
        // Adds no animator when already at the target, compared by exact float equality.
        if (target == mProgress) {
            return;
        }
        // Starts from the current progress, so an interrupted transition continues from where it
        // is; the builder plays it with the other state animators.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, ALL_APPS_PROGRESS, mProgress, target);
        anim.setDuration(config.duration);
        builder.play(anim);
    }
}
