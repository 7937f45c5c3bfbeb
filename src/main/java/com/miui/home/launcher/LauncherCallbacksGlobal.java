/*
 * Combines an assistant delegate and an international search delegate behind LauncherCallbacks.
 * Lifecycle, dump, gesture, reload, dark-mode and multi-window events reach both, assistant first.
 * Home intents go to the assistant and then to search, stopping at the first that consumes the
 * intent. The after-filter pass, touch, drag and state changes go only to the assistant. There is
 * no feed delegate, so feed home intents are dropped.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.internationalsearch.InternationalSearchLauncherCallbacks;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class LauncherCallbacksGlobal implements LauncherCallbacks {
    /**
     * Held as its concrete type. It is the only delegate that receives onStateChanged.
     */
    private final AssistantLauncherCallbacksWrap mAssistantCallbacks;
    private final LauncherCallbacks mSearchCallbacks;

    LauncherCallbacksGlobal(BaseLauncher launcher) {
        mAssistantCallbacks = new AssistantLauncherCallbacksWrap(launcher);
        mSearchCallbacks = new InternationalSearchLauncherCallbacks(launcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode launchMode) {
        mAssistantCallbacks.onCreate(savedInstanceState, launchMode);
        mSearchCallbacks.onCreate(savedInstanceState, launchMode);
    }


    @Override
    public void onStart() {
        mAssistantCallbacks.onStart();
        mSearchCallbacks.onStart();
    }

    @Override
    public void onResume() {
        mAssistantCallbacks.onResume();
        mSearchCallbacks.onResume();
    }

    @Override
    public void onPause() {
        mAssistantCallbacks.onPause();
        mSearchCallbacks.onPause();
    }

    @Override
    public void onStop() {
        mAssistantCallbacks.onStop();
        mSearchCallbacks.onStop();
    }

    @Override
    public void onDestroy() {
        mAssistantCallbacks.onDestroy();
        mSearchCallbacks.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        mAssistantCallbacks.onAttachedToWindow();
        mSearchCallbacks.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        mAssistantCallbacks.onDetachedFromWindow();
        mSearchCallbacks.onDetachedFromWindow();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mAssistantCallbacks.dump(prefix, fd, writer, args);
        mSearchCallbacks.dump(prefix, fd, writer, args);
    }

    /**
     * A no-op because there is no feed delegate, so feed-only home intents go nowhere.
     */
    @Override
    public void onFeedHomeIntent(Intent intent) {

    }

    @Override
    public void onStateChanged(LauncherState launcherState) {
        // Only the assistant delegate is told of state changes; the search delegate is not called.
        mAssistantCallbacks.onStateChanged(launcherState);
    }

    @Override
    public void onHomeGestureStart() {
        mAssistantCallbacks.onHomeGestureStart();
        mSearchCallbacks.onHomeGestureStart();
    }

    @Override
    public boolean onHomeIntent(Intent intent) {
        // Stops at the first delegate that returns true. Example: if the assistant returns false
        // and search returns true, the result is true after one log line; if both decline, the
        // result is false.
        if (mAssistantCallbacks.onHomeIntent(intent)) {
            Log.d("LauncherCallbacksChinese", "onHomeIntent AssistantCallbacks: " + true);
            return true;
        }
        if (mSearchCallbacks.onHomeIntent(intent)) {
            Log.d("LauncherCallbacksChinese", "onHomeIntent SearchCallbacks: " + true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
        // Only the assistant takes part in the after-filter pass.
        return mAssistantCallbacks.onHomeIntentAfterFilter(intent);
    }


    @Override
    public void onLauncherModelReload(LauncherMode launchModel) {
        // Both delegates get the new mode, assistant first.
        mAssistantCallbacks.onLauncherModelReload(launchModel);
        mSearchCallbacks.onLauncherModelReload(launchModel);
    }

    @Override
    public void onDarkModeChanged() {
        mAssistantCallbacks.onDarkModeChanged();
        mSearchCallbacks.onDarkModeChanged();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        mAssistantCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        mSearchCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public boolean onHandleTouchEvent(MotionEvent ev) {
        // Touch and drag reach only the assistant delegate.
        return mAssistantCallbacks.onHandleTouchEvent(ev);
    }

    @Override
    public void onDragToAssistantScreen(MotionEvent ev) {
        mAssistantCallbacks.onDragToAssistantScreen(ev);
    }
}
