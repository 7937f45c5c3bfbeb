/*
 * Keeps one ServiceConnection per target package and binds it to that package's AppFinder service.
 * FinderController fetches the shared instance through getService() and calls connect(). Every
 * failure callback (disconnected, binding died, null binding) runs disconnect(), so the binding
 * stays down until connect() is called again. mConnected is the only state shared between the
 * callers and the binder callbacks.
 */
package com.mi.appfinder.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FinderClientConnection implements ServiceConnection {

    public static final String SERVER_INTENT_ACTION = "com.mi.appfinder.action.APPFINDER_SERVICE";
    public static final String SERVER_DATA_SCHEME = "app";

    private final Context mContext;
    private volatile boolean mConnected;

    private final String mPackageName;

    private static final String TAG = "HomeFinderConnection";
    /**
     * Keyed by package name, so repeated requests for the same package reuse one connection, and
     * its bind state, instead of binding again.
     */
    private static final Map<String, FinderClientConnection> sInstanceMap = new HashMap<>(1);

    private final int mFlags;

    private FinderClientConnection(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
        // BIND_AUTO_CREATE starts the service if it is not running; BIND_IMPORTANT raises the
        // bound service's priority to match this client's.
        mFlags = Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT;
    }

    /**
     * Synchronized so that two threads asking for the same package cannot both create and store an
     * instance; the Context from the first call is the one kept for that package.
     */
    public static synchronized FinderClientConnection getService(Context context, String packageName) {
        FinderClientConnection result = sInstanceMap.get(packageName);
        if (result == null) {
            result = new FinderClientConnection(context, packageName);
            sInstanceMap.put(packageName, result);
        }
        return result;
    }

    public void connect() {
        if (!mConnected) {
            // mConnected takes the return value of bindService, so it becomes true as soon as the
            // bind request is accepted, before onServiceConnected arrives; a second connect() in
            // that window only logs.
            mConnected = mContext.bindService(getServiceIntent(mPackageName), this, mFlags);
            Log.d(TAG, "bind service :" + mConnected);
        } else {
            Log.d(TAG, "service already connected:" + mPackageName);
        }
    }

    /**
     * Builds an implicit intent limited to one package, with the service action and a data Uri
     * that has only the "app" scheme; the service must match both the action and that scheme.
     */
    private Intent getServiceIntent(String packageName) {
        Uri appDataUri = new Uri.Builder().scheme(SERVER_DATA_SCHEME).build();
        Intent mIntent = new Intent(SERVER_INTENT_ACTION);
        mIntent.setPackage(packageName);
        mIntent.setData(appDataUri);
        return mIntent;
    }

    /**
     * Unbinds only when a bind succeeded earlier, because unbindService on a connection that was
     * never bound throws IllegalArgumentException.
     */
    public void disconnect() {
        if (mConnected) {
            mContext.unbindService(this);
            mConnected = false;
            Log.d(TAG, "unbind service:" + mPackageName);
        } else {
            Log.d(TAG, "service already disconnected:" + mPackageName);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.d(TAG, "onServiceConnected:" + componentName);
        mConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(TAG, "onServiceDisconnected:" + componentName);
        // Unbinding here ends the system's automatic rebind when the service restarts, so a new
        // connect() is needed after a crash of the remote process.
        disconnect();
    }

    @Override
    public void onBindingDied(ComponentName componentName) {
        Log.d(TAG, "onBindingDied:" + componentName);
        disconnect();
    }

    @Override
    public void onNullBinding(ComponentName componentName) {
        Log.d(TAG, "onNullBinding:" + componentName);
        disconnect();
    }

}
