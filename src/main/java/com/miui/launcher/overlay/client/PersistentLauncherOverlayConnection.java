/*
 * Keeps one overlay service connection per package name, shared through a static map. It hands its
 * overlay binder to whichever launcher client bound most recently, holding that client weakly.
 * Connect and disconnect events push the overlay to that client. The connection drops itself when
 * it is stopped with no overlay, or when its current client unbinds with the lifecycle flag set.
 * That unbind also evicts it from the map, so the next getInstance builds a fresh one.
 */
package com.miui.launcher.overlay.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.util.Log;

import com.miui.launcher.overlay.ILauncherOverlay;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class PersistentLauncherOverlayConnection extends LauncherOverlayConnection {
    protected static final String TAG = "LauncherClient.PersistentConnection";

    /**
     * Keyed by package name. Entries are removed only in unbindClient, so a package keeps the same
     * instance across clients until then.
     */
    private static final HashMap<String, PersistentLauncherOverlayConnection> sInstanceMap = new HashMap<>(2);
    /**
     * Held weakly, so a client that is garbage collected without unbinding is seen as absent and
     * simply stops receiving callbacks.
     */
    private WeakReference<LauncherClient> mLauncherClient;
    public ILauncherOverlay mLauncherOverlay;
    private boolean mStopped;
    private ServiceConnectionStrategy mStrategy;

    static synchronized PersistentLauncherOverlayConnection getInstance(Context context, String packageName) {
        PersistentLauncherOverlayConnection persistentLauncherOverlayConnection = sInstanceMap.get(packageName);
        if (persistentLauncherOverlayConnection == null) {
            persistentLauncherOverlayConnection = new PersistentLauncherOverlayConnection(context, packageName);
            sInstanceMap.put(packageName, persistentLauncherOverlayConnection);
        }
        return persistentLauncherOverlayConnection;
    }

    private PersistentLauncherOverlayConnection(Context context, String packageName) {
        // Binds with waived priority, so this long-lived connection on its own does not raise the
        // overlay process's scheduling or memory priority.
        super(context, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY, packageName);
    }

    synchronized final ILauncherOverlay bindClient(LauncherClient launcherClient) {
        // Replaces any earlier client. The returned overlay is null until the service connects; in
        // that case the client receives it later through setOverlay.
        mLauncherClient = new WeakReference<>(launcherClient);
        return mLauncherOverlay;
    }

    synchronized final void unbindClient(LauncherClient launcherClient, boolean clientLifecycle) {
        LauncherClient currentClient = getClient();
        Log.d(TAG, "unbindClient disconnect" + clientLifecycle + " client:" + launcherClient + " currentClient:" + currentClient);
        // Only the current client may unbind. A call from a stale client leaves the binding and
        // the map untouched.
        if (currentClient != null && currentClient.equals(launcherClient)) {
            mLauncherClient = null;
            if (clientLifecycle) {
                disconnect();
                sInstanceMap.remove(getPackageName());
            }
        }
    }

    private LauncherClient getClient() {
        return mLauncherClient != null ? mLauncherClient.get() : null;
    }

    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        super.onServiceConnected(componentName, binder);
        Log.d(TAG, "onServiceConnected:" + componentName);
        setOverlay(ILauncherOverlay.Stub.asInterface(binder));
        LauncherClient client = getClient();
        if (client != null) {
            // The overlay is set first, so the client already holds it when it sees the
            // connection.
            client.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // Clearing the overlay before cleanUp lets a connection that is already stopped disconnect
        // as soon as the service goes away.
        setOverlay(null);
        cleanUp();
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        super.onBindingDied(componentName);
        if (mStrategy instanceof MiddlePriorityServiceConnectionStrategy) {
            mConnected = false;
        }
        LauncherClient client = getClient();
        if (client != null) {
            client.onBindingDied();
        }
    }

    private void setOverlay(ILauncherOverlay launcherOverlay) {
        mLauncherOverlay = launcherOverlay;
        LauncherClient client = getClient();
        Log.d(TAG, "setOverlay:" + client + " mLauncherOverlay:" + mLauncherOverlay);
        if (client != null) {
            client.setOverlay(mLauncherOverlay);
        }
    }

    public final void setStopped(boolean stopped) {
        mStopped = stopped;
        cleanUp();
    }

    private void cleanUp() {
        // Only disconnect once stopped and no overlay is bound
        Log.d(TAG, "cleanUp mStopped" + mStopped + " mLauncherOverlay:" + mLauncherOverlay);
        if (mStopped && mLauncherOverlay == null) {
            disconnect();
        }
    }

    public void setStrategy(ServiceConnectionStrategy strategy) {
        this.mStrategy = strategy;
    }
}
