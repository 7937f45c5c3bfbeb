/*
 * Handles favorite tags by turning an app's packageName and className into a shortcut row through
 * DefaultLayoutHelper.getAppShortcutValues, using the launcher activities held by the context,
 * then continues with the next element.
 */
package com.miui.home.model.core.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.res.TypedArray
import android.text.TextUtils
import com.miui.home.common.R
import com.miui.home.model.core.install.DefaultLayoutHelper

/**
 * 桌面App快捷方式
 */
class ShortcutNode : ItemNode() {

    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addAppShortcut(context.mContentValuesList, mValues, mTypedArray, context.mAllApps)
        parseNext(context)
    }

    private fun addAppShortcut(
        values: ArrayList<ContentValues>,
        favoriteValues: ContentValues?,
        ta: TypedArray?,
        appList: Collection<LauncherActivityInfo>
    ) {
        val mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        val packageName = ta?.getString(R.styleable.Favorite_packageName)
        val className = ta?.getString(R.styleable.Favorite_className)

        // TextUtils.isEmpty covers both null and empty, so an element lacking either name adds
        // nothing.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return
        }

        // retained defaults to false and is passed on as needUpdateInIdle; a null result from the
        // helper adds no row.
        val needUpdateInIdle = ta != null && ta.getBoolean(R.styleable.Favorite_retained, false)
        val contentValues =
            DefaultLayoutHelper.getAppShortcutValues(appList, favoriteValues, packageName, className, needUpdateInIdle)
        contentValues?.let { values.add(it) }
    }

}
