package com.android.systemui.shared.recents.system;

import android.graphics.Rect;

/** Hears a recents animation (the app window following the home gesture) from start to end. */
public interface RecentsAnimationListener {
    void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTargetCompat[] apps,
            Rect homeContentInsets, Rect minimizedHomeBounds);

    /** The form with the navigation bar's targets; they are not animated here. */
    default void onAnimationStart(RecentsAnimationControllerCompat controller, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] navApps, Rect homeContentInsets, Rect minimizedHomeBounds) {
        onAnimationStart(controller, apps, homeContentInsets, minimizedHomeBounds);
    }

    void onAnimationCanceled(boolean flag);

    void onTaskAppeared(RemoteAnimationTargetCompat app);

    default void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        for (RemoteAnimationTargetCompat app : apps) {
            onTaskAppeared(app);
        }
    }

    /** The animation was taken over by another handler; nothing is left to do by default. */
    default void onAnimationConsume() {
    }

    RecentsAnimationControllerCompat getRecentController();

    void setIsMergedAnimation(boolean isMergedAnimation);

    void setIsStart(boolean isStart);
}
