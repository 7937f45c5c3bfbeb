package com.google.android.libraries.gsa.launcherclient;

import android.app.Activity;
import android.os.Looper;

import java.io.PrintWriter;

/**
 * Stand-in for the Google feed launcher client (not served): no feed overlay service is reachable,
 * so the client never attaches and its show, hide and move requests reach no overlay.
 */
public class LauncherClient {
    private ClientOptions mClientOptions;
    private boolean mDestroyed;

    public LauncherClient(Activity activity, LauncherClientCallbacks callbacks, ClientOptions options, Looper looper) {
        mClientOptions = options;
    }

    public void setClientOptions(ClientOptions options) {
        mClientOptions = options;
    }

    public void reconnect() {
    }

    public void disconnect() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mDestroyed = true;
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void reattachOverlay() {
    }

    public void showOverlay(boolean animate) {
    }

    public void hideOverlay(boolean animate) {
    }

    public void startMove() {
    }

    public void updateMove(float progress) {
    }

    public void endMove() {
    }

    public void dump(String prefix, PrintWriter w) {
        w.println(prefix + "LauncherClient");
        w.println(prefix + "  attached: false");
        w.println(prefix + "  destroyed: " + mDestroyed);
        w.println(prefix + "  overlay enabled: " + mClientOptions.mEnableOverlay);
        w.println(prefix + "  target package: " + mClientOptions.b);
    }

    /** Client options; the target package sits in the field that the launcher sets by reflection. */
    public static class ClientOptions {
        private final boolean mEnableOverlay;
        /** The overlay package to connect to (written by reflection under this name). */
        private String b = "com.google.android.googlequicksearchbox";

        public ClientOptions(boolean enableOverlay, boolean enableHotword, boolean enablePrewarming) {
            mEnableOverlay = enableOverlay;
        }
    }
}
