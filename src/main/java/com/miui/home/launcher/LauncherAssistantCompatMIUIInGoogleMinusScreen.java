/*
 * Builds and drives an assistant overlay client for a fixed overlay package, using its own overlay
 * subclass, rather than for a package supplied by the caller. It does not implement
 * LauncherCallbacks. Its owner calls onCreate to build the overlay, client, drag callback and auth
 * manager. It then forwards start, stop, destroy, window attach/detach and dump to the client when
 * present. Unlike LauncherAssistantCompatMIUI, its option rule has no device-config check and no
 * check on the installed assistant.
 */
package com.miui.home.launcher;

import android.provider.MiuiSettings;
import android.util.Log;

import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.maml.auth.MaMlAuthManager;
import com.miui.home.launcher.overlay.assistant.AssistantDragCallback;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherClient;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherOverlay;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherOverlayForMIUIInGoogleMinusScreen;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.launcher.overlay.client.LauncherClient;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LauncherAssistantCompatMIUIInGoogleMinusScreen {
    /**
     * The only launcher reference, used both to build the overlay and to read settings.
     */
    private final BaseLauncher mLauncher;
    /**
     * Null before createLauncherClient; each forwarding method checks it first.
     */
    private LauncherClient mClient;
    private MaMlAuthManager mMaMlAuthManager;
    private AssistantDragCallback mDragCallback;

    public LauncherAssistantCompatMIUIInGoogleMinusScreen(BaseLauncher launcher) {
        mLauncher = launcher;
    }

    public void onCreate(LauncherMode launcherMode) {
        createLauncherClient(launcherMode);
    }

    public void onStart() {
        if (mClient != null) {
            mClient.onStart();
        }
    }

    /**
     * The client is stopped before the auth manager, and each is stopped only if it was created.
     */
    public void onStop() {
        if (mClient != null) {
            mClient.onStop();
        }
        if (mMaMlAuthManager != null) {
            mMaMlAuthManager.onStop();
        }
    }

    public void onDestroy() {
        if (mClient != null) {
            mClient.onDestroy();
        }
    }

    public void onAttachedToWindow() {
        if (mClient != null) {
            mClient.onAttachedToWindow();
        }
    }

    public void onDetachedFromWindow() {
        if (mClient != null) {
            mClient.onDetachedFromWindow();
        }
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args) {
        if (mClient != null) {
            mClient.dump(prefix, fd, w, args);
        }
    }

    public void createLauncherClient(LauncherMode mode) {
        // Wiring order: the overlay, then the client with its options, then the back-references
        // and the drag callback, then mClient. The auth manager comes last because it needs the
        // non-null client.
        AssistantLauncherOverlay assistantLauncherOverlay = new AssistantLauncherOverlayForMIUIInGoogleMinusScreen(mLauncher);
        AssistantLauncherClient client = new AssistantLauncherClient(mLauncher, createClientOptions(mode), assistantLauncherOverlay);
        assistantLauncherOverlay.setClient(client);
        mDragCallback = new AssistantDragCallback(mLauncher, client);
        assistantLauncherOverlay.setDragCallback(mDragCallback);
        mClient = client;

        mMaMlAuthManager = new MaMlAuthManager(mLauncher, mClient);
    }

    /**
     * mClient stays set after the disconnect.
     */
    public void destroyLauncherClient() {
        if (mClient != null) {
            mClient.onDetachedFromWindow();
            mClient.onDestroy();
            mClient.disconnect();
        }
    }

    private LauncherClient.ClientOptions createClientOptions(LauncherMode mode) {
        LauncherClient client = mClient;
        // On first creation mClient is still null, so the version is loaded for the fixed package.
        int serverVersion = client != null ? client.getServerVersion() : LauncherClient.loadServerVersion(mLauncher, "com.mi.globalminusscreen");
        // Version 5 or above with widget support yields true. Otherwise the launcher mode and the
        // "open_personal_assistant" setting (default true) must both allow it. Example: version 3,
        // a mode that supports the assistant and the setting unset give true.
        boolean supportAssistant = serverVersion < 5 || !MIUIWidgetUtil.isMIUIWidgetSupport() ?
                mode.supportAssistant() && MiuiSettings.System.getBoolean(mLauncher.getContentResolver(), "open_personal_assistant", true)
                : true;
        int flags = MIUIWidgetCompat.getOverlayPriorityStrategy(mLauncher);
        Log.d("LauncherAssistantCompat", "strategy " + flags);
        // The options carry the fixed package name, not one taken from the launcher.
        return new LauncherClient.ClientOptions("com.mi.globalminusscreen", supportAssistant, flags);
    }

}
