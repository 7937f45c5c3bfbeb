/*
 * Keeps the catalogue of navigation shortcut actions and answers which action is picked for each
 * gesture. A background scan reads an "entity_config" XML resource from each package in
 * configAppWhiteList and keeps the entries whose region and entity type fit. parseSettingEntries
 * then filters that catalogue by trigger type to build setting entries with localized titles,
 * marking each item as selected from Settings.Secure or from built-in defaults. Gesture code calls
 * findGestureTargetItem to get the picked action for a trigger. The catalogue is shared under
 * LOCK, and curEntries holds the last built entries, which isKeyEqual reads.
 */
package com.miui.home.recents.gesture

import android.content.pm.PackageManager
import android.content.res.Resources
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.miui.home.common.MiuiHomeLog
import com.miui.home.launcher.common.BackgroundThread
import com.miui.home.launcher.Application
import com.miui.home.recents.TouchInteractionService
import com.miui.home.recents.cts.CircleToSearchHelper
import org.xmlpull.v1.XmlPullParser

/**
 * Singleton; the init block runs on first access to any member.
 */
object NavShortcutConfigManager {
    /**
     * Filled only by the background scan and read by filterSelectedConfigItem and
     * findGestureTargetItem; every access shown holds LOCK.
     */
    private val gestureConfigItemList = ArrayList<ConfigItem>()
    private val LOCK = Any()
    /**
     * Replaced as a whole by each parseSettingEntries call; until the first call it is empty, so
     * isKeyEqual returns false.
     */
    private var curEntries: List<SettingEntry> = ArrayList()

    private const val TAG = "NavShortcutConfigManager"

    private var miInputShortcutUtil = MiInputShortcutUtil()

    /**
     * The input util is set up first because parseSettingEntries and writeSetting rely on it. The
     * scan is only posted here, so a caller right after first access may still see an empty
     * catalogue.
     */
    init {
        Log.d(TAG,"init scanRegisteredPkgConfig" )
        miInputShortcutUtil.initInputUtilInstance()
        scanRegisteredPkgConfig()
    }

    fun isInputSupportNavShortcutSettings() :Boolean{
        return miInputShortcutUtil.isInputSupportNavShortcutSettings()
    }
    

    /**
     * Clears and reloads the catalogue while holding LOCK, so readers never see a half-filled
     * list. Afterwards it asks the gesture manager on the gesture executor thread to recheck the
     * double-click app, so that state follows the new catalogue.
     */
    private fun scanRegisteredPkgConfig() {
        BackgroundThread.post {
            synchronized(LOCK) {
                gestureConfigItemList.clear()
                for (config in configAppWhiteList.entries) {
                    loadAppConfigToList(config.key, config.value)
                }
                TouchInteractionService.GESTURE_EXECUTOR.handler.post {
                    Log.d(TAG, "GESTURE_EXECUTOR Thread checkDoubleClickTriggerApp" )
                    Application.getInstance().recentsImpl?.navStubView?.mNavStubGestureEventManager?.checkDoubleClickTriggerApp()
                }
            }
        }
    }

    /**
     * A non-empty value under the trigger key in Settings.Secure decides alone: with
     * "VoiceAssistant" stored, only entity "VoiceAssistant" counts as selected. Only when that
     * value is null or empty are the fallbacks below used.
     */
    private fun isConfigItemSelected(triggerType: String, entityType: String?): Boolean {
        val settingsEntityType = readSetting(triggerType)
        Log.d(
            TAG,
            "isItemSelected triggerType :$triggerType entityType: $entityType , settingsEntityType: $settingsEntityType",
        )
        return if (!TextUtils.isEmpty(settingsEntityType)) {
            settingsEntityType == entityType
        } else {
            return when (entityType) {
                "launch_google_search" -> {
                    NavShortcutCompat.isCircleToSearchSwitchEnabledInOldVersion()
                }

                "VoiceAssistant", "VoiceAssistantScreenRecognizer" -> {
                    // The argument is only logged inside loadVoiceAssistantEntity; the match is
                    // made here by comparing both the trigger type and the entity type.
                    loadVoiceAssistantEntity(6)
                        .find {
                            TriggerType.convertToInt(triggerType) == it.triggerType && entityType == it.entityType
                        } != null
                }

                else -> {
                    // defaultSelectedAppConfig pairs a region with a (trigger key, entity type)
                    // default; an entity is selected only if a row exists for the current build's
                    // region.
                    val region = if (com.miui.home.safemode.Build.IS_INTERNATIONAL_BUILD) "global" else "cn"
                    defaultSelectedAppConfig.find {
                        it.first == region && it.second.first == triggerType && it.second.second == entityType
                    } != null
                }
            }
        }
    }

