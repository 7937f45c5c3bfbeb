/*
 * Builds a workspace layout parser whose layout XML comes from an in-memory string instead of from
 * layout resources. The constructor gives the parent an empty layout-id list and keeps the string.
 * parseLayoutNode runs that string through a pull parser when it is non-empty, and otherwise hands
 * off to the parent's parsing.
 */
package com.miui.home.model.core.install;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CloudXmlAutoInstallsLayout extends OthersInRomConfigParser {
    private final String mXmlSource;
    public CloudXmlAutoInstallsLayout(Context context, AppWidgetHost appWidgetHost, Resources sourceRes, String rootTag, Collection<LauncherActivityInfo> launcherActivityInfos, String xmlSource) {
        super(context, appWidgetHost, sourceRes, new ArrayList(), rootTag, launcherActivityInfos);
        this.mXmlSource = xmlSource;
    }

    protected void parseLayoutNode(SQLiteDatabase db) throws XmlPullParserException, IOException {
        // A null or empty string takes the inherited parsing path, so this subclass changes
        // behaviour only when it actually holds XML text.
        if (TextUtils.isEmpty(this.mXmlSource)) {
            super.parseLayoutNode(db);
            return;
        }
        saveLayoutLog("parse default workspace from mishow clound");
        parse(getXmlPullParser(), db);
    }

    private XmlPullParser getXmlPullParser() throws XmlPullParserException {
        // Each call creates a new parser that reads the whole string from its start.
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(this.mXmlSource));
        return parser;
    }
}
