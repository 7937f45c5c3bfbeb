/*
 * Controls how the launcher looks while the assistant overlay scrolls in or out, and when launcher
 * states change to or from it. In overlap mode or with scroll blur set, onScrollChanged replaces
 * the base behaviour: it records progress and direction, then scales the workspace on older OS
 * versions or fades and scales the drag layer on OS2 and later. onScrollEnd chooses the final
 * state and snaps the views to their end values, and reset restores them. setState and
 * setStateWithAnimation apply each state's assistant alpha and scale, either at once or through an
 * animator added to the caller's set. The swipe controller reads mScrolling, mProgress and
 * mScrollRight through isScrolling and needInterruptEvent.
 */
package com.miui.home.launcher.overlay.assistant;

import static com.miui.home.launcher.LauncherState.ASSISTANT_OVERLAY_STATE;
import static com.miui.home.launcher.LauncherState.NORMAL;
import static com.miui.home.launcher.LauncherState.OVERVIEW;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.util.Log;

import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.LauncherStateManager;
import com.miui.home.launcher.WorkspaceStateTransitionAnimation;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.recents.RecentsWindowController;

public class AssistantOverlayTransitionController extends OverlayTransitionController {
    /**
     * Static, so every instance shares it. setScrollBlur sets it to 1 for black blur and 0.4
     * otherwise; it is the fade amount at full progress.
     */
    private static float ALPHA = 0.4f;
    /**
     * Below these progress values a rightward scroll is not intercepted: 0.2 when scrolling from
     * outside the state, 0.1 when already in it.
     */
    private static float MIN_SCROLL_END_DIS = 0.2f;
    private static float MIN_INSTATE_SCROLL_END_DIS = 0.1f;
    /**
     * The value 3 means scroll blur is off and 2 means black blur.
     */
    private int mScrollBlurState = 3;
    private float mProgress = 0f;
    private boolean mScrolling;
    private boolean mScrollRight = true;
    private AssistantDeviceAdapter mDeviceAdapter;

    public AssistantOverlayTransitionController(BaseLauncher launcher) {
        super(launcher);
        mDeviceAdapter = new AssistantDeviceAdapter(launcher);
    }

    @Override
    protected boolean initCurrentAnimation(float progress) {
        // Progress at or below 0 means opening, from the current state to the assistant. Otherwise
        // the transition runs from the assistant back to OVERVIEW if that state is current, and to
        // NORMAL if not.
        boolean forward = progress <= 0;
        LauncherState fromState = forward ? mLauncher.getStateManager().getState() : ASSISTANT_OVERLAY_STATE;
        LauncherState toState;
        if (forward) {
            toState = ASSISTANT_OVERLAY_STATE;
        } else {
            toState = mLauncher.isInState(OVERVIEW) ? OVERVIEW : NORMAL;
        }
        mCurrentAnimation = mLauncher.getStateManager().createAnimationToNewWorkspace(fromState, toState,
                ASSISTANT_OVERLAY_STATE.transitionDuration, this);
        return forward;
    }

    public void setScrollBlur(int scrollBlurState) {
        mScrollBlurState = scrollBlurState;
        if (isBlackBlur()) {
            ALPHA = 1f;
        } else {
            ALPHA = 0.4f;
        }
    }

    public boolean isScrollBlur() {
        return mScrollBlurState != 3;
    }
    
    private boolean isBlackBlur() {
        return mScrollBlurState == 2;
    }

    @Override
    public void onScrollStart(float offset) {
        super.onScrollStart(offset);
        mScrolling = true;
        Log.i("Launcher.AssistantOverlayTransitionController", "onScrollStart");
    }

    @Override
    public void onScrollChanged(float progress) {
        if (!AssistantDeviceAdapter.inOverlapMode(mLauncher) && !isScrollBlur()) {
            super.onScrollChanged(progress);
        } else {
            // A progress magnitude of exactly 1 is ignored unless the assistant state is already
            // current.
            if (Float.compare(Math.abs(progress), 1F) == 0
                    && !mLauncher.isInState(ASSISTANT_OVERLAY_STATE)) {
                return;
            }
            // Direction comes from the change since the last call. For example, 0.30 then 0.25
            // sets mScrollRight to true, while an equal value leaves it unchanged.
            if (mProgress - progress > 0) {
                // progress 变小：向右滑动
                mScrollRight = true;
            } else if (mProgress - progress < 0) {
                mScrollRight = false;
            } else {
                Log.i("Launcher.AssistantOverlayTransitionController", "mProgress = progress");
            }
            mProgress = progress;
            if (HyperOsVersionUtils.ATLEAST_OS2){
                scrollNewParams(progress);
            }else {
                scrollOldParams(progress);
            }
        }
    }

