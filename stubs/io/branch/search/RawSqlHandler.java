package io.branch.search;

import android.os.Handler;
import android.os.Looper;

import io.branch.search.internal.shared.IBranchOnRawSQLEvents;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the search SDK's bundle database (not served): the database opens empty, and a
 * bundle update fails at once because no server is reachable.
 */
public class RawSqlHandler {
    /** Told when a bundle update ends. */
    public interface BundleListener {
        void onBundleUpdated(boolean success);
    }

    /** Told when the database is open. */
    public interface DatabaseListener {
        void onDatabaseReady();
    }

    private final SearchSdk mSdk;
    private final List<BundleListener> mBundleListeners = new CopyOnWriteArrayList<>();
    private final List<DatabaseListener> mDatabaseListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RawSqlHandler(SearchSdk sdk) {
        mSdk = sdk;
    }

    public void addBundleListener(BundleListener listener) {
        mBundleListeners.add(listener);
    }

    public void addDatabaseListener(DatabaseListener listener) {
        mDatabaseListeners.add(listener);
    }

    public void start() {
        for (DatabaseListener listener : mDatabaseListeners) {
            listener.onDatabaseReady();
        }
    }

    public void close() {
        mBundleListeners.clear();
        mDatabaseListeners.clear();
    }

    /** Starts a bundle update for the listener; it ends failed, as the bundle server can't be reached. */
    public void setRawSqlListener(IBranchOnRawSQLEvents listener) {
        listener.onBundleUpdateInit();
        mSdk.logError("RawSqlHandler.update", "no bundle server is reachable");
        mMainHandler.post(() -> {
            listener.onBundleUpdateComplete(false);
            for (BundleListener l : mBundleListeners) {
                l.onBundleUpdated(false);
            }
        });
    }
}
