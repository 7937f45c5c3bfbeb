/*
 * Binds to and unbinds from the overlay service of one package, using the intent that
 * LauncherClient builds for it and the flags fixed at construction. connect and disconnect are
 * guarded by mConnected, so a repeated call does nothing until the flag flips. The connection
 * callbacks here only log.
 */
package com.miui.launcher.overlay.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/** A binding to the overlay service of a package, made with the given bind flags. */
class LauncherOverlayConnection implements ServiceConnection {
    private static final String TAG = "LauncherClient.Connection";

    protected final Context mContext;
    /**
     * Bind flags passed unchanged to bindService and shown in each log line.
     */
    private final int mFlags;
    private final String mPackageName;
    /** Whether bindService accepted the request; not whether the service has connected. */
    protected boolean mConnected;

    LauncherOverlayConnection(Context context, int flags, String packageName) {
        mContext = context;
        mFlags = flags;
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void connect() {
        if (!mConnected) {
            // The result of bindService is kept as given, so after a refused bind the flag stays
            // false and a later connect tries again.
            mConnected = mContext.bindService(
                    LauncherClient.getServiceIntent(mContext, mPackageName), this, mFlags);
            Log.d(TAG, "bind service :" + mConnected + " flags:" + mFlags);
        }
    }

    public void disconnect() {
        if (mConnected) {
            try {
                mContext.unbindService(this);
            } catch (Exception e) {
                Log.e(TAG, "disconnect error " + mPackageName, e);
            }
            // The flag is cleared even when unbindService throws, so the connection counts as
            // unbound and the next connect binds afresh.
            mConnected = false;
            Log.d(TAG, "unbind service:" + mPackageName);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected:" + name + " flags:" + mFlags);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected:" + name + " flags:" + mFlags);
    }

    @Override
    public void onBindingDied(ComponentName name) {
        Log.d(TAG, "onBindingDied:" + name + " flags:" + mFlags);
    }
}