    private void scrollOldParams(float progress){
        // scale
        float scale = 1F;
        if (mLauncher.isInState(ASSISTANT_OVERLAY_STATE)) {
            // Scale is 1 - (progress - 0.5) * 0.1, capped at 1, so progress 1 gives 0.95 and
            // progress 0.2 gives 1. Only outside the assistant state is it also floored at 0.95.
            scale = Math.min(1F - (progress - 0.5f) * 0.1f, 1f);
        } else {
            scale = Math.min(Math.max(1F - (progress - 0.5f) * 0.1f, 0.95f), 1f);
        }
        mLauncher.getWorkspace().setScaleX(scale);
        mLauncher.getWorkspace().setScaleY(scale);

    }

    private void scrollNewParams(float progress) {
        if (isBlackBlur()) {
            // Black blur shrinks the drag layer linearly, reaching 0.9 at progress 1.
            mLauncher.getDragLayer().setScaleX(1 - 0.1f * progress);
            mLauncher.getDragLayer().setScaleY(1 - 0.1f * progress);
        }
        // alpha
        float currentAlpha;
        if (AssistantDeviceAdapter.inOverlapMode(mLauncher)) {
            // Overlap alpha is 1 - (progress - 0.5) * 0.8, so 0.5 gives 1 and 1 gives 0.6. It is
            // floored at 0 only outside the state. Without overlap, progress 1 gives 0.6, or 0
            // under black blur.
            if (mLauncher.isInState(ASSISTANT_OVERLAY_STATE)) { // 已经在助理界面
                currentAlpha = Math.min(1F - (progress - 0.5f) * 0.8f, 1F);
            } else {
                currentAlpha = Math.max(0, Math.min(1F, 1F - (progress - 0.5f) * 0.8f));
            }
        } else {
            currentAlpha = 1 - ALPHA * progress;
        }
        Log.d("Launcher.AssistantOverlayTransitionController", "scrollNewParams: progress" + progress + " alpha:" + currentAlpha);
        mLauncher.getDragLayer().setAlpha(currentAlpha);
    }

    @Override
    public void onScrollEnd(float velocity) {
        super.onScrollEnd(velocity);
        mScrolling = false;
        Log.i("Launcher.AssistantOverlayTransitionController", "onScrollEnd");
        if (HyperOsVersionUtils.ATLEAST_OS2){
            scrollEndNewParams(velocity);
        }else {
            scrollEndOldParams(velocity);
        }
    }

    private void scrollEndOldParams(float velocity){
        float scale = 1f;
        LauncherState finalState = NORMAL;
        // Only a value of exactly 1 counts as a finished open. Any other value leaves the
        // assistant for NORMAL or keeps the current state.
        if (Float.compare(velocity, 1F) == 0) {
            finalState = ASSISTANT_OVERLAY_STATE;
            if (AssistantDeviceAdapter.inOverlapMode(mLauncher)) {
                scale = 0.95f;
            }
        } else {
            finalState = mLauncher.isInState(ASSISTANT_OVERLAY_STATE) ? NORMAL : mLauncher.getStateManager().getState();
        }
        // OVERVIEW is not re-entered; the running playback controller is cancelled instead.
        if (finalState != OVERVIEW) {
            mLauncher.getStateManager().goToState(finalState, false);
        } else {
            mLauncher.getStateManager().cancelPlaybackController();
        }
        mLauncher.getWorkspace().setScaleX(scale);
        mLauncher.getWorkspace().setScaleY(scale);
    }

    private void scrollEndNewParams(float velocity) {
        float scale = 1f;
        float alpha = 1f;
        LauncherState finalState = NORMAL;
        if (Float.compare(velocity, 1F) == 0) {
            // When the recents window is in overview, nothing is applied: no state change and no
            // view values.
            if (RecentsWindowController.Companion.isInRecentWindowOverViewState(mLauncher.getStateManager())) {
                return;
            }
            finalState = ASSISTANT_OVERLAY_STATE;
            // These end values match scrollNewParams at progress 1: scale 0.9, and alpha 0.6, or 0
            // under black blur. The views therefore do not jump when the scroll ends.
            scale = AssistantDeviceAdapter.inOverlapMode(mLauncher) || isScrollBlur() ? 0.9f : 1f;
            alpha = AssistantDeviceAdapter.inOverlapMode(mLauncher) || isScrollBlur() ? 1f - ALPHA : 1f;
        } else {
            finalState = mLauncher.isInState(ASSISTANT_OVERLAY_STATE) ? NORMAL : mLauncher.getStateManager().getState();
        }

        if (finalState != OVERVIEW) {
            mLauncher.getStateManager().goToState(finalState, false);
        } else {
            mLauncher.getStateManager().cancelPlaybackController();
        }
        // The drag layer scale is written only under black blur, the only case in which
        // scrollNewParams changed it.
        if (isBlackBlur()) {
            mLauncher.getDragLayer().setScaleX(scale);
            mLauncher.getDragLayer().setScaleY(scale);
        }
        Log.d("Launcher.AssistantOverlayTransitionController", "scrollEndNewParams: progress:" + velocity + " finalAlpha:" + alpha);
        mLauncher.getDragLayer().setAlpha(alpha);
    }

