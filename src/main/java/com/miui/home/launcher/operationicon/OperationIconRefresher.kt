/*
 * Throttles and performs launcher icon refreshes for operation icons. refreshIcon passes at most
 * once per five minutes of elapsed realtime. On a background task it compares the enabled cached
 * icons with the ones the provider recorded, prunes stale records, and asks the launcher model to
 * reload icons for the affected packages, grouped by user. lastRefreshTime is set only when that
 * task finishes, so calls that arrive before then still pass the throttle.
 */
package com.miui.home.launcher.operationicon

import android.os.SystemClock
import android.os.UserHandle
import com.miui.home.model.api.ILauncherModel
import com.miui.home.library.utils.AsyncTaskExecutorHelper

class OperationIconRefresher private constructor() {

    /**
     * Volatile because it is written on the background task and read on the calling thread.
     */
    @Volatile
    private var lastRefreshTime: Long = 0

    fun refreshIcon(launcherModel: ILauncherModel) {
        val currentExecuteTime = SystemClock.elapsedRealtime()
        // The limit is 300000 ms: a call at 1200000 after a run stamped 1000000 differs by 200000
        // and returns. The initial 0 lets the first call through unless it comes less than five
        // minutes after boot.
        if (currentExecuteTime - lastRefreshTime < TIME_REFRESH_ICON_DELAY) {
            return
        }

        AsyncTaskExecutorHelper.execParallel {
            val currentTimeMillis = System.currentTimeMillis()

            getNotifyRefreshIconPkg(currentTimeMillis).let {
                if (it.isNotEmpty()) {
                    OperationIconProvider.instance.removeInvalidIconInfo(currentTimeMillis)
                    refresh(launcherModel, it)
                }
            }

            lastRefreshTime = currentExecuteTime
        }
    }

    private fun refresh(launcherModel: ILauncherModel, refreshPkgs: List<String>) {
        getPackageIconsUpdateMap(launcherModel, refreshPkgs).forEach {
            launcherModel.onPackageIconsUpdated(it.value, it.key)
        }
    }

    private fun getPackageIconsUpdateMap(
        launcherModel: ILauncherModel,
        refreshPkgs: List<String>
    ): HashMap<UserHandle, HashSet<String>> {
        val map = HashMap<UserHandle, HashSet<String>>()
        launcherModel.allAppList?.allAppsList?.forEach {
            if (refreshPkgs.contains(it.packageName)) {
                // Packages are grouped per user because onPackageIconsUpdated takes one user per
                // call.
                val keySet = map.getOrPut(it.user) { HashSet() }
                keySet.add(it.packageName)
            }
        }
        return map
    }

    private fun getNotifyRefreshIconPkg(currentTimeMillis: Long): List<String> {
        val needRefresh = mutableListOf<String>()
        val cachedIconList = getRefreshIcon(currentTimeMillis)
        val executedIconMap = OperationIconProvider.instance.getExecutedIconMap()

        cachedIconList.forEach { newIcon ->
            val oldIcon = executedIconMap.remove(newIcon.packageName)
            if (oldIcon == null || oldIcon != newIcon) {
                newIcon.packageName?.let {
                    needRefresh.add(it)
                }
            }
        }

        // Those leftovers also need a refresh. For example, enabled [a changed, b unchanged] and
        // recorded {b, c} give [a, c].
        needRefresh.addAll(executedIconMap.keys)

        return needRefresh
    }

    private fun getRefreshIcon(currentTimeMillis: Long): List<OperationIconInfo> {
        return OperationIconCache.instance.getAll()
            .filter { it.iconEnable(currentTimeMillis) }
    }

    companion object {
        private const val TIME_REFRESH_ICON_DELAY = 5 * 60 * 1000

        val instance: OperationIconRefresher by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconRefresher()
        }
    }

}
