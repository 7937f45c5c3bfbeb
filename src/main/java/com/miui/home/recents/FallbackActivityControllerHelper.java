/*
 * Prepares the recents screen of the standalone recents activity. If recents was already visible,
 * prepareRecentsUI returns a factory whose steps do nothing. Otherwise it hides the recents view
 * and sets its overview state, then returns a factory. That factory's createActivityController
 * fades the view in, slides the task stack up, wraps both in a playback controller and passes it
 * to the caller's callback. The remaining methods reach the current recents activity through
 * RecentsActivityTracker and return its overview panel.
 */
package com.miui.home.recents;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.RecentsView;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

public final class FallbackActivityControllerHelper implements ActivityControlHelper<RecentsActivity> {

    public ActivityControlHelper.AnimationFactory prepareRecentsUI(RecentsActivity activity, boolean wasVisible, boolean touchingShelf, Consumer<AnimatorPlaybackController> callback) {
        if (wasVisible) {
            return new AnimationFactory() {
                public void createActivityController(long transitionLength) {
                }

                public void onRemoteAnimationReceived(RemoteAnimationTargetSet remoteAnimationTargetSet) {
                }
            };
        }

        final RecentsView rv = (RecentsView) activity.getOverviewPanel();
        // The view stays hidden until the controller's fade brings alpha back to 1.
        rv.setAlpha(0);
        // The state to restore if the transition ends before its halfway point; touching the shelf
        // means starting outside the overview state.
        final boolean fromState = !touchingShelf;
        rv.setInOverviewState(fromState);
        return new AnimationFactory() {
            public void onRemoteAnimationReceived(RemoteAnimationTargetSet remoteAnimationTargetSet) {
            }

            public void createActivityController(long transitionLength) {
                AnimatorSet anim = new AnimatorSet();
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rv, View.ALPHA, new float[]{0.0f, 1.0f});
                alphaAnim.setDuration(transitionLength).setInterpolator(Interpolators.LINEAR);
                anim.play(alphaAnim);

                // The stack starts 400 px below its resting place and slides up over the same
                // length as the fade.
                ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(rv.getTaskStackView(), View.TRANSLATION_Y, new float[]{400.0f, 0f});
                translateYAnim.setDuration(transitionLength).setInterpolator(Interpolators.LINEAR);
                anim.play(translateYAnim);

                AnimatorPlaybackController controller = new AnimatorPlaybackController(anim, transitionLength, null);
                // When playback ends, progress above 0.5 commits to the overview state; otherwise
                // the state reverts to fromState. For example, with touchingShelf true and
                // progress 0.3, the state becomes false.
                controller.setEndAction(
                        () -> rv.setInOverviewState(
                                controller.getInterpolatedProgress() > 0.5f
                                        ? true
                                        : fromState
                        )
                );
                callback.accept(controller);
            }
        };
    }

    public RecentsActivity getCreatedActivity() {
        return RecentsActivityTracker.getCurrentActivity();
    }

    public RecentsView getVisibleRecentsView() {
        RecentsActivity activity = getCreatedActivity();
        // Without window focus, recents counts as not visible and null is returned.
        if (activity != null && activity.hasWindowFocus()) {
            return (RecentsView) activity.getOverviewPanel();
        }
        return null;
    }

    public View getVisibleRecentsViewIgnoringWinFocus() {
        // Like getVisibleRecentsView, but window focus is not required.
        RecentsActivity activity = getCreatedActivity();
        if (activity != null) {
            return (RecentsView) activity.getOverviewPanel();
        }
        return null;
    }

    /**
     * The tracker calls the predicate with the activity and a flag once the recents activity is
     * created.
     */
    public ActivityInitListener createActivityInitListener(BiPredicate<RecentsActivity, Boolean> onInitListener) {
        return new RecentsActivityTracker<>(onInitListener);
    }

    /**
     * The fallback flow never switches to recents here, so this always returns false.
     */
    public boolean switchToRecentsIfVisible() {
        return false;
    }
}
