package com.airbnb.lottie;

import android.animation.ValueAnimator;

/** Stand-in for the Lottie LottieDrawable constants (not served). */
public class LottieDrawable {
    public static final int RESTART = ValueAnimator.RESTART;
    public static final int REVERSE = ValueAnimator.REVERSE;
    public static final int INFINITE = ValueAnimator.INFINITE;

    private LottieDrawable() {
    }
}
