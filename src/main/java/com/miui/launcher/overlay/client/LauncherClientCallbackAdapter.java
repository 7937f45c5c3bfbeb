/*
 * No-op implementation of LauncherClientCallback: each method does nothing and onOverlayCall
 * returns null, so subclasses override only the events they need. LauncherClient uses it when
 * built without callbacks.
 */
package com.miui.launcher.overlay.client;

import android.os.Bundle;

/**
 * Adapter of Client Callbacks
 */
public class LauncherClientCallbackAdapter implements LauncherClientCallback {

    @Override
    public void onBindingDied() {

    }

    @Override
    public Bundle onOverlayCall(String method, String arg, Bundle extras) {
        return null;
    }

    @Override
    public void onOverlayInvoke(String method, String arg, Bundle extras) {

    }

    @Override
    public void onOverlayScrollChanged(float progress) {

    }

    @Override
    public void onOverlayScrollEnd(float progress) {

    }

    @Override
    public void onOverlayScrollStart(float progress) {

    }

    @Override
    public void onOverlayUpdate(int oldVersion, int newVersion) {

    }

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceStateChanged(boolean connected) {

    }
}
