/*
 * Builds the list of launchable apps for safe mode, either from a launcher-apps provider (filtered
 * and sorted) or from a plain package manager query as a fallback. Both load paths hold the same
 * mutex while they clear the shared list, refill it and return an unmodifiable copy, so callers
 * never see it half rebuilt. Sorting ranks apps by a per-package value read from a resource array,
 * then by the label's first character, converted to pinyin under simplified Chinese.
 */
package com.miui.home.safemode.model

import android.content.Context
import android.content.Intent
import android.util.Log
import android.text.TextUtils
import com.github.promeg.pinyinhelper.Pinyin
import com.miui.home.safemode.Build
import com.miui.home.safemode.R
import com.miui.home.safemode.SafeModeManager
import kotlinx.coroutines.sync.Mutex
import java.util.Collections
import java.util.Locale

object AppViewModel {
    private val mLock: Mutex = Mutex(false)
    private val mAppInfoData = ArrayList<SafeAppInfo>()
    /**
     * Created on the first loadApps call from the application context and then reused, so its
     * cached activity list survives between calls.
     */
    private var mProvider: SafeLauncherAppsProvider? = null


    suspend fun loadApps(context: Context, fresh: Boolean): List<SafeAppInfo> {
        Log.d("AppViewModel", "loadApps: fresh $fresh ")
        mLock.lock()
        try {
            if (null == mProvider) {
                mProvider = SafeLauncherAppsProvider(context.applicationContext)
            }
            mAppInfoData.clear()
            mProvider?.let { provider ->
                if (fresh || provider.allLauncherActivityInfo.isEmpty()) {
                    // Reloads only when asked or when the cache is empty; otherwise the earlier
                    // query result is reused.
                    provider.loadApps()
                }
                for (launcherActivityInfo in provider.allLauncherActivityInfo) {
                    if (SafeAppFilter.shouldShowApp(launcherActivityInfo.componentName)) {
                        mAppInfoData.add(
                            SafeAppInfo(
                                launcherActivityInfo, null, launcherActivityInfo.user,
                            ),
                        )
                    }
                }
                sortIcons()
            }
            // Copying before wrapping keeps later clears of the shared list from changing what
            // callers hold.
            return Collections.unmodifiableList(ArrayList(mAppInfoData))
        } finally {
            mLock.unlock()
        }
    }


    suspend fun loadAppsBackup(context: Context): List<SafeAppInfo> {
        Log.d("AppViewModel", "loadAppsBackup: ")
        mLock.lock()
        try {
            val packageManager = context.packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val resolveInfos = packageManager.queryIntentActivities(mainIntent, 0)
            mAppInfoData.clear()
            if (resolveInfos != null && resolveInfos.isNotEmpty()) {
                for (resolveInfo in resolveInfos) {
                    // Like loadApps, this path starts from an empty list, but it adds every
                    // result without filtering or sorting.
                    mAppInfoData.add(SafeAppInfo(null, resolveInfo, null))
                }
            }
            return Collections.unmodifiableList(ArrayList(mAppInfoData))
        } finally {
            mLock.unlock()
        }
    }


    private fun sortIcons() {
        mAppInfoData.sortWith { a: SafeAppInfo, b: SafeAppInfo ->
            val sortValueA = sortValue(a)
            val sortValueB = sortValue(b)
            if (sortValueA == sortValueB) {
                // Equal ranks fall back to the first-character code; an entry without info counts
                // as an empty label and gets 0, sorting first.
                toPinYin(a.info?.label ?: "").compareTo(toPinYin(b.info?.label ?: ""))
            } else {
                sortValueA.compareTo(sortValueB)
            }
        }
    }

    private fun sortValue(info: SafeAppInfo): Int {
        // The contacts activity keeps the default rank instead of its package's top-icon rank
        if (info.info?.componentName?.className?.contains("com.android.contacts.activities.PeopleActivity") == true) {
            return 10
        }
        // Packages missing from the resource array get rank 10, and lower ranks sort first.
        return mTopIcons[info.info?.applicationInfo?.packageName ?: ""] ?: 10
    }

    /**
     * Each entry has the form package:rank, so a rank of 1 puts that package before any unlisted
     * app at 10. Entries without exactly one colon, or with a non-numeric rank, are skipped. If
     * SafeModeManager.context is null when the object initializes, the map stays empty.
     */
    private val mTopIcons = HashMap<String, Int>().apply {
        val topIconPkgs = if (Build.IS_INTERNATIONAL_BUILD) {
            SafeModeManager.context?.resources?.getStringArray(
                R.array.top_icons_intl
            )
        } else {
            SafeModeManager.context?.resources?.getStringArray(R.array.top_icons_domestic)
        }
        topIconPkgs?.forEach { item ->
            val itemSplit = item.split(":")
            if (itemSplit.size == 2) {
                val pkg = itemSplit[0]
                val value = itemSplit[1].toIntOrNull()
                if (value != null) {
                    put(pkg, value)
                }
            }
        }
    }


    private fun toPinYin(charSequence: CharSequence): Int {

        if (TextUtils.isEmpty(charSequence)) {
            return 0
        }
        // Only the first character counts, so labels that share it keep their provider order
        // because the sort is stable.
        var parseInt = charSequence[0].code
        if (Locale.getDefault() == Locale.SIMPLIFIED_CHINESE && charSequence.isNotEmpty()) {
            if (Pinyin.isChinese(charSequence[0])) {
                // A Chinese first character becomes the first letter of its pinyin, so it sorts
                // among Latin labels starting with that letter.
                parseInt = Pinyin.toPinyin(charSequence.toString(), "")[0].code
            }
        }
        return parseInt
    }
}
