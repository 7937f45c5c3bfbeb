/*
 * Fades and scales the child views of a medium widget layout in or out using Folme property
 * animations. There are two variants: a default layout with only an app grid, and a delivery
 * layout with a carousel, an indicator and an app grid. The public methods only fan out to private
 * per-view methods. Each of those clears Folme's record for its view, builds scale and alpha
 * states with per-property ease settings, and starts the transition.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.util.Log;
import android.view.View;

import com.miui.miuiwidget.servicedelivery.animation.SimpleFolmeTransitionListeners;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

/**
 * Medium 规格的所有子控件动效（出现与消失）
 */
public class MediumLayoutAnimation {

    /**
     * Only the grid is animated, from 0.98 scale and zero alpha up to full size and opacity.
     */
    public static void startDefaultLayoutAppearAnimation(View appGrid) {
        startAppGrid5x2AppearAnimation(appGrid);
    }

    /**
     * onAnimEndRun is wrapped in the grid's completion listener, so it runs when that transition
     * completes, not when this call returns.
     */
    public static void startDefaultLayoutDisappearAnimation(View appGrid, Runnable onAnimEndRun) {
        startAppGrid5x2DisappearAnimation(appGrid, onAnimEndRun);
    }

    /**
     * All three views start in the same call, none waits on another, and appearing offers no
     * completion callback.
     */
    public static void startDeliveryLayoutAppearAnimation(View carousel,
                                                          View indicator,
                                                          View appGrid) {
        startCarouselAppearAnimation(carousel);
        startIndicatorAppearAnimation(indicator);
        startAppGrid3x3AppearAnimation(appGrid);
    }

    /**
     * Only the app grid carries onAnimEndRun, because the carousel and indicator get no completion
     * listener. Code that needs all three views finished cannot rely on this callback for the
     * carousel or indicator.
     */
    public static void startDeliveryLayoutDisappearAnimation(View carousel,
                                                             View indicator,
                                                             View appGrid,
                                                             Runnable onAnimEndRun) {
        startCarouselDisappearAnimation(carousel);
        startIndicatorDisappearAnimation(indicator);
        startAppGrid3x3DisappearAnimation(appGrid, onAnimEndRun);
    }

    /**
     * Scale and alpha get separate ease styles, so the size change and the fade run on their own
     * curves. The fade's second factor is 200 here, against 100 on the matching disappear.
     */
    private static void startAppGrid5x2AppearAnimation(View appGrid) {
        Folme.clean(appGrid);

        AnimState newState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.98)
                .add(ViewProperty.SCALE_Y, 0.98)
                .add(ViewProperty.ALPHA, 0.0);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 1.0)
                .add(ViewProperty.SCALE_Y, 1.0)
                .add(ViewProperty.ALPHA, 1.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200));

        // setTo places the view at the shrunk, transparent start state before to() animates toward
        // the target. An appear therefore begins from that state even if the view was already
        // visible.
        Folme.useAt(appGrid)
                .state()
                .setTo(newState)
                .to(targetState, config);
    }

    /**
     * There is no setTo step, so unlike the appear path the view is not placed at a fixed start
     * before animating toward 0.98 scale and zero alpha.
     */
    private static void startAppGrid5x2DisappearAnimation(View appGrid, Runnable onAnimEndRun) {
        Folme.clean(appGrid);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.98)
                .add(ViewProperty.SCALE_Y, 0.98)
                .add(ViewProperty.ALPHA, 0.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100))
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(onAnimEndRun));

        Folme.useAt(appGrid)
                .state()
                .to(targetState, config);
    }

    /**
     * The carousel grows from half size, a larger range than the grids' 0.98 or 0.95. Its scale
     * uses 0.7f as the second ease factor, where its disappear and both grids use 0.95f.
     */
    private static void startCarouselAppearAnimation(View carousel) {
        Folme.clean(carousel);

        AnimState newState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.5)
                .add(ViewProperty.SCALE_Y, 0.5)
                .add(ViewProperty.ALPHA, 0.0);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 1.0)
                .add(ViewProperty.SCALE_Y, 1.0)
                .add(ViewProperty.ALPHA, 1.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.7f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.7f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200));
        // This listener only writes a log line on completion and passes nothing back to callers.
        config.addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(() -> Log.i("MediumLayoutAnimation", "carousel appear complete")));
        Folme.useAt(carousel)
                .state()
                .setTo(newState)
                .to(targetState, config);
    }

    /**
     * Returns the carousel to 0.5 scale and zero alpha, with no completion listener attached.
     */
    private static void startCarouselDisappearAnimation(View carousel) {
        Folme.clean(carousel);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.5)
                .add(ViewProperty.SCALE_Y, 0.5)
                .add(ViewProperty.ALPHA, 0.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100));

        Folme.useAt(carousel)
                .state()
                .to(targetState, config);
    }

    /**
     * The indicator only fades and its scale is left alone. Its appear fade uses 400 as the second
     * factor, the largest of these views.
     */
    private static void startIndicatorAppearAnimation(View indicator) {
        Folme.clean(indicator);

        AnimState newState = new AnimState()
                .add(ViewProperty.ALPHA, 0.0);

        AnimState targetState = new AnimState()
                .add(ViewProperty.ALPHA, 1.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 400));

        Folme.useAt(indicator)
                .state()
                .setTo(newState)
                .to(targetState, config);
    }

    /**
     * Uses the same 100 fade factor as the other disappear methods.
     */
    private static void startIndicatorDisappearAnimation(View indicator) {
        Folme.clean(indicator);

        AnimState targetState = new AnimState()
                .add(ViewProperty.ALPHA, 0.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100));

        Folme.useAt(indicator)
                .state()
                .to(targetState, config);
    }

    /**
     * Has the same shape as the 5x2 appear but starts from 0.95 scale, so the 3x3 grid grows over
     * a wider range.
     */
    private static void startAppGrid3x3AppearAnimation(View appGrid) {
        Folme.clean(appGrid);

        AnimState newState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.95)
                .add(ViewProperty.SCALE_Y, 0.95)
                .add(ViewProperty.ALPHA, 0.0);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 1.0)
                .add(ViewProperty.SCALE_Y, 1.0)
                .add(ViewProperty.ALPHA, 1.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200));

        Folme.useAt(appGrid)
                .state()
                .setTo(newState)
                .to(targetState, config);
    }

    /**
     * Ends at 0.95 scale to match the 3x3 appear's start state. It is the only place in the
     * delivery layout where onAnimEndRun is attached.
     */
    private static void startAppGrid3x3DisappearAnimation(View appGrid, Runnable onAnimEndRun) {
        Folme.clean(appGrid);

        AnimState targetState = new AnimState()
                .add(ViewProperty.SCALE_X, 0.95)
                .add(ViewProperty.SCALE_Y, 0.95)
                .add(ViewProperty.ALPHA, 0.0);

        AnimConfig config = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100))
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(onAnimEndRun));

        Folme.useAt(appGrid)
                .state()
                .to(targetState, config);
    }
}
