/*
 * Turns gesture-line double taps and long presses into configured actions. Each event first needs
 * the line to be known visible, then it looks up the matching ConfigItem through
 * NavShortcutConfigManager. It dispatches that item by its launchType to a service start, an
 * activity start, a broadcast or a reflective static call. Visibility and the system UI flag value
 * arrive through the GestureEventListener callbacks and are cached here, so they must be pushed
 * before gestures are handled; the flag value also gates voice-assistant and circle-to-search
 * actions. Whether double tap has an action is computed at construction and recomputed whenever
 * the voice-assistant secure setting changes.
 */
package com.miui.home.recents.gesture

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.common.hapticfeedback.HapticFeedbackCompat
import com.miui.home.common.utils.DeviceTypeUtils
import com.miui.home.launcher.AnalyticalDataCollectorForRecents
import com.miui.home.launcher.Application
import com.miui.home.launcher.ApplicationConfig
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.RecentsAndFSGestureUtils
import com.miui.home.recents.ScreenPinnedHelper
import com.miui.home.recents.cts.CircleToSearchHelper

/**
 * 手势线手势事件管理器
 */
class NavStubGestureEventManager : NavStubGestureListener.GestureEventListener {

    /**
     * Last value pushed by onSystemUiFlagsChanged; it is -1 until the first push, and is passed
     * unchanged to the circle-to-search helper.
     */
    private var systemUiStateFlag = -1L
    /**
     * Starts false, so gestures are ignored until onGestureLineVisibilityChanged(true) is
     * received.
     */
    private var isGestureLineVisible = false

    /**
     * Scratch list rebuilt by findGestureTargetConfig on every action; it holds zero or one item.
     */
    private val entityList = ArrayList<ConfigItem>()
    /**
     * Written from the observer callback through checkDoubleClickTriggerApp and from
     * updateIsCanDoubleClickTriggerApp, and read by isSupportDoubleAction.
     */
    @Volatile
    private var isCanDoubleClickTriggerApp = false
    /**
     * Guards against registering the same observer twice if registration is called again.
     */
    private var isVoiceAssistantConfigObserverRegistered = false

    /**
     * Keyed by ConfigItem.launchType; a launchType not in this map makes doActionInternal do
     * nothing for that item.
     */
    private val launchActionMap = mapOf(
        "Service" to ::launchService,
        "Intent" to ::launchIntent,
        "Broadcast" to ::launchBroadcast,
        "Invoke" to ::launchInvoke
    )

