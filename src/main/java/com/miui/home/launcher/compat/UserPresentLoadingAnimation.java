/*
 * Shows an animated loading indicator in the shortcut menu layer and later plays an unlock
 * entrance for the workspace views. Each counted view is hidden during preparation. On show, each
 * view starts offset, scaled and transparent and is animated back to rest with a back-ease-out
 * overshoot. The start delay grows with the view's distance from the screen center, so items
 * appear in a ripple outward from the middle. prepareLoadingAnimation zeroes the counters before
 * preparing. showAnimationAndDismissLoading removes the indicator, if one is shown, before
 * showing. mActualDelay keeps the largest delay for a post that runs after the slowest item should
 * finish.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.home.app.R;
import com.miui.home.common.PresentAnimationResettable;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.data.interfaces.UserPresentLoadingAnimIgnore;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.ScreenView;
import com.miui.home.launcher.common.Utilities;

public class UserPresentLoadingAnimation extends UserPresentAnimationCompatComplex {

    private FrameLayout mWorkspaceLoadingView;

    /**
     * Set by showLoading and cleared on dismissal; it blocks a second indicator.
     */
    private ImageView mLoadingAnimation;
    private boolean mIsLoading;

    /**
     * Views that are not ignored; incremented in prepareUserPresentAnimation and decremented as
     * each view animation ends.
     */
    private int mAnimItemCount;
    /**
     * The largest start delay in the current run, reset to 0 in prepareLoadingAnimation.
     */
    private int mActualDelay;

    /**
     * Diagonal screen length, computed once on first use and then cached.
     */
    private int mScreenDiagonalDistance;

    /**
     * Reused buffer for getLocationOnScreen, which resetRTLSeekBarLocationX edits in place.
     */
    private final int[] mTmpLocation = new int[2];

    private static class BackEaseOutInterpolator implements Interpolator {
        static final BackEaseOutInterpolator sInstance = new BackEaseOutInterpolator();
        @Override
        public float getInterpolation(float t) {
            // back ease-out with overshoot 1.70158
            return (float) ((t-=1f)*t*(2.70158f*t + 1.70158f) + 1);
        }
    }

    public UserPresentLoadingAnimation(BaseLauncher launcher) {
        super(launcher);
    }

    @Override
    void prepareUserPresentAnimation(View view) {
        if (view == null) {
            return;
        }
        // Hidden until the entrance animation raises alpha back to 1.
        view.setAlpha(0f);
        // Views that implement UserPresentLoadingAnimIgnore and report needIgnore are still hidden
        // but not counted.
        if (!(view instanceof UserPresentLoadingAnimIgnore && ((UserPresentLoadingAnimIgnore) view).needIgnore())) {
            mAnimItemCount++;
        }
    }

    /**
     * prepare for UserPresent animation
     */
    public void prepareLoadingAnimation(LoadingAnimationListener listener) {
        // The counters are cleared before prepareAnimation so that preparation counts from zero.
        mAnimItemCount = 0;
        mActualDelay = 0;
        prepareAnimation();
    }

    public void showAnimationAndDismissLoading() {
    	// The indicator is removed only when one exists and the layer is present; the animation
    	// below runs either way.
    	if (mWorkspaceLoadingView != null && mLauncher.getShortcutMenuLayer() != null) {
            Log.i("Launcher.UserPresentAnimation", " Dismiss loading ");
            stopAnimatedDrawableIfNeeded(mLoadingAnimation);
            mLauncher.getShortcutMenuLayer().removeView(mWorkspaceLoadingView);
            mWorkspaceLoadingView = null;
            mLoadingAnimation = null;
            mIsLoading = false;
        }
        showAnimation();
	}

    private static void stopAnimatedDrawableIfNeeded(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() != null
                && imageView.getDrawable() instanceof Animatable) {
            ((Animatable) imageView.getDrawable()).stop();
        }
    }

    public interface LoadingAnimationListener {

    }

    @Override
    public void showAnimation() {
        mLauncher.getWorkspace().getCurrentScreenId();
        super.showAnimation();
        ScreenView workspace = mLauncher.getWorkspace();
        workspace.postDelayed(() -> {

        }, ANIMATION_DURATION + mActualDelay);
    }

    /**
     * In milliseconds, the same as the per-view setDuration, and used to time the post in
     * showAnimation.
     */
    private final int ANIMATION_DURATION = 250;

    public void showLoading() {
        // Returns early when already loading, when the drag layer is visible, when an indicator
        // exists, or when there is no shortcut menu layer.
        if (mIsLoading || mLauncher.getDragLayer().getVisibility() == View.VISIBLE
                || mWorkspaceLoadingView != null || mLauncher.getShortcutMenuLayer() == null) {
            return;
        }
        Log.i("Launcher.UserPresentAnimation", " show loading ");
        mWorkspaceLoadingView = (FrameLayout) LayoutInflater.from(Application.getInstance()).inflate(R.layout.workspace_loading_layout, null, false);
        mLoadingAnimation = mWorkspaceLoadingView.findViewById(R.id.lottie_loading_animation);
        mLauncher.getShortcutMenuLayer().addView(mWorkspaceLoadingView);
        // Wallpaper color mode 0 selects the white drawable; any other mode selects the black one.
        Drawable drawable = (WallpaperUtil.getCurrentWallpaperColorMode() == 0)
            ? mLauncher.getResources().getDrawable(R.drawable.workspace_loading_white, null) : mLauncher.getResources().getDrawable(R.drawable.workspace_loading_black, null);
        if (drawable instanceof Animatable) {
            Animatable gifDrawable = (Animatable) drawable;
            gifDrawable.start();
        }
        mLoadingAnimation.setImageDrawable(drawable);
        mIsLoading = true;
    }

    private final AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mAnimItemCount--;
        }
    };

    @Override
    void showUserPresentAnimation(View v) {
        if (mScreenDiagonalDistance == 0) {
            mScreenDiagonalDistance = (int) Utilities.calcDistance(DeviceConfigs.getScreenWidth(), DeviceConfigs.getScreenHeight());
        }
        int centerX = DeviceConfigs.getScreenWidth() / 2;
        int centerY = DeviceConfigs.getScreenHeight() / 2;
        v.getLocationOnScreen(mTmpLocation);
        // Must follow getLocationOnScreen because it adjusts the X value just read.
        resetRTLSeekBarLocationX(v);
        int curX = mTmpLocation[0] + v.getWidth() / 2;
        int curY = mTmpLocation[1] + v.getHeight() / 2;
        int deltaX = curX - centerX;
        int deltaY = curY - centerY;

        int currentDistance = (int) Utilities.calcDistance(deltaX, deltaY);
        // Delay is proportional to distance; on a 1080x2400 screen (diagonal 2631), a view offset
        // (540, 0) from center gets 500*540/2631 = 102 ms.
        int delay = 500 * currentDistance / mScreenDiagonalDistance;

        // Scale starts at 0.6 at the center and grows with distance; the example view starts at
        // about 0.805.
        float scale = (float) currentDistance / mScreenDiagonalDistance + 0.6F;
        // The start offset has the opposite sign of the delta and shrinks as the delay grows, so
        // the example gets -540/15.3 ≈ -35; a zero delay avoids the division.
        float fromTranX = (delay == 0) ? 0 : -deltaX / (delay * 0.15f);
        float fromTranY = (delay == 0) ? 0 : -deltaY / (delay * 0.15f);

        float originTranX = 0;
        if (v instanceof PresentAnimationResettable) {
            // A resettable view that needs a reset rests at 0; otherwise its current translationX
            // is kept as the resting position.
            originTranX = ((PresentAnimationResettable) v).needReset() ? 0 : v.getTranslationX();
        } else {
            originTranX = v.getTranslationX();
        }
        // The seek bar indicator's X is pinned to 0 and is not animated.
        boolean isSpecialReverseView = v instanceof ScreenView.SeekBarIndicator;
        v.setTranslationX(isSpecialReverseView ? 0 : (originTranX + fromTranX));
        v.setTranslationY(fromTranY);
        v.setScaleX(scale);
        v.setScaleY(scale);

        // 50 ms is taken off and the result clamped at 0, so the example starts after 52 ms.
        delay = Math.max(0, delay - 50);
        mActualDelay = Math.max(mActualDelay, delay);
        // All properties animate back to rest, and the listener decrements mAnimItemCount on each
        // end.
        ViewPropertyAnimator animator = v.animate()
                .setInterpolator(BackEaseOutInterpolator.sInstance)
                .setStartDelay(delay)
                .setDuration(250L)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setListener(mAnimatorListenerAdapter);
        if (!isSpecialReverseView) {
            animator.translationX(originTranX);
        }
        animator.start();
    }

    private void resetRTLSeekBarLocationX(View v) {
        BaseLauncher launcher = mLauncher;
        if (launcher == null) {
            return;
        }
        ScreenView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        if (isRTLSeekBar(v)) {
            // In RTL the X value gets the full width of all screens minus the indicator's own
            // width.
            mTmpLocation[0] += DeviceConfigs.getScreenWidth() * workspace.getScreenCount() - v.getWidth();
        }
    }

    private boolean isRTLSeekBar(View v) {
        return v instanceof ScreenView.SeekBarIndicator && DeviceConfigs.isLayoutRtl();
    }

    /**
     * end user present animation
     */
    @Override
    public void endAnimation(View v) {
        //do nothing
    }
}
