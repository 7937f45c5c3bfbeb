/*
 * A chain of handlers that open the app for a clicked AppItem. Each route either starts something
 * and returns true or passes the item to its next route. A route built without a next ends the
 * chain, and nextRoute then reports false. GeneralRoute handles items with an action URL;
 * NativeRoute handles items whose actionType is "native" by using the app's launch intent.
 */
package com.miui.miuiwidget.servicedelivery.appitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.miui.miuiwidget.servicedelivery.model.AppItem;
import com.miui.miuiwidget.servicedelivery.utils.PackageUtils;

public abstract class AppRoute {
    private static final String TAG = "AppRoute";
    public static final String THEME_APP_PACKAGE = "com.android.thememanager";
    public static final String THEME_APP_PACKAGE_NEW = "com.miui.themestore";
    protected final AppRoute next;

    public AppRoute() {
        next = null;
    }

    public AppRoute(AppRoute next) {
        this.next = next;
    }

    public abstract boolean route(Context context, AppItem appItem);

    /**
     * Returns false when this route is the last one, so an item no route handled counts as a
     * failed click.
     */
    public final boolean nextRoute(Context context, AppItem appItem) {
        return next != null && next.route(context, appItem);
    }

    private static Intent handleIntent(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static class GeneralRoute extends AppRoute {
        public GeneralRoute() {
            super();
        }

        public GeneralRoute(AppRoute next) {
            super(next);
        }

        @Override
        public boolean route(Context context, AppItem appItem) {
            // Handles only items that carry both an action URL and a package name; all others
            // go to the next route in the chain.
            if (!TextUtils.isEmpty(appItem.actionUrl) && !TextUtils.isEmpty(appItem.packageName)) {
                // A package that is not installed still returns true, which ends the chain without
                // opening anything.
                if (!PackageUtils.checkInstall(context, appItem.packageName)) {
                    return true;
                }
                try {
                    // parseUri reads actionUrl as an intent URI. A malformed one throws, is
                    // logged, and the item falls through to the next route.
                    Intent intent = Intent.parseUri(appItem.actionUrl, 0);
                    if (!TextUtils.isEmpty(appItem.packageName)) {
                        // Pinning the package keeps the intent from resolving to a different app.
                        intent.setPackage(appItem.packageName);
                    }
                    // NEW_TASK is required when starting an activity from a context that is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, "parse uri error", e);
                }
            }
            return nextRoute(context, appItem);
        }
    }

    public static class NativeRoute extends AppRoute {
        public NativeRoute() {
            super();
        }

        public NativeRoute(AppRoute next) {
            super(next);
        }

        @Override
        public boolean route(Context context, AppItem appItem) {
            String actionType = appItem.actionType;
            if (!"native".equals(actionType)) {
                return nextRoute(context, appItem);
            }
            String pkgName = appItem.packageName;
            Intent intent;
            // Either theme package name opens the newer package if it has a launch intent, and
            // otherwise the older one.
            if (THEME_APP_PACKAGE.equals(pkgName) || THEME_APP_PACKAGE_NEW.equals(pkgName)) {
                intent = handleIntent(context, THEME_APP_PACKAGE_NEW);
                if (intent == null) {
                    intent = handleIntent(context, THEME_APP_PACKAGE);
                }
            } else {
                intent = handleIntent(context, pkgName);
            }
            Log.d(TAG, "route: pkgName = " + pkgName);
            if (intent == null) {
                Log.w(TAG, "can't get launch intent appItem: " + pkgName);
                return false;
            } else {
                // REORDER_TO_FRONT brings an already running instance of the activity to the front
                // instead of starting another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
                return true;
            }
        }
    }
}
