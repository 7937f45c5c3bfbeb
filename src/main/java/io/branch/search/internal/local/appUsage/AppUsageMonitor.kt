package io.branch.search.internal.local.appUsage

import android.Manifest
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.branch.search.BranchSearch2
import io.branch.search.BranchSharedPrefs
import io.branch.search.CoroutineScopes
import io.branch.search.ThreadUtils
import io.branch.search.UsageStatsQuery
import io.branch.search.UsageStatsSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicLong

/**
 * App usage monitor
 */
internal class AppUsageMonitor @JvmOverloads constructor(
    private val branchSearch: BranchSearch2,
    private val scope: CoroutineScope = CoroutineScopes.defaultScope()
): LifecycleObserver {

    /**
     * Last save time. (When was the last time app usages were saved).
     */
    private val lastSaveTime = AtomicLong(getPreferences().getLong(KEY_APP_USAGES_LAST_SAVE_TIME, System.currentTimeMillis()))

    fun getLastSaveTime(): Long = lastSaveTime.get()
    fun setLastSaveTime(l: Long) {
        // apply() writes to disk asynchronously, while the in-memory value below is updated at
        // once for readers in this process.
        val editor = getPreferences().edit()
        editor.putLong(KEY_APP_USAGES_LAST_SAVE_TIME, l)
        editor.apply()
        lastSaveTime.set(l)
    }

    init {
        registerLifecycleObserver()
    }

    fun isUsageAccessGranted(context: Context): Boolean = hasUsageAccess(context)

    private fun getPreferences(): SharedPreferences =
            BranchSharedPrefs.get(branchSearch.applicationContext, BranchSharedPrefs.Files.analytics)

    private fun createUsageSource(): UsageStatsSource {
        return UsageStatsSource(
            branchSearch.applicationContext.getSystemService(Context.USAGE_STATS_SERVICE)
                            as UsageStatsManager)
    }

    private fun registerLifecycleObserver() {
        // Lifecycle observers must be changed on the main thread. Removing first keeps this
        // instance from being added twice if registration runs again.
        ThreadUtils.runOnMainThread(Runnable {
            // Make sure to only register once.
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        // Only proceed when a local interface is available and tracking is not opted out.
        branchSearch.localInterface
            ?.takeIf { !branchSearch.branchConfiguration.isOptedOut }
            ?.let { service ->
                // Make sure the access is granted.
                val context = branchSearch.applicationContext

                if (isUsageAccessGranted(context)) {
                    // Captured before the coroutine starts, so the saved window is exactly [start,
                    // end] even if the save runs late.
                    val end = System.currentTimeMillis()
                    val start = getLastSaveTime()
                    // Snapshot of the package list at this start; packages added later join the
                    // next window.
                    val packages = branchSearch.packageProvider.packages.toSet()
                    with(UsageStatsQuery(createUsageSource(),
                            packages
                    )) {
                        scope.launch {

                            val repo = service.searchManager

                            // App usage.
                            repo.saveAppUsages(
                                this@with.queryAppUsages(start, end)
                            )

                            // App usage by day metadata.
                            repo.saveDailyAppUsages(
                                this@with.queryDailyAppUsages(start, end)
                            )

                            // Stored only after both saves finish, so if either throws, the next
                            // foreground start queries again from the old start. Using the
                            // captured end leaves no gap or overlap with the next window.
                            setLastSaveTime(end)
                        }
                    }
                }
            }
    }

    companion object {
        private const val KEY_APP_USAGES_LAST_SAVE_TIME = "app_usages_last_save_time"

        /**
         * @return whether the usage stats app op is allowed for the package of the given
         * [context], or is in its default mode and the usage stats permission is granted.
         */
        @JvmStatic
        fun hasUsageAccess(context: Context): Boolean {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
            // MODE_DEFAULT defers to the usage stats permission; it does not by itself grant access.
            return mode == AppOpsManager.MODE_ALLOWED || (mode == AppOpsManager.MODE_DEFAULT
                    && context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED)
        }
    }
}
