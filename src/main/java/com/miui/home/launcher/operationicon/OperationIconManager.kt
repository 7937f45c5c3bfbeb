/*
 * Singleton that parses operation icon JSON with Moshi into OperationIconInfo objects and stores
 * them in OperationIconCache. updateIconInfo handles one app's progress update by removing its
 * cache entry, refreshing the existing entry, or storing a newly parsed plan. updateIconInfoList
 * applies a full JSON list to the cache. Parse failures are logged and return null, and callers
 * then skip the update.
 */
package com.miui.home.launcher.operationicon

import android.util.Log
import com.miui.home.data.ProgressUpdateParams
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OperationIconManager private constructor() {

    companion object {
        private const val TAG = "OperationIconManager"
        /**
         * The synchronized lazy creates only one instance, even when first accessed from several
         * threads.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconManager()
        }

        /**
         * A new Moshi is built on each call. Malformed JSON is caught and returns null, and
         * callers then skip the update.
         */
        private fun generateIconInfoList(allData: String): List<OperationIconInfo>? {
            return try {
                val moshi = Moshi.Builder().build()
                val listType = Types.newParameterizedType(
                    List::class.java, OperationIconInfo::class.java
                )
                val result: List<OperationIconInfo>? =
                    moshi.adapter<List<OperationIconInfo>>(listType).fromJson(allData)
                result
            } catch (e: Exception) {
                Log.e(TAG, "generateIconInfoList error=${e.message}")
                null
            }
        }

        /**
         * originData keeps the exact input string so later updates can be matched by string
         * equality. The default argument builds a new Moshi unless one is passed in.
         */
        fun generateIconInfo(iconInfoJson: String, mosh: Moshi = Moshi.Builder().build()): OperationIconInfo? {
            return try {
                mosh.adapter(OperationIconInfo::class.java).fromJson(iconInfoJson)?.apply {
                    this.originData = iconInfoJson
                }
            } catch (e: Exception) {
                Log.e(TAG, "generateIconInfo error=${e.message}")
                 null
            }
        }
    }

    fun updateIconInfo(params: ProgressUpdateParams?, isFirstAdd: Boolean) {
        params ?: return
        Log.d(
            TAG, "updateIconInfo status=${params.status},isFirstAdd=${isFirstAdd}"
                    + ",fromIntent=${params.isFromIntentSource},iconUri=${params.iconUri},\n iconInfo=${params.operationIconInfo}"
        )
        if (params.operationIconInfo.isNullOrEmpty()) { //运营方案为空时：满足条件则移除该app的缓存数据
            // Cached data is removed only when all three conditions hold; otherwise an empty plan
            // leaves the cache untouched.
            if (isFirstAdd && params.status == -1 && params.isFromIntentSource) {
                OperationIconCache.instance.removeIfNeed(params.packageName)
            }
            return
        } else { //运营方案不为空时执行的动作

            //iconUri为空则不操作
            if (params.iconUri == null) return

            val latestIconInfo = OperationIconCache.instance.get(params.packageName)

            // 1.和原数据一致时仅在不可用或iconUri变化时更新 2.和原数据不一致时转换最新数据并覆盖
            if (latestIconInfo?.originData == params.operationIconInfo) {
                // Identical repeated updates cause no cache write. Only a disabled entry or a
                // changed URI triggers one.
                if (!latestIconInfo.isEnable || latestIconInfo.localIconUri != params.iconUri?.toString()) {
                    latestIconInfo.isEnable = true //置为可用状态
                    updateProgressIconInfo(params.iconUri?.toString(), latestIconInfo)
                }
            } else {
                params.operationIconInfo?.let {
                    // If parsing fails the update is dropped and the cached entry stays as it was.
                    val iconInfo = generateIconInfo(it) ?: return@let
                    // 同一运营方案且为延迟跳转时沿用原数据是否已打开dp的状态
                    if (latestIconInfo != null
                        && latestIconInfo.isSameOperatePlan(iconInfo)
                        && iconInfo.delayDeepLinkType == 2
                    ) {
                        // For example, if the cached plan and the new one share an operateId and
                        // use type 2, an already-opened link stays marked opened and is not
                        // offered again. A new operateId starts with isOpenDp false.
                        iconInfo.isOpenDp = latestIconInfo.isOpenDp
                    }
                    updateProgressIconInfo(params.iconUri?.toString(), iconInfo)
                }
            }
        }
    }


    /**
     * This mutates the passed object. For an existing entry that is the instance returned by the
     * cache.
     */
    private fun updateProgressIconInfo(localUri: String?, iconInfo: OperationIconInfo) {
        iconInfo.localIconUri = localUri
        OperationIconCache.instance.update(iconInfo)
    }

    /**
     * @param allData 更新全部的运营图标数据(以下3点需要注意）
     * 1.可能为空字符串 当为空时不做处理
     * 2.可能是破损数据 导致数据无法解析
     * 3.当新数据为空列表时 清除已过期的数据
     */
    fun updateIconInfoList(allData: String?) {
        if (allData.isNullOrEmpty()) return
        val newList = generateIconInfoList(allData) ?: return
        // An empty JSON list only prunes expired entries rather than clearing everything. A
        // non-empty list goes to updateList.
        if (newList.isEmpty()) {
            OperationIconCache.instance.clearExpiredData()
        } else {
            OperationIconCache.instance.updateList(newList)
        }
    }
}
