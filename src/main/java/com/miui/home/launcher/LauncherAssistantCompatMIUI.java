/*
 * Bridges launcher lifecycle and home-intent events to an assistant overlay client.
 * createLauncherClient builds three objects and wires each to the others: an overlay, a client
 * whose options come from createClientOptions, and a drag callback. The lifecycle methods then
 * forward to that client when it exists, and onStop also stops the auth manager. Home intents are
 * split by server version. Versions above 1 get the intent forwarded, and versions 1 and below
 * have the overlay hidden in the after-filter pass. updateLauncherClient recomputes the options on
 * a model reload, using the live client's version.
 */
package com.miui.home.launcher;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MiuiSettings;
import android.util.Log;
import android.view.MotionEvent;

import com.miui.home.launcher.allapps.LauncherMode;
import com.miui.home.launcher.maml.auth.MaMlAuthManager;
import com.miui.home.launcher.overlay.assistant.AssistantDragCallback;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherClient;
import com.miui.home.launcher.overlay.assistant.AssistantLauncherOverlay;
import com.miui.home.launcher.widget.MIUIWidgetCompat;
import com.miui.launcher.overlay.client.LauncherClient;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LauncherAssistantCompatMIUI extends LauncherAssistantCompat {
    /**
     * Null until createLauncherClient runs. Every forwarding method checks it, so calls made
     * before onCreate do nothing.
     */
    private LauncherClient mClient;
    private MaMlAuthManager mMaMlAuthManager;
    private AssistantDragCallback mDragCallback;

    public LauncherAssistantCompatMIUI(BaseLauncher launcher, String packageName) {
        super(launcher, packageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, LauncherMode mode) {
        createLauncherClient(mode);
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
        if (mMaMlAuthManager != null) {
            mMaMlAuthManager.onStop();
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
        if (mClient != null) {
            mClient.dump(prefix, fd, w, args);
        }
    }

    @Override
    public void onDarkModeChanged() {
        // do nothing
    }

    @Override
    public boolean onHomeIntent(Intent intent) {
        // Acts only for servers above version 1 and only while the launcher is in the assistant
        // overlay state; true marks the intent consumed. Example: version 2 in that state forwards
        // the intent and returns true, while version 1 returns false here and is handled by
        // onHomeIntentAfterFilter.
        if (mClient != null && mClient.getServerVersion() > 1) {
            if (mLauncher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE)) {
                mClient.onNewIntent(intent);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onHomeIntentAfterFilter(Intent intent) {
        // The complement of onHomeIntent: only servers at version 1 or below are handled here. The
        // overlay is hidden with 1 when the launcher is visible and 0 otherwise.
        if (mClient != null && mClient.getServerVersion() <= 1) {
            if (mLauncher.isInState(LauncherState.ASSISTANT_OVERLAY_STATE)) {
                mClient.hideOverlay(mLauncher.isVisible() ? 1 : 0);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLauncherModelReload(LauncherMode mode) {
        updateLauncherClient(mode);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Multi-window changes reach only servers at version 3 or above.
        if (mClient != null && mClient.getServerVersion() >= 3) {
            mClient.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        }
    }

    @Override
    public boolean onHandleTouchEvent(MotionEvent ev) {
        // False when no client has been created, so the touch is left to the launcher.
        return mDragCallback != null && mDragCallback.onHandleTouchEvent(ev);
    }

    @Override
    public void onDragToAssistantScreen(MotionEvent ev) {
        if (mDragCallback != null) {
            mDragCallback.onDragToAssistantScreen(ev);
        }
    }

    public void createLauncherClient(LauncherMode mode) {
        // The overlay and the client refer to each other, so the overlay is built first and given
        // the client afterwards. The drag callback likewise needs the finished client.
        AssistantLauncherOverlay assistantLauncherOverlay = new AssistantLauncherOverlay(mLauncher);
        // createClientOptions runs before mClient is assigned, so on first creation it loads the
        // server version for the package rather than asking a client.
        AssistantLauncherClient client = new AssistantLauncherClient(mLauncher, createClientOptions(mode), assistantLauncherOverlay);
        assistantLauncherOverlay.setClient(client);
        mDragCallback = new AssistantDragCallback(mLauncher, client);
        assistantLauncherOverlay.setDragCallback(mDragCallback);
        mClient = client;

        // Built after mClient is set so that it receives the new client instead of null.
        mMaMlAuthManager = new MaMlAuthManager(mLauncher, mClient);
    }

    @Override
    public void updateLauncherClient(LauncherMode mode) {
        if (mClient != null) {
            mClient.setClientOptions(createClientOptions(mode));
        }
    }

    @Override
    public void destroyLauncherClient() {
        // Detaches, destroys and disconnects, in that order. mClient keeps its reference
        // afterwards.
        if (mClient != null) {
            mClient.onDetachedFromWindow();
            mClient.onDestroy();
            mClient.disconnect();
        }
    }

    private LauncherClient.ClientOptions createClientOptions(LauncherMode mode) {
        LauncherClient client = mClient;
        // Uses the connected client's version when one exists; otherwise it loads the version for
        // mPackageName.
        int serverVersion = client != null ? client.getServerVersion() : LauncherClient.loadServerVersion(mLauncher, mPackageName);
        // At version 5 or above with widget support, the flag is simply true. Below that, or
        // without widget support, the mode, the device config and the "open_personal_assistant"
        // setting (true when unset) must all allow it. Example: version 4 with the setting off
        // gives false.
        boolean supportAssistant = serverVersion < 5 || !MIUIWidgetUtil.isMIUIWidgetSupport() ?
                mode.supportAssistant() && (DeviceConfig.supportAssistant() &&
                        MiuiSettings.System.getBoolean(mLauncher.getContentResolver(), "open_personal_assistant", true)) :
                true;
        // The overlay stays disabled unless the installed assistant can host it.
        if (!(ApplicationConfig.isAssistantSupportOverlay() || ApplicationConfig.isNewGlobalAssistantInstalled())) {
            supportAssistant = false;
        }
        // The overlay priority strategy from the widget compat layer is passed through as the
        // options' flags.
        int flags = MIUIWidgetCompat.getOverlayPriorityStrategy(mLauncher);
        Log.d("LauncherAssistantCompat", "strategy " + flags);
        return new LauncherClient.ClientOptions(mPackageName, supportAssistant, flags);
    }

    @Override
    public void onHomeGestureStart() {
        // do nothing
    }

}
