/*
 * Runs the unlock animation as springs. Each view moves on a Z spring from a per-view depth to 0,
 * and on every frame conversionValueFrom3DTo2D turns that depth into translation and scale. Alpha
 * is handled by a separate 0-to-1 spring. Every started view raises mAllAnimationViewNum and the
 * shared end listener lowers it; when it reaches zero, the unlock trace section is closed. Running
 * springs are kept in view tags so endAnimation can cancel them.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Trace;
import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.UnlockAnimationConstants;

class UserPresentAnimationCompatV12Spring extends UserPresentAnimationCompatV12Base {

    /**
     * One listener instance is shared by every Z spring, so the counter is decremented once per
     * finished view.
     */
    private final AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // At zero or below, the count is reset and the async "UNLOCK" trace section started
            // elsewhere is ended.
            if (--mAllAnimationViewNum <= 0) {
                resetAnimationViewNum();

                if (mLauncher != null && mLauncher.getWorkspace() != null) {
                    // Posted to the workspace, so the trace section ends on that view's message
                    // queue rather than inside the animator callback.
                    mLauncher.getWorkspace().post(() ->
                            Trace.endAsyncSection("launcher_animator: UNLOCK", 1));
                    Log.d("Launcher.UserPresentAnimation", "unlock_animation_complete");
                }
            }
        }
    };

    UserPresentAnimationCompatV12Spring(Launcher launcher) {
        super(launcher, -1500f, 0.2f, UnlockAnimationConstants.RATIO_DELAY_RANDOM);
    }

    @Override
    public void endAnimation(View child) {
        endAnimation(child, R.id.view_animation_alpha);
        endAnimation(child, R.id.view_animation_z);
        resetView(child);
    }

    /**
     * The tag is cleared after cancelling, so getSpringAnimator builds a fresh spring next time
     * instead of reusing the cancelled one.
     */
    private void endAnimation(View view, int id) {
        if (view.getTag(id) instanceof SpringAnimator) {
            ((SpringAnimator) view.getTag(id)).cancel();
            view.setTag(id, null);
        }

        if (isBlurSupported()) {
            view.setRenderEffect(null);
        }
    }

    /**
     * Reads an Integer tag once and removes it; any other tag type returns the default. For
     * example, a stored 120 returns 120 and clears the tag, while an absent tag returns 0.
     */
    private int getTagAndClear(View view, int id, int defaultVal) {
        if (view.getTag(id) instanceof Integer) {
            defaultVal = (int) view.getTag(id);
            view.setTag(id, null);
        }
        return defaultVal;
    }

    /**
     * Float-only overload, so an Integer stored under the same id is ignored and the default is
     * returned.
     */
    private float getTagAndClear(View view, int id, float defaultVal) {
        if (view.getTag(id) instanceof Float) {
            defaultVal = (float) view.getTag(id);
            view.setTag(id, null);
        }
        return defaultVal;
    }

    private float[] getDampingResponse() {
        // Damping and response for the Z spring, in that order, matching the first two
        // SpringAnimator constructor arguments.
        return new float[]{0.85f, 0.6f};
    }

    private boolean isBlurSupported() {
        if (!needItemBlur()) {
            return false;
        }

        return BlurUtilities.isBlurSupported();
    }

    private void showUserPresentAlphaAnimation(View view) {
        SpringAnimator springAnimator = getSpringAnimator(view, R.id.view_animation_alpha,
                0, 1, 1, 0.2f);
        boolean isSupportedBlur = isBlurSupported();
        float maxBlurRadius = Utilities.dp2px(10.0f);
        springAnimator.setUpdateListener(value -> {
            float floatValue = value;
            view.setAlpha(floatValue);

            if (isSupportedBlur) {
                // The blur fades as alpha rises: at alpha 0.5 the radius is half of 10dp, and at
                // alpha 1 the effect is removed.
                float radius = (1 - floatValue) * maxBlurRadius;
                if (radius > 0) {
                    view.setRenderEffect(RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP));
                } else {
                    view.setRenderEffect(null);
                }
            }
        });
        springAnimator.start();
    }

    private boolean needItemBlur() {
        return false;
    }

    @Override
    void showUserPresentAnimation(View view, int allDelay, boolean withBounce) {
        float[] dampingResponse = getDampingResponse();

        // Counted before the spring starts, so the shared listener's decrement always has a
        // matching increment.
        mAllAnimationViewNum++;
        int transX = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_x, 0);
        int transY = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_y, 0);
        // Shifted by minDis + 0.1 so the spring starts relative to the nearest depth.
        float fromZ = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_z, 0.0f) - (minDis + 0.1f);

        // False means the alpha spring has not started; the update listener starts it on the first
        // frame with positive scale.
        view.setTag(R.id.user_present_animation_alpha_playing, false);
        view.setTag(R.id.user_present_animation_alpha_playing, false);
        SpringAnimator animator = new SpringAnimator(dampingResponse[0], dampingResponse[1], fromZ, 0);
        animator.setUpdateListener(value -> {
            float[] conversionValue = conversionValueFrom3DTo2D(transX, transY, value);
            float scale = conversionValue[2];
            // A non-positive projected scale collapses the view and skips the rest of the frame,
            // so neither alpha nor translation is applied yet.
            if (scale <= 0) {
                view.setScaleX(0);
                view.setScaleY(0);
                return;
            }
            Object alphaPlaying = view.getTag(R.id.user_present_animation_alpha_playing);
            // Starts the alpha animation at most once per view, since the flag becomes true, and
            // never for views that ignoreAlpha excludes.
            if (alphaPlaying instanceof Boolean && !((Boolean) alphaPlaying) && !ignoreAlpha(view)) {
                view.setTag(R.id.user_present_animation_alpha_playing, true);
                showUserPresentAlphaAnimation(view);
            }
            if (!ignoreTranslation(view)) {
                view.setTranslationX(conversionValue[0]);
            }
            view.setTranslationY(conversionValue[1]);
            view.setTranslationZ(value);
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
        animator.setAnimatorListenerAdapter(mAnimatorListener);
        animator.start();
        // Uses the view_animation_alpha tag, so a later getSpringAnimator call for this view
        // returns this same instance.
        SpringAnimator springAnimator = getSpringAnimator(view, R.id.view_animation_alpha,
                0, 1, 1, 0.2f);
        springAnimator.setUpdateListener(value -> view.setAlpha(value));
        springAnimator.start();
        // Stored so endAnimation can cancel the Z spring and clear it.
        view.setTag(R.id.view_animation_z, animator);
    }

    /**
     * Lazily creates and caches one spring per view and tag id. The arguments are passed to the
     * constructor reordered as damping, response, start, end.
     */
    private SpringAnimator getSpringAnimator(View view, int id, float mini, float max, float damping, float res) {
        SpringAnimator r;
        if (view.getTag(id) instanceof SpringAnimator) {
            r = (SpringAnimator) view.getTag(id);
        } else {
            r = new SpringAnimator(damping, res, mini, max);
            view.setTag(id, r);
        }
        return r;
    }
}
