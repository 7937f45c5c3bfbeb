package com.android.systemui.shared.recents.system;

/** Runs a remote (system-started) window animation; the runnable ends it on the system's side. */
public interface RemoteAnimationRunnerCompat {
    void onAnimationStart(RemoteAnimationTargetCompat[] apps, Runnable finishedCallback);

    /** The form with the transition type, wallpapers and other windows; by default only apps count. */
    default void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Runnable finishedCallback) {
        onAnimationStart(apps, finishedCallback);
    }

    void onAnimationCancelled();
}
