/*
 * Keeps one ServiceConnection per server package in a static map and binds the overlay service
 * through it. The proxy from onServiceConnected is cached and given to the LauncherClient bound
 * most recently. That client is held weakly, so the connection does not keep a destroyed client
 * alive. A client bound later gets the cached proxy from bindClient. Being stopped with no proxy
 * triggers unbinding through cleanUp, and unbindClient with releaseRef drops the map entry so the
 * next getService starts fresh.
 */
package com.miui.launcher.overlay.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.miui.launcher.overlay.ILauncherOverlay;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 按服务端包名缓存的服务连接，以弱引用持有当前绑定的 {@link LauncherClient}，
 * 并把 {@link ILauncherOverlay} 的变化转发给它。
 */
class LauncherClientService implements ServiceConnection {
    private static final String TAG = "LauncherClient.Service";

    /**
     * Keyed by server package name.
     */
    private static final HashMap<String, LauncherClientService> sInstanceMap = new HashMap<>(2);
    private final Context mContext;
    private final int mFlags;
    private WeakReference<LauncherClient> mLauncherClientRef;
    private boolean mConnected;
    private boolean mStopped;
    public ILauncherOverlay mLauncherOverlay;
    private final String mPackageName;

    /**
     * 根据包名，产生 {@link LauncherClientService} 单例对象。
     * 单例对象持有的是 服务端对象。
     *
     * @param context     LauncherClient 所在的上下文
     * @param packageName service 端的包名。
     */
    static synchronized LauncherClientService getService(Context context, String packageName) {
        LauncherClientService service;
        HashMap<String, LauncherClientService> instances = sInstanceMap;
        service = instances.get(packageName);
        // Only the first call for a package stores its context; later calls with another context
        // reuse the existing instance.
        if (service == null) {
            service = new LauncherClientService(context, packageName);
            instances.put(packageName, service);
        }
        return service;
    }

    private LauncherClientService(Context context, String packageName) {
        this.mContext = context;
        this.mPackageName = packageName;
        this.mFlags = 65;
    }

    /**
     * @param client 已确定的 {@link LauncherClient} 对象
     * @return 服务端的代理{@link ILauncherOverlay }
     * @see #getClient()
     */
    synchronized ILauncherOverlay bindClient(LauncherClient client) {
        if (TextUtils.equals(client.getPackageName(), this.mPackageName)) {
            // Replaces any previous client, so only the latest one receives proxy changes.
            this.mLauncherClientRef = new WeakReference<>(client);
            if (mLauncherOverlay != null) {
                Log.d(TAG, "reuse service connection success:" + mPackageName);
            }
            // Null before the first onServiceConnected; the client then gets the proxy later
            // through setOverlay.
            return mLauncherOverlay;
        }
        // A client for a different package is rejected with an exception.
        throw new RuntimeException("packageName error:" + this.mPackageName + "," + client.getPackageName());
    }

    synchronized void unbindClient(LauncherClient client, boolean releaseRef) {
        LauncherClient refClient = getClient();
        // A client that was already replaced leaves the connection untouched.
        if (refClient != null && refClient.equals(client)) {
            this.mLauncherClientRef = null;
            // With releaseRef the binding is dropped and the map entry removed, so getService
            // builds a new instance next time.
            if (releaseRef) {
                disconnect();
                sInstanceMap.remove(this.mPackageName);
            }
        }
    }

    /**
     * 返回弱引用持有的 {@link LauncherClient}，未绑定或已回收时为 null。
     */
    private LauncherClient getClient() {
        WeakReference<LauncherClient> clientRef = this.mLauncherClientRef;
        return clientRef != null ? clientRef.get() : null;
    }

    public void connect() {
        if (!this.mConnected) {
            // mConnected holds the bindService result, so after a failed bind it stays false and
            // the next connect retries.
            this.mConnected = this.mContext.bindService(LauncherClient.getServiceIntent(this.mContext, this.mPackageName), this, this.mFlags);
            Log.d(TAG, "bind service :" + mConnected);
        } else {
            Log.d(TAG, "service already connected:" + this.mPackageName);
        }
    }

    public void disconnect() {
        if (this.mConnected) {
            try {
                // Exceptions from unbindService are logged, and the state below is reset anyway.
                this.mContext.unbindService(this);
            } catch (Exception e) {
                Log.e(TAG, "disconnect error " + this.mPackageName, e);
            }
            this.mConnected = false;
            // The proxy is cleared without notifying the bound client.
            this.mLauncherOverlay = null;
            Log.d(TAG, "unbind service:" + this.mPackageName);
        } else {
            Log.d(TAG, "service already disconnected:" + this.mPackageName);
        }
    }

    /**
     * 更新服务端代理，并通知当前绑定的 {@link LauncherClient}。
     */
    private void setOverlay(ILauncherOverlay overlay) {
        this.mLauncherOverlay = overlay;
        LauncherClient launcherClient = getClient();
        if (launcherClient != null) {
            launcherClient.setOverlay(this.mLauncherOverlay);
        }
    }

    private void onBindingDied() {
        LauncherClient launcherClient = getClient();
        if (launcherClient != null) {
            launcherClient.onBindingDied();
        }
    }

    public final void setStopped(boolean stopped) {
        this.mStopped = stopped;
        cleanUp();
    }

    private void cleanUp() {
        // Unbinds only when stopped and no proxy is held, e.g. after onServiceDisconnected while
        // the client is stopped.
        if (this.mStopped && this.mLauncherOverlay == null) {
            disconnect();
        }
    }

    /**
     * {@link ServiceConnection}
     * 成功绑定服务的回调
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected:" + name);
        setOverlay(ILauncherOverlay.Stub.asInterface(service));
        LauncherClient client = getClient();
        if (client != null) {
            // The proxy is set first, so the client's callback runs while it already holds the
            // overlay.
            client.onServiceConnected();
        }
    }

    /**
     * onServiceDisconnected 这些回调是对称的,以下是与{@link #onServiceConnected(ComponentName, IBinder)} 对应的回退方法。
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected:" + name);
        // Clears the proxy and the client's copy first, then unbinds if stopped.
        setOverlay(null);
        cleanUp();
    }

    /**
     * 绑定失效时通知当前绑定的 {@link LauncherClient}
     */
    @Override
    public void onBindingDied(ComponentName name) {
        Log.d(TAG, "onBindingDied:" + name);
        onBindingDied();
    }

    /**
     * 仅记录日志
     */
    @Override
    public void onNullBinding(ComponentName name) {
        Log.d(TAG, "onNullBinding:" + name);
    }
}
