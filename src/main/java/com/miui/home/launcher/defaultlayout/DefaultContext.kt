/*
 * Holds the state every node shares while one layout XML resource is parsed: the pull parser, the
 * database and app data passed in, and the list that nodes append rows to. The constructor opens
 * the resource and moves the parser to the favorites root. Nodes then call nextToken to reach each
 * start tag, read its attributes through getCurrentTypedArray and may skip it with
 * skipCurrentToken, and destroy closes the parser at the end.
 */
package com.miui.home.launcher.defaultlayout

import android.appwidget.AppWidgetHost
import android.content.ContentValues
import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.database.sqlite.SQLiteDatabase
import android.util.AttributeSet
import android.util.Xml
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.launcher.utils.LauncherFastXmlSerializer
import org.xmlpull.v1.XmlPullParser

class DefaultContext(db: SQLiteDatabase, layoutResId: Int, context: Context, appWidgetHost: AppWidgetHost, allApps : Collection<LauncherActivityInfo>) {
    public val parser: XmlResourceParser = Application.getInstance().resources.getXml(layoutResId)
    public val mDb: SQLiteDatabase = db
    public val mContext: Context = context
    public val mAppWidgetHost: AppWidgetHost = appWidgetHost
    public val mAllApps: Collection<LauncherActivityInfo> = allApps
    public val mContentValuesList: ArrayList<ContentValues> = ArrayList()
    public var mCurrentToken : String? = null
        private set
    /**
     * Initialized before the init block runs, so it records the depth from before beginDocument
     * moves the parser.
     */
    private var mTotalDepth: Int = parser.depth
    private var mCurrentIndex = 0
    private val mPackageManager: PackageManager = context.packageManager
    private val mAttrs: AttributeSet = Xml.asAttributeSet(parser)

    init {
        LauncherFastXmlSerializer.beginDocument(parser, "favorites")
    }

    /**
     * Returns only start tag names and recurses past text and end tags. It returns null once the
     * previous event was END_DOCUMENT, or was an END_TAG no deeper than mTotalDepth.
     */
    fun nextToken(): String? {
        if (!checkNotEnd(mCurrentIndex)) {
            return null
        }
        try {
            mCurrentIndex = parser.next()
        }
        catch (e: Exception) {
            throw RuntimeException("default layout next token is error")
        }
        if (mCurrentIndex != XmlPullParser.START_TAG) {
            return nextToken()
        }
        mCurrentToken = parser.name
        return mCurrentToken
    }

    private fun checkNotEnd(pos: Int) : Boolean {
        return (pos != XmlPullParser.END_TAG || parser.depth > mTotalDepth) && pos != XmlPullParser.END_DOCUMENT
    }

    public fun getCurrentTypedArray(): TypedArray {
        return Application.getInstance().obtainStyledAttributes(mAttrs, R.styleable.Favorite)
    }

    /**
     * Requires the parser to sit on a start tag and leaves it on the matching end tag; for
     * <a><b/></a>, starting at a, the count goes 1, 2, 1, 0.
     */
    public fun skipCurrentToken() {
        check(parser.eventType == XmlPullParser.START_TAG)
        var skipDepth = 1
        while (skipDepth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> skipDepth--
                XmlPullParser.START_TAG -> skipDepth++
            }
        }
    }

    fun destroy() {
        parser.close()
        NodeFactory.destroy()
    }
}
