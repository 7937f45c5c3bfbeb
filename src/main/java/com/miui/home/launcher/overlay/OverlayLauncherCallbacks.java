/*
 * Ties a MIUI overlay client to the launcher's lifecycle. onCreate asks the subclass to build the
 * client. Each later lifecycle, window-attach and dump callback is forwarded to that client only
 * when it exists. Callbacks that arrive before onCreate, or after the subclass returned null, do
 * nothing.
 */
package com.miui.home.launcher.overlay;

import android.content.res.Configuration;
import android.os.Bundle;

import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.LauncherCallbacks;
import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.launcher.overlay.client.LauncherClient;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class OverlayLauncherCallbacks implements LauncherCallbacks {

    protected final BaseLauncher mLauncher;
    protected LauncherClient mClient;

    public OverlayLauncherCallbacks(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode launcherMode) {
        // The client may be null, and every forwarding method below checks for that.
        mClient = createLauncherClient(savedInstanceState, launcherMode);
    }

    /**
     * Builds the client from the saved state and the launcher mode; returning null turns every
     * forwarded callback into a no-op.
     */
    public abstract LauncherClient createLauncherClient(Bundle savedInstanceState, LauncherMode launcherMode);

    @Override
    public void onHomeGestureStart() {

    }

    @Override
    public void onStart() {
        if (mClient != null) {
            mClient.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mClient != null) {
            mClient.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mClient != null) {
            mClient.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mClient != null) {
            mClient.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mClient != null) {
            mClient.onDestroy();
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (mClient != null) {
            mClient.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (mClient != null) {
            mClient.onDetachedFromWindow();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
        // Dump output comes only from the client; with no client, nothing is written.
        if (mClient != null) {
            mClient.dump(prefix, fd, w, args);
        }
    }

    @Override
    public void onDarkModeChanged() {

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // multi-window callbacks need overlay server version 3 or later
        if (mClient != null && mClient.getServerVersion() >= 3) {
            mClient.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        }
    }
}
