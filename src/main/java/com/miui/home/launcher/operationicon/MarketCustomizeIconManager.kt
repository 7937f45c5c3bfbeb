/*
 * Keeps the local cache of market-customized icon params in step with the icon IDs the system
 * reports, and turns a cached deeplink into a one-time launch intent. onLauncherResume posts
 * refreshCustomizeIcon to a background thread at most once per five minutes. That refresh drops
 * stale entries, broadcasts the changed packages and has the launcher model reload their icons per
 * user. getLaunchDpIntent marks the params as launched, saves them and reports the click to
 * CustomizeIconEventTracker.
 */
package com.miui.home.launcher.operationicon

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.UserHandle
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.icon.CustomIconParams
import com.miui.home.icon.utils.MarketIconUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.ShortcutInfo
import com.miui.home.model.api.ILauncherModel
import com.miui.home.model.api.IModel

object MarketCustomizeIconManager {

    private val localCache = MarketIconUtils.localCache
    private var lastRefreshTime: Long = 0

    operator fun get(key: String): CustomIconParams? {
        return localCache.get(key)
    }

    @JvmStatic
    fun onLauncherResume() {
        // A delay of 0 to 300000 ms (five minutes) skips the refresh. The first call, with
        // lastRefreshTime 0, refreshes, and so does a negative delay after the wall clock moves
        // back.
        val delay = System.currentTimeMillis() - lastRefreshTime
        if (delay in 0..300000) {
            return
        }
        BackgroundThread.post { refreshCustomizeIcon() }
        // Stamped on the calling thread right after posting, so a resume while a refresh is still
        // running is throttled.
        lastRefreshTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun isCustomizeIcon(drawable: Drawable): Boolean = MarketIconUtils.isCustomizeIcon(drawable)

    @JvmStatic
    fun registerCustomizeIcon(drawable: Drawable) = MarketIconUtils.registerCustomizeIcon(drawable)

    @JvmStatic
    fun getLaunchDpIntent(launchInfo: ShortcutInfo): Intent? {
        val packageName = launchInfo.packageName
        if (packageName.isNullOrEmpty()) {
            return null
        }

        var launchIntent: Intent? = null
        val iconParams = localCache.get(packageName)
        if (iconParams != null && launchInfo.mIconType != 8) {
            launchIntent = iconParams.createLaunchIntent()
            // The params are marked launched below even when no intent is returned, so only the
            // first lookup of a valid, unlaunched deeplink yields an intent.
            if (!iconParams.isDeeplinkValid || iconParams.isDeeplinkLaunched) {
                launchIntent = null
            }
            onDeepLinkLaunched(iconParams, launchInfo.isNewInstalled, launchIntent != null)
        }

        return launchIntent
    }

    @JvmStatic
    private fun onDeepLinkLaunched(params: CustomIconParams, isFirstOpen: Boolean, returnResult: Boolean) {
        params.isDeeplinkLaunched = true
        localCache.save(params)
        CustomizeIconEventTracker.instance.onAppDeepLinkClick(params, isFirstOpen, returnResult)
    }

    private fun refreshCustomizeIcon() {
        val outdatedIconPackages = HashSet<String>()
        val currentValidCustomizeIconIDs = MarketCustomizeReflectHelper.getCurrentValidCustomizeIconIDs()
        // Every validly customized package starts as outdated. The loop clears those whose cached
        // id still matches and adds cached ones that are gone or changed. For example, valid {a=1,
        // b=2} with cache {a=1, c=3} gives outdated {b, c} and drops c from the cache.
        currentValidCustomizeIconIDs.forEach { (key, _) -> outdatedIconPackages.add(key) }

        var isLocalCacheChanged = false
        for (iconParams in localCache.all) {
            if (currentValidCustomizeIconIDs.containsKey(iconParams.packageName) && iconParams.id == currentValidCustomizeIconIDs[iconParams.packageName]) {
                outdatedIconPackages.remove(iconParams.packageName)
            } else {
                outdatedIconPackages.add(iconParams.packageName)
                localCache.remove(iconParams.packageName)
                isLocalCacheChanged = true
            }
        }
        if (isLocalCacheChanged) {
            // Written to storage once, and only when an entry was removed.
            localCache.saveToLocal()
        }
        if (outdatedIconPackages.isNotEmpty()) {
            val intent = Intent("com.miui.action.CUSTOMIZED_ICON_CHANGED")
            intent.putExtra("data", outdatedIconPackages)
            Application.getInstance().sendBroadcast(intent)
            refresh(IModel.instance.launcherModel, outdatedIconPackages)
        }
    }

    private fun refresh(model: ILauncherModel, updatePackages: Set<String>) {
        getPackageIconsUpdateMap(model, updatePackages).forEach { model.onPackageIconsUpdated(it.value, it.key) }
    }

    /**
     * Groups the affected packages by the user of each all-apps entry, so an app present in two
     * profiles is updated for both.
     */
    private fun getPackageIconsUpdateMap(model: ILauncherModel, updatePackages: Set<String>): HashMap<UserHandle, HashSet<String>> {
        val updateMap = HashMap<UserHandle, HashSet<String>>()
        model.allAppList?.allAppsList?.forEach { info ->
            val pkg = info.packageName ?: return@forEach
            if (updatePackages.contains(pkg)) {
                updateMap.getOrPut(info.user) { hashSetOf() }.add(pkg)
            }
        }
        return updateMap
    }
}
