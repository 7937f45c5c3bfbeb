/*
 * Merges an upgrade layout into the launcher database. mergeLayoutData inserts two leading screens
 * and deletes widget rows matched by fixed product ids, providers and widget ids. It collects
 * dialer shortcut ids, then runs every node from UpgradeLayoutItemFactory in order against one
 * shared UpgradeLayoutContext. Afterwards it saves the first new screen as default, sets the
 * static alignScreen flag and lets UpgradeLayoutHelper update real screens. The static screen-id
 * array outlives the call and backs getSecondScreenId.
 */
package com.miui.home.launcher.upgradelayout;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.LauncherProvider;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import miui.os.Build;

public class UpgradeLayoutController {

    private static String TAG = "UpgradeLayoutController";
    /**
     * Static, so the flag is shared by all instances; mergeLayoutData sets it and setAlignScreen
     * can reset it.
     */
    private static Boolean alignScreen = false;
    /**
     * Filled by insertTwoScreen and handed to the context by reference, so nodes see the new ids;
     * index 0 is the first inserted screen.
     */
    private static long[] mScreenIds = new long[2];

    private static String WEATHER_PRODUCT_ID = "'b8006e83-c497-4642-9815-f674b82842b0'";
    private static String ClOCK_PRODUCT_ID_ON_FOLD = "'b9884f60-2597-4e66-b94e-cffe97be3b69'";
    private static String CLOCK_PRODUCT_ID = "'d7b7cf12-29ab-4cd6-afe5-f006d5112d48'";
    private static String MUSIC_APPWIDGET_PROVIDER = "'com.miui.player/com.miui.player.widget.MiuiHomeCapsuleWidget'";
    private static String HEALTH_APPWIDGET_PROVIDER_2_1 = "'com.mi.health/com.mi.health.exercise.widget.StepRingWidgetProvider_2_1'";

    public void mergeLayoutData(SQLiteDatabase db, Context context, AppWidgetHost appWidgetHost) {
        UpgradeLayoutHelper upgradeLayoutHelper = new UpgradeLayoutHelper();
        Log.d(TAG, "merge layout data");
        // Runs before the nodes parse, because the nodes index mScreenIds.
        insertTwoScreen(db);
        fixUpgradeLayoutDataInDb(db);
        removeClockAndWeatherWidget(db);

        List<Long> telephoneIconIds = getTelephoneIconIds(db);

        UpgradeLayoutContext upgradeContext = new UpgradeLayoutContext(db, context,
                appWidgetHost, mScreenIds, telephoneIconIds);

        // Nodes run in factory order, and that order matters: a folder must parse before the
        // folder shortcuts that read newFolderId, and failing widgets must queue their cells
        // before shortcuts consume them.
        for (UpgradeLayoutNode layoutNode : UpgradeLayoutItemFactory.getLayoutItemInfos()) {
            layoutNode.parse(upgradeContext);
        }

        // Skips saving while the first id is still 0, the value the array starts with.
        if (mScreenIds[0] != 0) {
            DeviceConfig.saveCurrentDefaultScreenId(mScreenIds[0]);
        }
        alignScreen = true;
        upgradeLayoutHelper.updateRealScreen(db);
    }

    private void fixUpgradeLayoutDataInDb(SQLiteDatabase db) {
        // The concatenated constants carry their own single quotes, so they form SQL string
        // literals.
        db.execSQL("delete from favorites where product_id = " + CLOCK_PRODUCT_ID);
        db.execSQL("delete from favorites where appWidgetProvider = " + MUSIC_APPWIDGET_PROVIDER);
        db.execSQL("delete from favorites where appWidgetProvider = " + HEALTH_APPWIDGET_PROVIDER_2_1);
    }

    public static void setAlignScreen(boolean _alignScreen) {
        alignScreen = _alignScreen;
    }

    public static boolean isNeedAlignScreen() {
        return alignScreen;
    }

    public static long getSecondScreenId() {
        return mScreenIds[1];
    }

