/*
 * Keeps one process-wide receiver for wallpaper-change broadcasts and passes each broadcast on to
 * the registered listeners, always as a non-interim change. Adding the first listener registers
 * the receiver and removing the last one unregisters it.
 */
package miui.mihome.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the wallpaper and tells its listeners when it changes. The receiver is registered while
 * at least one listener is attached.
 */
public class ResourceObserver extends BroadcastReceiver {
    private static ResourceObserver sInstance;

    private final Context mContext;
    private final List<ResourceChangeListener> mListeners = new ArrayList<>();

    private ResourceObserver(Context context) {
        // Keeping the application context means the singleton does not hold on to the activity
        // that first asked for it; later getInstance calls ignore their context.
        mContext = context.getApplicationContext();
    }

    public static synchronized ResourceObserver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourceObserver(context);
        }
        return sInstance;
    }

    public synchronized void addListener(ResourceChangeListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // Only the step from zero to one listener registers; duplicates have already returned
        // above.
        if (mListeners.size() == 1) {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    public synchronized void removeListener(ResourceChangeListener listener) {
        // Unregisters only when a listener was really removed and none are left, so removing an
        // unknown listener cannot unregister a second time.
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            mContext.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ResourceChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        // Listeners run outside the lock on a copy, so they may add or remove listeners
        // themselves.
        for (ResourceChangeListener listener : listeners) {
            listener.onResourceChanged(false);
        }
    }
}
