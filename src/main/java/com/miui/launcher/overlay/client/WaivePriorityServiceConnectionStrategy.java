/*
 * Pairs a per-instance important-priority connection with the package's shared persistent
 * connection. Start and stop mark the persistent one started or stopped. The priority one is bound
 * on show, or on a prioritized connect while shown. It is dropped on hide, stop, destroy or
 * disconnect.
 */
package com.miui.launcher.overlay.client;

import android.content.Context;
import android.util.Log;

import com.miui.launcher.overlay.ILauncherOverlay;

/**
 * Keeps a shared persistent connection and binds an extra priority connection only while the
 * overlay is shown.
 */
public class WaivePriorityServiceConnectionStrategy extends ServiceConnectionStrategy {

    protected final LauncherOverlayConnection mPriorityConnection;
    protected final PersistentLauncherOverlayConnection mPersistentConnection;

    /**
     * Set only by show and hide. A prioritized connect binds the priority connection only while
     * this is true.
     */
    private boolean isShowingOverlay = false;

    WaivePriorityServiceConnectionStrategy(Context context, String packageName) {
        super(context, packageName);
        // The application context is used for both connections, so neither is handed an activity
        // context. This matters because the persistent one outlives the activity in a static map.
        context = context.getApplicationContext();
        mPriorityConnection = new LauncherOverlayConnection(
                context, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT, packageName);
        mPersistentConnection = PersistentLauncherOverlayConnection.getInstance(context, packageName);
    }

    @Override
    public ILauncherOverlay bindClient(LauncherClient launcherClient) {
        return mPersistentConnection.bindClient(launcherClient);
    }

    @Override
    public void onStart() {
        // Clearing the stopped flag also runs cleanUp, which now disconnects nothing because its
        // stopped condition no longer holds.
        mPersistentConnection.setStopped(false);
    }

    @Override
    void onStop() {
        mPersistentConnection.setStopped(true);
        // 取消优先级绑定
        mPriorityConnection.disconnect();
    }

    @Override
    public void onDestroy(LauncherClient client, boolean clientLifecycle) {
        mPriorityConnection.disconnect();
        mPersistentConnection.unbindClient(client, clientLifecycle);
    }

    @Override
    public void hideOverlay() {
        isShowingOverlay = false;
        // disconnect
        mPriorityConnection.disconnect();
    }

    @Override
    public void showOverlay() {
        isShowingOverlay = true;
        mPriorityConnection.connect();
    }

    @Override
    public void connect(boolean isPriority) {
        // connect
        if (isPriority && isShowingOverlay) {
            mPriorityConnection.connect();
        }
        mPersistentConnection.connect();
    }

    @Override
    public void disconnect() {
        Log.d(PersistentLauncherOverlayConnection.TAG, "PriorityConnection and PersistentConnection disconnect");
        mPriorityConnection.disconnect();
        mPersistentConnection.disconnect();
    }

}
