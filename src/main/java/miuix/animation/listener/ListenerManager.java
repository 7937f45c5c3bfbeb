/*
 * Holds the listener set for one key and type, and accepts adds, removals and notifications even
 * while a notification is running. During delivery, adds and removals are parked in side sets and
 * merged in endNotify. A notifier that arrives during delivery is queued and runs after the
 * current one ends. A set that is empty after delivery unregisters the manager from ListenerBus.
 */
package miuix.animation.listener;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListenerManager<T> {
    private static final String TAG = "ListenerManager";
    protected Set<T> mListeners = new HashSet<>();
    private boolean mIsNotify;
    private Set<T> mAddList = new HashSet<>();
    private Set<T> mDeleteList = new HashSet<>();
    private IListenerNotifier mRunningNotifier;
    private List<IListenerNotifier> mPendingNotifier = new ArrayList<>();

    public synchronized void addListener(T listener) {
        if (mIsNotify) {
            mAddList.add(listener);
        } else {
            mListeners.add(listener);
        }
    }

    synchronized boolean removeListeners(T... listeners) {
        if (mIsNotify) {
            // Removal during delivery is deferred, and an empty argument list defers removal of
            // every current listener. The returned emptiness therefore reflects the set before
            // those removals.
            mDeleteList.addAll(listeners.length > 0 ? Arrays.asList(listeners) : mListeners);
        } else {
            if (listeners.length > 0) {
                mListeners.removeAll(Arrays.asList(listeners));
            } else {
                mListeners.clear();
            }
        }
        return mListeners.isEmpty();
    }

    @SuppressWarnings("unchecked")
    synchronized void notifyListeners(IListenerNotifier notifier) {
        if (mIsNotify) {
            // Calls made from inside a listener land here, because synchronized locks are
            // reentrant. The running notifier and notifiers already queued are not queued again.
            if (notifier != mRunningNotifier && !mPendingNotifier.contains(notifier)) {
                mPendingNotifier.add(notifier);
            }
        } else {
            beginNotify(notifier);
            for (T listener : mListeners) {
                // A throwing listener is logged and skipped, so the remaining listeners still
                // receive the event.
                try {
                    notifier.doNotify(listener);
                } catch (Exception e) {
                    Log.w(TAG, "notify failed, %s", e);
                }
            }
            // The notifier is ended before the pending adds and removals are merged, so listeners
            // added during delivery do not receive this event.
            notifier.onNotifyEnd();
            endNotify();
            runPendingNotify();
        }
    }

    @SuppressWarnings("unchecked")
    private void runPendingNotify() {
        if (mPendingNotifier.isEmpty()) {
            return;
        }
        // Copying before clearing lets a queued notifier queue further ones without disturbing the
        // list being iterated.
        List<IListenerNotifier> notifiers = new ArrayList<>(mPendingNotifier);
        mPendingNotifier.clear();
        for (IListenerNotifier task : notifiers) {
            notifyListeners(task);
        }
    }

    private void beginNotify(IListenerNotifier notifier) {
        mIsNotify = true;
        mRunningNotifier = notifier;
    }

    private void endNotify() {
        mIsNotify = false;
        mRunningNotifier = null;
        mListeners.addAll(mAddList);
        mAddList.clear();
        mListeners.removeAll(mDeleteList);
        mDeleteList.clear();
        // Deferred removals can empty the set, so unregistering happens here as well as in
        // ListenerBus.removeListener.
        if (mListeners.isEmpty()) {
            ListenerBus.removeManager(this);
        }
    }

    @Override
    public String toString() {
        return "ListenerManager{" +
                "mListeners=" + Arrays.toString(mListeners.toArray()) +
                '}';
    }
}
