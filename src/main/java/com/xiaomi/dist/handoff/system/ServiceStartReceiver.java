/*
 * Listens for an app-handoff-on broadcast and relays it to one callback.
 * registerServiceStartCallback stores the callback and registers this receiver as exported, so
 * broadcasts from other apps can reach it. Each matching broadcast then calls onServiceStart.
 */
package com.xiaomi.dist.handoff.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class ServiceStartReceiver extends BroadcastReceiver {

    private static final String TAG = "ServiceStartReceiver";
    private static final String APP_HANDOFF_ON_ACTION = "com.xiaomi.dist.intent.action.APP_HANDOFF_ON";

    interface Callback {
        void onServiceStart();
    }

    private Callback mCallback;

    void registerServiceStartCallback(Context context, Callback callback) {
        Log.d(TAG, "registerServiceStartCallback");
        // Set before registering so that a broadcast arriving right after registration finds it; a
        // second call replaces the callback.
        mCallback = callback;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APP_HANDOFF_ON_ACTION);
        context.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (TextUtils.equals(intent.getAction(), APP_HANDOFF_ON_ACTION)) {
            Log.i(TAG, "service start");
            if (mCallback == null) {
                Log.e(TAG, "mCallback is null");
                return;
            }

            mCallback.onServiceStart();
        }
    }
}