    /**
     * Reacts to any change of the secure setting registered below by recomputing the double-tap
     * flag.
     */
    private val voiceAssistantConfigObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            Log.d(TAG, "voiceAssistantConfigObserver onChange")
            checkDoubleClickTriggerApp()
        }
    }

    /**
     * Computes the initial double-tap state, then listens so later setting changes keep it
     * current.
     */
    init {
        checkDoubleClickTriggerApp()
        registerVoiceAssistantConfigObserver()
    }

    /**
     * 检查双击操作是否配置了APP
     */
    fun checkDoubleClickTriggerApp() {
        // 4 is the double-tap trigger, as in handleDoubleClickEvent; a missing item, or one whose
        // entityType is "none", means double tap has no action.
        val findTargetActionConfig =
            NavShortcutConfigManager.findGestureTargetItem(4)
        isCanDoubleClickTriggerApp =
            findTargetActionConfig != null && findTargetActionConfig.entityType !=
                    "none"
        Log.d(
            TAG,
            "checkDoubleClickTriggerApp, isCanDoubleClickTriggerApp=$isCanDoubleClickTriggerApp"
        )
    }

    /**
     * 更新双击操作是否可以触发APP
     */
    fun updateIsCanDoubleClickTriggerApp(isCanDoubleClickTriggerApp: Boolean) {
        // Overrides the computed value until the next checkDoubleClickTriggerApp call, which
        // happens on every observed setting change.
        this.isCanDoubleClickTriggerApp = isCanDoubleClickTriggerApp
    }

    private fun registerVoiceAssistantConfigObserver() {
        if (!isVoiceAssistantConfigObserverRegistered) {
            Log.d(TAG, "registerVoiceAssistantConfigObserver")
            val voiceAssistantConfigUri = Settings.Secure.getUriFor(
                "entity_config_key_voice_assistant"
            )
            // Only this secure key is observed; notifyForDescendants is false, so changes under
            // other URIs don't trigger the observer.
            Application.getInstance().contentResolver.registerContentObserver(
                voiceAssistantConfigUri, false,
                voiceAssistantConfigObserver
            )
            isVoiceAssistantConfigObserverRegistered = true
        }
    }

    override fun onDoubleTap() {
        // 触发操作必须在手势条可见的情况下
        if (!isGestureLineVisible) {
            return
        }
        handleDoubleClickEvent()
    }

    override fun onLongPress() {
        // 触发操作必须在手势条可见的情况下
        if (!isGestureLineVisible) {
            return
        }
        // With touch exploration on, long press is dropped here while double tap still goes
        // through.
        if (HapticFeedbackCompat.isTouchExplorationEnabled(Application.getInstance())) {
            Log.d(TAG, "Accessibility mode enabled, long press disabled")
            return
        }
        handleLongPressEvent()
    }

    override fun onGestureLineVisibilityChanged(isGestureLineVisible: Boolean) {
        this.isGestureLineVisible = isGestureLineVisible
    }

    override fun onSystemUiFlagsChanged(newFlag: Long) {
        systemUiStateFlag = newFlag
    }

    private fun handleLongPressEvent() {
        doAction(2)
    }

    private fun handleDoubleClickEvent() {
        doAction(4)
    }

    /**
     * Lookup must come before dispatch because doActionInternal only iterates the list that
     * findGestureTargetConfig has just rebuilt.
     */
    private fun doAction(triggerType: Int) {
        Log.d(TAG, "doAction $triggerType")
        findGestureTargetConfig(triggerType)
        doActionInternal(triggerType)
    }

    private fun findGestureTargetConfig(triggerType: Int) {
        // Cleared first so an item from the previous gesture is never re-run when the new lookup
        // returns null.
        entityList.clear()
        val findTargetActionConfig =
            NavShortcutConfigManager.findGestureTargetItem(triggerType)
        Log.d(TAG, "loadEntityConfig findTargetActionConfig: $findTargetActionConfig")
        findTargetActionConfig?.let {
            entityList.add(it)
        }

    }

    private fun doActionInternal(triggerType: Int) {
        for (item in entityList) {

            // Analytics fire for every listed item before the trigger check, so an item whose mask
            // excludes this trigger is still reported.
            analyticOnTriggeredEvent(triggerType, item)

            // 仅当配置的触发类型包含当前触发类型时执行
            if (item.triggerType and triggerType != 0) {
                // Bitmask test: an item with triggerType 6 runs for both 2 and 4, while one with 2
                // is skipped on a double tap (2 and 4 = 0). The int is turned back into a trigger
                // name for the launchers.
                launchActionMap[item.launchType]?.invoke(item, TriggerType.convertToString(triggerType))
            }
        }
    }

    private fun analyticOnTriggeredEvent(triggerType: Int, item: ConfigItem) {
        val eventName: String = TriggerType.transferEntityName2EventName(item.entityType)
        // The first argument is true exactly when the trigger has bit 2 set, that is a long press
        // from handleLongPressEvent.
        AnalyticalDataCollectorForRecents.sendNavTriggeredEvent(
            triggerType and 2 != 0,
            eventName
        )
    }

    /**
     * 拉起APP
     * @param item 配置信息
     * @param triggerType 触发类型 见[TriggerType]
     */
    private fun launchService(item: ConfigItem, triggerType: String) {
        Log.d(TAG, "launchService:  $item")
        if (!isSupportAppType(item)) {
            return
        }
        try {
            // buildIntent throws on a null packageName or clazzName, and the catch turns that,
            // like a failed start, into a log line.
            val intent = buildIntent(item, triggerType)
            Application.getInstance().startForegroundService(intent)
        } catch (e: Exception) {
            Log.e(TAG, "launchService failed: " + Log.getStackTraceString(e))
        }
    }

    /**
     * 拉起APP
     * @param item 配置信息
     * @param triggerType 触发类型 见[TriggerType]
     */
    private fun launchIntent(item: ConfigItem, triggerType: String) {
        Log.d(TAG, "launchIntent:  $item")
        if (!isSupportAppType(item)) {
            return
        }
        try {
            val intent = buildIntent(item, triggerType)
            // Starting an activity from the application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Application.getInstance().startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "launchService failed: " + Log.getStackTraceString(e))
        }
    }

    /**
     * 拉起APP
     * @param item 配置信息
     * @param triggerType 触发类型 见[TriggerType]
     */
    private fun launchBroadcast(item: ConfigItem, triggerType: String) {
        Log.d(TAG, "launchBroadcast:  $item")
        if (!isSupportAppType(item)) {
            return
        }
        try {
            val intent = buildIntent(item, triggerType)
            Application.getInstance().sendBroadcast(intent)
        } catch (e: Exception) {
            Log.e(TAG, "launchService failed: " + Log.getStackTraceString(e))
        }
    }

    /**
     * 拉起APP
     * @param item 配置信息
     * @param triggerType 触发类型 见[TriggerType]
     */
    private fun launchInvoke(item: ConfigItem, triggerType: String) {
        Log.d(TAG, "launchInvoke:  $item")
        if (!isSupportAppType(item)) {
            return
        }
        // This entity type is handled without reflection: a click haptic, then the helper call
        // with the cached system UI flags.
        if ("launch_google_search" == item.entityType) {
            HapticFeedbackCompat.getInstance().performClickNavBarTypePreference(null)
            CircleToSearchHelper.invokeCircleToSearch(
                Application.getInstance(),
                systemUiStateFlag,
                1
            )
            return
        }
        try {
            val requestClazz = Class.forName(item.clazzName!!)
            // A static method taking the context, the trigger type and the caller name is looked
            // up, matching the three arguments it is invoked with.
            val m = requestClazz.getMethod(item.methodName!!, Context::class.java, Int::class.javaPrimitiveType, String::class.java)
            // The class object is passed as receiver, which invoke ignores for a static method. A
            // non-static method, a wrong signature, or a null clazzName or methodName lands in the
            // catch.
            m.invoke(requestClazz, Application.getInstance(),
                TriggerType.convertToInt(triggerType), "MiuiHome")
        } catch (e: Exception) {
            Log.e(TAG, "launchInvoke failed! $e")
        }
    }

    private fun buildIntent(item: ConfigItem, triggerType: String): Intent {
        // actionName may be null, which leaves the intent without an action but still targeted at
        // the explicit component.
        val intent = Intent(item.actionName).setClassName(item.packageName!!, item.clazzName!!)
        appendAdditionalParams(intent, triggerType, item)
        return intent
    }

    private fun appendAdditionalParams(intent: Intent, triggerType: String, item: ConfigItem) {
        intent.putExtra("triggerType", triggerType)
        intent.putExtra("triggerFrom", "MiuiHome")
        // Voice-assistant entities also get the start-source extra; for a trigger name other than
        // the two known ones it is put as null.
        if ("VoiceAssistant" == item.entityType || "VoiceAssistantScreenRecognizer" == item.entityType) {
            intent.putExtra("voice_assist_start_from_key", getTriggerTypeStr(triggerType))
        }
        setFunctionTypeExtra(item, intent)
    }

    /**
     * 获取触发类型字符串
     */
    private fun getTriggerTypeStr(triggerType: String): String? {
        // Maps only the two gesture-line trigger names; anything else yields null.
        var triggerTypeStr: String? = null
        if (triggerType == "NavLongPress") {
            triggerTypeStr = "long_press_fullscreen_gesture_line"
        } else if (triggerType == "NavDoubleClick") {
            triggerTypeStr = "double_click_fullscreen_gesture_line"
        }
        return triggerTypeStr
    }

    /**
     * @param item 桌面配置文件信息
     * @param intent 要进入的页面
     */
    private fun setFunctionTypeExtra(item: ConfigItem, intent: Intent) {
        // Null or empty fields become empty lists, so nothing is added unless both are set.
        val funcType: List<String> = splitString(item.functionType ?: "")
        val funcName: List<String> = splitString(item.functionName ?: "")
        if (funcType.isNotEmpty() && funcName.isNotEmpty()) {
            val funcTypeCount = funcType.size
            val funcNameCount = funcName.size
            for (i in funcType.indices) {
                // Pairs are matched by position and the shorter list wins: "a|b" with "x" adds
                // only a=x, and an empty key such as the middle one from "a||b" is skipped.
                if (i < funcTypeCount && i < funcNameCount && !TextUtils.isEmpty(funcType[i])) {
                    intent.putExtra(funcType[i], funcName[i])
                }
            }
        }
    }

    private fun splitString(s: String): List<String> {
        return if (TextUtils.isEmpty(s)) {
            listOf()
        } else {
            // Without a separator the whole string is the single element, the same list split
            // would give.
            if (s.contains("|")) s.split("|") else listOf(s)
        }
    }

    /**
     * Every launcher calls this first; entity types other than the ones named here are always
     * allowed.
     */
    private fun isSupportAppType(item: ConfigItem): Boolean {
        return if ("VoiceAssistant" == item.entityType || "VoiceAssistantScreenRecognizer" == item.entityType) {
            isSupportVoiceAssistant()
        } else if ("launch_google_search" == item.entityType) {
            CircleToSearchHelper.isSupportInvokeCircleToSearch(
                Application.getInstance(),
                systemUiStateFlag
            )
        } else {
            true
        }
    }

    /**
     * 是否支持双击功能
     */
    fun isSupportDoubleAction(): Boolean {
        Log.d(TAG, "isSupportDoubleAction TriggerApp $isCanDoubleClickTriggerApp")
        return isCanDoubleClickTriggerApp
    }

    /**
     * Checks run in order and the first failing one returns false, each with a warning log naming
     * the reason.
     */
    fun isSupportVoiceAssistant(): Boolean {
        // 可折叠设备处于大屏状态且不是普通模式时不支持
        if (DeviceTypeUtils.isFoldDevice() && Application.getInstance()
                .isInFoldLargeScreenMode && !SoscSplitScreenController.getInstance()
                .isNormalMode
        ) {
            Log.w(TAG, "Current window is in split window mode(Fold device), stop!")
            return false
        }
        // 判断是否设置第三方桌面为默认桌面
        if (!Application.getLauncherApplication().recentsImpl.isUseMiuiHomeAsDefaultHome) {
            Log.w(TAG, "Current window is in third home mode, stop!")
            return false
        }

        // 手势条语音辅助版本检查
        if (!ApplicationConfig.isSupportWakeupXiaoaiByGestureLine()) {
            Log.w(TAG, "Current voice assistant app is too old, stop!")
            return false
        }
        // 控制中心或通知中心展开就退出
        if (RecentsAndFSGestureUtils.isStatusBarExpansion()) {
            Log.w(TAG, "Current window is control panel, stop!")
            return false
        }
        // An exact comparison with this one flag value; any other combination of flags passes this
        // check.
        if (systemUiStateFlag == 0x50000004L) {
            Log.w(TAG, "Current window is notification, stop!")
            return false
        }
        // 屏幕固定模式下退出
        if (ScreenPinnedHelper.isInPinned(Application.getInstance())) {
            Log.w(TAG, "Current window is pinned, stop!")
            return false
        }
        // 锁屏状态下退出
        if (DeviceConfig.isLockScreen()) {
            Log.w(TAG, "Current window is in lock screen mode, stop!")
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "NavStubGestureEventManager"
    }
}
