package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.miui.home.launcher.widget.ClearColorDrawable;

/**
 * Sets or animates a view's background between two colors, and scales a color's alpha. All calls
 * share one static ValueAnimator, so a new effect cancels any that is still running. The end
 * listener drops the animator reference so that a fresh one can be built.
 */
public class BackgroundBlackEffectUtils {
    public static long DEFAULT_BLACK_EFFECT_ANIM_DURATION = 250;
    private static ValueAnimator mBlackoutEffectAnim;

    /**
     * startBackgroundBlackout sets the direction: true goes from fromColor to toColor, and false
     * goes from toColor to fromColor. For example, (black, transparent, false) animates from
     * transparent to black; without animation the view jumps straight to that end color.
     */
    public static void blackoutEffectAnimation(final View view, int fromColor, int toColor,
                                               boolean startBackgroundBlackout,
                                               boolean withAnimation, long animDuration) {
        // For the launcher's decor view, this replaces the background drawable before any color is
        // set.
        setBackgroundClearColor(view);
        if (mBlackoutEffectAnim != null && mBlackoutEffectAnim.isRunning()) {
            mBlackoutEffectAnim.cancel();
        }
        if (!withAnimation) {
            view.setBackgroundColor(startBackgroundBlackout ? toColor : fromColor);
        } else {
            int tempColor = fromColor;
            fromColor = startBackgroundBlackout ? fromColor : toColor;
            toColor = startBackgroundBlackout ? toColor : tempColor;
            if (mBlackoutEffectAnim == null) {
                mBlackoutEffectAnim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            }
            // Old update listeners are removed so that the shared animator updates only the view
            // from this call.
            mBlackoutEffectAnim.removeAllUpdateListeners();
            mBlackoutEffectAnim.setDuration(animDuration);
            mBlackoutEffectAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int newBackgroundColor = (Integer) animator.getAnimatedValue();
                    view.setBackgroundColor(newBackgroundColor);
                }
            });
            mBlackoutEffectAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs after cancel, so a cancelled effect releases the
                    // animator as well.
                    mBlackoutEffectAnim = null;
                }
            });
            mBlackoutEffectAnim.start();
        }
    }

    /**
     * Gives the launcher's decor view a clear color background.
     */
    private static void setBackgroundClearColor(View view) {
        Activity launcher = Application.getLauncher();
        if (launcher == null) return;
        if (view == launcher.getWindow().getDecorView()) {
            view.setBackground(new ClearColorDrawable());
        }
    }

    /**
     * Clamps targetOpacity to [0,1] and scales only alpha, keeping RGB. For example, alpha 200 at
     * 0.5 becomes 100, and an opacity of 1.5 is treated as 1.
     */
    public static int adjustColorPercentage(int color, float targetOpacity) {
        targetOpacity = Math.min(1, Math.max(0, targetOpacity));
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        alpha = Math.round(alpha * targetOpacity);
        return Color.argb(alpha, red, green, blue);

    }
}
