/*
 * Client side of a launcher overlay: an activity owns one instance and forwards its lifecycle,
 * window attach and detach, and gestures to it. The instance relays them over the ILauncherOverlay
 * binder proxy when it has one. The proxy comes from the connection helper, either at construction
 * or later through setOverlay. Window data is sent only while mLayoutParams is non-null, so
 * windowAttached needs both an attached window and a proxy. Started and resumed are bits of
 * mActivityState, pushed on each change. After onDestroy the lifecycle entry points do nothing.
 */
package com.miui.launcher.overlay.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.miui.launcher.overlay.BuildInfo;
import com.miui.launcher.overlay.ILauncherOverlay;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LauncherClient {
    private static final String TAG = "LauncherClient";
    private static final boolean DEBUG = false;
    private final Activity mActivity;

    private final LauncherClientCallback mClientCallbacks;

    /**
     * Helper that holds the binding; start, stop, connect, disconnect, show, hide and destroy are
     * forwarded to it.
     */
    private final LauncherOverlayConnectionCompat mLauncherOverlayConnection;
    private final BroadcastReceiver mPackageReceiver;
    /**
     * Window attributes from the last attach, or null while detached; non-null is the condition
     * for pushing window data and activity state to the server.
     */
    private WindowManager.LayoutParams mLayoutParams;

    //连接 Overlay 的回调函数
    private LauncherOverlayCallback mLauncherOverlayCallback;

    //客户端状态：位 1 表示 started，位 2 表示 resumed
    private int mActivityState;

    //服务端状态：位 1 表示已连接
    private int mServiceState;
    //LauncherOverlayConnection 创建的 AIDL 对象 ：ILauncherOverlay.Stub .asInterface(service)
    private ILauncherOverlay mLauncherOverlay;

    /**
     * Set by onDestroy and never cleared; it guards the lifecycle entry points and makes
     * unregisterReceiver run once.
     */
    private boolean isDestroyed = false;
    private ClientOptions mOptions;
    /**
     * The service.api.version meta-data of the server's overlay service, or 0 when it cannot be
     * resolved; onOverlayUpdate refreshes it.
     */
    private int mServerVersion;

    /**
     * Uses a callback adapter whose methods do nothing and whose onOverlayCall returns null.
     */
    public LauncherClient(Activity activity, ClientOptions options) {
        this(activity, options, new LauncherClientCallbackAdapter());
    }

    public LauncherClient(Activity activity, ClientOptions options, LauncherClientCallback callbacks) {
        mActivityState = 0;
        mServiceState = 0;
        this.mActivity = activity;
        this.mOptions = options;
        this.mClientCallbacks = callbacks;
        this.mLauncherOverlayConnection =
                new LauncherOverlayConnectionCompat(activity.getApplicationContext(),
                        options.packageName, options.priorityStrategy);

        // May return a proxy the connection already holds, so a recreated activity can reuse it;
        // null means the client waits for setOverlay.
        mLauncherOverlay = this.mLauncherOverlayConnection.bindClient(this);
        Log.d(TAG, "mLauncherOverlayConnection.bindClient:" + mLauncherOverlay);

        this.mPackageReceiver = new PackageReceiver(this);
        // Matches only ACTION_PACKAGE_ADDED for a package: URI whose scheme-specific part equals
        // the server package name literally (pattern type 0).
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart(this.mOptions.packageName, 0);
        activity.registerReceiver(this.mPackageReceiver, filter);
        this.mServerVersion = loadServerVersion(activity, this.mOptions.packageName);
        Log.d(TAG, "serverVersion:" + this.mOptions.packageName + ":" + this.mServerVersion);
        // If the window is already attached, onAttachedToWindow runs now so an existing proxy
        // receives windowAttached without waiting for the next attach.
        if (activity.getWindow() != null
                && activity.getWindow().peekDecorView() != null
                && activity.getWindow().peekDecorView().isAttachedToWindow()) {
            onAttachedToWindow();
        }
    }

    public void onStart() {
        if (!isDestroyed) {
            this.mLauncherOverlayConnection.onStart();
            // Bit 1 marks started, e.g. a state of 0 becomes 1.
            this.mActivityState |= 1;
            onActivityStateChange();
        }
    }

    public void onResume() {
        if (!isDestroyed) {
            // Bit 2 marks resumed, so a started client goes from 1 to 3.
            this.mActivityState |= 2;
            onActivityStateChange();
        }
    }

    public void onPause() {
        if (!isDestroyed) {
            // -3 has every bit set except 2, so only resumed is cleared: 3 becomes 1.
            this.mActivityState &= -3;
            onActivityStateChange();
        }
    }

    public void onStop() {
        if (!isDestroyed) {
            this.mLauncherOverlayConnection.onStop();
            // -2 clears bit 1 only: 1 becomes 0, while a still-set resumed bit would stay.
            this.mActivityState &= -2;
            onActivityStateChange();
        }
    }

    private void onActivityStateChange() {
        // Skipped before window attach or without a proxy; updateOverlay later sends the current
        // state, so the latest value still reaches the server.
        if (this.mLauncherOverlay != null && this.mLayoutParams != null) {
            try {
                this.mLauncherOverlay.setActivityState(this.mActivityState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        boolean isDisconnect;

        // Only the first call unregisters, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        if (!isDestroyed) {
            this.mActivity.unregisterReceiver(this.mPackageReceiver);
        }
        isDestroyed = true;

        // Once released, later binder calls and queued messages from the server find no client and
        // do nothing.
        if (this.mLauncherOverlayCallback != null) {
            this.mLauncherOverlayCallback.release();
            this.mLauncherOverlayCallback = null;
        }

        // The connection is kept only across a configuration change, and only while
        // isDisconnectConnection returns false; any other destroy asks the helper to disconnect.
        if (!this.mActivity.isChangingConfigurations() || isDisconnectConnection()) {
            isDisconnect = true;
        } else {
            isDisconnect = false;
        }
        this.mLauncherOverlayConnection.onDestroy(this, isDisconnect);
    }

    /**
     * Subclasses return true to drop the connection even when the activity is only changing
     * configuration.
     */
    protected boolean isDisconnectConnection() {
        return false;
    }

    public void onAttachedToWindow() {
        if (!this.isDestroyed) {
            updateLayoutParams(this.mActivity.getWindow().getAttributes());
        }
    }

    public void onDetachedFromWindow() {
        if (!this.isDestroyed) {
            updateLayoutParams(null);
        }
    }

    /**
     * Options are replaced only when optionFlags differ, so a new object that differs only in
     * other fields is not stored; with the window attached a change re-sends windowAttached.
     */
    public void setClientOptions(ClientOptions options) {
        if (this.mOptions.optionFlags != options.optionFlags) {
            this.mOptions = options;
            if (this.mLayoutParams != null) {
                updateOverlay();
            }
        }
    }

    public void reattachOverlay() {
        if (this.mLayoutParams != null) {
            updateOverlay();
        }
    }

    /**
     * Compares by reference, so attaching again with the same attributes object sends nothing.
     * Null detaches: the overlay is closed with no animation before the proxy reference is
     * dropped, so the close still reaches the server.
     */
    private void updateLayoutParams(WindowManager.LayoutParams attributes) {
        if (this.mLayoutParams != attributes) {
            this.mLayoutParams = attributes;
            if (this.mLayoutParams != null) {
                updateOverlay();
            } else {
                hideOverlay(0);
                Log.d(TAG, "mLauncherOverlay = null:" + this);
                this.mLauncherOverlay = null;
            }
        }
    }

    /**
     * Does nothing without a proxy. The callback object is created once and reused on every
     * re-attach until onDestroy releases it. windowAttached and setActivityState each have their
     * own try, so a failed windowAttached still lets the state through.
     */
    private void updateOverlay() {
        if (this.mLauncherOverlay != null) {
            if (this.mLauncherOverlayCallback == null) {
                this.mLauncherOverlayCallback = new LauncherOverlayCallback(this);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("layout_params", this.mLayoutParams);
            bundle.putParcelable("configuration", this.mActivity.getResources().getConfiguration());
            bundle.putInt("client_options", this.mOptions.optionFlags);
            bundle.putFloat("client_options_touch_slop", this.mOptions.touchSlop);
            try {
                this.mLauncherOverlay.windowAttached(bundle, this.mLauncherOverlayCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                this.mLauncherOverlay.setActivityState(this.mActivityState);
            } catch (RemoteException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * startMove, updateMove and endMove map to startScroll, onScroll and endScroll on the proxy;
     * without a proxy they are dropped silently.
     */
    public void startMove() {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.startScroll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void endMove() {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.endScroll();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateMove(float value) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.onScroll(value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The helper's hideOverlay runs only after closeOverlay returns without a RemoteException;
     * showOverlay follows the same order.
     */
    public void hideOverlay(int animDuration) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.closeOverlay(animDuration);
                this.mLauncherOverlayConnection.hideOverlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void showOverlay(int animDuration) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.openOverlay(animDuration);
                this.mLauncherOverlayConnection.showOverlay();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.onNewIntent(intent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setScale(float scale) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.setScale(scale);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAlpha(float alpha) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.setAlpha(alpha);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAlphaAndScale(float alpha, float scale) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.setAlphaAndScale(alpha, scale);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The activity state is printed in hex, e.g. started and resumed prints 3.
     */
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("LauncherClient, packageName : " + this.mOptions.packageName);
        BuildInfo.dump(fd, writer, args);
        writer.println("    mServerVersion: " + this.mServerVersion);
        writer.println("    isConnected: " + (this.mLauncherOverlay != null));
        writer.println("    mActivityState: " + Integer.toHexString(this.mActivityState));
        writer.println("    isDestroyed: " + this.isDestroyed);
    }

    private boolean isStarted() {
        return (this.mActivityState & 1) != 0;
    }

    /**
     * Passes whether bit 1 is set, so the helper knows whether the activity is started.
     */
    public final void connect() {
        if (!this.isDestroyed) {
            this.mLauncherOverlayConnection.connect(isStarted());
        }
    }

    /**
     * Also clears the proxy, which resets the service state to 0 and notifies the callbacks if it
     * was non-zero.
     */
    public void disconnect() {
        Log.d(TAG, "disconnect:" + this);
        this.mLauncherOverlayConnection.disconnect();
        setOverlay(null);
    }

    /**
     * Leaves mLauncherOverlay and the service state unchanged.
     */
    public void disconnectOnly() {
        Log.d(TAG, "disconnectOnly:" + this);
        this.mLauncherOverlayConnection.disconnect();
    }

    /**
     * Runs on the thread that invoked LauncherOverlayCallback.call; it is not posted to the main
     * thread.
     */
    Bundle onOverlayCall(String method, String arg, Bundle extras) {
        return this.mClientCallbacks.onOverlayCall(method, arg, extras);
    }

    void onOverlayInvoke(String method, String arg, Bundle extras) {
        this.mClientCallbacks.onOverlayInvoke(method, arg, extras);
    }

    /**
     * Returns null both when there is no proxy and when the remote call fails.
     */
    public Bundle callOverlay(String method, String arg, Bundle extras) {
        if (this.mLauncherOverlay != null) {
            try {
                return this.mLauncherOverlay.call(method, arg, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void invokeOverlay(String method, String arg, Bundle extras) {
        if (this.mLauncherOverlay != null) {
            try {
                this.mLauncherOverlay.invoke(method, arg, extras);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the status reported by the server, where bit 1 means connected. Callbacks fire only
     * when the whole int changes: 0 to 1 reports true, and 1 to 3 reports true again.
     */
    void setServiceState(int serviceState) {
        Log.d(TAG, "setServiceState:" + serviceState);
        if (this.mServiceState != serviceState) {
            this.mServiceState = serviceState;
            boolean isConnected = (this.mServiceState & 1) == 1;
            this.mClientCallbacks.onServiceStateChanged(isConnected);
            onServiceStateChanged(isConnected);
        }
    }

    protected abstract void onServiceStateChanged(boolean isConnected);

    public void onBindingDied() {
        this.mClientCallbacks.onBindingDied();
    }

    public void onServiceConnected() {
        this.mClientCallbacks.onServiceConnected();
    }

    void onOverlayScrollStart(float progress) {
        this.mClientCallbacks.onOverlayScrollStart(progress);
    }

    void onOverlayScrollChanged(float progress) {
        this.mClientCallbacks.onOverlayScrollChanged(progress);
    }

    void onOverlayScrollEnd(float progress) {
        this.mClientCallbacks.onOverlayScrollEnd(progress);
    }

    /**
     * A null proxy resets the service state to 0. A new proxy gets window data only if the window
     * is attached; otherwise onAttachedToWindow sends it later.
     */
    public void setOverlay(ILauncherOverlay overlay) {
        Log.d(TAG, "setOverlay:" + overlay);
        this.mLauncherOverlay = overlay;
        if (this.mLauncherOverlay == null) {
            setServiceState(0);
        } else if (this.mLayoutParams != null) {
            updateOverlay();
        }
    }

    static Intent getServiceIntent(Context context, String packageName) {
        Uri data = new Uri.Builder().scheme("app")
                .encodedAuthority(context.getPackageName() + ":" + android.os.Process.myUid())
                .appendQueryParameter("sv", Integer.toString(6))
                .appendQueryParameter("cv", Integer.toString(3))
                .build();
        Intent intent = new Intent("com.miui.launcher.WINDOW_OVERLAY");
        intent.setPackage(packageName);
        intent.setData(data);
        return intent;
    }

    public static int loadServerVersion(Context context, String launcherPackageName) {
        // Resolves the same intent that connect binds, so the version comes from the service that
        // would actually be bound.
        Intent serviceIntent = getServiceIntent(context, launcherPackageName);
        ResolveInfo info = context.getPackageManager().resolveService(serviceIntent, 786560);
        if (!(info == null || info.serviceInfo == null || info.serviceInfo.metaData == null)) {
            // A missing service, service info, meta-data or key all yield 0.
            return info.serviceInfo.metaData.getInt("service.api.version", 0);
        }
        return 0;
    }

    protected boolean isNeedReconnectWhenApkChanged() {
        return true;
    }

    /**
     * The version is reloaded before reconnecting, so the callback gets both values, e.g. an old 5
     * and a new 6.
     */
    void onOverlayUpdate(Context context) {
        int oVersion = this.mServerVersion;
        this.mServerVersion = loadServerVersion(context, this.mOptions.packageName);
        Log.d(TAG, "onServerUpdate:" + this.mOptions.packageName + ":" + this.mServerVersion);
        if (isNeedReconnectWhenApkChanged()) {
            reconnect();
        }
        this.mClientCallbacks.onOverlayUpdate(oVersion, this.mServerVersion);
    }

    /**
     * Acts only when there is no proxy, and disconnects first so the helper's bind state is reset
     * before binding again.
     */
    public final void reconnect() {
        if (this.mLauncherOverlay == null) {
            Log.d(TAG, "reconnect:" + this);
            this.mLauncherOverlayConnection.disconnect();
            connect();
            return;
        }
        Log.d(TAG, "already connected");
    }

    public final String getPackageName() {
        return this.mOptions.packageName;
    }

    public final int getOptions() {
        return this.mOptions.optionFlags;
    }

    public int getServerVersion() {
        return this.mServerVersion;
    }

    public boolean isDestroyed() {
        return this.isDestroyed;
    }

    /**
     * All fields are final except touchSlop, which stays 0 unless the third constructor sets it;
     * startActiveRequired becomes bit 1 of optionFlags, and priorityStrategy defaults to 0.
     */
    public static class ClientOptions {
        /**
         * 服务端包名。
         */
        private final String packageName;
        private final int optionFlags;
        private final int priorityStrategy;
        private float touchSlop;

        public ClientOptions(String packageName, boolean startActiveRequired) {
            this.packageName = packageName;
            this.optionFlags = startActiveRequired ? 1 : 0;
            this.priorityStrategy = 0;
        }

        public ClientOptions(String packageName, boolean startActiveRequired, int priorityStrategy) {
            this.packageName = packageName;
            this.optionFlags = startActiveRequired ? 1 : 0;
            this.priorityStrategy = priorityStrategy;
        }

        public ClientOptions(String packageName, boolean startActiveRequired, float touchSlop) {
            this(packageName, startActiveRequired);
            this.touchSlop = touchSlop;
        }
    }
}
