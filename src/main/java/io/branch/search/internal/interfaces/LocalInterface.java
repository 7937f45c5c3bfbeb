/*
 * Connects the search SDK to Android system events and forwards SDK traffic into a local usage
 * repository. Outside embedded mode, the constructor builds the repository and a raw SQL handler,
 * wires the handler's bundle and database events into the repository, and then registers a
 * launcher-apps callback, a locale receiver, two managed-profile receivers and a process-lifecycle
 * observer. System callbacks either update the repository's stored packages and entries directly
 * or post work to its handler. The dispatch methods pass requests, events, results, state and
 * entries to the repository. `shutdown` undoes the registrations.
 */
package io.branch.search.internal.interfaces;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.os.UserManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import io.branch.search.BranchQueryHintRequest;
import io.branch.search.Component;
import io.branch.search.Components;
import io.branch.search.IBranchLocalQueryHintEvents;
import io.branch.search.InstalledLocalPackage;
import io.branch.search.LocalEntry;
import io.branch.search.LocalEvent;
import io.branch.search.LocalRequest;
import io.branch.search.LocalResult;
import io.branch.search.PackageEntry;
import io.branch.search.QueryRunner;
import io.branch.search.RawSqlHandler;
import io.branch.search.RequestRecord;
import io.branch.search.SearchSdk;
import io.branch.search.SearchState;
import io.branch.search.ThreadUtils;
import io.branch.search.UsageRepository;
import io.branch.search.ErrorLogger;
import io.branch.search.Util;
import io.branch.search.internal.rawsqlite.BundleUpdateService;
import io.branch.search.internal.shared.IBranchOnRawSQLEvents;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressLint("StaticFieldLeak")
public class LocalInterface {

    /**
     * Static, so every instance serializes its lifecycle observer add/remove on the same monitor.
     */
    public static final Object lock = new Object();

    /**
     * The SDK the component belongs to. It supplies the context, configuration, locale settings
     * and error logging.
     */
    public final SearchSdk sdk;
    /**
     * Stays null in embedded mode, so every caller that can run in that mode checks it first.
     */
    public UsageRepository searchManager;
    /**
     * Stays null in embedded mode. `setRawSqlListener` and `shutdown` check it before use.
     */
    public RawSqlHandler sqlHandler;
    private BroadcastReceiver localeReceiver;
    private BroadcastReceiver profileAddedReceiver;
    private BroadcastReceiver profileRemovedReceiver;

    /**
     * In embedded mode, returns before creating anything, so no receivers, callbacks or observers
     * are registered.
     */
    public LocalInterface(SearchSdk sdk) {
        this.sdk = sdk;
        if (sdk.getConfiguration().isEmbedded()) {
            return;
        }
        Context context = sdk.getContext();
        searchManager = new UsageRepository(sdk);
        sqlHandler = new RawSqlHandler(sdk);
        // The casts need `UsageRepository` to implement both listener interfaces. Otherwise they
        // throw `ClassCastException` here.
        sqlHandler.addBundleListener((RawSqlHandler.BundleListener) searchManager);
        sqlHandler.addDatabaseListener((RawSqlHandler.DatabaseListener) searchManager);

        // The repository is initialised before the launcher callback is registered, because that
        // registration passes `searchManager.getHandler()`.
        searchManager.init(context, sqlHandler);
        registerLauncherCallback(context);
        registerLocaleReceiver(context);

        observeProcessLifecycle();
        registerProfileRemovedReceiver(context);
        registerProfileAddedReceiver(context);
        // Started last, after both listeners are attached, so the repository sees the handler's
        // bundle and database events from the start.
        sqlHandler.start();
    }

    public static final Component defaultValue = Components.DEFAULT;
    /**
     * Because it is registered with the repository's handler, these callbacks run on that handler
     * rather than the caller's thread.
     */
    public final LauncherApps.Callback launcherAppsCallback = new LauncherApps.Callback() {
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
            Objects.toString(user);
            if (searchManager == null) return;

            // The stored rows are keyed by the profile's serial number, not by the `UserHandle`.
            // The serial number is looked up through `UserManager`.
            UserManager userManager = sdk.getContext().getSystemService(UserManager.class);
            //noinspection ConstantConditions
            long serialNumber = userManager.getSerialNumberForUser(user);
            // The package row is kept and marked removed with the current time, while its entries
            // are deleted outright.
            searchManager.storage.getInstalledPackages().markRemoved(packageName, serialNumber, System.currentTimeMillis());
            searchManager.storage.getPackageEntries().deleteForPackage(packageName, serialNumber);
        }

        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            Objects.toString(user);
            if (searchManager == null) return;

