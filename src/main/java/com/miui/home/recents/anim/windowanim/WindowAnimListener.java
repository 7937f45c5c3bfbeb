/*
 * Callback for window animation lifecycle events; every hook defaults to doing nothing, so
 * implementers override only what they need.
 */
package com.miui.home.recents.anim.windowanim;

public interface WindowAnimListener<T> {
    default void onAnimationStart(Object t) {
    }

    default void onAnimationEnd(Object t) {
    }

    default void beforeSurfaceEnd(Object t) {
    }

    default void onSurfaceEnd(Object t) {
    }

    default void onAnimationCancel(Object t) {
    }
}