    @SuppressLint("Range")
    private List<Long> getTelephoneIconIds(SQLiteDatabase db) {

        List<Long> telephoneIconIds = new ArrayList<Long>();
        // Fetches every contacts-package row outside container -101; the rows are filtered by
        // their intent below.
        Cursor c = db.query("favorites", null,
                "iconPackage = ? and container <> ?",
                new String[]{"com.android.contacts", String.valueOf(-101)},
                null, null, null);

        while (c != null && c.moveToNext()) {
            String intentUri = c.getString(c.getColumnIndex("intent"));
            String packageName = null;
            Intent intent = null;
            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            // Unparsable intents, or ones without a component, are only logged; packageName stays
            // null, so the row is not matched.
            if (intent == null || intent.getComponent() == null) {
                printCursorInfo(c, intentUri);
            } else {
                // packageName holds the component's class name, which is what the dialer check
                // compares.
                packageName = intent.getComponent().getClassName();
            }

            if ("com.android.contacts.activities.TwelveKeyDialer".equals(packageName)) {
                telephoneIconIds.add(c.getLong(c.getColumnIndex("_id")));
            }
        }
        if (c != null) {
            c.close();
        }
        return telephoneIconIds;
    }

    @SuppressLint("Range")
    private void printCursorInfo(Cursor c, String intentUri) {
        Log.d(TAG, "intentUri "+ intentUri +"\nmTitle "+ c.getString(c.getColumnIndex("title")) +"\ncellX "
                        + c.getInt(c.getColumnIndex("cellX"))
                        +"\ncellY " + c.getInt(c.getColumnIndex("cellY"))
                        +"\ncontainerId " + c.getLong(c.getColumnIndex("container"))
                        +"\nscreenId " + c.getLong(c.getColumnIndex("screen"))
                        +"\nitemType " + c.getLong(c.getColumnIndex("itemType")));
    }

    private void removeClockAndWeatherWidget(SQLiteDatabase db) {
        db.execSQL("delete from favorites where product_id = " + ClOCK_PRODUCT_ID_ON_FOLD);
        // The widget id deleted depends on the device name: 8 on "ares", 6 elsewhere, in both
        // cases only for itemType 5.
        if (Build.DEVICE.equalsIgnoreCase("ares")) {
            db.execSQL("delete from favorites where appWidgetId = 8 AND itemType =5");
        } else {
            db.execSQL("delete from favorites where appWidgetId = 6 AND itemType =5");
        }
        db.execSQL("delete from favorites where product_id = " + WEATHER_PRODUCT_ID);
    }

    private void insertTwoScreen(SQLiteDatabase db) {
        // Descending order, so each screen is shifted after the ones above it; for example, orders
        // 0, 1, 2 become 2, 3, 4, freeing 0 and 1.
        Cursor screenCursor = db.query("screens", null, null, null, null, null, "screenOrder DESC");
        try {
            // Shift existing screens back to make room for two new leading screens
            ContentValues values = new ContentValues();
            while (screenCursor != null && screenCursor.moveToNext()) {
                values.clear();
                // Columns are read by position, 2 as screenOrder and 0 as _id, so this depends on
                // the screens table's column order.
                values.put("screenOrder", screenCursor.getInt(2) + 2);
                db.update("screens", values, "_id = ?", new String[]{String.valueOf(screenCursor.getLong(0))});
            }

            ContentValues screenValues = new ContentValues();
            for (int i = 0; i < 2; i ++) {
                screenValues.clear();
                screenValues.put("screenOrder", i);
                screenValues.put("screenType", 0);
                // The new screens take orders 0 and 1, and their ids fill mScreenIds.
                mScreenIds[i] = LauncherProvider.safelyInsertDatabase(db, "screens", null, screenValues);
            }
        } catch (Exception e) {
            // Any exception is only logged, so mScreenIds may keep values from a previous call.
            Log.d(TAG, "insert screen error");
        } finally {
            if (screenCursor != null) {
                screenCursor.close();
            }
        }
    }
}
