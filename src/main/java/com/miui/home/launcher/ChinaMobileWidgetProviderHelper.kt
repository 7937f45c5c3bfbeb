/*
 * Exchanges widget data with the content provider at CONTENT_URI through ContentResolver.call. It
 * pushes a default widget layout as JSON and reports installs and uninstalls of mapped packages.
 * It also pulls a provider-to-package mapping, keeping a copy in preferences. init must run first
 * to supply the resolver. Every request first goes through isAICDProviderValid, and the mapping in
 * chinaMobileWidgetMap is shared with the notify methods and ChinaMobileWidgetUtil.
 */
package com.miui.home.launcher

import android.content.ContentResolver
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.PreferenceUtils
import com.miui.home.launcher.bean.ChinaMobileWidget

object ChinaMobileWidgetProviderHelper {
    /**
     * The authority of this URI is both the call target and the name checked by
     * resolveContentProvider in isAICDProviderValid.
     */
    private val CONTENT_URI: Uri = Uri.parse("content://com.aicd.client.widgetprovider")
    /**
     * Stays null until init runs, and the safe call in call then makes every request return null.
     */
    private var contentResolver: ContentResolver? = null
    /**
     * Flattened component prefix of package/class form, matching the class names in
     * mZoneWidgetListConfig.
     */
    val mZoneMinusOneScreenWidgetStartWith =
        "com.aicd.client/com.aicd.client.widget.provider.wisdom.android"
    /**
     * Layout sent when isChinaMobileP16UDevice is true. Its positional arguments follow the order
     * named in the other list: package, class, x, y, spanX, spanY, screen, widgetType. The three
     * negative_one_screen entries use screen -1 and stack at y 0, 2 and 4, each 4x2.
     */
    private val mZoneWidgetListConfig = listOf(
        ChinaMobileWidget(
            "com.greenpoint.android.mc10086.activity",
            "com.mc10086.cmcc.appwidget.DashboardAppWidget",
            0,
            2,
            4,
            2,
            0,
            "launcher"
        ),
        ChinaMobileWidget(
            "com.aicd.client",
            "com.aicd.client.widget.provider.wisdom.android.WisdomFWidgetProviderOne",
            0,
            0,
            4,
            2,
            -1,
            "negative_one_screen"
        ),
        ChinaMobileWidget(
            "com.aicd.client",
            "com.aicd.client.widget.provider.wisdom.android.WisdomFWidgetProviderTwo",
            0,
            2,
            4,
            2,
            -1,
            "negative_one_screen"
        ),
        ChinaMobileWidget(
            "com.aicd.client",
            "com.aicd.client.widget.provider.wisdom.android.WisdomFWidgetProviderThree",
            0,
            4,
            4,
            2,
            -1,
            "negative_one_screen"
        )
    )

    /**
     * Layout for all other devices, on two screens. Each screen fills four columns by six rows.
     * For example, screen 0 has two 4x2 widgets at y 0 and 2, then two 2x2 widgets at (0,4) and
     * (2,4). Screen 1 repeats that pattern.
     */
    private val happySeniorWidgetListConfig = listOf(
        ChinaMobileWidget(
            "com.greenpoint.android.mc10086.activity",
            "com.mc10086.cmcc.appwidget.DashboardAppWidget",
            0,
            0,
            4,
            2,
            0,
            "launcher"
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherFWidgetProviderOne",
            x = 0,
            y = 2,
            spanX = 4,
            spanY = 2,
            screen = 0,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherTWidgetProviderOne",
            x = 0,
            y = 4,
            spanX = 2,
            spanY = 2,
            screen = 0,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherTWidgetProviderTwo",
            x = 2,
            y = 4,
            spanX = 2,
            spanY = 2,
            screen = 0,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherFWidgetProviderTwo",
            x = 0,
            y = 0,
            spanX = 4,
            spanY = 2,
            screen = 1,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.cmri.universalapp",
            className = "com.cmri.universalapp.index.healthy.appwidget.AiHealthyIndicatorAppWidgetProvider",
            x = 0,
            y = 2,
            spanX = 4,
            spanY = 2,
            screen = 1,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherTWidgetProviderThree",
            x = 0,
            y = 4,
            spanX = 2,
            spanY = 2,
            screen = 1,
            widgetType = "launcher",
        ),
        ChinaMobileWidget(
            packageName = "com.aicd.client",
            className = "com.aicd.client.widget.provider.desktop.android.LauncherTWidgetProviderFour",
            x = 2,
            y = 4,
            spanX = 2,
            spanY = 2,
            screen = 1,
            widgetType = "launcher",
        ),
    )

    /**
     * Keys are widget provider names and values are package names, as logged in
     * updateChinaMobileMapping. The map is empty until that method runs, so until then both notify
     * methods return without calling.
     */
    val chinaMobileWidgetMap = mutableMapOf<String, String>()

    /**
     * Must run before any provider request. Otherwise contentResolver is null and every call
     * yields null.
     */
    fun init(application: android.app.Application) {
        contentResolver = application.contentResolver
    }

