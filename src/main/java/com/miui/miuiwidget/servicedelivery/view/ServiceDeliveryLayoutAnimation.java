/*
 * Drives the show and hide animations for the service-delivery views through Folme, using only
 * static helpers with no shared state. Every method first calls Folme.clean on its view. Show
 * animations then snap the view to a hidden state with setTo and animate it to full size and
 * opacity after a delay of 100. On completion, most of them write scale and alpha back to 1
 * through resetViewStatus. Hide animations animate from whatever the view currently shows toward a
 * hidden state, and they can run a caller's completion callback.
 */
package com.miui.miuiwidget.servicedelivery.view;

import android.util.Log;
import android.view.View;

import com.miui.miuiwidget.servicedelivery.animation.SimpleFolmeTransitionListeners;

import miuix.animation.Folme;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class ServiceDeliveryLayoutAnimation {
    private static final String TAG = "ServiceDeliveryLayoutAnimation";
    /**
     * Time in milliseconds before the runnable posted by executeAnimationRunnable runs, because
     * View.postDelayed takes milliseconds.
     */
    public static final long INDICATOR_DISAPPEAR_DELAY = 3000;

    /**
     * The default layout is a single view, so showing it means running the 5x2 grid show animation
     * on that view.
     */
    public static void startDefaultLayoutAppearAnimation(String cardInfo, View defaultView) {
        startAppGrid5x2AppearAnimation(cardInfo, defaultView);
    }

    public static void startDefaultLayoutDisappearAnimation(String cardInfo, View defaultView, Runnable completeCallback) {
        startAppGrid5x2DisappearAnimation(cardInfo, defaultView, completeCallback);
    }

    /**
     * Carousel, indicator and the optional app grid all start at once. Each is cleaned and snapped
     * to hidden first, so a call made while an earlier animation is still running restarts from
     * hidden, not from the current frame.
     */
    public static void startDeliveryLayoutAppearAnimation(String cardInfo, View carouselLayout, View indicatorView, View appGrid) {
        startCarouselAppearAnimation(cardInfo, carouselLayout);
        startIndicatorAppearAnimation(indicatorView);
        if (appGrid != null) {
            startAppGrid3x3AppearAnimation(cardInfo, appGrid);
        }
    }

    /**
     * The completion callback goes to exactly one animation so that it runs once: to the carousel
     * when there is no app grid, and to the app grid hide otherwise. The indicator gets 100 as its
     * alpha ease value here, while startIndicatorDisappearAnimationNormal uses 200.
     */
    public static void startDeliveryLayoutDisappearAnimation(String cardInfo, View carouselLayout, View indicatorView, View appGrid, Runnable completeCallback) {
        startCarouselDisappearAnimation(carouselLayout, appGrid == null ? completeCallback : null);
        startIndicatorDisappearAnimation(indicatorView, 100);
        if (appGrid != null) {
            startAppGrid3x3DisappearAnimation(cardInfo, appGrid, completeCallback);
        }
    }


    /**
     * Folme.clean stops any running Folme animation on the view. setTo then jumps straight to
     * scale 0.98 and alpha 0, so the fade always starts from hidden. stateStyle.to animates to
     * scale 1 and alpha 1 after the configured delay.
     */
    private static void startAppGrid5x2AppearAnimation(String cardInfo, View defaultView) {
        Folme.clean(defaultView);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.SCALE_X, 0.98).add(ViewProperty.SCALE_Y, 0.98).add(ViewProperty.ALPHA, 0.0);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).add(ViewProperty.ALPHA, 1.0);
        IStateStyle stateStyle = Folme.useAt(defaultView).state().setTo(startState);
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200))
                .setDelay(100)
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(cardInfo,
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "startAppGrid5x2AppearAnimation end");
                                // Writes scale 1 and alpha 1 directly onto the view once the
                                // animation is done, matching endState.
                                resetViewStatus(defaultView);
                            }
                        }
                ));
        stateStyle.to(endState, animConfig);
    }

    /**
     * Has no setTo, so the view animates from its current scale and alpha toward scale 0.98 and
     * alpha 0. Nothing resets the view afterwards, so it stays hidden. The next show animation
     * relies on its own setTo.
     */
    private static void startAppGrid5x2DisappearAnimation(String cardInfo, View defaultView, Runnable completeCallback) {
        Folme.clean(defaultView);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.SCALE_X, 0.98).add(ViewProperty.SCALE_Y, 0.98).add(ViewProperty.ALPHA, 0.0);

        IStateStyle stateStyle = Folme.useAt(defaultView).state();
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100))
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(cardInfo, completeCallback));
        // The state named startState is the target here: the hidden look this view's show
        // animation starts from.
        stateStyle.to(startState, animConfig);
    }

    /**
     * Same pattern as the 5x2 show animation, but the carousel starts from scale 0.5. Its
     * completion listener is labelled with the "CarouselAppearAnimation" prefix followed by
     * cardInfo.
     */
    private static void startCarouselAppearAnimation(String cardInfo, View carouselLayout) {
        Folme.clean(carouselLayout);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.SCALE_X, 0.5).add(ViewProperty.SCALE_Y, 0.5).add(ViewProperty.ALPHA, 0.0);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).add(ViewProperty.ALPHA, 1.0);
        IStateStyle stateStyle = Folme.useAt(carouselLayout).state().setTo(startState);
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.7f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.7f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200))
                .setDelay(100)
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener("CarouselAppearAnimation" + cardInfo,
                    () -> {
                        Log.i(TAG, "carousel appear complete");
                        resetViewStatus(carouselLayout);
                    }
                ));
        stateStyle.to(endState, animConfig);
    }

    /**
     * Shrinks to scale 0.5 and alpha 0 from the current values. A listener is added only for a
     * non-null callback, so passing null leaves the animation without any completion work.
     */
    private static void startCarouselDisappearAnimation(View carouselLayout, Runnable completeCallback) {
        Folme.clean(carouselLayout);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.SCALE_X, 0.5).add(ViewProperty.SCALE_Y, 0.5).add(ViewProperty.ALPHA, 0.0);
        IStateStyle stateStyle = Folme.useAt(carouselLayout).state();
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100));
        if (completeCallback != null) {
            animConfig.addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener(completeCallback));
        }
        stateStyle.to(endState, animConfig);
    }

    /**
     * Fades alpha only, from a forced 0 up to 1. There is no completion listener, so
     * resetViewStatus is never called for the indicator.
     */
    private static void startIndicatorAppearAnimation(View indicatorView) {
        Folme.clean(indicatorView);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.ALPHA, 0.0);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.ALPHA, 1.0);
        IStateStyle stateStyle = Folme.useAt(indicatorView).state().setTo(startState);
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 400))
                .setDelay(100);
        stateStyle.to(endState, animConfig);
    }


    /**
     * startIndicatorAppearAnimation snaps alpha to 0 first. Calling it on an indicator that is
     * already fully shown would blank it and fade it in again, so alpha 1 returns early.
     */
    public static void startIndicatorAppearAnimationNormal(View indicatorView) {
        if (indicatorView.getAlpha() == 1) {
            return;
        }
        startIndicatorAppearAnimation(indicatorView);
    }

    /**
     * Fades only an indicator that is exactly fully opaque. One that is hidden or partly faded is
     * left alone.
     */
    public static void startIndicatorDisappearAnimationNormal(View indicatorView) {
        if (indicatorView.getAlpha() != 1) {
            return;
        }
        startIndicatorDisappearAnimation(indicatorView, 200);
    }

    /**
     * removeCallbacks clears every pending post of this runnable before it is posted again, so
     * each call restarts the 3000 ms countdown. Calls at t=0 and t=2000 run the runnable once, at
     * t=5000.
     */
    public static void executeAnimationRunnable(View indicatorView, Runnable runnable) {
        indicatorView.removeCallbacks(runnable);
        indicatorView.postDelayed(runnable, INDICATOR_DISAPPEAR_DELAY);
    }

    /**
     * Fades from the current alpha to 0. The duration argument is passed as the second value of
     * the alpha ease style.
     */
    private static void startIndicatorDisappearAnimation(View indicatorView, float duration) {
        Folme.clean(indicatorView);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.ALPHA, 0.0);
        IStateStyle stateStyle = Folme.useAt(indicatorView).state();
        AnimConfig animConfig = new AnimConfig().setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, duration));
        stateStyle.to(endState, animConfig);
    }

    /**
     * Public so callers can show the 3x3 grid on its own. A null view is logged and ignored.
     * Otherwise it matches the 5x2 show animation, but starts from scale 0.95.
     */
    public static void startAppGrid3x3AppearAnimation(String cardInfo, View appGrid) {
        if (appGrid == null) {
            Log.d(TAG, "startAppGrid3x3AppearAnimation: view is null.");
            return;
        }

        Folme.clean(appGrid);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.SCALE_X, 0.95).add(ViewProperty.SCALE_Y, 0.95).add(ViewProperty.ALPHA, 0.0);
        AnimState endState = new AnimState();
        endState.add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0).add(ViewProperty.ALPHA, 1.0);
        IStateStyle stateStyle = Folme.useAt(appGrid).state().setTo(startState);
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 200))
                .setDelay(100)
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener("AppGrid3x3Appear" + cardInfo,
                        new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "startAppGrid3x3AppearAnimation end");
                                resetViewStatus(appGrid);
                            }
                        }
                ));
        stateStyle.to(endState, animConfig);
    }

    /**
     * Animates from the current values toward scale 0.95 and alpha 0, then runs completeCallback
     * through a listener labelled with the method name followed by cardInfo.
     */
    public static void startAppGrid3x3DisappearAnimation(String cardInfo, View appGrid, Runnable completeCallback) {
        Folme.clean(appGrid);
        AnimState startState = new AnimState();
        startState.add(ViewProperty.SCALE_X, 0.95).add(ViewProperty.SCALE_Y, 0.95).add(ViewProperty.ALPHA, 0.0);

        IStateStyle stateStyle = Folme.useAt(appGrid).state();
        AnimConfig animConfig = new AnimConfig()
                .setSpecial(ViewProperty.SCALE_X, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.SCALE_Y, EaseManager.getStyle(-2, 0.95f, 0.38f))
                .setSpecial(ViewProperty.ALPHA, EaseManager.getStyle(15, 100))
                .addListeners(SimpleFolmeTransitionListeners.createOnCompleteListener("startAppGrid3x3DisappearAnimation" + cardInfo,
                        completeCallback));
        stateStyle.to(startState, animConfig);
    }

    /**
     * Does nothing for null. Otherwise it restores full size and opacity without animating.
     */
    public static void resetViewStatus(View view) {
        if (view != null) {
            view.setScaleX(1);
            view.setScaleY(1);
            view.setAlpha(1);
        }
    }
}
