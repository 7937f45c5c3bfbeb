/*
 * Lets an implementer supply only createWindowAnimation and get ActivityOptions that run it as a
 * remote window animation. The default method wraps a LauncherAnimationRunner in a
 * RemoteAnimationAdapterCompat with the given duration. When the animation is created, the
 * launcher's Quickstep transition manager may take over first.
 */
package com.miui.home.recents.util;

import android.animation.AnimatorSet;
import android.app.ActivityOptions;
import android.os.Handler;

import com.android.systemui.shared.recents.system.ActivityOptionsCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationAdapterCompat;
import com.android.systemui.shared.recents.system.RemoteAnimationTargetCompat;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.Launcher;
import com.miui.home.recents.LauncherAnimationRunner;
import com.miui.home.recents.OverviewComponentObserver;
import com.miui.home.recents.QuickstepAppTransitionManagerImpl;

@FunctionalInterface
public interface RemoteAnimationProvider {
    default public ActivityOptions toActivityOptions(Handler handler, long duration) {
        LauncherAnimationRunner runner = new LauncherAnimationRunner(handler, false) {
            @Override
            public void onCreateAnimation(RemoteAnimationTargetCompat[] appTargets,
                                          LauncherAnimationRunner.AnimationResult result) {
                Launcher launcher = Application.getLauncher();
                // Only when home and overview are the same and the launcher's transition manager
                // is a QuickstepAppTransitionManagerImpl does onCreateWallpaperOpenAnimation get
                // the targets first; if it returns true the provider's animation is skipped. If
                // any check fails, the provider animates.
                boolean canHandleCustomAnimation = OverviewComponentObserver.getInstance(Application.getInstance()).isHomeAndOverviewSame()
                        && launcher != null && launcher.getAppTransitionManager() != null
                        && launcher.getAppTransitionManager() instanceof QuickstepAppTransitionManagerImpl
                        ? !((QuickstepAppTransitionManagerImpl) launcher.getAppTransitionManager())
                        .onCreateWallpaperOpenAnimation(appTargets, result) : true;
                if (canHandleCustomAnimation) {
                    result.setAnimation(RemoteAnimationProvider.this.createWindowAnimation(appTargets));
                }
            }
        };
        return ActivityOptionsCompat.makeRemoteAnimation(new RemoteAnimationAdapterCompat(runner, duration, 0L));
    }

    public static int getLayer(RemoteAnimationTargetCompat app, int boostModeTargetLayers) {
        // Targets whose mode equals the given value get a large fixed constant added to
        // prefixOrderIndex, so they sort above targets that use prefixOrderIndex alone, as long as
        // those indices stay below that constant.
        return app.mode == boostModeTargetLayers ?
                800570000 + app.prefixOrderIndex : app.prefixOrderIndex;
    }

    public AnimatorSet createWindowAnimation(RemoteAnimationTargetCompat[] targets);
}
