/*
 * Contract through which the launcher passes lifecycle, home-intent, mode-reload, dark-mode,
 * multi-window and touch events to overlay integrations. Home intents arrive in two passes,
 * onHomeIntent and onHomeIntentAfterFilter, and each returns true when the intent was consumed.
 * Default methods let implementers skip the feed, touch, drag and state events.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.miui.home.launcher.allapps.LauncherMode;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface LauncherCallbacks {
    void onCreate(Bundle savedInstanceState, LauncherMode launchMode);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

    /**
     * Returns true when the implementer consumed the intent.
     */
    boolean onHomeIntent(Intent intent);

    default void onFeedHomeIntent(Intent intent) {
    }

    boolean onHomeIntentAfterFilter(Intent intent);

    void onLauncherModelReload(LauncherMode launchMode);

    void onDarkModeChanged();

    void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig);

    void onHomeGestureStart();

    /**
     * The default of false leaves the touch to the launcher.
     */
    default boolean onHandleTouchEvent(MotionEvent ev) {
        return false;
    }

    default void onDragToAssistantScreen(MotionEvent ev) {
    }

    default void onStateChanged(LauncherState launcherState) {
    }
}
