/*
 * Supplies the recents hooks by fetching the running launcher from Application.getLauncher() on
 * each call instead of holding one. createActivityInitListener wraps the caller's predicate in an
 * InternalStateHandler, applies it to a running launcher at once and then starts the given intent
 * with the handler attached. prepareRecentsUI builds a fade-in of the recents view whose
 * controller moves the launcher to the overview state when it ends past halfway. The remaining
 * methods switch a visible launcher to overview or return its recents view when it is in that
 * state.
 */
package com.miui.home.recents;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.recents.util.RemoteAnimationProvider;
import com.miui.home.recents.util.RemoteAnimationTargetSet;
import com.miui.home.recents.views.RecentsView;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

/** The recents hooks when the launcher itself shows recents (it is home and overview). */
public final class LauncherActivityControllerHelper implements ActivityControlHelper<BaseLauncher> {

    @Override
    public ActivityInitListener createActivityInitListener(BiPredicate<BaseLauncher, Boolean> onInitListener) {
        return new ActivityInitListener() {
            @Override
            public void registerAndStartActivity(Intent intent, RemoteAnimationProvider provider, Context context,
                    Handler handler, long maxTimeout) {
                // The predicate's result is what InternalStateHandler.handleNewIntent returns when
                // the intent arrives.
                InternalStateHandler stateHandler = new InternalStateHandler() {
                    @Override
                    protected boolean init(BaseLauncher launcher, boolean alreadyOnHome) {
                        return onInitListener.test(launcher, alreadyOnHome);
                    }
                };
                // A running launcher is set up at once; the handler also rides in the home intent,
                // which then finds the launcher in recents and leaves it there.
                BaseLauncher running = Application.getLauncher();
                if (running != null) {
                    // Visibility is passed as alreadyOnHome, letting the predicate tell a launcher
                    // on screen from one in the background.
                    stateHandler.init(running, running.isVisible());
                }
                // Copies the caller's intent so the added extra does not change it; NEW_TASK is
                // needed when the context is not an activity.
                Intent homeIntent = stateHandler.addToIntent(new Intent(intent)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(homeIntent, provider.toActivityOptions(handler, maxTimeout).toBundle());
            }
        };
    }

    /** Fades recents in while the gesture pulls towards it, ending in the overview state. */
    @Override
    public AnimationFactory prepareRecentsUI(BaseLauncher launcher, boolean wasVisible, boolean touchingInHome,
            Consumer<AnimatorPlaybackController> callback) {
        // Read once when the factory is made; a null view at 256 means no controller is built and
        // the callback is never called.
        RecentsView rv = launcher.getRecentsView();
        return new AnimationFactory() {
            @Override
            public void createActivityController(long transitionLength) {
                if (rv == null) {
                    return;
                }
                AnimatorSet anim = new AnimatorSet();
                // From 1 when recents was already visible, so it stays opaque through the gesture;
                // otherwise it fades in from 0.
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rv, View.ALPHA, wasVisible ? 1.0f : 0.0f, 1.0f);
                alphaAnim.setDuration(transitionLength).setInterpolator(Interpolators.LINEAR);
                anim.play(alphaAnim);
                AnimatorPlaybackController controller = new AnimatorPlaybackController(anim, transitionLength, null);
                controller.setEndAction(() -> {
                    // Ending at progress 0.6 moves to OVERVIEW without animation; ending at 0.4
                    // leaves the launcher's state as it is.
                    if (controller.getInterpolatedProgress() > 0.5f) {
                        launcher.getStateManager().goToState(LauncherState.OVERVIEW, false);
                    }
                });
                callback.accept(controller);
            }

            // The launcher needs nothing from the app targets here.
            @Override
            public void onRemoteAnimationReceived(RemoteAnimationTargetSet targets) {
            }
        };
    }

    /** A visible launcher goes straight to recents. */
    @Override
    public boolean switchToRecentsIfVisible() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || !launcher.isVisible()) {
            return false;
        }
        // Animated, unlike the unanimated switch at the end of the gesture controller.
        launcher.getStateManager().goToState(LauncherState.OVERVIEW, true);
        return true;
    }

    @Override
    public RecentsView getVisibleRecentsViewIgnoringWinFocus() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null || !launcher.isInState(LauncherState.OVERVIEW)) {
            return null;
        }
        return launcher.getRecentsView();
    }

    @Override
    public RecentsView getVisibleRecentsView() {
        BaseLauncher launcher = Application.getLauncher();
        // Needs window focus here and the OVERVIEW state in the call below, so both must hold.
        if (launcher == null || !launcher.hasWindowFocus()) {
            return null;
        }
        return getVisibleRecentsViewIgnoringWinFocus();
    }
}
