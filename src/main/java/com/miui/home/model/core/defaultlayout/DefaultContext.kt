/*
 * Holds the state for parsing one default layout XML resource. That state is the pull parser moved
 * to the favorites root, the ContentValues list that nodes append rows to, and the database,
 * widget host and app list passed through to nodes and nested includes. Nodes read the next tag
 * with nextToken, get its attributes with getCurrentTypedArray and can skip a subtree with
 * skipCurrentToken. destroy closes the parser and calls NodeFactory.destroy.
 */
package com.miui.home.model.core.defaultlayout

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
import com.miui.home.common.ContextProvider
import com.miui.home.common.R
import com.miui.launcher.utils.LauncherFastXmlSerializer
import org.xmlpull.v1.XmlPullParser

class DefaultContext(
    val mDb: SQLiteDatabase,
    layoutId: Int,
    val mContext: Context,
    val mAppWidgetHost: AppWidgetHost,
    val mAllApps: Collection<LauncherActivityInfo>
) {

    val parser: XmlResourceParser
    val mContentValuesList: ArrayList<ContentValues>

    private var mTotalDepth: Int
    private var mCurrentIndex: Int

    private val mPackageManager: PackageManager
    private val mAttrs: AttributeSet

    var mCurrentToken: String? = null
        private set

    init {
        parser = ContextProvider.appContext.resources.getXml(layoutId)
        mContentValuesList = ArrayList()
        // Depth is read before beginDocument, so checkNotEnd stops at an end tag at or above this
        // starting depth, or at document end.
        mTotalDepth = parser.depth
        mCurrentIndex = 0
        mPackageManager = mContext.packageManager
        mAttrs = Xml.asAttributeSet(parser)

        LauncherFastXmlSerializer.beginDocument(parser, "favorites")
    }

    fun nextToken(): String? {
        // mCurrentIndex holds the last event read, so once the closing event has been seen every
        // further call returns null.
        if (!checkNotEnd(mCurrentIndex)) {
            return null
        }
        try {
            mCurrentIndex = parser.next()
            if (mCurrentIndex == XmlPullParser.START_TAG) {
                mCurrentToken = parser.name
                return mCurrentToken
            }
            // Text, end tags and other events are passed over by recursing until a start tag or
            // the end is reached.
            return nextToken()
        } catch (e: Exception) {
            throw RuntimeException("default layout next token is error")
        }
    }
    private fun checkNotEnd(eventType: Int): Boolean {
        return !((( (XmlPullParser.END_TAG == eventType) &&
                (parser.depth <= mTotalDepth) )
                || (XmlPullParser.END_DOCUMENT == eventType) ))
    }

    fun getCurrentTypedArray(): TypedArray {
        return ContextProvider.appContext.obtainStyledAttributes(mAttrs, R.styleable.Favorite)
    }

    fun skipCurrentToken() {
        // Must be called while on a start tag; returns with the parser on the matching end tag, so
        // the next nextToken reads past the whole subtree. Example: for <a><b/></a> depth goes 1,
        // 2, 1, 0 and stops at </a>.
        check(parser.eventType == XmlPullParser.START_TAG)
        var depth = 1
        while (true) {
            when (parser.next()) {
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> if (--depth == 0) {
                    return  // Close to the same tag, stop looking
                }
            }
        }
    }

    fun destroy() {
        parser.close()
        NodeFactory.destroy()
    }
}
