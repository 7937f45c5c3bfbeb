/*
 * Forwards launcher lifecycle, window, state, gesture and touch callbacks to a
 * LauncherAssistantCompat that is created in onCreate, and watches the "open_personal_assistant"
 * system setting. Until onCreate runs, each forwarding method does nothing, and the boolean ones
 * return false. The settings observer lives from onCreate to onDestroy. Its change callback runs
 * on the main looper and asks the compat object to update its launcher client for the launcher's
 * current mode.
 */
package com.miui.home.launcher.overlay.assistant;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherAssistantCompat;
import com.miui.home.launcher.LauncherCallbacks;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.allapps.LauncherMode;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class AssistantLauncherCallbacks implements LauncherCallbacks {
    /**
     * Non-null only between registerObserver and unregisterObserver; the null check doubles as the
     * guard against registering twice.
     */
    private AssistantOpenObserver mAssistantOpenObserver;
    /**
     * Null until onCreate, so every use below checks it first; protected so subclasses can reach
     * it.
     */
    protected LauncherAssistantCompat mLauncherAssistant;
    protected final BaseLauncher mLauncher;

    public AssistantLauncherCallbacks(BaseLauncher baseLauncher) {
        mLauncher = baseLauncher;
    }

    public void onCreate(Bundle bundle, LauncherMode launcherMode) {
        // The observer is registered only after the compat object exists and has been forwarded
        // onCreate, so a setting change after this point reaches an object that has received
        // onCreate.
        mLauncherAssistant = LauncherAssistantCompat.newInstance(mLauncher);
        mLauncherAssistant.onCreate(bundle, launcherMode);
        registerObserver();
    }

    public void onStart() {
        // The field is read once into a local so the null check and the call use the same
        // reference; the same pattern repeats in each forwarding method below.
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onStart();
        }
    }

    public void onResume() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onResume();
        }
    }

    public void onPause() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onPause();
        }
    }

    public void onStop() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onStop();
        }
    }

    public void onDestroy() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onDestroy();
        }
        // Runs even when no compat object was ever created; in that case the observer is also null
        // and unregistering does nothing.
        unregisterObserver();
    }

    public void onAttachedToWindow() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onDetachedFromWindow();
        }
    }

    public void dump(String prefix, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.dump(prefix, fileDescriptor, printWriter, args);
        }
    }

    public void onStateChanged(LauncherState toState) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onStateChanged(toState);
        }
    }

    public void onHomeGestureStart() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onHomeGestureStart();
        }
    }

    /**
     * With no assistant yet, false is returned instead of a delegated answer.
     */
    public boolean onHomeIntent(Intent intent) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            return launcherAssistantCompat.onHomeIntent(intent);
        }
        return false;
    }

    /**
     * Same shape as onHomeIntent: the compat object decides, and false is returned when it does
     * not exist yet.
     */
    public boolean onHomeIntentAfterFilter(Intent intent) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            return launcherAssistantCompat.onHomeIntentAfterFilter(intent);
        }
        return false;
    }

    public void onLauncherModelReload(LauncherMode mode) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onLauncherModelReload(mode);
        }
    }

    public void onDarkModeChanged() {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onDarkModeChanged();
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        }
    }

    /**
     * False without an assistant, so touch handling falls back to whatever the caller does when
     * this returns false.
     */
    public boolean onHandleTouchEvent(MotionEvent event) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            return launcherAssistantCompat.onHandleTouchEvent(event);
        }
        return false;
    }

    public void onDragToAssistantScreen(MotionEvent event) {
        LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
        if (launcherAssistantCompat != null) {
            launcherAssistantCompat.onDragToAssistantScreen(event);
        }
    }

    private void registerObserver() {
        // Makes a repeated onCreate harmless, because a second observer is never registered.
        if (mAssistantOpenObserver == null) {
            mAssistantOpenObserver = new AssistantOpenObserver();
            // notifyForDescendants is false, so only changes to this exact setting URI trigger
            // onChange.
            mLauncher.getContentResolver().registerContentObserver(Settings.System.getUriFor("open_personal_assistant"), false, mAssistantOpenObserver);
        }
    }

    private void unregisterObserver() {
        if (mAssistantOpenObserver != null) {
            mLauncher.getContentResolver().unregisterContentObserver(mAssistantOpenObserver);
            // Cleared so that a later registerObserver can register a fresh observer.
            mAssistantOpenObserver = null;
        }
    }

    private class AssistantOpenObserver extends ContentObserver {
        public AssistantOpenObserver() {
            // A Handler on the main looper makes onChange run on the UI thread, whichever thread
            // wrote the setting.
            super(new Handler(Looper.getMainLooper()));
        }

        /**
         * selfChange is ignored; any change re-reads the launcher mode and passes it on.
         */
        public void onChange(boolean selfChange) {
            LauncherAssistantCompat launcherAssistantCompat = mLauncherAssistant;
            if (launcherAssistantCompat != null) {
                launcherAssistantCompat.updateLauncherClient(mLauncher.getLauncherMode());
            }
        }
    }
}