    /**
     * Forwards only packages that appear as a value in the mapping, passing the package as the
     * call argument. If the map is empty, nothing is sent.
     */
    fun notifyChinaMobileWidgetAppInstalled(appPackageName: String) {
        if (!chinaMobileWidgetMap.containsValue(appPackageName)) return
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "notifyChinaMobileWidgetAppInstalled = $appPackageName"
        )
        call(contentResolver, "notifyAppInstalled", appPackageName)
    }

    /**
     * Same filter as the install case. ChinaMobileWidgetUtil also calls this when a mapped package
     * is found missing.
     */
    fun notifyChinaMobileWidgetAppUninstalled(appPackageName: String) {
        if (!chinaMobileWidgetMap.containsValue(appPackageName)) return
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "notifyChinaMobileWidgetAppUninstalled = $appPackageName"
        )
        call(contentResolver, "notifyAppUninstalled", appPackageName)
    }

    /**
     * Gson turns the chosen list into a JSON array string. It goes to the provider in the
     * defaultConfig extra with a null argument.
     */
    fun notifyChinaMobileLauncherDefaultConfig() {
        val json = Gson().toJsonTree(
            if (DeviceConfigs.isChinaMobileP16UDevice())
                mZoneWidgetListConfig
            else
                happySeniorWidgetListConfig
        ).asJsonArray.toString()
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "setDefaultConfig json = $json"
        )

        val extras = Bundle().apply {
            putString("defaultConfig", json)
        }

        call(
            contentResolver,
            "setDefaultConfig",
            null,
            extras
        )
    }

    /**
     * A provider reply carrying widgetMappingJson is cached in preferences before use. If the call
     * returns null or lacks that key, the last cached string is used, so the mapping survives a
     * provider that is gone.
     */
    fun updateChinaMobileMapping() {
        val bundle = call(contentResolver, "getWidgetMapping")
        val widgetMappingJson = bundle?.getString("widgetMappingJson")?.also { saveWidgetMappingToSp(it) }
            ?: getWidgetMappingFromSp()
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "widgetMappingJson: " + widgetMappingJson
        )
        // With neither a reply nor a cached value, the method returns here and leaves the current
        // map untouched rather than clearing it.
        if (TextUtils.isEmpty(widgetMappingJson)) {
            return
        }
        // An anonymous TypeToken subclass keeps the generic Map<String, String> type that Gson
        // needs to deserialize.
        val type = object : TypeToken<Map<String, String>>() {}.type
        val mapping = Gson().fromJson<Map<String, String>>(
            widgetMappingJson,
            type
        )

        // The whole map is replaced. If Gson yields null, for example for the JSON text null, the
        // map ends up empty.
        with(chinaMobileWidgetMap) {
            clear()
            mapping?.let { putAll(it) }
            entries.forEach { (provider, packageName) ->
                MiuiHomeLog.debug(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "item standard mapping Provider: $provider -> Package: $packageName"
                )
            }
        }
    }

    /**
     * Writes to the same preference key that getWidgetMappingFromSp reads.
     */
    private fun saveWidgetMappingToSp(mapping: String) {
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "saveWidgetMapping to sp"
        )
        PreferenceUtils.getInstance().putString("key_china_mobile_widget_mapping", mapping)
    }

    /**
     * Returns null when no mapping has ever been saved.
     */
    private fun getWidgetMappingFromSp(): String? {
        Log.i(
            "Launcher.ChinaMobileWidgetProviderHelper",
            "getWidgetMapping from sp"
        )
        return PreferenceUtils.getInstance().getString("key_china_mobile_widget_mapping", null)
    }

    /**
     * Runs these checks in order: an application context exists, com.aicd.client is installed, the
     * authority parses, a provider resolves for it, and that provider belongs to com.aicd.client.
     * Any failed check or thrown exception gives false. The return inside the inner catch leaves
     * the whole function.
     */
    private fun isAICDProviderValid(): Boolean {
        val context = Application.getInstance().applicationContext ?: return false
        return try {
            val packageManager = context.packageManager

            try {
                packageManager.getPackageInfo("com.aicd.client", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "AICD package not installed: com.aicd.client"
                )
                return false
            }

            val authority =  CONTENT_URI.authority
            if (authority == null) {
                Log.w(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "AICD authority is null "
                )
                return false
            }
            val providerInfo = packageManager.resolveContentProvider(
                authority,
                PackageManager.GET_META_DATA
            )
            if (providerInfo == null) {
                Log.w(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "AICD provider not found: ${CONTENT_URI.authority}"
                )
                return false
            }
            // Rejects a provider with this authority when it is declared by any other package.
            if ("com.aicd.client" != providerInfo.packageName) {
                Log.w(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "AICD provider belongs to wrong package: ${providerInfo.packageName}, expected: com.aicd.client"
                )
                return false
            }
            true
        } catch(e: Exception){
            Log.e(
                "Launcher.ChinaMobileWidgetProviderHelper",
                "Failed to validate AICD provider",
                e
            )
            false
        }
    }

    /**
     * Every request pays for the package manager lookups in isAICDProviderValid. Exceptions thrown
     * by the provider are caught and logged, and null is returned, so callers see failure only as
     * a null Bundle.
     */
    private fun call(
        resolver: ContentResolver?,
        method: String,
        arg : String? = null,
        extras: Bundle? = null
    ): Bundle? {
        try {
            if (!isAICDProviderValid()) {
                Log.w(
                    "Launcher.ChinaMobileWidgetProviderHelper",
                    "call $method: Invalid AICD provider, skipping call"
                )
                return null
            }
            return resolver?.call(CONTENT_URI, method, arg, extras)
        } catch (e: Exception) {
            Log.e(
                "Launcher.ChinaMobileWidgetProviderHelper",
                "resolver call $method with exception $e"
            )
            return null
        }
    }
}
