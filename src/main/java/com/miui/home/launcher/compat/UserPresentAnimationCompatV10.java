/*
 * Plays the launcher's unlock entrance animation for each item view. Items fade in, scale and
 * slide back from an offset, and each one starts later the farther it sits from the screen center.
 * The screen diagonal is measured once, on first use, and stays cached. The object also tracks the
 * view whose animation starts last. prepareUserPresentAnimation hides a view before
 * showUserPresentAnimation fades it back in.
 */
package com.miui.home.launcher.compat;

import android.view.View;
import android.view.animation.Interpolator;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.interfaces.PresentAnimationResettable;

public class UserPresentAnimationCompatV10 extends UserPresentAnimationCompatComplex {
    private int mScreenDiagonalDistance;
    private final int[] mTmpLocation = new int[2];
    private View mLastStartedView = null;

    /**
     * Back-ease-out curve: f(0)=0 and f(1)=1, and it overshoots past 1 in between, so items
     * briefly grow larger than full size before settling.
     */
    private static class BackEaseOutInterpolator implements Interpolator {
        static final BackEaseOutInterpolator sInstance = new BackEaseOutInterpolator();

        BackEaseOutInterpolator() {
        }

        public float getInterpolation(float t) {
            float t2 = t - 1.0f;
            return (((t2 * t2) * ((2.70158f * t2) + 1.70158f)) + 1.0f);
        }
    }

    public UserPresentAnimationCompatV10(Launcher launcher) {
        super(launcher);
    }

    /**
     * Accepts null; setting alpha to 0 lets the later animation fade the view in from invisible.
     */
    void prepareUserPresentAnimation(View v) {
        if (v != null) {
            v.setAlpha(0.0f);
        }
    }

    public View getLastStartedView() {
        return this.mLastStartedView;
    }

    void showUserPresentAnimation(View view) {
        // The diagonal is computed lazily and is used as the divisor for both delay and scale.
        if (this.mScreenDiagonalDistance == 0) {
            this.mScreenDiagonalDistance = (int) Utilities.calcDistance(DeviceConfig.getScreenWidth(), DeviceConfig.getScreenHeight());
        }
        int screenCenterX = DeviceConfig.getScreenWidth() / 2;
        int screenCenterY = DeviceConfig.getScreenHeight() / 2;
        view.getLocationInWindow(this.mTmpLocation);
        int itemCenterX = this.mTmpLocation[0] + (view.getWidth() / 2);
        int itemCenterY = this.mTmpLocation[1] + (view.getHeight() / 2);
        int deltaX = itemCenterX - screenCenterX;
        int deltaY = itemCenterY - screenCenterY;
        int distance = (int) Utilities.calcDistance(deltaX, deltaY);
        // Example on a 1080x2340 screen (diagonal about 2577): an item 1288 px from center gets a
        // delay of 249 ms and a scale of about 1.1. A centered item gets delay 0 and scale 0.6.
        int delay = distance * 500 / this.mScreenDiagonalDistance;
        float scale = 0.6f + (((float) distance) / ((float) this.mScreenDiagonalDistance));
        // A resettable view that needs a reset animates back to x=0; any other view returns to its
        // current translationX.
        float lastXPos = view instanceof PresentAnimationResettable ? ((PresentAnimationResettable) view).needReset() ? 0.0f : view.getTranslationX() : view.getTranslationX();
        // A larger delay gives a smaller offset. With deltaX=500 and delay=249, the view starts
        // about 13 px shifted toward the center; at delay 0 it starts with no offset.
        view.setTranslationX((delay == 0 ? 0.0f : ((float) (-deltaX)) / (((float) delay) * 0.15f)) + lastXPos);
        view.setTranslationY(delay == 0 ? 0.0f : ((float) (-deltaY)) / (((float) delay) * 0.15f));
        view.setScaleX(scale);
        view.setScaleY(scale);
        long startDelay = (long) Math.max(0, delay - 50);
        view.animate().setInterpolator(BackEaseOutInterpolator.sInstance).setStartDelay(startDelay).setDuration(250).translationX(lastXPos).translationY(0.0f).scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start();
        // Remember the view whose animation starts last
        if (!(this.mLastStartedView != null && this.mLastStartedView.animate().getStartDelay() >= startDelay)) {
            this.mLastStartedView = view;
        }
    }

    @Override
    public void endAnimation(View v) {
        v.animate().cancel();
    }
}