            Context context = sdk.getContext();

            // A null result is only logged, so no package row or entries are written for it.
            InstalledLocalPackage localPackage = searchManager.toInstalledLocalPackage(context, packageName, user);
            if (localPackage != null) {
                searchManager.storage.getInstalledPackages().insert(localPackage);
                // Entries are built from the current local settings and inserted after the package
                // row.
                List<PackageEntry> musts = searchManager.buildEntries(sdk.getConfiguration().getLocalSettings(), context, localPackage);
                searchManager.storage.getPackageEntries().insertAll(musts);
            } else {
                sdk.logError("LocalInterface", "onPackageAdded(" + packageName + ", " + user + ") was called but " + "toInstalledLocalPackage(...) returned null.");
            }
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
            Objects.toString(user);
        }

        @Override
        public void onShortcutsChanged(String packageName, List<ShortcutInfo> shortcuts, UserHandle user) {
            Objects.toString(user);
            Objects.toString(shortcuts);
            if (searchManager == null) return;

            Context context = sdk.getContext();
            // The package is converted again so that its `userSerial` can key the deletion.
            InstalledLocalPackage localPackage = searchManager.toInstalledLocalPackage(context, packageName, user);
            if (localPackage != null) {
                // Rebuilds all entries for the package from scratch, deleting first and then
                // inserting. The delivered `ShortcutInfo` list is not used to build them.
                searchManager.storage.getPackageEntries().deleteForPackage(packageName, localPackage.userSerial);
                List<PackageEntry> musts = searchManager.buildEntries(sdk.getConfiguration().getLocalSettings(), context, localPackage);
                searchManager.storage.getPackageEntries().insertAll(musts);
            } else {
                sdk.logError("LocalInterface", "onShortcutsChanged(" + packageName + ", " + user + ") was called but " + "toInstalledLocalPackage(...) returned null.");
            }
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }
    };

    /**
     * Starts a single reindex the first time the app comes to the foreground
     * while it is the default launcher.
     */
    public LifecycleObserver foregroundObserver = new LifecycleObserver() {
        private boolean handled = false;

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onForeground() {
            // In embedded mode the observer is never registered, so this guard only matters if
            // another caller registers it.
            if (searchManager == null) return;
            if (handled || !Util.isDefaultLauncher(sdk.getContext()) || handled) return;

            // A null callback requests the reindex with no follow-up action, unlike the locale
            // path.
            getSearchManager().reindex(null);
            handled = true;
        }
    };

    /**
     * Registers the foreground observer on the process lifecycle, replacing any earlier registration.
     */
    public final void observeProcessLifecycle() {
        // Androidx lifecycle registration must happen on the main thread, so the work is posted
        // there.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
                    // Removing before adding keeps a single registration when this is called more
                    // than once.
                    lifecycleOwner.getLifecycle().removeObserver(foregroundObserver);
                    lifecycleOwner.getLifecycle().addObserver(foregroundObserver);
                }
            }
        });
    }

    /**
     * Keeps the receiver in `localeReceiver` so that `shutdown` can unregister it.
     */
    public final void registerLocaleReceiver(Context context) {
        context.registerReceiver(localeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Locale locale = Util.getLocale(context);
                // Reindexes only when the stored language tag differs from the device locale. For
                // example, stored "en-US" against a device now on "fr-FR" triggers a reindex,
                // while "en-US" against "en-US" does nothing.
                if (!sdk.getLocaleSettings().getLanguageTag().equals(locale.toLanguageTag())) {
                    // The callback handed to `reindex` reloads the locale settings and
                    // configuration, then schedules a bundle update.
                    getSearchManager().reindex(new Runnable() {
                        @Override
                        public void run() {
                            sdk.getLocaleSettings().reload(sdk.getContext());
                            sdk.getConfiguration().reload(sdk.getContext());
                            BundleUpdateService.scheduleIfNeeded(sdk);
                        }
                    });
                }
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    /**
     * Returns the same handler as `getSqlHandler`. It is null in embedded mode.
     */
    public RawSqlHandler getRawSqlHandler() {
        return sqlHandler;
    }

    public RawSqlHandler getSqlHandler() {
        return sqlHandler;
    }

    public UsageRepository getSearchManager() {
        return searchManager;
    }

    /**
     * Does nothing in embedded mode, so the listener is dropped there.
     */
    public void setRawSqlListener(IBranchOnRawSQLEvents listener) {
        if (sqlHandler != null) sqlHandler.setRawSqlListener(listener);
    }

    /**
     * Returns null in embedded mode, or when no repository exists.
     */
    public SearchState getSearchData() {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return null;
        return searchManager.getSearchState();
    }

    /**
     * Each dispatch method silently drops its input in embedded mode or without a repository,
     * rather than queueing it.
     */
    public void dispatchRequest(LocalRequest request) {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return;
        searchManager.addRequest(request);
    }

    public void dispatchEvent(LocalEvent event) {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return;
        searchManager.addEvent(event);
    }

    public void dispatchResults(RequestRecord origin, List<LocalResult> results) {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return;
        searchManager.addResults(origin, results);
    }

    public void dispatchStatus(SearchState status) {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return;
        searchManager.setSearchState(status);
    }

    public void dispatchEntries(List<LocalEntry> entries) {
        if (searchManager == null || sdk.getConfiguration().isEmbedded()) return;
        searchManager.addEntries(entries);
    }

    public final void registerProfileAddedReceiver(Context context) {
        context.registerReceiver(profileAddedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserManager userManager = context.getSystemService(UserManager.class);
                // The added profile is read from `EXTRA_USER`. The work posted below reloads every
                // profile rather than just this one.
                UserHandle profile = intent.getParcelableExtra(Intent.EXTRA_USER);
                //noinspection ConstantConditions
                long serialNumber = userManager.getSerialNumberForUser(profile);
                // Posting to the repository's handler runs the reload on the same handler that the
                // launcher callbacks use.
                searchManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        searchManager.reloadProfiles();
                    }
                });
            }
        }, new IntentFilter(Intent.ACTION_MANAGED_PROFILE_ADDED));
    }

    public final void registerProfileRemovedReceiver(Context context) {
        context.registerReceiver(profileRemovedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the default used when the extra is missing. In that case the broadcast is
                // ignored.
                final int userHandle = intent.getIntExtra("android.intent.extra.user_handle", -1);
                if (userHandle == -1) return;
                searchManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The removal uses the raw integer user handle from the intent, not a
                        // serial number.
                        searchManager.removeProfile(userHandle);
                    }
                });
            }
        }, new IntentFilter(Intent.ACTION_MANAGED_PROFILE_REMOVED));
    }

    public final void registerLauncherCallback(Context context) {
        LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
        if (launcherApps != null) {
            try {
                // Unregistering first means repeated registration does not leave duplicate
                // callbacks. A failure to unregister is logged and registration continues.
                launcherApps.unregisterCallback(launcherAppsCallback);
            } catch (Exception e) {
                ErrorLogger.log("LocalInterface", "Unable to unregister callback", e);
            }
            // If `LauncherApps` is unavailable, no package or shortcut changes are tracked.
            launcherApps.registerCallback(this.launcherAppsCallback, searchManager.getHandler());
        }
    }

    /**
     * Has no embedded-mode guard, so hint requests go through in every mode.
     */
    public void requestQueryHints(BranchQueryHintRequest request, IBranchLocalQueryHintEvents listener) {
        QueryRunner.requestHints(sdk, request, listener);
    }

    /**
     * Closes the SQL handler and unregisters the receivers and the launcher callback; the
     * lifecycle observer stays registered.
     */
    public void shutdown() {
        Context context = sdk.getContext();
        // Each receiver field is cleared after unregistering, so a second `shutdown` skips the
        // receivers.
        unregisterReceiverIfSet(context, localeReceiver);
        localeReceiver = null;
        unregisterReceiverIfSet(context, profileAddedReceiver);
        profileAddedReceiver = null;
        unregisterReceiverIfSet(context, profileRemovedReceiver);
        profileRemovedReceiver = null;
        // The launcher callback is only unregistered when a repository exists, because that is the
        // only case in which it was registered.
        if (searchManager != null) {
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            if (launcherApps != null) {
                try {
                    launcherApps.unregisterCallback(launcherAppsCallback);
                } catch (Exception e) {
                    ErrorLogger.log("LocalInterface", "Unable to unregister callback", e);
                }
            }
        }
        if (sqlHandler != null) {
            sqlHandler.close();
        }
    }

    /**
     * A null receiver is skipped. The `IllegalArgumentException` that `unregisterReceiver` throws
     * for an unregistered receiver is logged rather than propagated.
     */
    private void unregisterReceiverIfSet(Context context, BroadcastReceiver receiver) {
        if (receiver == null) return;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            ErrorLogger.log("LocalInterface", "Unable to unregister receiver", e);
        }
    }
}
