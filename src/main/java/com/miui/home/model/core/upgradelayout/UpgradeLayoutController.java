/*
 * Merges the layout from UpgradeLayoutItemFactory into the existing launcher favorites.
 * mergeLayoutData first inserts two screens at the front and deletes rows for certain widget
 * product ids and providers. It then collects the telephone icon ids, builds one shared context
 * and lets each node parse itself in list order. Afterwards it saves the first new screen id
 * through DeviceConfigs and raises the static alignScreen flag before
 * UpgradeLayoutHelper.updateRealScreen runs. The two new screen ids stay in a static array that
 * getSecondScreenId reads later.
 */
package com.miui.home.model.core.upgradelayout;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.SqlUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import miui.os.Build;

/**
 * 升级时合并桌面布局数据
 */
public class UpgradeLayoutController {
    private static String TAG = "UpgradeLayoutController";
    /**
     * Read through isNeedAlignScreen; mergeLayoutData sets it to true, and setAlignScreen can
     * change it at any time.
     */
    private static Boolean alignScreen = false;
    /**
     * Ids of the two screens inserted by insertTwoScreen; both are 0 until a merge runs, and the
     * same array object is passed to the context.
     */
    private static long[] mScreenIds = new long[2];
    /**
     * These constants already contain their single quotes because they are concatenated directly
     * into SQL text.
     */
    private static String CLOCK_PRODUCT_ID = "'d7b7cf12-29ab-4cd6-afe5-f006d5112d48'";
    private static String ClOCK_PRODUCT_ID_ON_FOLD = "'b9884f60-2597-4e66-b94e-cffe97be3b69'";
    private static String WEATHER_PRODUCT_ID = "'b8006e83-c497-4642-9815-f674b82842b0'";
    private static String MUSIC_APPWIDGET_PROVIDER = "'com.miui.player/com.miui.player.widget.MiuiHomeCapsuleWidget'";
    private static String HEALTH_APPWIDGET_PROVIDER_2_1 = "'com.mi.health/com.mi.health.exercise.widget.StepRingWidgetProvider_2_1'";

    public void mergeLayoutData(SQLiteDatabase db, Context context, AppWidgetHost appWidgetHost) {
        UpgradeLayoutHelper upgradeLayoutHelper = new UpgradeLayoutHelper();
        Log.d(TAG, "merge layout data");
        insertTwoScreen(db);
        fixUpgradeLayoutDataInDb(db);
        removeClockAndWeatherWidget(db);
        List<Long> telephoneIds = getTelephoneIconIds(db);
        // Telephone ids must be gathered before any node parses, since the shortcut nodes exclude
        // those rows from their deletes and updates.
        UpgradeLayoutContext upgradeLayoutContext = new UpgradeLayoutContext(db, context, appWidgetHost, mScreenIds, telephoneIds);

        List<UpgradeLayoutNode> upgradeLayoutItemInfos = UpgradeLayoutItemFactory.getLayoutItemInfos();
        for (UpgradeLayoutNode upgradeLayoutItemInfo : upgradeLayoutItemInfos) {
            upgradeLayoutItemInfo.parse(upgradeLayoutContext);
        }

        // Slot 0 holds the screen placed at order 0; a zero id skips saving the default screen.
        if (mScreenIds[0] != 0) {
            DeviceConfigs.saveCurrentDefaultScreenId(mScreenIds[0]);
        }

        alignScreen = true;
        upgradeLayoutHelper.updateRealScreen(db);
    }

    private void fixUpgradeLayoutDataInDb(SQLiteDatabase db) {
        // Each delete removes every matching row, whatever its container or screen.
        db.execSQL("delete from favorites where product_id = " + CLOCK_PRODUCT_ID);
        db.execSQL("delete from favorites where appWidgetProvider = " + MUSIC_APPWIDGET_PROVIDER);
        db.execSQL("delete from favorites where appWidgetProvider = " + HEALTH_APPWIDGET_PROVIDER_2_1);
    }

    public static void setAlignScreen(boolean alignScreen1) {
        alignScreen = alignScreen1;
    }

