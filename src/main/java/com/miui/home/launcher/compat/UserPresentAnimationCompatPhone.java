/*
 * Plays the phone unlock entrance: each view gets a spring animator that moves a depth value from
 * a start depth back to 0. On every update the depth is projected into 2D translation and scale,
 * the view fades in by depth, and, where blur is supported, a stepped blur fades out. A shared
 * counter rises as each view starts, and the listener lowers it as each animator ends. When it
 * reaches zero the listener runs the base reset methods, clears the first-update log flag and ends
 * the scenario state. showAnimation records the current screen id, and processViewLayerType saves
 * each view's layer type in a tag before forcing a hardware layer.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.animate.CustomAnimatorListenerAdapter;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;

class UserPresentAnimationCompatPhone extends UserPresentAnimationCompatBase {
    private boolean mLoggedFirstUpdateInfo = false;
    /**
     * Shared by every view's animator; it decrements on each end, canceled or not, so only the
     * last animator to finish runs the cleanup.
     */
    private final CustomAnimatorListenerAdapter mAnimatorListener = new CustomAnimatorListenerAdapter() {
        @Override
        public void onCustomAnimationEnd(Animator animation, boolean canceled) {
            mAllAnimationViewNum--;
            if (mAllAnimationViewNum <= 0) {
                resetAnimationViewNum();
                resetAnimationViewLayerType();
                mLoggedFirstUpdateInfo = false;
                // scenario end
                ScenarioRecognitionUtil.INSTANCE.setScenarioState(297L, false);
                MiuiHomeLog.log("Launcher.UserPresentAnimation", "dot UNLOCK_ANIMATION end "
                        + "   cancel:" + canceled);
            }
        }
    };

    UserPresentAnimationCompatPhone(BaseLauncher launcher) {
        super(launcher, -1500.0F, 0.2F, 20.0F);
    }

    @Override
    void showUserPresentAnimation(View view, int screenIndex, boolean isInSet) {
        if (view == null) {
            return;
        }

        processViewLayerType(view);

        float[] dampingResponse = getDampingResponse();
        // Incremented before the animator starts so that the listener's decrement balances it.
        mAllAnimationViewNum++;
        // Per-view offsets come from tags and default to 0; they feed the 3D-to-2D projection on
        // every update.
        int velocityX = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_x, 0);
        int velocityY = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_y, 0);
        float velocityZ = getTagAndClear(view, R.id.user_present_animation_child_to_pivot_z, 0f);
        // A centered pivot makes the scale grow and shrink around the middle of the view.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);

        // The spring runs from the tagged Z offset plus minDis back to 0.
        float initialZ = velocityZ + minDis;
        view.setTag(R.id.user_present_animation_alpha_playing, Boolean.FALSE);

        final boolean blurSupported = isBlurSupported();
        final float maxBlurRadius = DimenUtils.dp2px(10.0f);

        SpringAnimator z_animator = new SpringAnimator(dampingResponse[0], dampingResponse[1], initialZ, 0);
        z_animator.setUpdateListener(value -> {
            float[] targetXYScale = conversionValueFrom3DTo2D(velocityX, velocityY, value);

            float scaleFactor = targetXYScale[2];
            // A non-positive or infinite scale collapses the view and skips the rest of this
            // update, leaving alpha and blur untouched.
            if (scaleFactor <= 0 || Double.isInfinite(scaleFactor)) {
                view.setScaleX(0.0f);
                view.setScaleY(0.0f);
                return;
            }

            // The flag is cleared only when the last animator ends, so this logs once per run.
            if (!mLoggedFirstUpdateInfo) {
                Log.d("Launcher.UserPresentAnimation", "showUserPresentAnimation first update: " + view);
                mLoggedFirstUpdateInfo = true;
            }

            if (!ignoreTranslation(view)) {
                view.setTranslationX(targetXYScale[0]);
            }
            view.setTranslationY(targetXYScale[1]);
            view.setScaleX(targetXYScale[2]);
            view.setScaleY(targetXYScale[2]);
            // The NaN check comes after translation and scale are set, so a NaN frame still moves
            // the view but skips Z, alpha and blur.
            if (Float.isNaN(value)) {
                Log.d("Launcher.UserPresentAnimation", "showUserPresentAnimation: return, because value is NaN");
                return;
            }

            view.setTranslationZ(value);
            // Linear map from -camDis (alpha 0) to -0.15*camDis (alpha 1), clamped to 0..1; with
            // camDis 1000, a value of -575 gives 0.5.
            float alphaValue = Math.max(0, Math.min(
                    map(value, -camDis, -camDis * 0.15f, 0, 1.0f),
                            1.0f));
            view.setAlpha(alphaValue);

            if (blurSupported) {
                int oldBlurRadius = -1;
                // The last applied radius is cached in a tag, so a new RenderEffect is built only
                // when the stepped radius changes.
                if (view.getTag(R.id.user_present_animation_blur_radius) instanceof Integer) {
                    oldBlurRadius = (int) view.getTag(R.id.user_present_animation_blur_radius);
                }

                int blurRadius = calculateBlurRadius(alphaValue, maxBlurRadius);
                if (blurRadius == oldBlurRadius) {
                    return;
                }

                view.setTag(R.id.user_present_animation_blur_radius, blurRadius);
                if (blurRadius > 0) {
                    view.setRenderEffect(RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP));
                } else {
                    view.setRenderEffect(null);
                }
            }
        });

        z_animator.setAnimatorListenerAdapter(mAnimatorListener);
        z_animator.start();
        view.setTag(R.id.view_animation_z, z_animator);
    }

    private boolean needItemBlur() {
        return true;
    }

    /**
     * Scales maxRadius by the missing alpha, truncates, then rounds down to a multiple of 3; with
     * maxRadius 30 and alpha 0.55, 13.5 becomes 13 and then 12, and alpha 1 gives 0, which removes
     * the blur.
     */
    private int calculateBlurRadius(float alphaPercent, float maxRadius) {
        int level = Math.floorDiv((int) (maxRadius * (1 - alphaPercent)), 3);
        return level * 3;
    }

    private float perFromVal(float val, float floor, float ceiling) {
        return (val - floor) / (ceiling - floor);
    }

    private float valFromPer(float per, float floor, float ceiling) {
        return floor + per * (ceiling - floor);
    }

    /**
     * Linear remap that is not clamped, so values outside the input range extrapolate; equal
     * iFloor and iCeiling would divide by zero.
     */
    private float map(float val, float iFloor, float iCeiling, float oFloor, float oCeiling) {
        return valFromPer(perFromVal(val, iFloor, iCeiling), oFloor, oCeiling);
    }

    @Override
    public void showAnimation() {
        super.showAnimation();
        if (mIsShowingAnimation) {
            Workspace workspace = getWorkspace();
            // Because && binds tighter than ?:, the screen id is kept only when layer handling is
            // needed and a workspace exists, otherwise -1.
            mHardwareLayerScreenId = needDealWithLayerType()
                    && workspace != null ? workspace.getCurrentScreenId() : -1L;
            Log.d("Launcher.UserPresentAnimation", "showAnimation mHardwareLayerScreenId: " + mHardwareLayerScreenId);
        }
    }

    private void processViewLayerType(View view) {
        if (!needDealWithLayerType()) {
            return;
        }
        // Stores the prior layer type in a tag before the view is switched to a hardware layer for
        // the animation.
        view.setTag(R.id.user_present_animation_layer_type, view.getLayerType());
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void endAnimation(View view) {
        // Both keys are checked; this class stores only the Z animator, and keys without a
        // SpringAnimator are skipped.
        endAnimation(view, R.id.view_animation_alpha);
        endAnimation(view, R.id.view_animation_z);
        resetView(view);
    }

    private void endAnimation(View view, int key) {
        if (view.getTag(key) instanceof SpringAnimator) {
            SpringAnimator animator = (SpringAnimator) view.getTag(key);
            // Removes the pending start-delay runnable from the UI thread so that a delayed
            // animator cannot start after it is canceled.
            UiThread.INSTANCE.remove(animator.getStartDelayRunnable());
            animator.cancel();
            view.setTag(key, null);
        }
        // Blur is cleared on every call where it is supported, even if no animator was stored.
        if (isBlurSupported()) {
            view.setRenderEffect(null);
        }
    }

    private float[] getDampingResponse() {
        // Large-screen folds and high animation rates each select their own pair, which is passed
        // as the first two SpringAnimator arguments.
        if (DeviceConfigs.isInFoldDeviceLargeScreen(Application.getInstance())) {
            return DeviceLevelUtils.isHighAnimationRate() ? new float[]{0.85F, 0.55f} : new float[]{0.9F, 0.4f};
        } else {
            return DeviceLevelUtils.isHighAnimationRate() ? new float[]{0.85F, 0.6f} : new float[]{0.9F, 0.45f};
        }
    }

    private boolean isBlurSupported() {
        // needItemBlur always returns true, so the result follows BlurUtilities alone.
        if (!needItemBlur()) {
            return false;
        }
        return BlurUtilities.isThreeLayerBlurSupported();
    }
}
