/*
 * Animates each view with a spring on its z value, projecting z into 2D translation and scale and
 * fading alpha and blur with depth. Every started spring increments mAllAnimationViewNum, and a
 * shared listener decrements it as each spring ends; at zero it resets the count and the view
 * layer types. Views may be switched to hardware layers for the run, with their previous type kept
 * in a tag. endAnimation cancels the springs stored in view tags and resets the view.
 */
package com.miui.home.launcher.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.animate.SpringAnimator;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;

class UserPresentAnimationCompatV12Phone extends UserPresentAnimationCompatV12Base {
	/**
	 * Limits the first-update log to once per run; it is cleared when the last animator ends.
	 */
	private boolean mLoggedFirstUpdateInfo = false;
	private final AnimatorListenerAdapter mAnimatorListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// The final animator to end, when the count falls to zero or below, triggers the
			// cleanup.
			if (--mAllAnimationViewNum <= 0) {
				resetAnimationViewNum();
				resetAnimationViewLayerType();
				mLoggedFirstUpdateInfo = false;
				Log.d("Launcher.UserPresentAnimation", "unlock_animation_complete");
			}
		}
	};

	UserPresentAnimationCompatV12Phone(Launcher launcher) {
		super(launcher, -1500f, 0.2f, 20f);
	}

	@Override
	public void endAnimation(View child) {
		endAnimation(child, R.id.view_animation_alpha);
		endAnimation(child, R.id.view_animation_z);
		resetView(child);
	}

	/**
	 * Cancels the spring animator stored under the given tag and clears the blur effect.
	 */
	private void endAnimation(View child, int viewAnimationTag) {
		// The tag holds the animator stored by showUserPresentAnimation, and clearing it means a
		// second call finds nothing to cancel.
		if (child.getTag(viewAnimationTag) instanceof SpringAnimator) {
			((SpringAnimator) child.getTag(viewAnimationTag)).cancel();
			child.setTag(viewAnimationTag, null);
		}
		if (isBlurSupported()) {
			child.setRenderEffect(null);
		}
	}

	/**
	 * Two spring parameters for the SpringAnimator constructor, chosen by large-screen mode and
	 * animation rate.
	 */
	private float[] getDampingResponse() {
		if (DeviceConfig.isInFoldDeviceLargeScreen(Application.getInstance())) {
			if (DeviceLevelUtils.isHighAnimationRate()) {
				return new float[]{ 0.85f, 0.55f };
			} else {
				return new float[]{ 0.9f, 0.4f };
			}
		} else {
			if (DeviceLevelUtils.isHighAnimationRate()) {
				return new float[]{ 0.85f, 0.6f };
			} else {
				return new float[]{ 0.9f, 0.45f };
			}
		}

	}

	private boolean isBlurSupported() {
		if (!needItemBlur()) {
			return false;
		}
		return BlurUtilities.isThreeLayerBlurSupported();
	}

	/**
	 * Blur grows as alpha falls and is snapped down to a multiple of 3; e.g. a maximum of 30 with
	 * alpha 0.55 gives 13, which becomes 12.
	 */
	private int calculateBlurRadius(float alphaPercent, float maxBlurRadius) {
		int rawBlurRadius = (int) (maxBlurRadius * (1 - alphaPercent));
		return Math.floorDiv(rawBlurRadius, 3) * 3;
	}

	@Override
	public void showAnimation() {
		super.showAnimation();
		if (mIsShowingAnimation) {
			Workspace workspace = getWorkspace();
			// Records the current screen only when layer handling is needed and a workspace
			// exists, otherwise -1.
			mHardwareLayerScreenId = (needDealWithLayerType() && workspace != null) ? workspace.getCurrentScreenId() : -1;
			Log.d("Launcher.UserPresentAnimation", "showAnimation mHardwareLayerScreenId: " + mHardwareLayerScreenId);
		}
	}

	private void processViewLayerType(View view) {
		if (!needDealWithLayerType()) {
			return;
		}
		// Stores the previous layer type under a tag before switching to hardware.
		view.setTag(R.id.user_present_animation_layer_type, view.getLayerType());
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	@Override
	void showUserPresentAnimation(View child, int delay, boolean isBubbleView) {
		processViewLayerType(child);
		float[] dampingResponse = getDampingResponse();
		// Counted before the spring starts, so the end listener's countdown matches.
		mAllAnimationViewNum++;
		// Offsets are read and cleared from tags; z is offset by minDis, which gives the spring's
		// start value.
		int cx = getTagAndClear(child, R.id.user_present_animation_child_to_pivot_x, 0);
		int cy = getTagAndClear(child, R.id.user_present_animation_child_to_pivot_y, 0);
		float cz = getTagAndClear(child, R.id.user_present_animation_child_to_pivot_z, 0f) + UserPresentAnimationCompatComplex.minDis;
		child.setTag(R.id.user_present_animation_alpha_playing, false);

		boolean isBlurSupport = isBlurSupported();
		float maxBlurRadius = Utilities.dp2px(10f);

		SpringAnimator animator = new SpringAnimator(dampingResponse[0], dampingResponse[1], cz, 0);
		animator.setUpdateListener(t -> {
			float[] pos = conversionValueFrom3DTo2D(cx, cy, t);
			// A scale of zero or infinity hides the view and skips the rest of the frame.
			if (pos[2] <= 0 || Double.isInfinite(pos[2])) {
				child.setScaleX(0);
				child.setScaleY(0);
				return;
			}

			if (!mLoggedFirstUpdateInfo) {
				Log.d("Launcher.UserPresentAnimation", "showUserPresentAnimation first update: " + child);
				mLoggedFirstUpdateInfo = true;
			}
			if (!ignoreTranslation(child)) {
				child.setTranslationX(pos[0]);
			}
			child.setTranslationY(pos[1]);
			child.setScaleX(pos[2]);
			child.setScaleY(pos[2]);
			// Translation and scale are already applied at this point; a NaN value stops before z,
			// alpha and blur.
			if (Float.isNaN(t)) {
				Log.d("Launcher.UserPresentAnimation", "showUserPresentAnimation: return, because value is NaN");
				return;
			}

			child.setTranslationZ(t);

			float zLimit = UserPresentAnimationCompatComplex.camDis;
			// Maps t from -camDis to -0.15 camDis onto alpha 0 to 1, clamped; e.g. with camDis
			// 1000, t = -575 gives 0.5.
			float alphaPercent = Math.max(0, Math.min(map(t, -zLimit, -zLimit * 0.15f, 0, 1), 1));
			child.setAlpha(alphaPercent);
			if (isBlurSupport) {
				int currentBlurRadius = -1;
				if (child.getTag(R.id.user_present_animation_blur_radius) instanceof Integer) {
					currentBlurRadius = (int) child.getTag(R.id.user_present_animation_blur_radius);
				}

				int newBlurRadius = calculateBlurRadius(alphaPercent, maxBlurRadius);
				// An unchanged radius skips creating a new RenderEffect on this frame.
				if (newBlurRadius == currentBlurRadius) {
					return;
				}
				child.setTag(R.id.user_present_animation_blur_radius, newBlurRadius);
				if (newBlurRadius > 0) {
					child.setRenderEffect(RenderEffect.createBlurEffect(newBlurRadius, newBlurRadius, Shader.TileMode.CLAMP));
				} else {
					child.setRenderEffect(null);
				}
			}
		});
		animator.setAnimatorListenerAdapter(mAnimatorListener);
		animator.start();
		// Stored so that endAnimation can cancel it.
		child.setTag(R.id.view_animation_z, animator);
	}

	private boolean needItemBlur() {
		return true;
	}

	/**
	 * 将值按比例映射到另一个范围的值。
	 *
	 * @param t    输入值
	 * @param from 输入范围开始
	 * @param to   输入范围结束
	 * @param vf   输出范围开始
	 * @param vt   输出范围结束
	 * @return 映射后的值
	 */
	private float map(float t, float from, float to, float vf, float vt) {
		// Linear remap through a fraction; e.g. map(5, 0, 10, 0, 100) gives 0.5, then 50.
		return valFromPer(perFromVal(t, from, to), vf, vt);
	}

	private float perFromVal(float t, float from, float to) {
		return (t - from) / (to - from);
	}

	private float valFromPer(float t, float from, float to) {
		return from + t * (to - from);
	}
}
