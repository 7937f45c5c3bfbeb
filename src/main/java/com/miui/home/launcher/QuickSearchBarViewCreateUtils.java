/*
 * Builds the quick search bar widget item and places it in the launcher's search bar container. It
 * allocates and binds a new widget id on the search bar widget host when the remembered id no
 * longer works. createGoogleOriginalSearchWidget fills a fresh item through loadQsbAppWidgetInfo
 * and reuses sLastQsbWidgetId if it is still available for the chosen provider. It then loads at
 * once, or, while the item's user is still locked, defers loadAppWidget until unlock on a non-UI
 * thread. loadAppWidget rebinds if needed, checks that the system resolves a provider for the
 * bound id and hands the item to the launcher. sLastQsbWidgetId is shared by creation, rebinding
 * and destroyGoogleSearchWidget, and every read or write of it holds sQsbWidgetIdLock.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.searchbarconfig.SearchBarConfig;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.common.utils.Utils;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.launcher.widget.PendingAddWidgetInfo;
import com.miui.home.temp_business_api.ILauncher;
import com.miui.home.widget.api.IWidget;

public class QuickSearchBarViewCreateUtils {
    /**
     * Guards sLastQsbWidgetId so that a rebind running on the unlock thread and a destroy running
     * elsewhere can't interleave their check-then-update steps.
     */
    private static final Object sQsbWidgetIdLock = new Object();
    /**
     * Last widget id bound for the search bar, or -1 when none is held; a successful rebind sets
     * it and destroyGoogleSearchWidget always resets it to -1.
     */
    private static int sLastQsbWidgetId = -1;

    public static void createGoogleOriginalSearchWidget(Context context) {
        LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(-1);
        loadQsbAppWidgetInfo(launcherAppWidgetInfo, context);
        synchronized (sQsbWidgetIdLock) {
            // The remembered id is reused only while WidgetUtils still reports it available for
            // the provider just picked; otherwise the item keeps the widget id it was built with
            // and rebindAppWidgetIfUnavailable later allocates a new one.
            if (sLastQsbWidgetId != -1 &&
                    WidgetUtils.isAppWidgetAvailable(context, sLastQsbWidgetId, launcherAppWidgetInfo.getProvider())) {
                launcherAppWidgetInfo.setAppWidgetId(sLastQsbWidgetId);
            }
        }
        // The item id is captured before any loading so that loadAppWidget can restore it with
        // setId once the widget resolves, on both the immediate and the deferred path.
        long appWidgetIdOrigin = launcherAppWidgetInfo.getId();
        if (!Utils.isUserUnlocked(launcherAppWidgetInfo.getUser())) {
            Log.i("QuickSearchBarViewCreateUtils", "QuickSearchBarViewCreateUtils --- createGoogleOriginalSearchWidget: try to load App Widget wait?");
            // While the user is locked, the pending step runs first with isLocked true, and the
            // real load is queued to run only after unlock.
            loadPendingAppWidget(launcherAppWidgetInfo, true, context);
            waitForUserUnlock(() -> {
                Log.i("QuickSearchBarViewCreateUtils", "QuickSearchBarViewCreateUtils --- createGoogleOriginalSearchWidget: waitForUserUnlock to run");
                // Setting removePending lets the removePendingWidget call inside loadAppWidget
                // take effect for this deferred load.
                launcherAppWidgetInfo.setRemovePending(true);
                loadAppWidget(launcherAppWidgetInfo, appWidgetIdOrigin, context);
            });
        } else {
            Log.i("QuickSearchBarViewCreateUtils", "QuickSearchBarViewCreateUtils --- createGoogleOriginalSearchWidget: try load App Widget?");
            loadAppWidget(launcherAppWidgetInfo, appWidgetIdOrigin, context);
        }
    }

    public static void destroyGoogleSearchWidget(Context context) {
        // With no launcher or no search bar host the method returns early and leaves
        // sLastQsbWidgetId unchanged.
        ILauncher launcher = ILauncher.Companion.getInstance();
        if (launcher == null) {
            return;
        }
        LauncherAppWidgetHost widgetHost = (LauncherAppWidgetHost) launcher.getQuickSearchBarWidgetHost();
        if (widgetHost == null) {
            return;
        }

        synchronized (sQsbWidgetIdLock) {
            int[] existingWidgetIds;
            try {
                existingWidgetIds = widgetHost.getAppWidgetIds();
            } catch (Throwable t) {
                Log.e("QuickSearchBarViewCreateUtils", "destroyGoogleSearchWidget: getAppWidgetIds failed", t);
                existingWidgetIds = null;
            }
            // Every id the host still holds is deleted; only when the host reports none is the
            // remembered id deleted instead. For example, host ids {12, 15} with sLastQsbWidgetId
            // 9 deletes 12 and 15, and 9 is only forgotten.
            if (existingWidgetIds != null && existingWidgetIds.length > 0) {
                for (int widgetId : existingWidgetIds) {
                    widgetHost.deleteAppWidgetId(widgetId);
                }
            } else if (sLastQsbWidgetId != -1) {
                widgetHost.deleteAppWidgetId(sLastQsbWidgetId);
            }
            sLastQsbWidgetId = -1;
        }
    }

    public static ComponentName pickQsbProvider(Context context) {
        // Choice order: when DeviceConfigs.isRu is set, the browser search widget provider is
        // always used; otherwise the search app's provider is used if its package is installed,
        // else the same browser provider.
        if (DeviceConfigs.isRu) {
            return new ComponentName("com.android.chrome", "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider");
        } else if (PackageUtils.isAlreadyInstalled("com.google.android.googlequicksearchbox", context)) {
            return new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider");
        } else {
            return new ComponentName("com.android.chrome", "org.chromium.chrome.browser.searchwidget.SearchWidgetProvider");
        }
    }

    /**
     * Sets up a 4x1 item at cell (0,0) for the chosen provider, with canDragFromHomeToPA and
     * isMIUIWidget cleared, an empty label and both id and originWidgetId at -1.
     */
    private static void loadQsbAppWidgetInfo(LauncherAppWidgetInfo launcherAppWidgetInfo, Context context) {
        ComponentName googleOriginalSearchBoxProvider = pickQsbProvider(context);
        launcherAppWidgetInfo.setProvider(googleOriginalSearchBoxProvider);
        launcherAppWidgetInfo.setSpanX(4);
        launcherAppWidgetInfo.setSpanY(1);
        launcherAppWidgetInfo.setCellX(0);
        launcherAppWidgetInfo.setCellY(0);
        launcherAppWidgetInfo.canDragFromHomeToPA = false;
        launcherAppWidgetInfo.isMIUIWidget = false;
        launcherAppWidgetInfo.originWidgetId = -1;
        launcherAppWidgetInfo.container = -100;
        launcherAppWidgetInfo.defaultSource = 0;
        launcherAppWidgetInfo.mLabel = "";
        launcherAppWidgetInfo.id = -1;
    }

    private static void waitForUserUnlock(Runnable loadAppWidget) {
        ILauncher launcher = ILauncher.Companion.getInstance();
        // If no launcher instance exists, the runnable is dropped and the deferred load never
        // runs.
        if (launcher != null) {
            launcher.waitForUserUnlockAndRunOnNonUiThread(() -> {
                loadAppWidget.run();
                return null;
            });
        }
    }

    private static void loadAppWidget(LauncherAppWidgetInfo launcherAppWidgetInfo, long appWidgetIdOrigin,
                                      Context context) {
        launcherAppWidgetInfo.initMiuiAttribute(launcherAppWidgetInfo.getProvider());
        rebindAppWidgetIfUnavailable(launcherAppWidgetInfo, context);
        // After a possible rebind, the system is asked for the provider bound to the item's
        // current widget id; a null info or a null provider means there is no usable binding, and
        // the item is not added.
        AppWidgetProviderInfo qsbProviderInfo =
                AppWidgetManager.getInstance(context).getAppWidgetInfo(launcherAppWidgetInfo.getAppWidgetId());
        if (qsbProviderInfo != null && qsbProviderInfo.provider != null) {
            launcherAppWidgetInfo.setId(appWidgetIdOrigin);
            BaseLauncher launcher = Application.getLauncher();
            if (launcher != null) {
                // removePendingWidget acts only while removePending is set, so the pending state
                // is reset after it and before the item is added.
                launcher.removePendingWidget(launcherAppWidgetInfo);
                launcherAppWidgetInfo.resetPendingInfo();
                launcher.addItemToQsbContainer(launcherAppWidgetInfo);
            }
        } else {
            Log.e("QuickSearchBarViewCreateUtils", "loadAppWidget: get Qsb Provider is null");
        }
    }

    /**
     * A rebind is attempted only when the current id isn't available for the provider, a provider
     * is set and a launcher exists; the new id is allocated on the search bar host and bound with
     * the default options built for this item.
     */
    private static void rebindAppWidgetIfUnavailable(LauncherAppWidgetInfo launcherAppWidgetInfo, Context context) {
        if (!WidgetUtils.isAppWidgetAvailable(
                context, launcherAppWidgetInfo.getAppWidgetId(), launcherAppWidgetInfo.getProvider()) &&
                launcherAppWidgetInfo.getProvider() != null && ILauncher.Companion.getInstance() != null) {
            Log.i("QuickSearchBarViewCreateUtils", "loadAppWidget: try to rebind app widget");
            ComponentName provider = launcherAppWidgetInfo.getProvider();
            LauncherAppWidgetHost qsbWidgetHost =
                    (LauncherAppWidgetHost) ILauncher.Companion.getInstance().getQuickSearchBarWidgetHost();
            if (qsbWidgetHost == null) {
                Log.e("QuickSearchBarViewCreateUtils", "loadAppWidget getQuickSearchBarWidgetHost return null");
                return;
            }
            int newAppWidgetId = qsbWidgetHost.allocateAppWidgetId();
            PendingAddWidgetInfo pendingInfo = PendingAddWidgetInfo.newInstance(launcherAppWidgetInfo);
            Bundle options = IWidget.Companion.getInstance().getDefaultOptionsForWidget(context, pendingInfo);

            // Binding and swapping the remembered id happen under the lock, so
            // destroyGoogleSearchWidget can't reset sLastQsbWidgetId between the bind and the
            // update.
            synchronized (sQsbWidgetIdLock) {
                int oldQsbWidgetId = sLastQsbWidgetId;
                boolean enoughPermissiondAndBound =
                        WidgetUtils.bindAppWidgetIdIfAllowed(context, newAppWidgetId, launcherAppWidgetInfo.getUser(), provider, options);
                if (enoughPermissiondAndBound) {
                    // the qsb may have been turned off in the meantime
                    if (!SearchBarConfig.isShowGoogleSearchBar()) {
                        qsbWidgetHost.deleteAppWidgetId(newAppWidgetId);
                        Log.i("QuickSearchBarViewCreateUtils", "loadAppWidget: rebind aborted, qsb already turned off");
                        return;
                    }

                    launcherAppWidgetInfo.setAppWidgetId(newAppWidgetId);
                    sLastQsbWidgetId = newAppWidgetId;
                    Log.i("QuickSearchBarViewCreateUtils", "loadAppWidget: rebind app widget success");
                    // The old id is freed only after the new one is stored, and only if it is set
                    // and differs. For example, old 9 and new 14 frees 9; an old value of -1 frees
                    // nothing.
                    if (oldQsbWidgetId != -1 && oldQsbWidgetId != newAppWidgetId) {
                        qsbWidgetHost.deleteAppWidgetId(oldQsbWidgetId);
                    }
                } else {
                    // When the bind is refused, the newly allocated id is freed, and neither the
                    // item's widget id nor sLastQsbWidgetId changes.
                    qsbWidgetHost.deleteAppWidgetId(newAppWidgetId);
                    Log.i("QuickSearchBarViewCreateUtils", "loadAppWidget: rebind app widget failed");
                }
            }
        }
    }

    /**
     * Logs a warning when the provider's package isn't installed, the item is a MIUI widget or
     * isLocked is true; it makes no other change to the item.
     */
    private static void loadPendingAppWidget(LauncherAppWidgetInfo launcherAppWidgetInfo, boolean isLocked, Context context) {
        ComponentName componentName = launcherAppWidgetInfo.getProvider();
        if (!PackageUtils.isAlreadyInstalled(componentName.getPackageName(), context) ||
                launcherAppWidgetInfo.getIsMiuiWidget() || isLocked) {
            Log.w("QuickSearchBarViewCreateUtils", "loadPendingAppWidget: ");
        }
    }
}
