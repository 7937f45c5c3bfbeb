/*
 * Binder callback object passed to the overlay service in windowAttached. Scroll progress and
 * status updates are posted to the main looper and delivered to the client there. call and invoke
 * are forwarded directly on the calling thread. After release clears the client, each path does
 * nothing: call returns null and queued messages are consumed without effect.
 */
package com.miui.launcher.overlay.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.miui.launcher.overlay.ILauncherOverlayCallback;

/**
 * Handles the callbacks from the overlay service
 */
class LauncherOverlayCallback extends ILauncherOverlayCallback.Stub implements Handler.Callback {
    private static final int WHAT_OVERLAY_SCROLL_START = 1;
    private static final int WHAT_OVERLAY_SCROLL_UPDATE = 2;
    private static final int WHAT_OVERLAY_SCROLL_END = 3;
    private static final int WHAT_OVERLAY_STATUS = 4;

    /**
     * Tied to the main looper, so client scroll and state callbacks run on the main thread
     * whatever thread posts them.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper(), this);
    private LauncherClient mClient;

    public LauncherOverlayCallback(LauncherClient owner) {
        this.mClient = owner;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The field is read once so a concurrent release cannot null it between the check and the
        // call.
        LauncherClient client = this.mClient;
        if (client != null) {
            return client.onOverlayCall(method, arg, extras);
        }
        return null;
    }

    @Override
    public void overlayScrollStart(float progress) {
        Message.obtain(this.mUIHandler, WHAT_OVERLAY_SCROLL_START, Float.valueOf(progress)).sendToTarget();
    }

    @Override
    public void overlayScrollChanged(float progress) {
        Message.obtain(this.mUIHandler, WHAT_OVERLAY_SCROLL_UPDATE, Float.valueOf(progress)).sendToTarget();
    }

    @Override
    public void overlayScrollEnd(float progress) {
        Message.obtain(this.mUIHandler, WHAT_OVERLAY_SCROLL_END, Float.valueOf(progress)).sendToTarget();
    }

    @Override
    public void overlayStatusChanged(int status) {
        Message.obtain(this.mUIHandler, WHAT_OVERLAY_STATUS, Integer.valueOf(status)).sendToTarget();
    }

    @Override
    public void invoke(String method, String arg, Bundle extras) {
        LauncherClient client = this.mClient;
        if (client != null) {
            client.onOverlayInvoke(method, arg, extras);
        }
    }

    public void release() {
        this.mClient = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        LauncherClient client = this.mClient;
        if (client == null) {
            // Returns true so messages that arrive after release are consumed silently.
            return true;
        }
        switch (msg.what) {
            case WHAT_OVERLAY_SCROLL_START:
                client.onOverlayScrollStart(((Float) msg.obj).floatValue());
                return true;
            case WHAT_OVERLAY_SCROLL_UPDATE:
                client.onOverlayScrollChanged(((Float) msg.obj).floatValue());
                return true;
            case WHAT_OVERLAY_SCROLL_END:
                client.onOverlayScrollEnd(((Float) msg.obj).floatValue());
                return true;
            case WHAT_OVERLAY_STATUS:
                // Status ints go to setServiceState, where bit 1 means connected.
                client.setServiceState(((Integer) msg.obj).intValue());
                return true;
            default:
                return false;
        }
    }
}
