package com.miui.home.recents.anim.windowanim;

/**
 * Every callback has an empty default, so implementers override only the stages they need.
 */
public interface WindowAnimListener<T> {
    default void onAnimationStart(T t) {
    }

    default void onAnimationEnd(T t) {
    }

    default void beforeSurfaceEnd(T t) {
    }

    default void onSurfaceEnd(T t) {
    }

    default void onAnimationCancel(T t) {
    }
}
