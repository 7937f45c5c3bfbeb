/*
 * Keeps operation icon records in memory, keyed by package name, and writes them through to a
 * persistent preference store. The single instance loads every stored, valid record when first
 * used. updateList compares the incoming list with the cache: new or changed records are saved,
 * and records that are replaced or gone are handled by removeIfNeed. removeIfNeed disables a
 * record that must keep its local data and deletes the rest from both the map and the store.
 * Writes synchronize on the instance, while get and getAll read the concurrent map without taking
 * the lock.
 */
package com.miui.home.launcher.operationicon

import android.util.Log
import com.google.gson.GsonBuilder
import com.miui.home.common.BaseSharePreference
import com.squareup.moshi.Moshi
import java.util.concurrent.ConcurrentHashMap

class OperationIconCache private constructor() {

    private val iconSp = OperationIconSharePref()
    /**
     * Concurrent, so get and getAll can read without the instance lock while synchronized writers
     * change the map.
     */
    private val iconCache = ConcurrentHashMap<String, OperationIconInfo>()

    init {
        // getAllOperationIcon has already left out entries that fail to parse or are invalid, so
        // only valid records are loaded here.
        iconCache.putAll(iconSp.getAllOperationIcon())
    }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconCache()
        }
    }

    fun get(packageName: String?): OperationIconInfo? {
        packageName ?: return null
        return iconCache[packageName]
    }

    @Synchronized
    fun update(iconInfo: OperationIconInfo) {
        // An invalid record is ignored: nothing is saved, and any existing entry for the package
        // stays as it is.
        if(!iconInfo.isValid()) {
            return
        }
        save(iconInfo)
        // The intent is refreshed on the same object that save has just put into the map.
        iconInfo.updateDeepLinkIntent()
    }

    @Synchronized
    fun updateList(iconInfoList: List<OperationIconInfo>) {
        val toUpdateList = ArrayList<OperationIconInfo>()
        val toRemoveList = ArrayList<OperationIconInfo>()
        getDiffIconInfo(iconInfoList, toUpdateList, toRemoveList)
        val currentTime = System.currentTimeMillis()
        // Removals must run before updates. When a package is both replaced and removed, the new
        // record is saved last, so a later removal cannot delete or disable it.
        toRemoveList.forEach {
            removeIfNeed(it, currentTime)
        }
        toUpdateList.forEach {
            update(it)
        }
    }

    private fun getDiffIconInfo(iconInfos: List<OperationIconInfo>, toUpdateList: MutableList<OperationIconInfo>, toRemoveList: MutableList<OperationIconInfo>) {
        // A copy is used so that removing matched keys leaves the live cache alone. Whatever keys
        // remain belong to packages missing from the incoming list, and they become removals.
        val clone = HashMap<String, OperationIconInfo>(this.iconCache)
        for (iconInfo in iconInfos) {
            val cacheIconInfo = clone.remove(iconInfo.packageName)
            if (cacheIconInfo == null) {
                toUpdateList.add(iconInfo)
            } else if (cacheIconInfo != iconInfo || !cacheIconInfo.isEnable) {
                // Within the same operation plan, the incoming record keeps the cached isOpenDp
                // flag, so a deep link that was already opened is not marked unopened again.
                if (cacheIconInfo.isSameOperatePlan(iconInfo)) {
                    iconInfo.isOpenDp = cacheIconInfo.isOpenDp
                }
                toUpdateList.add(iconInfo)
                toRemoveList.add(cacheIconInfo)
            }
        }
        toRemoveList.addAll(clone.values)
    }

    fun getAll(): ArrayList<OperationIconInfo> {
        // Returns a snapshot list, so callers can iterate it while the cache changes.
        return ArrayList(iconCache.values)
    }

    @Synchronized
    fun clearExpiredData() {
        val currentTime = System.currentTimeMillis()
        // A ConcurrentHashMap iterator tolerates remove during the loop without throwing
        // ConcurrentModificationException.
        iconCache.forEach {
            removeIfNeed(it.value, currentTime)
        }
    }

    fun removeIfNeed(packageName: String?) {
        val iconInfo = get(packageName) ?: return
        removeIfNeed(iconInfo, System.currentTimeMillis())
    }

    private fun removeIfNeed(iconInfo: OperationIconInfo, currentTime: Long) {
        // A record that must retain local data stays in the map and is only marked disabled.
        // Otherwise it is deleted from both the store and the map.
        if (iconInfo.isRetainLocalData(currentTime)) {
            iconInfo.syncIconEnableState(false)
        } else {
            remove(iconInfo.packageName)
        }
    }

    @Synchronized
    private fun remove(packageName: String?): OperationIconInfo? {
        packageName ?: return null
        iconSp.remove(packageName)
        return iconCache.remove(packageName)
    }

    private fun save(iconInfo: OperationIconInfo) {
        val packageName = iconInfo.packageName
        // A record with a null package name is neither cached nor persisted.
        packageName?.let {
            iconCache[it] = iconInfo
            iconSp.save(iconInfo)
        }
    }

    private class OperationIconSharePref : BaseSharePreference("operation_icon_sp") {

        private var gson = GsonBuilder().create()

        fun getAllOperationIcon(): HashMap<String, OperationIconInfo> {
            val result = HashMap<String, OperationIconInfo>()
            val moshi = Moshi.Builder().build()
            val expiredList = ArrayList<String>()
            // Entries with null values are skipped. Entries that fail to parse or are invalid are
            // never put into result.
            preferences.all?.forEach {
                val key = it.key
                val value = it.value ?: return@forEach
                val iconInfo = OperationIconManager.generateIconInfo(value.toString(), moshi) ?: run {
                    expiredList.add(key)
                    return@forEach
                }
                if(!iconInfo.isValid()) {
                    expiredList.add(key)
                    return@forEach
                }
                result[key] = iconInfo
                // The deep link intent is prepared at load time, so a click can reuse it.
                iconInfo.updateDeepLinkIntent()
            }
            expiredList.forEach {
                result.remove(it)
            }
            return result
        }

        fun save(iconInfo: OperationIconInfo) {
            val packageName = iconInfo.packageName
            packageName?.let {
                try {
                    // Stored as Gson JSON under the package name and read back through
                    // generateIconInfo with Moshi. A failure is only logged, so the map can hold a
                    // record that was never persisted.
                    putString(it, gson.toJson(iconInfo))
                } catch (e: Exception) {
                    Log.e("OperationIconCache","save icon sp error=${e.message}")
                }
            }
        }
    }
}
