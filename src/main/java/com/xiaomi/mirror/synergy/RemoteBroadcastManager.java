/*
 * Keeps one shared instance, bound to the application context, that sends intents to other devices
 * through a content-provider call and registers receivers for broadcasts arriving from them. Later
 * getInstance calls ignore their context argument. sendBroadcast is sendBroadcastAsDevice with a
 * null device id. Both return the reply's "result" value, or -1.
 */
package com.xiaomi.mirror.synergy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Bundle;

public class RemoteBroadcastManager {
    private static final String PERMISSION_RECEIVE_REMOTE_BROADCAST =
            "com.xiaomi.mirror.permission.RECEIVE_REMOTE_BROADCAST";
    private static final String PERMISSION_SEND_REMOTE_BROADCAST =
            "com.xiaomi.mirror.permission.SEND_REMOTE_BROADCAST";
    /**
     * Guards the lazy creation of mInstance, so concurrent first calls build only one instance.
     */
    private static final Object mLock = new Object();
    private static RemoteBroadcastManager mInstance;
    private final Context mAppContext;

    private RemoteBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static RemoteBroadcastManager getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // The application context is kept rather than the caller's, so the singleton does
                // not hold on to an activity.
                mInstance = new RemoteBroadcastManager(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Only senders holding the send-remote permission can reach the receiver, and
        // RECEIVER_EXPORTED lets broadcasts from other apps arrive.
        mAppContext.registerReceiver(receiver, intentFilter, PERMISSION_SEND_REMOTE_BROADCAST, null, Context.RECEIVER_EXPORTED);
    }

    public int sendBroadcast(Intent intent) {
        return sendBroadcastAsDevice(intent, null);
    }

    public int sendBroadcastAsDevice(Intent intent, String deviceId) {
        Bundle extra = new Bundle();
        extra.putParcelable("intent", intent);
        extra.putString("package", mAppContext.getPackageName());
        BaseBundle bundle = CallMethod.doCall(mAppContext.getContentResolver(), "sendRemoteBroadcast", deviceId, extra);
        // A null reply and a reply without the "result" key both give -1, so callers cannot tell
        // these cases apart.
        return bundle != null ?
                bundle.getInt("result", -1) : -1;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mAppContext.unregisterReceiver(receiver);
    }
}
