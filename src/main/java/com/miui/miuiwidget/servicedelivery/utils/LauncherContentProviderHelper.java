/*
 * Reads package names of home-screen items from the launcher's favorites content provider. Each
 * query acquires a provider client, asks only for the iconPackage column under a selection filter,
 * copies every row into a list, and releases the cursor and client in finally. Every failure is
 * logged and turned into an empty list rather than null: no client, a null cursor, or any
 * exception. getAppsAtScreen can merge a screen with its two neighbours. getAppsInDocker filters
 * on a fixed container value instead of a screen.
 */
package com.miui.miuiwidget.servicedelivery.utils;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherContentProviderHelper {

    /**
     * Kept as a string because it is passed directly as a selection argument.
     */
    private static final String ITEM_TYPE_APP = "0";
    static final int ITEM_TYPE_WIDGET = 4;
    static final int ITEM_TYPE_MAML = 19;
    private static final int ITEM_FLAGS_MIUI_WIDGET = 32;


    /**
     * The same content URI is used both to acquire the provider client and as the query target.
     */
    private static final Uri URI_COM_MIUI_HOME_LAUNCHER_SETTINGS_FAVORITES =
            Uri.parse("content://com.miui.home.launcher.settings/favorites");

    private static final String COLUMN_ICON_PACKAGE = "iconPackage";
    private static final String COLUMN_CONTAINER = "container";
    private static final String COLUMN_SCREEN = "screen";
    private static final String COLUMN_ITEM_TYPE = "itemType";
    private static final String COLUMN_PRODUCT_ID = "product_id";
    private static final String COLUMN_ITEM_FLAGS = "itemFlags";
    private static final String COLUMN_SPAN_X = "spanX";
    private static final String COLUMN_SPAN_Y = "spanY";
    private static final String COLUMN_APP_WIDGET_ID = "appWidgetId";
    private static final String COLUMN_ORIGIN_WIDGET_ID = "originWidgetId";
    private static final String COLUMN_INTENT = "intent";
    private static final String COLUMN_URI = "uri";
    private static final String COLUMN_LABEL = "label";
    private static final String COLUMN_APP_WIDGET_PROVIDER = "appWidgetProvider";

    private static final String TAG = "LauncherContentProviderHelper";

    private LauncherContentProviderHelper() {
    }

    /**
     * Results are joined in the order current, left, right, with duplicates kept. For screen 2 the
     * lookups are screens 2, 1 and 3. For screen 0 a lookup of screen -1 is still made.
     */
    public static List<String> getAppsAtScreen(Context context, int screen, boolean containNeighbor) {
        List<String> packageNames = new ArrayList<>(getAppsAtScreen(context, screen));
        if (containNeighbor) {
            List<String> leftPackageNames = getAppsAtScreen(context, screen - 1);
            // The single-screen result is copied into a mutable ArrayList, since on failure the
            // lookup returns Collections.emptyList(), which does not support addAll.
            packageNames.addAll(leftPackageNames);

            List<String> rightPackageNames = getAppsAtScreen(context, screen + 1);
            packageNames.addAll(rightPackageNames);
        }
        return packageNames;
    }

    /**
     * get all app in pointed screen
     *
     * @param context context
     * @param screen  screen index in home
     */
    private static List<String> getAppsAtScreen(Context context, int screen) {
        Cursor cursor = null;
        ContentProviderClient client = null;
        try {
            // An unstable client means the provider process dying does not bring this process
            // down. It is null when no provider matches the authority.
            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(URI_COM_MIUI_HOME_LAUNCHER_SETTINGS_FAVORITES);
            if (client == null) {
                Log.d(TAG, "client is null");
                return Collections.emptyList();
            }
            // Selects rows whose screen equals the given index and whose itemType is
            // ITEM_TYPE_APP, returning only iconPackage, with no sort order.
            cursor = client.query(URI_COM_MIUI_HOME_LAUNCHER_SETTINGS_FAVORITES,
                    new String[]{
                            COLUMN_ICON_PACKAGE
                    },
                    COLUMN_SCREEN + " = ? and " + COLUMN_ITEM_TYPE + " = ?",
                    new String[]{String.valueOf(screen), ITEM_TYPE_APP},
                    null);
            if (cursor != null) {
                List<String> packageNames = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // A missing column makes getColumnIndexOrThrow throw into the catch, giving an
                    // empty list; a row with a null iconPackage adds a null entry.
                    String iconPackage = cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_ICON_PACKAGE));
                    packageNames.add(iconPackage);
                }
                Log.i(TAG, "getAppsAtScreen: " + packageNames);
                return packageNames;
            } else {
                Log.d(TAG, "cursor is null");
                return Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppsAtScreen error: ", e);
            return Collections.emptyList();
        } finally {
            // Runs on every exit, including the early returns, so cursor and client may still be
            // null here.
            IOUtils.closeQuietly(cursor);
            IOUtils.closeProviderClientQuietly(client);
        }
    }

    /**
     * Unlike the per-screen lookup, this returns early on a null context and treats a cursor with
     * zero rows as failure.
     */
    public static List<String> getAppsInDocker(Context context) {
        if (context == null) {
            return Collections.emptyList();
        }

        Cursor cursor = null;
        List<String> packageNames;
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver()
                    .acquireUnstableContentProviderClient(URI_COM_MIUI_HOME_LAUNCHER_SETTINGS_FAVORITES);
            if (client == null) {
                Log.i(TAG, "cannot get docker app, client is null");
                return Collections.emptyList();
            }
            // Matches rows whose container equals -101 regardless of screen or item type, with an
            // empty sort order string.
            cursor = client.query(URI_COM_MIUI_HOME_LAUNCHER_SETTINGS_FAVORITES,
                    new String[]{
                            COLUMN_ICON_PACKAGE,
                    },
                    COLUMN_CONTAINER + " = ?",
                    new String[]{Integer.toString(-101)},
                    "");
            if (cursor != null && cursor.getCount() > 0) {
                packageNames = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor
                            .getColumnIndexOrThrow(COLUMN_ICON_PACKAGE));
                    packageNames.add(packageName);
                }
            } else {
                Log.i(TAG, "cannot get docker app, no data");
                return Collections.emptyList();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppsInDocker", e);
            return Collections.emptyList();
        } finally {
            IOUtils.closeQuietly(cursor);
            IOUtils.closeProviderClientQuietly(client);
        }
        // Reached only when the cursor reported at least one row, so the list is non-empty here.
        return packageNames;
    }
}