    /**
     * Returns null when the package is missing or lookup throws, so callers skip that package
     * instead of failing.
     */
    private fun getResource(pkgName: String): Resources?{
        var resources: Resources? = null
        try {
            val packageManager = Application.getInstance().packageManager ?: return null
            val appInfo = packageManager.getPackageInfo(pkgName, PackageManager.GET_META_DATA).applicationInfo
            MiuiHomeLog.debug("getResource", "pkgName=$pkgName, appInfo=$appInfo")
            if (appInfo != null) {
                resources = packageManager.getResourcesForApplication(appInfo)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getResource failed! pkgName: $pkgName, e: $e")
        }
        return resources
    }

    /**
     * Adds to gestureConfigItemList, so it must run with LOCK held, as the scan does. Each
     * <entity> tag becomes one ConfigItem, with its triggerType string turned into an int bitmask.
     */
    private fun loadAppConfigToList(pkgName: String, appType: String) {
        Log.d(TAG, "loadEntityConfigToList: pkgName:${pkgName}, appType:${appType}")
        val resources = getResource(pkgName) ?: return
        try {
            val id = resources.getIdentifier("entity_config", "xml", pkgName)
            // getIdentifier returns 0 when the package has no such XML resource.
            if (id == 0) return
            val xmlParser = resources.getXml(id)
            try {
            var eventType = xmlParser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && xmlParser.name.equals("entity")) {
                    val builder = ConfigItem.Builder()
                    builder.entityType(xmlParser.getAttributeValue(null, "entityType"))
                        .triggerType(TriggerType.convertToInt(xmlParser.getAttributeValue(null, "triggerType")))
                        .title(xmlParser.getAttributeValue(null, "title"))
                        .functionType(xmlParser.getAttributeValue(null, "functionType"))
                        .functionName(xmlParser.getAttributeValue(null, "functionName"))
                        .regionType(xmlParser.getAttributeValue(null, "regionType"))
                        .launchType(xmlParser.getAttributeValue(null, "launchType"))
                        .isSelected(false)
                    // The launch attributes are read only when the event right after the <entity>
                    // start tag is a launchParams tag; otherwise they stay unset on the builder.
                    eventType = xmlParser.next()
                    if (xmlParser.name.equals("launchParams")) {
                        builder.packageName(xmlParser.getAttributeValue(null, "packageName"))
                        builder.clazzName(xmlParser.getAttributeValue(null, "className"))
                        builder.actionName(xmlParser.getAttributeValue(null, "actionName"))
                        builder.methodName(xmlParser.getAttributeValue(null, "methodName"))
                    }
                    val entity = builder.build()
                    // An entity is kept only if it passes both the region check and the app type
                    // check.
                    if (isRegionSupported(entity) && isEntityTypeMatched(appType, entity)) {
                        gestureConfigItemList.add(entity)
                    }
                }
                eventType = xmlParser.next()
            }
            } finally {
                // The parser is closed even when parsing throws. Items added before a failure stay
                // in the list, and the outer catch logs the error.
                xmlParser.close()
            }
            Log.d(TAG, "loadEntityConfigToList: ${gestureConfigItemList.joinToString {
                    item ->
                "configItem $item , packageName ${item.packageName}"
            }}")
        } catch (e: Exception) {
            Log.e(TAG, "loadEntityConfigToList error: ${Log.getStackTraceString(e)}")

        }
    }

    /**
     * Looks up a string resource by name in the given package. An unknown name gives id 0, and
     * getText then throws; that is caught here, so the result is null.
     */
    private fun parseTextWithResName(identifier: String, pkgName: String) : String? {
        try {
            val resources = getResource(pkgName) ?: return null
            val resId = resources.getIdentifier(identifier, "string", pkgName)
            return resources.getText(resId).toString()
        } catch (e: Exception) {
            Log.e(TAG, "parseTextWithResName failed, identifier: $identifier, pkgName: $pkgName, err: $e")
        }
        return null
    }

    /**
     * A null or unknown regionType drops the item.
     */
    private fun isRegionSupported(item: ConfigItem): Boolean {
        return when (item.regionType) {
            "all" -> true
            "global" -> if (com.miui.home.safemode.Build.IS_INTERNATIONAL_BUILD) true else false
            "cn" -> if (com.miui.home.safemode.Build.IS_INTERNATIONAL_BUILD) false else true
            else -> false
        }
    }

    /**
     * The Circle to Search entity depends on the device feature, not on appType. Other entities
     * pass when appType contains the entity type as a substring, so appType
     * "VoiceAssistantScreenRecognizer" also admits "VoiceAssistant".
     */
    private fun isEntityTypeMatched(appType: String, item: ConfigItem): Boolean {
        if (item.entityType == "launch_google_search") {
            return CircleToSearchHelper.hasCircleToSearchFeature(Application.getInstance())
        }
        return appType.contains(item.entityType)
    }

    /**
     * Returns "none" if the read throws. Being non-empty, "none" counts as an explicit choice in
     * isConfigItemSelected, so the defaults are skipped.
     */
    private fun readSetting(key: String): String? {
        return try {
            Settings.Secure.getString(Application.getInstance().contentResolver, key)
        } catch (e: Exception) {
            "none"
        }
    }

    fun writeSetting(storeKey: String, storeValue: String){
        Log.d(
            TAG,
            "writeSetting storeKey :$storeKey , storeValue :$storeValue",
        )
        // The three long-press key settings go to the input util instead of Settings.Secure.
        if (isUseInputWriteSettings(storeKey)) {
            miInputShortcutUtil.writeSettingToInput(storeKey, storeValue)
        } else {
            // The gesture manager is told before the write whether double-click now has an app,
            // that is, whether the value differs from "none".
            if (storeKey == PersistenceStoreKey.KEY_DOUBLE_CLICK_GESTURE_BAR.key) {
                updateDoubleClickTriggerAppIsNone(storeKey, storeValue)
            }
            Settings.Secure.putString(
                Application.getInstance().contentResolver,
                storeKey,
                storeValue,
            )
        }
    }

    private fun isUseInputWriteSettings(storeKey: String): Boolean {
        return "long_press_menu_key" == storeKey || "long_press_home_key" == storeKey || "long_press_back_key" == storeKey
    }

    /**
     * An item is kept when its trigger bitmask and the entry's trigger int share a bit, e.g. mask
     * 3 and trigger 2 give 2, which is non-zero. Items are copied with isSelected set, so the
     * cached catalogue is never changed. LOCK is held across the Settings reads made while
     * selecting.
     */
    private fun filterSelectedConfigItem(entryType: String): List<ConfigItem> {
        return synchronized(LOCK) {
        gestureConfigItemList.filter {
            it.triggerType and TriggerType.convertToInt(entryType) != 0
        }.map {
            it.copy(isSelected = isConfigItemSelected(entryType, it.entityType))
        }.also {
            Log.d(
                TAG,
                "Add entryType: $entryType, filteredAndMappedItems configItemList: ${
                    gestureConfigItemList.joinToString { item ->
                        "configItem $item , packageName ${item.packageName}"
                    }
                }",
            )
        }
        }

    }

    /**
     * The title is a string resource name; parseSettingEntries resolves it later against this
     * app's package.
     */
    private fun createEmptyItem(selected : Boolean): SettingItem {
        return SettingItem("none", "navigation_shortcut_key_none_title",selected, Application.getInstance().packageName)
    }

    private fun transferToSettingEntry(storeKey: String , configItemList: List<ConfigItem>): SettingEntry {
        Log.d(
            TAG,
            "transferToSettingEntry configItemList : ${
                configItemList.joinToString { item ->
                    "configItem $item , packageName ${item.packageName}"
                }
            } storeKey: $storeKey",
        )
        // Each config item must carry a package name; a null one throws here.
        val items = configItemList.map {
            SettingItem(it.entityType, it.title, it.isSelected, it.packageName!!)
        }.toMutableList()

        val hasSelectedItem = items.any { it.isSelected }
        // The "none" choice is added only when there is at least one real item. It is selected
        // only when no config item is.
        if (items.isNotEmpty()) {
            items.add(createEmptyItem(!hasSelectedItem))
        }
        return SettingEntry(
            storeKey,storeKey,
            Application.getInstance().packageName, items
        )
    }

    /**
     * With the gesture bar visible, one entry is built per gesture line trigger type from the
     * catalogue; otherwise the key shortcut entries come from the input util. The result is also
     * cached in curEntries for isKeyEqual.
     */
    fun parseSettingEntries(isFsgVisible : Boolean) : List<SettingEntry>{
        Log.d(TAG, "parseSettingEntries, isFwkSupportNavShortcutSettings = ${miInputShortcutUtil.isInputSupportNavShortcutSettings()} isFsgVisible ${isFsgVisible}")
        curEntries = if (isFsgVisible) {
            TriggerType.gestureLineTypeList().map {
                transferToSettingEntry(it, filterSelectedConfigItem(it))
            }
        } else{
            miInputShortcutUtil.getKeyShortcutSettingEntryList()
        }

        // Before this loop, item names hold resource names. Each is replaced with its text from
        // the item's package, or from the entry's package when the item's package is null or the
        // string "null". A name that can't be resolved becomes "".
        curEntries.forEach { entry ->
            entry.itemList.forEach { item ->
                val entryPackageName = if (item.packageName != "null" && item.packageName != null) item.packageName else entry.packageName
                // Names of the system home packages are mapped to this app's package, so their
                // titles resolve against its resources.
                val entryTitle = parseTextWithResName(item.name, mapHomePkgName(entryPackageName!!)) ?: ""
                item.name = entryTitle
            }
        }

        Log.d(TAG, "curEntries :${curEntries.joinToString { 
            "entry id: ${it.id}, item: ${it.itemList.joinToString { item ->
                "$item , packageName ${item.packageName}" 
            } }" 
        }}")
        return curEntries
    }

    /**
     * Works on the cached curEntries from the last parseSettingEntries. It returns true only if
     * both entries hold an item with id value and both items resolve to the same package, using
     * the same item-then-entry fallback as parseSettingEntries.
     */
    fun isKeyEqual(firstEntryId: String,secondEntryId: String,value: String): Boolean {
        Log.d(TAG, "isKeyEqual: $firstEntryId, $secondEntryId, $value")
        val firstEntry = curEntries.find { it.id == firstEntryId }
        val secondEntry = curEntries.find { it.id == secondEntryId }
        val firstItem = firstEntry?.itemList?.find { it.id == value }
        val secondItem = secondEntry?.itemList?.find { it.id == value }

        if (firstItem != null && secondItem != null) {
            val firstPackageName = if (firstItem.packageName != "null" && firstItem.packageName != null) {
                firstItem.packageName
            } else {
                firstEntry!!.packageName
            }

            val secondPackageName = if (secondItem.packageName != "null" && secondItem.packageName != null) {
                secondItem.packageName
            } else {
                secondEntry!!.packageName
            }
            return firstPackageName == secondPackageName
        }
        return false
    }

    private fun mapHomePkgName(pkgName : String) : String{
        var packageName = pkgName
        // Any package in systemHomePackageNameList is replaced by this app's own package name.
        if (systemHomePackageNameList.contains(pkgName)) {
            packageName = Application.getInstance().packageName
        }
        return packageName
    }
    
    /**
     * International builds and CN builds that support nav shortcut settings search the scanned
     * catalogue. Other builds search the voice assistant config in Settings.Secure. Either way,
     * the result is the first item whose mask shares a bit with triggerType and that is selected
     * under that trigger's settings key, or null.
     */
    fun findGestureTargetItem(triggerType: Int): ConfigItem? {
        synchronized(LOCK) {
        Log.d(
            TAG,
            "findGestureTargetItem triggerType: $triggerType , gestureConfigItemList ${
                gestureConfigItemList.joinToString { item ->
                    "configItem $item , packageName ${item.packageName}"
                }
            }",
        )
        }
        return if (com.miui.home.safemode.Build.IS_INTERNATIONAL_BUILD || NavShortcutCompat.isSupportNavShortcutSettingsInCNRom()) {
            synchronized(LOCK) {
            gestureConfigItemList.find { item ->
                Log.d(
                    TAG,
                    "findTargetActionConfig actionType : $triggerType ; ${item} ",
                )
                item.triggerType and triggerType != 0 && isConfigItemSelected(
                    TriggerType.convertToString(triggerType),
                    item.entityType,
                )
            }
            }
        } else {
            //CN 不支持导航快捷设置时，从语音助手配置中查找
            loadVoiceAssistantEntity(triggerType).find { item ->
                item.triggerType and triggerType != 0 && isConfigItemSelected(
                    TriggerType.convertToString(triggerType),
                    item.entityType,
                )
            }
        }
    }

    fun gatherReportParams(): Pair<String?, String?> {
        // Rebuilding with the gesture bar visible also overwrites curEntries. Either result of the
        // pair is null when its entry or a selected item is missing; ids are used because names
        // were replaced by titles.
        val entries = parseSettingEntries(true)

        val homeEntry = entries.find { entry -> entry.id == "NavLongPress" }
        val selectedHomeItem = homeEntry?.itemList?.find { item -> item.isSelected }
        val homeItemId = selectedHomeItem?.id

        val recentsEntry = entries.find { entry -> entry.id == "NavDoubleClick" }
        val selectedRecentsItem = recentsEntry?.itemList?.find { item -> item.isSelected }
        val recentsItemId = selectedRecentsItem?.id
        return Pair(
            TriggerType.transferEntityName2EventName(homeItemId)
            ,
            TriggerType.transferEntityName2EventName(recentsItemId)
        )
    }

    /**
     * Reads JSON from Settings.Secure. An absent value makes Gson return null, which gives an
     * empty list, and malformed JSON is caught, which also gives an empty list. triggerType only
     * appears in the log.
     */
    private fun loadVoiceAssistantEntity(triggerType: Int): List<ConfigItem> {
        return try {
            val context = Application.getInstance().contentResolver
            val configStr = Settings.Secure.getString(context, "entity_config_key_voice_assistant")
            val entity = Gson().fromJson(configStr, VoiceAssistantEntity::class.java)
            Log.d(TAG, "loadVoiceAssistantEntity triggerType: $triggerType configStr: $configStr ,entity: ${entity}")
            if (entity != null) {
                return entity.asConfigItemList()
            }
            emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "loadVoiceAssistantEntity exception: $e")
            emptyList()
        }
    }

    fun onPackageChanged(pkgName: String?) {
        // Only whitelisted packages cause a rescan.
        if (configAppWhiteList.keys.contains(pkgName)) {
            // For the voice assistant on CN builds without nav shortcut settings, both gesture bar
            // settings are first set to "". isConfigItemSelected treats empty as unset, so the
            // defaults apply again; since "" is not "none", the double-click write also reports
            // that an app can be triggered.
            if ("com.miui.voiceassist" == pkgName && !NavShortcutCompat.isSupportNavShortcutSettingsInCNRom()) {
                Log.d(
                    TAG,
                    "clear",
                )
                writeSetting(PersistenceStoreKey.KEY_LONG_PRESS_GESTURE_BAR.key, "")
                writeSetting(PersistenceStoreKey.KEY_DOUBLE_CLICK_GESTURE_BAR.key, "")
            }
            scanRegisteredPkgConfig()
        }
    }

    private fun updateDoubleClickTriggerAppIsNone(storeKey: String, storeValue: String){
        // Passes false only when the stored value is exactly "none".
        Application.getInstance().recentsImpl?.navStubView?.mNavStubGestureEventManager?.updateIsCanDoubleClickTriggerApp("none" != storeValue)
    }
    
}