    @Override
    public void reset() {
        super.reset();
        resetView();
    }

    private void resetView() {
        Log.i("Launcher.AssistantOverlayTransitionController", "resetView");
        // Only the views that the scroll path could have changed are restored: the drag layer on
        // OS2 and later, the workspace on older versions.
        if (AssistantDeviceAdapter.inOverlapMode(mLauncher) || isScrollBlur()) {
            if (HyperOsVersionUtils.ATLEAST_OS2){
                mLauncher.getDragLayer().setScaleX(1);
                mLauncher.getDragLayer().setScaleY(1);
                mLauncher.getDragLayer().setAlpha(1);
            }else {
                mLauncher.getWorkspace().setScaleX(1);
                mLauncher.getWorkspace().setScaleY(1);
            }
        }
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().onOverlayAnimResume();
        }
    }

    @Override
    public boolean isShow() {
        // The overlay counts as shown while a transition animation exists, not only once the state
        // is reached.
        return mCurrentAnimation != null || mLauncher.isInState(ASSISTANT_OVERLAY_STATE);
    }

    @Override
    protected LauncherState getThisState() {
        return ASSISTANT_OVERLAY_STATE;
    }

    @Override
    public void setState(LauncherState state, LauncherState fromState) {
        // Applies the state's alpha and scale at once, without animation.
        hideOrShowOverlayIfNeeded(state, fromState, false);
        setAlphaAndScaleWhenNotGesture(state);
    }

    private static boolean needSetAlphaAndScale(LauncherState state) {
        // Gesture-driven states, states that ignore the overview animation, and devices with a
        // recents window skip these values.
        return !state.mIsFromFsGesture
                && !state.mIsIgnoreOverviewAnim
                && !RecentsWindowController.Companion.isSupportRecentsWindow();
    }

    private void setAlphaAndScaleWhenNotGesture(LauncherState state) {
        if (needSetAlphaAndScale(state)) {
            setAlphaAndScaleAsync(state.getAssistantAlpha(), state.getAssistantScale());
        }
    }

    @Override
    public void setStateWithAnimation(LauncherState toState, LauncherState fromState, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        // User-controlled animations are skipped entirely, including the overlay hide or show.
        if (config.userControlled) {
            return;
        }
        hideOrShowOverlayIfNeeded(toState, fromState, true);
        setAlphaAndScaleWhenNotGestureWithAnim(toState, builder, config);
    }

    private void setAlphaAndScaleWhenNotGestureWithAnim(LauncherState state, AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        if (!needSetAlphaAndScale(state)) {
            return;
        }
        final float endAlpha = state.getAssistantAlpha();
        long animDuration = WorkspaceStateTransitionAnimation.getShortcutMenuAlphaAndScaleDuration(config.duration, endAlpha);
        Log.d("Launcher.AssistantOverlayTransitionController",
                "setAlphaAndScaleWhenNotGestureWithAnim, create anim" + " endAlpha:" + endAlpha);
        // Animates from the current mScale and mAlpha to the target state's values. Each frame is
        // pushed through setAlphaAndScaleAsync, and playback runs as part of the caller's animator
        // set.
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("scale", mScale, state.getAssistantScale()),
                PropertyValuesHolder.ofFloat("alpha", mAlpha, endAlpha));
        valueAnimator.setInterpolator(WorkspaceStateTransitionAnimation.SHORTCUT_MENU_ALPHA_AND_SCALE_INTERPOLATOR);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("scale");
                float alpha = (float) animation.getAnimatedValue("alpha");
                AssistantOverlayTransitionController.this.setAlphaAndScaleAsync(alpha, scale);
            }
        });
        builder.play(valueAnimator);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Configuration changes are forwarded only to the device adapter.
        mDeviceAdapter.onConfigurationChanged(configuration);
    }

    public boolean isScrolling() {
        return mScrolling;
    }

    public boolean needInterruptEvent(boolean inState) {
        // Returns false only while a blur scroll moves right with progress strictly between 0 and
        // the threshold on an AssistantLauncherOverlay. In-state calls also scroll the overlay to
        // its end. For example, in state at 0.05 the overlay scrolls to its end and the call
        // returns false, while 0.15 returns true.
        float minScrollEndDis = inState ? MIN_INSTATE_SCROLL_END_DIS : MIN_SCROLL_END_DIS;
        if (mScrolling && isScrollBlur()) {
            if (mProgress > 0F && mProgress < minScrollEndDis && mScrollRight
                    && mLauncherOverlay instanceof AssistantLauncherOverlay) {
                Log.i("Launcher.AssistantOverlayTransitionController", "scrollToEnd ");
                if (inState) {
                    ((AssistantLauncherOverlay) mLauncherOverlay).scrollToEnd();
                }
                return false;
            }
        }
        return true;
    }
}
