/*
 * Keeps a fixed table that links some system app components to related components, often in other
 * packages, and answers two lookups against it. The companion init block fills the table once, on
 * first use of PkgUtils, and nothing here changes it afterwards. isRelativePackageName scans the
 * table by package name. getRelativeComponent first tries an exact component key and then falls
 * back to matching by package.
 */
package com.miui.home.library.utils

import android.content.ComponentName
import android.text.TextUtils
import android.util.Log
import java.util.ArrayList
import java.util.HashMap

class PkgUtils {
    companion object {
        val SECURITY_CENTER_APP_DETAIL = ComponentName(
            "com.miui.securitycenter",
            "com.miui.appmanager.ApplicationsDetailsActivity"
        )
        val SECURITY_CENTER_APP_LOCK = ComponentName(
            "com.miui.securitycenter",
            "com.miui.applicationlock.ConfirmAccessControl"
        )
        val SECURITY_CENTER_NEW_APP_LOCK = ComponentName(
            "com.miui.securitycenter",
            "com.miui.applicationlock.AppLockActivity"
        )
        private val sSecurityManager = ComponentName(
            "com.miui.securitymanager",
            "com.miui.securitymain.SCMainEntryActivity"
        )
        private val sSecurityManagerNew = ComponentName(
            "com.miui.securitycenter",
            "com.miui.securitymain.MainEntryActivity"
        )
        private val sSecurityCenter = ComponentName(
            "com.miui.securitycenter",
            "com.miui.securityscan.MainEntryActivity"
        )
        private val sThemeStore = ComponentName(
            "com.miui.themestore",
            "com.miui.thememanagerstore.ThemeResourceTabActivity"
        )
        private val sThemeManager = ComponentName(
            "com.android.thememanager",
            "com.android.thememanager.ThemeResourceProxyTabActivity"
        )
        /**
         * Entries with an empty class name match a caller's component exactly only if it also has
         * an empty class name, so they are usually reached through the package-name match in
         * getRelativeComponent.
         */
        private val sFindDeviceMain = ComponentName("com.miui.findmy", "")
        private val sFindDevicesEntity = ComponentName("com.xiaomi.finddevice", "")
        /**
         * The three security components all share this single list as their value, so each maps to
         * all three, itself included.
         */
        private val sSecurityList: MutableList<ComponentName> = mutableListOf(
            sSecurityCenter,
            sSecurityManager,
            sSecurityManagerNew
        )
        private val sbugreportLaunch = ComponentName(
            "com.miui.miservice",
            "com.miui.miservice.main.MainActivity"
        )
        private val sbugreportEntity = ComponentName(
            "com.miui.bugreport",
            "com.miui.feedback.HomeActivity"
        )
        private val sGoogleSearchBox = ComponentName("com.google.android.googlequicksearchbox", "")
        private val sPasswordAppMain = ComponentName("com.miui.password", "")
        private val sPasswordAppEntity = ComponentName("com.miui.passwords", "")
        private val sVoiceassistantEntity = ComponentName("com.miui.voiceassist", "")
        private val sVoiceassistantMain = ComponentName("com.miui.voiceassistProxy", "")
        private val sRelativeComponent = HashMap<ComponentName, List<ComponentName>>()

        /**
         * The relation runs one way, from key to value: ("com.miui.bugreport",
         * "com.miui.miservice") is true, but the reverse is false because miservice is not a key.
         * A null or empty name on either side falls through to false.
         */
        fun isRelativePackageName(pkgName1: String?, pkgName2: String?): Boolean {
            pkgName1?.takeIf { it.isNotEmpty() }?.let {
                pkgName2?.takeIf { it.isNotEmpty() }?.let {
                    if (TextUtils.equals(pkgName1, pkgName2)) {
                        return true
                    }

                    // Two keys can share a package (both com.miui.securitycenter), so every
                    // matching entry is checked rather than one looked up.
                    return sRelativeComponent.entries.stream()
                        .filter { entry -> TextUtils.equals(entry.key.packageName, pkgName1) }
                        .flatMap { entry -> entry.value.stream() }
                        .anyMatch { componentName -> TextUtils.equals(componentName.packageName, pkgName2) }
                }
            }

            return false
        }

        fun getRelativeComponent(componentName: ComponentName): List<ComponentName> {
            val list = ArrayList<ComponentName>()
            // Both screens are in com.miui.securitycenter, so without this return the package
            // match below would hand them the whole security list.
            if (SECURITY_CENTER_APP_DETAIL == componentName || SECURITY_CENTER_APP_LOCK == componentName) {
                return list
            }

            // An exact key returns just its own list, for example sThemeStore gives
            // [sThemeManager].
            if (sRelativeComponent.containsKey(componentName)) {
                sRelativeComponent[componentName]?.let { list.addAll(it) }
            } else {
                // Every key with the same package adds its list, so results can repeat: an
                // unlisted securitycenter component gets sSecurityList twice, six entries.
                for (entry in sRelativeComponent.entries) {
                    val key = entry.key
                    val value = entry.value
                    if (TextUtils.equals(componentName.packageName, key.packageName)) {
                        list.addAll(value)
                    }
                }
            }

            if (list.isNotEmpty()) {
                Log.d("PkgUtils", "getRelativeComponent $componentName, result=$list")
            }
            return list
        }

        /**
         * Runs after the property initializers above, so the map and every component it stores
         * already exist.
         */
        init {
            sRelativeComponent[sSecurityManager] = sSecurityList
            sRelativeComponent[sSecurityCenter] = sSecurityList
            sRelativeComponent[sSecurityManagerNew] = sSecurityList
            sRelativeComponent[sbugreportEntity] = mutableListOf(sbugreportLaunch)
            // Only the theme pair is mapped in both directions, so it is related in either order.
            sRelativeComponent[sThemeManager] = mutableListOf(sThemeStore)
            sRelativeComponent[sThemeStore] = mutableListOf(sThemeManager)
            sRelativeComponent[sVoiceassistantEntity] = mutableListOf(sVoiceassistantMain)
            sRelativeComponent[sFindDevicesEntity] = mutableListOf(sFindDeviceMain)
            sRelativeComponent[sPasswordAppEntity] = mutableListOf(sPasswordAppMain)
        }
    }
}
