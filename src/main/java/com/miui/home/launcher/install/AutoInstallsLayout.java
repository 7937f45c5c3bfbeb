/*
 * Turns layout resources into favorites rows. parseLayoutNode opens each layout id's XML from the
 * source resources in turn and passes the parser and database to parse. parse records the depth it
 * starts at and sends every start tag below it to parseItem. parseItem reads the attributes into
 * ContentValues, maps negative coordinates through convertToDistanceFromEnd and leaves the final
 * row to DefaultLayoutHelper. Only non-null results that insert without error are counted.
 */
package com.miui.home.launcher.install;

import android.appwidget.AppWidgetHost;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.model.core.install.DefaultLayoutHelper;
import com.miui.launcher.utils.LauncherFastXmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Loads a workspace layout from XML resources of another package into the favorites table:
 * {@code favorite} tags become app shortcuts and {@code appwidget} tags widgets, each placed by
 * its container, screen, x and y attributes.
 */
public class AutoInstallsLayout {
    private static final String TAG = "AutoInstallsLayout";
    private static final String TABLE_FAVORITES = "favorites";
    /**
     * Used as the container when a tag gives none, and only items in this container get a screen
     * value.
     */
    private static final String CONTAINER_DESKTOP = "-100";

    protected final Context mContext;
    protected final AppWidgetHost mAppWidgetHost;
    protected final Resources mSourceRes;
    protected final List<Integer> mLayoutIds;
    protected final String mRootTag;
    protected final Collection<LauncherActivityInfo> mLauncherActivityInfos;

    public AutoInstallsLayout(Context context, AppWidgetHost appWidgetHost, Resources sourceRes,
            List<Integer> layoutIds, String rootTag, Collection<LauncherActivityInfo> launcherActivityInfos) {
        mContext = context;
        mAppWidgetHost = appWidgetHost;
        mSourceRes = sourceRes;
        mLayoutIds = layoutIds;
        mRootTag = rootTag;
        mLauncherActivityInfos = launcherActivityInfos;
    }

    /**
     * A negative coordinate counts back from the end of a row or column of {@code endValue} cells
     * (-1 is the last cell) and becomes the matching index; other values pass unchanged.
     */
    public static String convertToDistanceFromEnd(String value, int endValue) {
        if (!TextUtils.isEmpty(value)) {
            // Empty or null input returns unchanged (null stays null). A non-numeric value throws
            // NumberFormatException. Example: "-1" with endValue 4 gives "3", "-2" gives "2", and
            // "2" stays "2".
            int x = Integer.parseInt(value);
            if (x < 0) {
                return Integer.toString(endValue + x);
            }
        }
        return value;
    }

    /** Parses every layout resource in turn into the database. */
    protected void parseLayoutNode(SQLiteDatabase db) throws XmlPullParserException, IOException {
        for (int layoutId : mLayoutIds) {
            saveLayoutLog("parse default workspace from layout " + layoutId);
            XmlResourceParser parser = mSourceRes.getXml(layoutId);
            // The finally block closes each parser even when parse throws. Such an exception still
            // stops the layouts that come after it.
            try {
                parse(parser, db);
            } finally {
                parser.close();
            }
        }
    }

    protected void saveLayoutLog(String message) {
        Log.d(TAG, message);
    }

    /** Inserts a row for each item under the root tag; returns the number of rows added. */
    protected int parse(XmlPullParser parser, SQLiteDatabase db) throws XmlPullParserException, IOException {
        LauncherFastXmlSerializer.beginDocument(parser, mRootTag);
        // The depth right after beginDocument marks where the loop must end.
        int depth = parser.getDepth();
        int count = 0;
        int type;
        // The loop runs until an end tag at or above the starting depth, or the end of the
        // document. Start tags at any depth inside go to parseItem, nested ones included.
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            ContentValues values = parseItem(parser);
            // insert returns -1 on failure, so only rows that really went in are counted.
            if (values != null && db.insert(TABLE_FAVORITES, null, values) >= 0) {
                count++;
            }
        }
        saveLayoutLog("added " + count + " items");
        return count;
    }

    private ContentValues parseItem(XmlPullParser parser) {
        String tag = parser.getName();
        // Tags other than favorite and appwidget produce no row.
        if (!"favorite".equals(tag) && !"appwidget".equals(tag)) {
            Log.d(TAG, "skip tag " + tag);
            return null;
        }
        String packageName = getAttribute(parser, "packageName");
        String className = getAttribute(parser, "className");
        // Items without both a package and a class name are dropped without a log.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        ContentValues values = new ContentValues();
        String container = getAttribute(parser, "container");
        if (TextUtils.isEmpty(container)) {
            container = CONTAINER_DESKTOP;
        }
        values.put("container", container);
        if (CONTAINER_DESKTOP.equals(container)) {
            // The screen value can be null when the attribute is missing.
            values.put("screen", getAttribute(parser, "screen"));
        }
        // Example: x="-1" on a grid of 4 columns becomes cellX "3". A missing x stays null.
        values.put("cellX", convertToDistanceFromEnd(getAttribute(parser, "x"), DeviceConfigs.getCellCountX()));
        values.put("cellY", convertToDistanceFromEnd(getAttribute(parser, "y"), DeviceConfigs.getCellCountY()));
        // Either helper may return null, and parse then skips the item.
        if ("favorite".equals(tag)) {
            return DefaultLayoutHelper.getAppShortcutValues(mLauncherActivityInfos, values, packageName, className, false);
        }
        return DefaultLayoutHelper.addAppWidget(values, packageName, className,
                getIntAttribute(parser, "spanX"), getIntAttribute(parser, "spanY"), mContext);
    }

    /** The attribute of that name in any namespace, or null. */
    private static String getAttribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Matches on the attribute's name alone, whatever its namespace. The first match wins.
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static int getIntAttribute(XmlPullParser parser, String name) {
        String value = getAttribute(parser, name);
        // A missing or empty span defaults to 1. A non-numeric value throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 1 : Integer.parseInt(value);
    }
}
