/*
 * Adds an app shortcut row for a favorite token by passing the package, the class, a flag and the
 * context's app list to DefaultLayoutHelper.getAppShortcutValues.
 */
package com.miui.home.launcher.defaultlayout

import android.content.ContentValues
import android.content.Intent
import android.content.pm.LauncherActivityInfo
import android.content.res.TypedArray
import android.text.TextUtils
import com.miui.home.model.core.install.DefaultLayoutHelper

class ShortcutNode : ItemNode() {
    override fun parse(context: DefaultContext) {
        super.parse(context)
        mTypedArray = context.getCurrentTypedArray()
        addAppShortcut(context.mContentValuesList, mValues, mTypedArray, context.mAllApps)
        parseNext(context)
    }

    private fun addAppShortcut(list: ArrayList<ContentValues>, values: ContentValues?, array: TypedArray?, apps: Collection<LauncherActivityInfo?>) {
        Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)

        val pkgName = array?.getString(12)
        val className = array?.getString(1)
        // Both package (index 12) and class (index 1) are required. Without them no row is added,
        // but parse still continues to the next token.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
            return
        }
        // A null array gives null here, and b == true turns that into false.
        val b = array?.getBoolean(16, false)
        val appValues = DefaultLayoutHelper.getAppShortcutValues(apps, values, pkgName, className, b == true)
        if (appValues != null) {
            list.add(appValues)
        }
    }
}
