package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the v4 support LocalBroadcastManager (not served): delivers intents to the receivers
 * registered with it in this process, on the main thread.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ReceiverRecord> mReceivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.add(new ReceiverRecord(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.removeIf(record -> record.mReceiver == receiver);
        }
    }

    /** Queues intent for every receiver whose filter matches it; answers whether any did. */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (mReceivers) {
            for (ReceiverRecord record : mReceivers) {
                if (record.mFilter.match(intent.getAction(), intent.resolveTypeIfNeeded(mAppContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add(record.mReceiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        // Targets are fixed at send time, so a receiver unregistered before this runs still gets
        // the intent; the support library skips receivers unregistered in between.
        mHandler.post(() -> {
            for (BroadcastReceiver receiver : targets) {
                receiver.onReceive(mAppContext, intent);
            }
        });
        return true;
    }

    private static final class ReceiverRecord {
        final BroadcastReceiver mReceiver;
        final IntentFilter mFilter;

        ReceiverRecord(BroadcastReceiver receiver, IntentFilter filter) {
            mReceiver = receiver;
            mFilter = filter;
        }
    }
}
