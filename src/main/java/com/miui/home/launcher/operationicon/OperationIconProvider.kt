/*
 * Serves operation icons for packages from OperationIconCache, decoding each entry's local icon
 * URI into a styled drawable, and remembers which icons it actually handed out when asked to
 * record. At construction it registers an OperationIconService that answers only when
 * DeviceConfig.isDefaultIcon() is true and never records. OperationIconRefresher reads the
 * recorded icons through getExecutedIconMap and prunes them with removeInvalidIconInfo. Callers
 * reach it through the lazily created singleton instance.
 */
package com.miui.home.launcher.operationicon

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.library.publishservice.OperationIconService
import com.miui.home.library.publishservice.PublishServiceManager
import java.util.concurrent.ConcurrentHashMap
import miui.content.res.IconCustomizer

class OperationIconProvider private constructor() {

    // key: packageName, value: OperationIconInfo
    private val providerIconMap = ConcurrentHashMap<String, OperationIconInfo>()


    init {
        PublishServiceManager.instance.register(
            OperationIconService::class.java,
            object : OperationIconService {
                override fun getIcon(name: String, style: String): Drawable? {
                    return if (!DeviceConfig.isDefaultIcon()) {
                        null
                    } else getIcon(name, style, false)
                }
            })
    }

    // This method is to get operation icon for launcher,
    // but not all operation icon of the same application name is displayed.
    fun getIcon(packageName: String?, style: String?, needRecord: Boolean): Drawable? {
        if (packageName == null || style == null) {
            return null
        }

        val iconInfo = OperationIconCache.instance.get(packageName)
        // The icon must be enabled at the current wall-clock time, not just be present in the
        // cache.
        if (iconInfo == null || !iconInfo.iconEnable(System.currentTimeMillis())) {
            return null
        }

        val localIconUri = iconInfo.localIconUri ?: return null
        val context = Application.getInstance() ?: return null
        val uri = Uri.parse(localIconUri)
        // Recording happens only when decoding produced a drawable, so a failed decode leaves no
        // record for the package.
        return getIconFromUri(context, uri)?.also {
            if (needRecord) {
                providerIconMap[packageName] = iconInfo
            }
        }
    }

    fun getExecutedIconMap(): HashMap<String, OperationIconInfo> {
        // Returns a copy, so the caller can remove entries while comparing without changing the
        // live record.
        return HashMap(providerIconMap)
    }

    fun removeInvalidIconInfo(currentTimeMillis: Long) {
        val cachedIconList = OperationIconCache.instance.getAll()
            .filter { it.iconEnable(currentTimeMillis) }

        // The entries to delete are collected into a separate map first, so the live map is not
        // changed while it is filtered. For example, with recorded {a, b} and enabled cached icons
        // [a], only b is removed.
        val toBeDeleteMap = providerIconMap.filter { !containsIcon(cachedIconList, it.key) }
        toBeDeleteMap.forEach {
            providerIconMap.remove(it.key)
        }

    }

    private fun containsIcon(list: List<OperationIconInfo>, pkg: String?): Boolean {
        list.forEach {
            if (it.packageName == pkg) {
                return true
            }
        }
        return false
    }

    private fun getIconFromUri(context: Context, uri: Uri): Drawable? {
        val icon = Utilities.getBitmapFromUri(context, uri) ?: return null
        val drawable = BitmapDrawable(context.resources, icon)
        // The bitmap is wrapped with the app's resources, then restyled by IconCustomizer before
        // it is returned.
        return IconCustomizer.generateIconStyleDrawable(drawable, false)
    }

    companion object {
        val instance: OperationIconProvider by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            OperationIconProvider()
        }
    }

}
