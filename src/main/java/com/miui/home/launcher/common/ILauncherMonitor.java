/*
 * Monitoring hooks with empty default bodies, so any method an implementation does not override
 * does nothing.
 */
package com.miui.home.launcher.common;

import android.view.MotionEvent;

import com.miui.home.launcher.Application;

public interface ILauncherMonitor {
    default void init(Application application) {

    }

    default void startFpsReporter() {

    }

    default void onTouchEvent(MotionEvent event) {

    }

    default void stopFpsReporter() {

    }

    default void dumpHeap() {

    }
}