    public static boolean isNeedAlignScreen() {
        return alignScreen;
    }

    public static long getSecondScreenId() {
        return mScreenIds[1];
    }


    @SuppressLint("Range")
    private List<Long> getTelephoneIconIds(SQLiteDatabase db) {
        Cursor c = null;
        ArrayList<Long> telephoneIconIds = new ArrayList<>();

        // Rows for the contacts package outside container -101 are scanned; only those whose
        // intent names the TwelveKeyDialer class contribute their _id.
        Cursor toInjectorCursor = db.query("favorites", null,
                "iconPackage = ? and container <> ?",
                new String[]{"com.android.contacts", String.valueOf(-101)},
                null, null, null);

        c = toInjectorCursor;

        while (toInjectorCursor != null && toInjectorCursor.moveToNext()) {
            String intentUri = toInjectorCursor.getString(toInjectorCursor.getColumnIndex("intent"));
            Intent intent = null;

            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            String intentClassName = null;
            // Rows whose URI does not parse, or whose intent has no component, are logged and
            // never collected.
            if (intent != null && intent.getComponent() != null) {
                intentClassName = intent.getComponent().getClassName();
            } else {
                printCursorInfo(c, intentUri);
            }

            if ("com.android.contacts.activities.TwelveKeyDialer".equals(intentClassName)) {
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
        // Reads the cursor's current row only for logging; nothing is changed.
        String mTitle = c.getString(c.getColumnIndex("title"));
        int cellX = c.getInt(c.getColumnIndex("cellX"));
        int cellY = c.getInt(c.getColumnIndex("cellY"));
        long containerId = c.getLong(c.getColumnIndex("container"));
        long screenId = c.getLong(c.getColumnIndex("screen"));
        long itemType = c.getLong(c.getColumnIndex("itemType"));
        Log.d(TAG, "intentUri " + intentUri + "\n" + "mTitle " + mTitle + "\n" +
                "cellX " + cellX + "\n" + "cellY " + cellY + "\n" + "containerId " + containerId + "\n" +
                "screenId " + screenId + "\n" + "itemType " + itemType);
    }

    private void removeClockAndWeatherWidget(SQLiteDatabase db) {
        db.execSQL("delete from favorites where product_id = " + ClOCK_PRODUCT_ID_ON_FOLD);

        // Which appWidgetId is removed depends on the device name; both branches only touch rows
        // with itemType 5.
        if (Build.DEVICE.equalsIgnoreCase("ares")) {
            db.execSQL("delete from favorites where appWidgetId = 8 AND itemType =5");
        } else {
            db.execSQL("delete from favorites where appWidgetId = 6 AND itemType =5");
        }

        db.execSQL("delete from favorites where product_id = " + WEATHER_PRODUCT_ID);
    }

    private void insertTwoScreen(SQLiteDatabase db) {
        // Rows come with the highest screenOrder first, and each is shifted up by two, so orders
        // 0, 1, 2 become 2, 3, 4 and the two new screens can take orders 0 and 1.
        Cursor screensTable = db.query("screens", null, null,
                null, null, null, "screenOrder DESC");
        try {
            // 已有屏幕顺序后移两位，为新插入的两屏腾出位置
            ContentValues cv = new ContentValues();
            while (screensTable != null && screensTable.moveToNext()) {
                cv.clear();
                // Columns are read by position, so this relies on _id being column 0 and
                // screenOrder column 2 of the screens table.
                int screenOrder = screensTable.getInt(2);
                cv.put("screenOrder", screenOrder + 2);
                long id = screensTable.getLong(0);
                db.update("screens", cv, "_id = ?", new String[]{String.valueOf(id)});
            }

            ContentValues values = new ContentValues();
            for (int i = 0; i < 2; i++) {
                values.clear();
                values.put("screenOrder", i);
                values.put("screenType", 0);
                long id = SqlUtils.safelyInsertDatabase(db, "screens", null, values);
                mScreenIds[i] = id;
            }
        } catch (Exception e) {
            Log.d(TAG, "insert screen error");
        } finally {
            if (screensTable != null) {
                screensTable.close();
            }
        }
    }
}
