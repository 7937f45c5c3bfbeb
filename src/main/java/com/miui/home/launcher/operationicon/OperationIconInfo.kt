/*
 * Holds one app's operation icon plan, read from JSON, and decides whether its icon and its deep
 * link may be used at a given time. iconEnable combines the isEnable flag, the required-field
 * check in isValid and the icon time window. dpEnable builds on iconEnable and adds the deep-link
 * window, a non-empty link and the not-yet-opened flag. updateDeepLinkIntent parses the link into
 * an Intent and keeps it only if a matching activity resolves. syncOpenDpState and
 * syncIconEnableState write the changed object back to OperationIconCache, off the main thread
 * when called from it.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.miui.home.launcher.Application
import com.miui.home.library.utils.AsyncTaskExecutorHelper

/**
 * default value Used to prevent errors during json serialization
 */

data class OperationIconInfo(
    val packageName: String? = null,//app包名
    val operateId: Int? = null,//运营方案id
    private val icon: String? = null,//网络图标
    var localIconUri: String? = null,//本地图标uri
    val iconId: String? = null,//图标id
    private val iconStartTimestamp: Long? = null,//图标生效时间
    private val iconEndTimestamp: Long? = null,//图标过期时间
    val delayDeepLink: String? = null,//深度链接uri
    val delayDeepLinkType: Int = 2,//延迟跳转深度链接对应的跳转类型（1：直接跳转 2：延迟跳转）
    private val dpStartTimestamp: Long? = null,//深度链接生效时间
    private val dpEndTimestamp: Long? = null,//深度链接过期时间
    val exposeCheckInterval: Int? = 5000,//曝光检测间隔时间
    val exposeIntervalSec: Int? = 180//曝光缓存间隔时间
) {
    var isOpenDp: Boolean = false//是否已经打开DP

    /**
     * generateIconInfo sets originData to the raw JSON. OperationIconManager compares it with
     * incoming JSON to tell whether the plan changed.
     */
    @Transient
    var originData: String? = null//原始数据 （非持久化字段）

    @Transient
    var delayDeepLinkIntent: Intent? = null

    @Transient
    var lastExposeTimestamp: Long = 0L//数据已曝光的时间点 （非持久化字段）

    /**
     * Also serialized. OperationIconManager sets it back to true when the same raw data arrives
     * again.
     */
    var isEnable: Boolean = true //指示icon是否可用

    /**
     * Only operateId is compared, so two plans that both have a null id count as the same plan.
     */
    fun isSameOperatePlan(newIcon: OperationIconInfo): Boolean {
        return this.operateId == newIcon.operateId
    }

    fun updateDeepLinkIntent() {
        if (this.isOpenDp) return
        if (delayDeepLink.isNullOrEmpty()) return
        // A null dpEndTimestamp becomes 0, so the link counts as expired. The start time is not
        // checked here.
        if (System.currentTimeMillis() > (dpEndTimestamp ?: 0L)) return
        // This can assign null when parsing or resolution fails, which clears any earlier intent.
        this.delayDeepLinkIntent = generateDeepLinkIntent()
    }

    fun generateDeepLinkIntent(): Intent? {
        delayDeepLink ?: return null
        try {
            // A malformed URI throws here; the catch below logs it and the method returns null.
            val deepLinkIntent = Intent.parseUri(delayDeepLink, Intent.URI_INTENT_SCHEME)
            deepLinkIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            return deepLinkIntent.let {
                if (isDpIntentAvailable(it)) return@let it
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "generateDeepLinkIntent error=${e.message}")
        }
        return null
    }

    /**
     * 1.目标Activity存在且可用
     * 2.目标Activity已导出或属于本应用
     * 3.目标Activity的包名与本图标的包名一致
     */
    private fun isDpIntentAvailable(deepLinkIntent: Intent): Boolean {
        val pm = Application.getInstance().packageManager
        pm.queryIntentActivities(deepLinkIntent, 0).forEach {
            // The first resolved activity that is enabled, is exported or belongs to the
            // launcher's own package, and matches this icon's packageName, makes the result true.
            // No match gives false.
            if (it.activityInfo?.enabled == true && (it.activityInfo.exported || TextUtils.equals(
                    it.activityInfo.packageName,
                    Application.getInstance().packageName
                )) && TextUtils.equals(it.activityInfo.packageName, packageName)
            ) return true
        }
        return false
    }

    fun isValid(): Boolean {
        // localIconUri is filled in by OperationIconManager after a download, so data parsed from
        // JSON alone fails this check until that happens.
        if (packageName.isNullOrEmpty()) return false
        if (operateId == null) return false
        if (localIconUri.isNullOrEmpty()) return false
        if (iconStartTimestamp == null) return false
        if (iconEndTimestamp == null) return false
        return true
    }


    fun syncOpenDpState(isOpenDp: Boolean) {
        this.isOpenDp = isOpenDp
        runAsyncIfNeed {
            OperationIconCache.instance.update(this)
        }
    }

    fun syncIconEnableState(isEnable: Boolean) {
        this.isEnable = isEnable
        runAsyncIfNeed {
            OperationIconCache.instance.update(this)
        }
    }

    /**
     * On the main thread the cache write runs on the parallel executor, so the call returns before
     * it finishes. On other threads it runs synchronously.
     */
    private fun runAsyncIfNeed(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AsyncTaskExecutorHelper.execParallel(runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * 判定指定时间内icon本地数据是否保留
     * 保留条件：
     * 1.dp已打开
     * 2.延迟DP可用
     * 3.dp未过期
     */
    fun isRetainLocalData(timestamp: Long) = isOpenDp
            && delayDeepLinkType == 2
            && !delayDeepLink.isNullOrEmpty()
            && isInDpExpiryDate(timestamp)


    /**
     * Icon设置是否可用
     */
    fun iconEnable(timestamp: Long): Boolean {
        // The non-short-circuit and means all three checks are evaluated on every call.
        return this.isEnable and
                isValid() and
                isInIconExpiryDate(timestamp)
    }

    /**
     * Icon 的 Dp设置是否可用 (前提条件是Icon提供Dp)
     * 1.dp没打开
     * 2.dp链接不为空
     * 3.dp未过期
     */
    fun dpEnable(timestamp: Long):Boolean {
        // 默认icon和dp的设置是匹配的 所以当icon不可用时那dp也不可用
        return iconEnable(timestamp) and
                // Since iconEnable is the first operand, the deep link is never enabled while the
                // icon is disabled.
                !isOpenDp and
                isInDpExpiryDate(timestamp) and
                !delayDeepLink.isNullOrEmpty()
    }

    /**
     * 条件：数据在iconStartTimestamp之后且在iconEndTimestamp之前
     */
    private fun isInIconExpiryDate(timestamp: Long): Boolean {
        val timeStampOfEnd = iconEndTimestamp ?: 0L
        val timeStampOfBegin = iconStartTimestamp ?: 0L
        // Both bounds are strict, and a missing bound becomes 0. For example, with start 1000 and
        // end 2000, 1500 is inside while 1000 and 2000 are outside. A missing end means the icon
        // is never in range.
        return (timestamp < timeStampOfEnd) and (timestamp > timeStampOfBegin)
    }


    /**
     * 条件：数据在dpStartTimestamp之后且在dpEndTimestamp之前
     */
    private fun isInDpExpiryDate(timestamp: Long): Boolean {
        val timeStampOfEnd = dpEndTimestamp ?: 0L
        val timeStampOfBegin = dpStartTimestamp ?: 0L
        // Same strict rule for the deep link: a null dpEndTimestamp means the link is never in
        // range.
        return (timestamp < timeStampOfEnd) and (timestamp > timeStampOfBegin)
    }

    companion object {
        private const val TAG = "OperationIconInfo"
    }
}
