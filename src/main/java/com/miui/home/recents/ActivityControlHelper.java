/*
 * Declares what a launcher activity type supplies for recents handling: a listener for the
 * activity's initialization, preparation of the recents UI through an animation factory, a switch
 * to recents when it is visible, and lookups of the visible recents view. The nested factory
 * builds an activity controller for a given duration and may react to remote animation targets,
 * which it ignores by default.
 */
package com.miui.home.recents;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miui.home.launcher.BaseActivity;
import com.miui.home.launcher.anim.AnimatorPlaybackController;
import com.miui.home.recents.util.RemoteAnimationProvider;
import com.miui.home.recents.util.RemoteAnimationTargetSet;

import java.util.function.BiPredicate;
import java.util.function.Consumer;

public interface ActivityControlHelper<T extends BaseActivity> {

    ActivityInitListener createActivityInitListener(BiPredicate<T, Boolean> onInitListener);

    AnimationFactory prepareRecentsUI(T activity, boolean wasVisible, boolean touchingInHome, Consumer<AnimatorPlaybackController> callback);

    boolean switchToRecentsIfVisible();

    <T extends View> T getVisibleRecentsViewIgnoringWinFocus();

    <T extends View> T getVisibleRecentsView();

    interface AnimationFactory {
        void createActivityController(long duration);

        default void onRemoteAnimationReceived(RemoteAnimationTargetSet launchingAppTargets) {

        }
    }

    interface ActivityInitListener {
        void registerAndStartActivity(Intent intent, RemoteAnimationProvider provider, Context context, Handler handler, long maxTimeout);
    }
}
