package io.branch.search;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the search SDK's local index (not served): keeps the launchable apps of every
 * profile in memory and finds them by label.
 */
public class UsageRepository implements RawSqlHandler.BundleListener, RawSqlHandler.DatabaseListener {
    private static final int MAX_RECORDS = 100;

    /** The index tables. */
    public static final class Storage {
        private final InstalledPackages mInstalledPackages = new InstalledPackages();
        private final PackageEntries mPackageEntries = new PackageEntries();

        public InstalledPackages getInstalledPackages() {
            return mInstalledPackages;
        }

        public PackageEntries getPackageEntries() {
            return mPackageEntries;
        }
    }

    /** The apps of the index; a removed app stays, marked with its removal time. */
    public static final class InstalledPackages {
        private final List<InstalledLocalPackage> mPackages = new ArrayList<>();
        private final List<Long> mRemovedAt = new ArrayList<>();

        public synchronized void insert(InstalledLocalPackage p) {
            int i = indexOf(p.packageName, p.userSerial);
            if (i >= 0) {
                mPackages.set(i, p);
                mRemovedAt.set(i, 0L);
            } else {
                mPackages.add(p);
                mRemovedAt.add(0L);
            }
        }

        public synchronized void markRemoved(String packageName, long userSerial, long time) {
            int i = indexOf(packageName, userSerial);
            if (i >= 0) {
                mRemovedAt.set(i, time);
            }
        }

        synchronized List<InstalledLocalPackage> installed() {
            List<InstalledLocalPackage> out = new ArrayList<>();
            for (int i = 0; i < mPackages.size(); i++) {
                if (mRemovedAt.get(i) == 0L) {
                    out.add(mPackages.get(i));
                }
            }
            return out;
        }

        synchronized void removeUser(int userId) {
            for (int i = mPackages.size() - 1; i >= 0; i--) {
                if (mPackages.get(i).user.getIdentifier() == userId) {
                    mPackages.remove(i);
                    mRemovedAt.remove(i);
                }
            }
        }

        synchronized void clear() {
            mPackages.clear();
            mRemovedAt.clear();
        }

        private int indexOf(String packageName, long userSerial) {
            for (int i = 0; i < mPackages.size(); i++) {
                InstalledLocalPackage p = mPackages.get(i);
                if (p.userSerial == userSerial && p.packageName.equals(packageName)) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** The searchable entries of the indexed apps. */
    public static final class PackageEntries {
        private final List<PackageEntry> mEntries = new ArrayList<>();

        public synchronized void insertAll(List<PackageEntry> entries) {
            mEntries.addAll(entries);
        }

        public synchronized void deleteForPackage(String packageName, long userSerial) {
            for (Iterator<PackageEntry> it = mEntries.iterator(); it.hasNext(); ) {
                PackageEntry e = it.next();
                if (e.userSerial == userSerial && e.packageName.equals(packageName)) {
                    it.remove();
                }
            }
        }

        synchronized void clear() {
            mEntries.clear();
        }
    }

    public final Storage storage = new Storage();
    private final SearchSdk mSdk;
    private final Deque<Object> mRecords = new ArrayDeque<>();
    private volatile SearchState mSearchState = SearchState.NOT_READY;
    private Context mContext;
    private Handler mHandler;

    public UsageRepository(SearchSdk sdk) {
        mSdk = sdk;
    }

    /** Starts the index thread; the index is built once the database is ready. */
    public void init(Context context, RawSqlHandler sqlHandler) {
        mContext = context;
        HandlerThread thread = new HandlerThread("branch-local-index");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onDatabaseReady() {
        reindex(null);
    }

    @Override
    public void onBundleUpdated(boolean success) {
        if (success) {
            reindex(null);
        }
    }

    /** Rebuilds the index from the launcher apps of every profile on the index thread, then runs done. */
    public void reindex(Runnable done) {
        mHandler.post(() -> {
            reloadProfiles();
            if (done != null) {
                done.run();
            }
        });
    }

    /** Rebuilds the index on the calling thread. */
    public void reloadProfiles() {
        setSearchState(SearchState.INDEXING);
        storage.getInstalledPackages().clear();
        storage.getPackageEntries().clear();
        LauncherApps launcherApps = mContext.getSystemService(LauncherApps.class);
        List<String> seen = new ArrayList<>();
        for (UserHandle user : launcherApps.getProfiles()) {
            seen.clear();
            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                String packageName = info.getComponentName().getPackageName();
                if (seen.contains(packageName)) {
                    continue;
                }
                seen.add(packageName);
                InstalledLocalPackage p = toInstalledLocalPackage(mContext, packageName, user);
                if (p != null) {
                    storage.getInstalledPackages().insert(p);
                    storage.getPackageEntries().insertAll(
                            buildEntries(mSdk.getConfiguration().getLocalSettings(), mContext, p));
                }
            }
        }
        setSearchState(SearchState.READY);
    }

    public void removeProfile(int userId) {
        storage.getInstalledPackages().removeUser(userId);
    }

    /** The package as the index keeps it, or null when it has no launcher activity for the user. */
    public InstalledLocalPackage toInstalledLocalPackage(Context context, String packageName, UserHandle user) {
        List<LauncherActivityInfo> activities =
                context.getSystemService(LauncherApps.class).getActivityList(packageName, user);
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        long serial = context.getSystemService(UserManager.class).getSerialNumberForUser(user);
        CharSequence label = activities.get(0).getLabel();
        return new InstalledLocalPackage(packageName, label == null ? packageName : label.toString(), user, serial);
    }

    /** The searchable entries of an app: its label. */
    public List<PackageEntry> buildEntries(BranchConfiguration.LocalSettings settings, Context context,
            InstalledLocalPackage p) {
        return Collections.singletonList(new PackageEntry(p.packageName, p.userSerial, p.label));
    }

    /** The indexed apps whose label contains the query, ignoring case. */
    public List<InstalledLocalPackage> searchApps(String query) {
        String q = query.toLowerCase(Locale.getDefault());
        List<InstalledLocalPackage> out = new ArrayList<>();
        for (InstalledLocalPackage p : storage.getInstalledPackages().installed()) {
            if (p.label.toLowerCase(Locale.getDefault()).contains(q)) {
                out.add(p);
            }
        }
        return out;
    }

    public SearchState getSearchState() {
        return mSearchState;
    }

    public void setSearchState(SearchState state) {
        mSearchState = state;
    }

    public void addRequest(LocalRequest request) {
        record(request);
    }

    public void addEvent(LocalEvent event) {
        record(event);
    }

    public void addResults(RequestRecord origin, List<LocalResult> results) {
        record(origin);
    }

    public void addEntries(List<LocalEntry> entries) {
        for (LocalEntry e : entries) {
            record(e);
        }
    }

    /** Keeps the app usage of a time window among the records. */
    public void saveAppUsages(List<UsageStats> usages) {
        for (UsageStats u : usages) {
            record(u);
        }
    }

    /** Keeps the day-by-day app usage of a time window among the records. */
    public void saveDailyAppUsages(List<UsageStats> usages) {
        for (UsageStats u : usages) {
            record(u);
        }
    }

    /** Keeps the latest records, up to MAX_RECORDS. */
    private synchronized void record(Object o) {
        mRecords.addLast(o);
        while (mRecords.size() > MAX_RECORDS) {
            mRecords.removeFirst();
        }
    }
}
