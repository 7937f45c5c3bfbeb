/*
 * Combines three delegates, for assistant, feed and search, behind one LauncherCallbacks.
 * Lifecycle, dump, gesture, reload, dark-mode and multi-window events reach all three, always in
 * the order assistant, feed, search. Home intents are instead offered by priority: assistant
 * first, then search, then feed, stopping at the first that consumes the intent. Touch and drag go
 * only to the assistant delegate. The delegates are created once in the constructor and never
 * replaced.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherCallbacks;
import com.miui.home.launcher.overlay.feed.FeedLauncherCallbacks;
import com.miui.home.launcher.overlay.search.SearchLauncherCallbacks;

import java.io.FileDescriptor;
import java.io.PrintWriter;

class LauncherCallbacksChinese implements LauncherCallbacks {
    private final LauncherCallbacks mAssistantCallbacks;
    private final LauncherCallbacks mSearchCallbacks;
    private final LauncherCallbacks mFeedCallbacks;

    LauncherCallbacksChinese(BaseLauncher launcher) {
        // Each delegate receives the same launcher. The construction order differs from the
        // search-before-feed priority used for home intents.
        mAssistantCallbacks = new AssistantLauncherCallbacks(launcher);
        mFeedCallbacks = new FeedLauncherCallbacks(launcher);
        mSearchCallbacks = new SearchLauncherCallbacks(launcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode launchMode) {
        // Each delegate gets the same saved state and mode.
        mAssistantCallbacks.onCreate(savedInstanceState, launchMode);
        mFeedCallbacks.onCreate(savedInstanceState, launchMode);
        mSearchCallbacks.onCreate(savedInstanceState, launchMode);
    }


    @Override
    public void onStart() {
        mAssistantCallbacks.onStart();
        mFeedCallbacks.onStart();
        mSearchCallbacks.onStart();
    }

    @Override
    public void onResume() {
        mAssistantCallbacks.onResume();
        mFeedCallbacks.onResume();
        mSearchCallbacks.onResume();
    }

    @Override
    public void onPause() {
        mAssistantCallbacks.onPause();
        mFeedCallbacks.onPause();
        mSearchCallbacks.onPause();
    }

    @Override
    public void onStop() {
        mAssistantCallbacks.onStop();
        mFeedCallbacks.onStop();
        mSearchCallbacks.onStop();
    }

    @Override
    public void onDestroy() {
        mAssistantCallbacks.onDestroy();
        mFeedCallbacks.onDestroy();
        mSearchCallbacks.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        mAssistantCallbacks.onAttachedToWindow();
        mFeedCallbacks.onAttachedToWindow();
        mSearchCallbacks.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        mAssistantCallbacks.onDetachedFromWindow();
        mFeedCallbacks.onDetachedFromWindow();
        mSearchCallbacks.onDetachedFromWindow();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        mAssistantCallbacks.dump(prefix, fd, writer, args);
        mFeedCallbacks.dump(prefix, fd, writer, args);
        mSearchCallbacks.dump(prefix, fd, writer, args);
    }

    @Override
    public void onHomeGestureStart() {
        mAssistantCallbacks.onHomeGestureStart();
        mFeedCallbacks.onHomeGestureStart();
        mSearchCallbacks.onHomeGestureStart();
    }

    @Override
    public boolean onHomeIntent(Intent intent) {
        // The first delegate to return true ends the chain, so later delegates never see a
        // consumed intent. Example: if the assistant returns false and search returns true, the
        // feed is not called and the result is true.
        if (mAssistantCallbacks.onHomeIntent(intent)) {
            Log.d("LauncherCallbacksChinese", "onHomeIntent AssistantCallbacks: " + true);
            return true;
        }
        if (mSearchCallbacks.onHomeIntent(intent)) {
            Log.d("LauncherCallbacksChinese", "onHomeIntent SearchCallbacks: " + true);
            return true;
        }
        // The feed sees this intent once; its result is both logged and returned.
        boolean feedResult = mFeedCallbacks.onHomeIntent(intent);
        Log.d("LauncherCallbacksChinese", "onHomeIntent feedCallbacks: " + feedResult);

        return feedResult;
    }

    @Override
    public void onFeedHomeIntent(Intent intent) {
        // Goes straight to the feed delegate, bypassing assistant and search, and its result is
        // discarded.
        mFeedCallbacks.onHomeIntent(intent);
    }

    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
        // A short-circuit OR: the feed is asked only when the assistant declines. The search
        // delegate takes no part in this pass.
        return mAssistantCallbacks.onHomeIntentAfterFilter(intent) || mFeedCallbacks.onHomeIntentAfterFilter(intent);
    }

    @Override
    public void onLauncherModelReload(LauncherMode launchModel) {
        // Reloads reach all three delegates with the new mode.
        mAssistantCallbacks.onLauncherModelReload(launchModel);
        mFeedCallbacks.onLauncherModelReload(launchModel);
        mSearchCallbacks.onLauncherModelReload(launchModel);
    }

    @Override
    public void onDarkModeChanged() {
        mAssistantCallbacks.onDarkModeChanged();
        mFeedCallbacks.onDarkModeChanged();
        mSearchCallbacks.onDarkModeChanged();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        mAssistantCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        mFeedCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        mSearchCallbacks.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }

    @Override
    public boolean onHandleTouchEvent(MotionEvent ev) {
        // Only the assistant delegate sees touches; feed and search never do.
        return mAssistantCallbacks.onHandleTouchEvent(ev);
    }

    @Override
    public void onDragToAssistantScreen(MotionEvent ev) {
        // Dragging to the assistant screen is likewise handled only by the assistant delegate.
        mAssistantCallbacks.onDragToAssistantScreen(ev);
    }
}
