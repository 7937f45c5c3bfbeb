package android.preference;

import android.app.ActivityThread;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the custom ROM's settings-change notifier: watches each system setting that a
 * receiver asked for and tells its receivers when it changes.
 */
public final class CustomUpdater {
    private static CustomUpdater sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<CustomReceiver>> mReceivers = new HashMap<>();
    private final Map<String, ContentObserver> mObservers = new HashMap<>();

    /** Told the key of a watched setting that changed. */
    public interface CustomReceiver {
        void onCustomChanged(String key);
    }

    private CustomUpdater() {
    }

    public static synchronized CustomUpdater getInstance() {
        if (sInstance == null) {
            sInstance = new CustomUpdater();
        }
        return sInstance;
    }

    public synchronized void addCustomReceiver(CustomReceiver receiver, String key) {
        List<CustomReceiver> list = mReceivers.get(key);
        if (list == null) {
            list = new ArrayList<>();
            mReceivers.put(key, list);
            ContentObserver observer = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    dispatch(key);
                }
            };
            mObservers.put(key, observer);
            ActivityThread.currentApplication().getContentResolver()
                    .registerContentObserver(Settings.System.getUriFor(key), false, observer);
        }
        if (!list.contains(receiver)) {
            list.add(receiver);
        }
    }

    public synchronized void removeCustomReceiver(CustomReceiver receiver, String key) {
        List<CustomReceiver> list = mReceivers.get(key);
        if (list == null) {
            return;
        }
        list.remove(receiver);
        if (list.isEmpty()) {
            mReceivers.remove(key);
            ActivityThread.currentApplication().getContentResolver()
                    .unregisterContentObserver(mObservers.remove(key));
        }
    }

    private void dispatch(String key) {
        List<CustomReceiver> receivers;
        synchronized (this) {
            List<CustomReceiver> list = mReceivers.get(key);
            receivers = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (CustomReceiver receiver : receivers) {
            receiver.onCustomChanged(key);
        }
    }
}
