/*
 * Tracks which launcher state is current, which state lies beneath an overview, and which states
 * last settled, and moves between them either instantly or through an animation. goToState decides
 * whether a move is needed and resets the shared AnimationConfig. It then either applies every
 * StateHandler's setState at once, or has each handler add animators to a builder whose set is
 * started from the front of the main-thread queue. Start and end callbacks update mState,
 * mBelowState and the stable states, and notify listeners in reverse order.
 * createAnimationToNewWorkspace returns an unstarted playback controller for the caller to drive
 * instead.
 */
package com.miui.home.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.launcher.anim.AnimationSuccessListener;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.anim.AnimatorSetBuilder;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.anim.PropertySetter;
import com.miui.home.launcher.overlay.OverlayTransitionController;
import com.miui.home.launcher.overlay.feed.FeedOverlayState;
import com.miui.home.launcher.touch.UiFactory;
import com.miui.home.launcher.util.LauncherStateSwitch;
import com.miui.home.recents.RecentsWindowController;
import com.miui.home.recents.anim.StateManager;
import com.miui.home.recents.event.ForceStopTransitionEvent;
import com.miui.home.recents.util.MultiAnimationEndDetector;
import com.miui.home.state.api.CancelShortcutMenuReason;
import com.miui.home.state.api.ILauncherStateManager;
import com.miui.home.state.api.StateListener;
import com.miui.launcher.utils.MiuiSettingsUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class LauncherStateManager implements ILauncherStateManager {
    private static final String TAG = "LauncherStateManager";
    public static final boolean DEBUG = false;
    private final BaseLauncher mLauncher;
    private final Handler mUiHandler;
    private final ArrayList<StateListener> mListeners;
    private final AnimationConfig mConfig;
    private StateHandler[] mStateHandlers;
    /**
     * Changes when a transition starts, not when it ends, so during an animation it already holds
     * the target state.
     */
    private LauncherState mState;
    /**
     * Set at transition start through getBelowStateBy: leaving any state other than OVERVIEW
     * records that state, while leaving OVERVIEW keeps the earlier value.
     */
    private LauncherState mBelowState;
    /**
     * Derived from the new stable state's getHistoryForState and updated only when a transition
     * ends or is cancelled.
     */
    private LauncherState mBelowStableState;
    private LauncherState mCurrentStableState;
    /**
     * Null until setRestState is called, and getRestState reports NORMAL in that case.
     */
    private LauncherState mRestState;
    private boolean mIsOverlayScrolling;

    public LauncherStateManager(BaseLauncher launcher) {
        mState = LauncherState.NORMAL;
        mBelowState = LauncherState.NORMAL;
        mBelowStableState = LauncherState.NORMAL;
        mCurrentStableState = LauncherState.NORMAL;
        mConfig = new AnimationConfig();
        mListeners = new ArrayList<StateListener>();
        mIsOverlayScrolling = false;
        // Bound to the main looper, so StartAnimRunnable runs on the UI thread whichever thread
        // called goToState.
        mUiHandler = new Handler(Looper.getMainLooper());
        mLauncher = launcher;
    }

    public LauncherState getState() {
        return mState;
    }

    public LauncherState getBelowStableState() {
        return mBelowStableState;
    }

    public LauncherState getBelowState() {
        return mBelowState;
    }

    public void clearBelowState() {
        mBelowStableState = mBelowState = LauncherState.NORMAL;
    }

    public boolean isInOverViewState() {
        return this.mState == LauncherState.OVERVIEW;
    }

    public boolean isInOverlayState() {
        return isOverlayState(this.mState);
    }

    public boolean isBelowInOverlayState() {
        return isOverlayState(this.mBelowState);
    }

    /**
     * Unlike isOverlayState, the feed overlay is not included here.
     */
    public static boolean isBelowStateSupportUnderRecent(LauncherState state) {
        return state == LauncherState.ASSISTANT_OVERLAY_STATE
                || state == LauncherState.SEARCH_OVERLAY_STATE;
    }

    public static boolean isOverlayState(LauncherState state) {
        return state == LauncherState.FEED_OVERLAY_STATE
                || state == LauncherState.ASSISTANT_OVERLAY_STATE
                || state == LauncherState.SEARCH_OVERLAY_STATE;
    }

    /**
     * Created by UiFactory on the first call and cached, so later calls return the same array.
     */
    public StateHandler[] getStateHandlers() {
        if (mStateHandlers == null) {
            mStateHandlers = UiFactory.getStateHandler(mLauncher);
        }
        return mStateHandlers;
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void addStateListener(StateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * The back flag is set on the shared state object itself, where goToState and
     * prepareForAtomicAnimation read it for NORMAL. An animation is requested only while the
     * launcher is visible.
     */
    public void goToStateBack(LauncherState launcherState) {
        launcherState.back = true;
        goToState(launcherState, mLauncher.isVisible());
    }

    public void goToStateBack(LauncherState homeState, int stateBackSource) {
        homeState.mStateBackSource = stateBackSource;
        goToStateBack(homeState);
    }

    /**
     * Cancels any running transition, then snaps every handler to mState and mBelowState without
     * animation, unless the user-present animation is already prepared.
     */
    public void reApplyState() {
        cancelAnimation();
        if (mConfig.mCurrentAnimation == null
                && !mLauncher.getUserPresentAnimation().isPreparedAnimation()) {
            for (StateHandler handler : getStateHandlers()) {
                handler.setState(mState, mBelowState);
            }
        }
    }

    /**
     * Re-applies only when an animation is tracked, meaning a transition is being cut off
     * part-way.
     */
    public void reApplyStateIfNeed() {
        if (mConfig.mCurrentAnimation != null) {
            reApplyState();
        }
    }

    public void exitOverviewStateIfNeed(boolean animated, boolean toOverlay) {
        Log.d(TAG, "exitOverviewStateIfNeed, mState=" + mState + ", mBelowState=" + mBelowState
                + ", animated=" + animated);
        // The exit target is derived from the state under the overview. The animated path goes
        // through goToStateBack, so a NORMAL target gets the back interpolator.
        if (mState == LauncherState.OVERVIEW) {
            LauncherState launcherState = RecentsWindowController.Companion.getExitRecentAnimState(mBelowState);
            if (!animated) {
                goToState(launcherState, false);
            } else {
                goToStateBack(launcherState);
            }
        }
    }

    public void setOverlayScrolling(boolean scrolling) {
        Log.i(TAG, "setOverlayScrolling " + scrolling);
        mIsOverlayScrolling = scrolling;
    }

    public boolean isOverlayScrolling() {
        return mIsOverlayScrolling;
    }

    public void setRestState(LauncherState launcherState) {
        mRestState = launcherState;
    }

    public LauncherState getRestState() {
        return mRestState == null ? LauncherState.NORMAL : mRestState;
    }

    /**
     * If a pending animator is the tracked set or the controller's target, clearCurrentAnimation
     * first nulls both fields. The following reset then finds nothing to cancel, and that animator
     * keeps running untracked. Otherwise reset cancels the tracked one. The new set is stored with
     * a null target state.
     */
    public void setCurrentAnimation(AnimatorSet animatorSet, Animator... pendingCancelAnims) {
        boolean shouldCancelCurrentAnim = false;
        for (Animator anim : pendingCancelAnims) {
            if (anim == null) {
                continue;
            }
            if (mConfig.playbackController != null
                    && mConfig.playbackController.getTarget() == anim) {
                shouldCancelCurrentAnim = true;
                break;
            }

            if (mConfig.mCurrentAnimation == anim) {
                shouldCancelCurrentAnim = true;
                break;
            }
        }

        if (shouldCancelCurrentAnim) {
            clearCurrentAnimation();
        }
        cancelAnimation();
        mConfig.setAnimation(animatorSet, null);
    }

    /**
     * If an animation was tracked, it is cancelled, the handlers are snapped to mState and the end
     * callback fires for mState, so the stable state and listeners catch up before the detector is
     * stored.
     */
    public void setCurrentAnimation(MultiAnimationEndDetector detector) {
        boolean hadAnimation = mConfig.mCurrentAnimation != null;
        cancelAnimation();
        if (hadAnimation) {
            reApplyState();
            onStateTransitionEnd(mState);
        }
        mConfig.setDetector(detector);
    }

    private void clearCurrentAnimation() {
        // Removing the config as a listener stops its onAnimationEnd from touching the fields
        // later.
        if (mConfig.mCurrentAnimation != null) {
            mConfig.mCurrentAnimation.removeListener(mConfig);
            mConfig.mCurrentAnimation = null;
        }
        mConfig.playbackController = null;
    }

    public boolean isAnimInPlayBack() {
        // True only for a user-driven transition built by createAnimationToNewWorkspace that has
        // not yet ended or been reset.
        return mConfig.mCurrentAnimation != null && mConfig.playbackController != null;
    }

    public void exitOverviewState(boolean animated) {
        // From OVERVIEW this returns to the state under it; from anywhere else it goes to NORMAL.
        if (mState == LauncherState.OVERVIEW) {
            goToState(mBelowState, animated);
        } else {
            goToState(LauncherState.NORMAL, animated);
        }
    }

    public void goToState(LauncherState newState, boolean animated) {

        if (newState != null) {
            Log.d(TAG, "goToState, from=" + mState + ", to=" + newState + ", anim=" + animated);
        }

        if (mLauncher != null) {
            mLauncher.endDragViewContainerBlurAnim();
        }
        mIsOverlayScrolling = false;

        // if goto Recent , need close sheet menu and layout preview dialog
        if (newState == LauncherState.OVERVIEW) {
            closeSheetMenuAndLayoutPreviewDialogByState();
        }

        if (newState == LauncherState.OVERVIEW && mLauncher.isInShortcutMenuState()) {
            mLauncher.cancelShortcutMenu(7, new CancelShortcutMenuReason("recents_show"));
        }

        // When the launcher is already in the target state, it re-enters and returns if no
        // animation is tracked. It also returns if an animated request matches the target of a
        // running animation that the user is not controlling, so that animation keeps playing.
        // Otherwise, for example during a user-controlled drag, it falls through and restarts.
        if (mLauncher.isInState(newState)) {
            if (newState != null) {
                newState.reenter(mLauncher);
            }
            if (mConfig.mCurrentAnimation == null
                    || (!mConfig.userControlled && animated && mConfig.mTargetState == newState)) {
                return;
            }
        }

        // a back animation to NORMAL that can't be cancelled is left running
        if (newState == LauncherState.NORMAL && newState.back) {
            if (mConfig.playbackController != null && !mConfig.playbackController.canCancel()) {
                Log.d(TAG, "can not cancel");
                return;
            }
        }
        // For taskview click NewHome, keep the END state
        if (mState != LauncherState.OVERVIEW
                || newState != LauncherState.FEED_OVERLAY_STATE){
            Log.d(TAG, "not taskView click newHome,config reset");
            // Resetting cancels the running animation, playback controller and detector; only the
            // OVERVIEW to FEED_OVERLAY_STATE move keeps them.
            mConfig.reset();
        }

        // Without animation, the start callback, the handler updates and the end callback all run
        // synchronously in that order.
        if (!animated) {
            onStateTransitionStart(newState);
            for (StateHandler handler : getStateHandlers()) {
                handler.setState(newState, mBelowState);
            }
            onStateTransitionEnd(newState);
            return;
        }

        // Returning to NORMAL uses the duration of the state being left, for example OVERVIEW's
        // transitionDuration when leaving recents; any other move uses the target's own duration.
        // It is set before handlers run because getPropertySetter reads it.
        mConfig.duration = newState == LauncherState.NORMAL ? mState.transitionDuration : newState.transitionDuration;
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        // Interpolators are placed in the builder before any handler adds animators to it.
        prepareForAtomicAnimation(mState, newState, builder);
        AnimatorSet animation = createAnimationToNewWorkspaceInternal(newState, builder);
        // The condition is checked when the transition is requested, and the listener switches the
        // shortcut menu to a hardware layer only while the set runs.
        if (mLauncher.isInState(LauncherState.NORMAL) && mLauncher.isInShortcutMenuState()) {
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator, boolean isReverse) {
                    mLauncher.updateShortcutMenuLayerTypeWhenMenuShow(View.LAYER_TYPE_HARDWARE);
                }

                @Override
                public void onAnimationEnd(Animator animator, boolean isReverse) {
                    mLauncher.updateShortcutMenuLayerTypeWhenMenuShow(View.LAYER_TYPE_NONE);
                }
            });
        }

        // Posted rather than started directly; if another goToState or reset replaces the tracked
        // animation before this runs, StartAnimRunnable skips it, so only the latest request
        // starts.
        mUiHandler.postAtFrontOfQueue(new StartAnimRunnable(animation));
    }

    private void setWindowLauncherState(LauncherState state) {

        // NORMAL is written as 1, OVERVIEW as 2 and every other state as 0.
        int finalState = 0;
        if (state == LauncherState.NORMAL) {
            finalState = 1;
        } else if (state == LauncherState.OVERVIEW) {
            finalState = 2;
        }

        final int updateState = finalState;
        // not needed synchronously, so it is written on a background thread
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                MiuiSettingsUtils.putIntToSystem(mLauncher.getContentResolver(),
                        "launcher_state", updateState);
            }
        });
    }

    /**
     * Only the first matching branch after the back check applies. A FEED_STATE source is checked
     * before a FEED_STATE target, and search overlays are checked before the feed overlay case.
     * The back flag on NORMAL is cleared here, so it affects one transition only.
     */
    public void prepareForAtomicAnimation(LauncherState fromState, LauncherState toState,
            AnimatorSetBuilder builder) {

        if (toState == LauncherState.NORMAL && toState.back) {
            builder.setInterpolator(6, Interpolators.SCROLL_CUBIC);
            toState.back = false;
        }

        if (fromState == LauncherState.FEED_STATE) {
            builder.setInterpolator(7,
                    Interpolators.FEED_WORKSPACE_ALPHA_IN);
            builder.setInterpolator(8,
                    Interpolators.FEED_INDICATOR_ALPHA_IN);
            builder.setInterpolator(9,
                    Interpolators.FEED_HOTSEAT_ALPHA_IN);
        } else if(toState == LauncherState.FEED_STATE) {
            builder.setInterpolator(7,
                    Interpolators.FEED_WORKSPACE_ALPHA_OUT);
            builder.setInterpolator(8,
                    Interpolators.FEED_INDICATOR_ALPHA_OUT);
            builder.setInterpolator(9,
                    Interpolators.FEED_HOTSEAT_ALPHA_OUT);
        } else if (toState == LauncherState.SEARCH_OVERLAY_STATE || fromState == LauncherState.SEARCH_OVERLAY_STATE) {
            builder.setInterpolator(10, Interpolators.LINEAR);
            builder.setInterpolator(11, Interpolators.LINEAR);
        } else if (fromState == LauncherState.FEED_OVERLAY_STATE &&
                ((FeedOverlayState) LauncherState.FEED_OVERLAY_STATE).isNewEffect()) {
            builder.setInterpolator(10, Interpolators.LINEAR);
            builder.setInterpolator(11, Interpolators.LINEAR);
        }
    }

    /**
     * Stops any recents transition through an event, then resets the config and marks it
     * user-controlled with the given duration. The built set is recorded as the current animation
     * and wrapped in a controller that is returned without being started, so the caller drives its
     * progress.
     */
    public AnimatorPlaybackController createAnimationToNewWorkspace(LauncherState fromState, LauncherState toState,
                                                                    long duration, LauncherStateSwitch stateSwitch) {
        StateManager.Companion.getInstance().sendEvent(new ForceStopTransitionEvent("createAnimationToNewWorkspace"));
        mConfig.reset();
        mConfig.userControlled = true;
        mConfig.duration = duration;
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        prepareForAtomicAnimation(fromState, toState, builder);
        mConfig.playbackController = new AnimatorPlaybackController(
                createAnimationToNewWorkspaceInternal(toState, builder), duration, stateSwitch);
        return mConfig.playbackController;
    }

    protected AnimatorSet createAnimationToNewWorkspaceInternal(
            final LauncherState targetState, AnimatorSetBuilder builder) {
        // Each handler receives the below state that onStateTransitionStart will compute from the
        // current mState and mBelowState.
        for (StateHandler handler : getStateHandlers()) {
            handler.setStateWithAnimation(
                    targetState, getBelowStateBy(mState, mBelowState), builder, mConfig);
        }
        AnimatorSet animation = builder.build();
        // On start the target becomes mState. On success the full end callback runs. On cancel
        // only the stable state is recorded, and listeners get no completion call.
        animation.addListener(new AnimationSuccessListener() {
            public void onAnimationStart(Animator animator) {
                onStateTransitionStart(targetState);
            }

            public void onAnimationSuccess(Animator animator) {
                onStateTransitionEnd(targetState);
            }

            public void onAnimationCancel(Animator animator) {
                setStableState(targetState);
            }
        });
        mConfig.setAnimation(animation, targetState);
        // This is the set just stored by setAnimation.
        return mConfig.mCurrentAnimation;
    }

    /**
     * When the target equals mState, exit handling and the below-state update are skipped, but the
     * state is still re-enabled and listeners are still told.
     */
    private void onStateTransitionStart(LauncherState newState) {
        // only new state is different from the current state
        if (mState != newState) {
            mState.onExitState(mLauncher);
            setWindowLauncherState(newState);
            // Computed from the old mState before it is overwritten. For example, NORMAL to
            // OVERVIEW makes the below state NORMAL, while OVERVIEW to NORMAL leaves it unchanged.
            mBelowState = getBelowStateBy(mState, mBelowState);
            Log.d(TAG, "onStateTransitionStart, mState=[" + mState + " -> " + newState + "], mBelowState=" + mBelowState);
            mState = newState;
            mLauncher.notifyBackGestureStatus();
            mLauncher.updateSoftInputMode();
        }

        mState.onStateEnabled(mLauncher);
        mLauncher.onStateSetStart(mState);

        // Iterating backwards lets a listener remove itself during the callback without another
        // listener being skipped.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionStart(newState);
        }
    }

    public static LauncherState getBelowStateBy(LauncherState currentState, LauncherState belowState) {
        if (currentState != LauncherState.OVERVIEW) {
            return currentState;
        }
        return belowState;
    }

    private void onStateTransitionEnd(LauncherState newState) {
        setStableState(newState);

        newState.onStateTransitionEnd(mLauncher);

        mLauncher.getDragLayer().requestFocus();
        // The assistant overlay is left at whatever window alpha it set; every other state
        // restores full opacity.
        if (newState != LauncherState.ASSISTANT_OVERLAY_STATE) {
            mLauncher.setLauncherWindowAlpha(1.0f);
        }
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            mListeners.get(i).onStateTransitionComplete(newState);
        }
    }

    private void setStableState(LauncherState newStableState) {
        // Updated only when the stable state actually changes, so a repeated end for the same
        // state keeps the existing below stable state.
        if (newStableState != mCurrentStableState) {
            Log.d(TAG, "onStateTransitionEnd. [" + mCurrentStableState + "->" + newStableState
                    + "] mBelowStableState[" + mBelowStableState + "->" + newStableState.getHistoryForState(mCurrentStableState) + "]");
            mBelowStableState = newStableState.getHistoryForState(mCurrentStableState);
            mCurrentStableState = newStableState;
        }
    }

    public void setUserControlled(boolean userControlled) {
        mConfig.userControlled = userControlled;
    }

    public void cancelAnimation() {
        mConfig.reset();
    }

    /**
     * Only the user-driven controller is cancelled; a plain tracked set stays in place.
     */
    public void cancelPlaybackController() {
        mConfig.resetPlaybackController();
    }

    public void endAnimation() {
        // end() jumps the set to its final values, so its success listener runs the end callback
        // before the config is reset.
        if (mConfig.mCurrentAnimation != null) {
            mConfig.mCurrentAnimation.end();
        }
        mConfig.reset();
    }

    /**
     * Hides the overlay belonging to the below stable state, if one exists, and then resets both
     * below fields to NORMAL.
     */
    public void resetStateRecentInWindowWhenEnterHalfSplit() {
        if (mLauncher == null) return;
        OverlayTransitionController transitionController = mLauncher.getOverlayControllerByState(mBelowStableState);
        if (transitionController != null) {
            transitionController.hideOverlay(4);
        }
        mBelowStableState = mBelowState = LauncherState.NORMAL;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
                     String[] args) {
        writer.println(prefix + "StateManager:");
        writer.println(prefix + "\t" + "mBelowStableState:" + mBelowStableState);
        writer.println(prefix + "\t" + "mCurrentStableState:" + mCurrentStableState);
        writer.println(prefix + "\t" + "mState:" + mState);
        writer.println(prefix + "\t" + "mRestState:" + mRestState);
    }

    public void closeSheetMenuAndLayoutPreviewDialogByState() {
        mLauncher.getLauncherMenuHelper().showBottomSheetMenu(false);
        mLauncher.getLayoutPreviewView().getDialogManager().dismissDialog();
    }

    /**
     * Shared with every StateHandler during animated transitions, and attached as a listener to
     * each tracked set so it can drop that set when it ends.
     */
    public static class AnimationConfig extends AnimatorListenerAdapter {

        private AnimatorSet mCurrentAnimation;
        public long duration;
        public boolean userControlled;
        public AnimatorPlaybackController playbackController;
        private PropertySetter mPropertySetter;
        private LauncherState mTargetState;
        private MultiAnimationEndDetector mDetector;

        /**
         * A controller-driven animation is cancelled through its player and then told about the
         * cancel. A plain set is first given zero duration so its cancel finishes at once. The
         * detector is cancelled too, and every field is cleared either way.
         */
        public void reset() {
            duration = 0;
            userControlled = false;
            mPropertySetter = null;
            mTargetState = null;
            if (playbackController != null) {
                playbackController.getAnimationPlayer().cancel();
                playbackController.dispatchOnCancel();
            } else if (mCurrentAnimation != null) {
                mCurrentAnimation.setDuration(0);
                mCurrentAnimation.cancel();
            }
            mCurrentAnimation = null;
            playbackController = null;

            if (mDetector != null) {
                mDetector.cancel();
            }
            mDetector = null;
        }

        public void resetPlaybackController() {
            if (playbackController != null) {
                playbackController.getAnimationPlayer().cancel();
                playbackController.dispatchOnCancel();
            }
            playbackController = null;
        }

        /**
         * Cached until the next reset, so the duration and builder seen on the first call stay in
         * effect. A zero duration gives NO_ANIM_PROPERTY_SETTER, which makes handlers apply values
         * immediately.
         */
        public PropertySetter getPropertySetter(AnimatorSetBuilder builder) {
            if (mPropertySetter == null) {
                mPropertySetter = duration == 0 ? PropertySetter.NO_ANIM_PROPERTY_SETTER
                        : new PropertySetter.AnimatedPropertySetter(duration, builder);
            }
            return mPropertySetter;
        }

        public void onAnimationEnd(Animator animation) {
            // Fields are cleared only if the ending animator is still the one tracked, so an older
            // set ending late cannot drop its replacement.
            if (playbackController != null && playbackController.getTarget() == animation) {
                playbackController = null;
            }
            if (mCurrentAnimation == animation) {
                mCurrentAnimation = null;
            }
        }

        /**
         * A null target state, as passed by setCurrentAnimation, never matches goToState's
         * same-target check.
         */
        public void setAnimation(AnimatorSet animation, LauncherState targetState) {
            mCurrentAnimation = animation;
            mTargetState = targetState;
            mCurrentAnimation.addListener(this);
        }

        public void setDetector(MultiAnimationEndDetector detector) {
            mDetector = detector;
            if (mDetector != null) {
                // Once the detector finishes it clears itself, so a later reset does not cancel a
                // finished detector.
                mDetector.addEndRunnable(this::onDetectorEnd);
            }
        }

        private void onDetectorEnd() {
            mDetector = null;
        }
    }

    /**
     * setState applies a state at once; setStateWithAnimation adds animators to the builder and
     * can take timing from the config.
     */
    public interface StateHandler {

        void setState(LauncherState state, LauncherState belowState);

        void setStateWithAnimation(LauncherState state, LauncherState belowState,
                                   AnimatorSetBuilder builder, AnimationConfig config);
    }

    private class StartAnimRunnable implements Runnable {

        private final AnimatorSet mAnim;

        public StartAnimRunnable(AnimatorSet animation) {
            mAnim = animation;
        }

        @Override
        public void run() {
            // Skips a stale request: between posting and running, a reset or newer transition may
            // have replaced the tracked set.
            if (mConfig.mCurrentAnimation != mAnim) {
                return;
            }

            mAnim.start();
        }
    }
}
