/*
 * Abstract base that fixes the operations each connection strategy must provide. Its constructor
 * takes the context and package name but stores nothing, leaving subclasses to keep their own
 * connections.
 */
package com.miui.launcher.overlay.client;

import android.content.Context;

import com.miui.launcher.overlay.ILauncherOverlay;

public abstract class ServiceConnectionStrategy {
    ServiceConnectionStrategy(Context context, String packageName) {

    }

    abstract ILauncherOverlay bindClient(LauncherClient launcherClient);

    abstract void onStart();

    abstract void onStop();

    abstract void onDestroy(LauncherClient client, boolean clientLifecycle);

    abstract void hideOverlay();

    abstract void showOverlay();

    abstract void connect(boolean isPriority);

    abstract void disconnect();
}
