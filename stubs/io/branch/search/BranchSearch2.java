package io.branch.search;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.text.TextUtils;

import io.branch.search.internal.interfaces.LocalInterface;
import io.branch.search.ui.KBranchZeroStateEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the search SDK's engine (not served): searches the installed apps by label, and
 * answers every request that needs the search server with a no-connectivity error.
 */
public class BranchSearch2 extends SearchSdk {
    private static volatile BranchSearch2 sInstance;
    /** Set by opt-in/out before there is an instance; applied at initialize. */
    private static volatile BranchConfiguration.BranchTrackingStatus sPendingStatus;

    /** Lists the packages that have a launcher activity. */
    public final class PackageProvider {
        public List<String> getPackages() {
            Set<String> packages = new LinkedHashSet<>();
            LauncherApps launcherApps = getContext().getSystemService(LauncherApps.class);
            for (UserHandle user : launcherApps.getProfiles()) {
                for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                    packages.add(info.getComponentName().getPackageName());
                }
            }
            return new ArrayList<>(packages);
        }
    }

    /** Sends pings to the search server, which is never reachable. */
    public static final class PingRepository {
        /** The outcome of one ping. */
        public static final class PingResult {
            private final boolean mSuccess;

            PingResult(boolean success) {
                mSuccess = success;
            }

            public boolean isSuccess() {
                return mSuccess;
            }
        }

        public PingResult ping(String params) {
            // The params argument is ignored and nothing is sent, so every ping reports failure.
            ErrorLogger.log("PingRepository.ping", "no search server is reachable");
            return new PingResult(false);
        }
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final PackageProvider mPackageProvider = new PackageProvider();
    private final PingRepository mPingRepository = new PingRepository();

    private BranchSearch2(Context context, BranchConfiguration configuration) {
        super(context, configuration);
    }

    public static BranchSearch2 getSingleton() {
        return sInstance;
    }

    public static BranchSearch2 getInstance() {
        return sInstance;
    }

    /** Creates the shared instance once; later calls return it. */
    public static synchronized BranchSearch2 initialize(Context context, BranchConfiguration configuration) {
        if (sInstance == null) {
            if (sPendingStatus != null) {
                configuration.trackingStatus(sPendingStatus);
            }
            BranchSearch2 search = new BranchSearch2(context, configuration);
            sInstance = search;
            search.startLocalInterface();
        }
        return sInstance;
    }

    public static void optOutOfTracking() {
        setTrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_OUT);
    }

    public static void optInToTracking() {
        setTrackingStatus(BranchConfiguration.BranchTrackingStatus.OPTED_IN);
    }

    private static void setTrackingStatus(BranchConfiguration.BranchTrackingStatus status) {
        BranchSearch2 search = sInstance;
        if (search != null) {
            search.getConfiguration().trackingStatus(status);
        } else {
            sPendingStatus = status;
        }
    }

    public BranchConfiguration getBranchConfiguration() {
        return getConfiguration();
    }

    public BranchConfiguration getConfig() {
        return getConfiguration();
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public PackageProvider getPackageProvider() {
        return mPackageProvider;
    }

    public PingRepository getPingRepository() {
        return mPingRepository;
    }

    @Override
    public void localQueryHint(BranchQueryHintRequest request, IBranchLocalQueryHintEvents events) {
        LocalInterface local = getLocalInterface();
        if (local != null) {
            local.requestQueryHints(request, events);
        } else {
            QueryRunner.requestHints(this, request, events);
        }
    }

    /** Delivers the local app matches, then the app store and remote parts as unreachable. */
    @Override
    public void compositeSearch(BranchCompositeSearchRequest request, IBranchExclusiveCompositeSearchPlusAppStoreEvents events) {
        mExecutor.execute(() -> {
            events.onBranchLocalSearchComplete(new BranchLocalSearchResult(searchLocalApps(request.getQuery())));
            events.onAppStoreSearchComplete(null, BranchError.NoNetworkConnectivity.INSTANCE);
            events.onBranchRemoteSearchComplete(null, BranchSearchError.noConnectivity());
        });
    }

    @Override
    public boolean query(BranchSearchRequest request, IBranchSearchEvents events) {
        // The request is never read and no server is contacted, unlike the SDK, which sends the
        // query to its search server; true is returned even though the call always ends in
        // onBranchSearchError, which arrives later on the single worker thread.
        mExecutor.execute(() -> events.onBranchSearchError(BranchSearchError.noConnectivity()));
        return true;
    }

    @Override
    public boolean autoSuggest(BranchAutoSuggestRequest request, IBranchAutoSuggestEvents events) {
        // As in query, the request is ignored and only the no-connectivity error is ever
        // delivered.
        mExecutor.execute(() -> events.onBranchAutoSuggestError(BranchSearchError.noConnectivity()));
        return true;
    }

    @Override
    public void zeroState(BranchZeroStateRequest request, KBranchZeroStateEvents events) {
        // The request is ignored; every zero-state call completes with no result and the
        // no-network error.
        mExecutor.execute(() -> events.onZeroStateComplete(null, BranchError.NoNetworkConnectivity.INSTANCE));
    }

    /** The indexed apps whose label contains the query, ignoring case. */
    private List<BranchLocalAppResult> searchLocalApps(String query) {
        LocalInterface local = getLocalInterface();
        if (TextUtils.isEmpty(query) || local == null || local.getSearchManager() == null) {
            return Collections.emptyList();
        }
        List<BranchLocalAppResult> results = new ArrayList<>();
        for (InstalledLocalPackage app : local.getSearchManager().searchApps(query)) {
            results.add(new BranchLocalAppResult(app.label, app.packageName, app.user,
                    Collections.<BranchLocalLinkResult>emptyList()));
        }
        return results;
    }
}
