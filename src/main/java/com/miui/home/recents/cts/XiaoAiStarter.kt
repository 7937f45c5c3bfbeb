/*
 * Starts the voice-assist service in response to navigation-bar long presses and double taps. Both
 * gestures go into startXiaoAiService, each with its own trigger bit and source key. That method
 * rejects forbidden scenes and unsupported assistant packages, then parses a JSON config from
 * secure settings into XiaoAiWakeUpBean and builds an explicit intent via getIntent. It starts
 * that intent as a foreground service through either the per-gesture setting path or the
 * trigger-bit path.
 */
package com.miui.home.recents.cts

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.miui.home.recents.gesture.KeyShortcutConfigManager

/**
 * Lookups use the ctx argument, but services are always started from mContext.
 */
open class XiaoAiStarter(open val mContext: Context) : NavBarEventListener() {

    companion object {

        /**
         * Reads the boolean is_super_ai from the voice-assist package's metadata. The result is
         * false when the key is absent.
         */
        fun isSupportXiaoAi(ctx: Context): Boolean =
            NavBarEventListener.isMatchAppMetaData(ctx, "com.miui.voiceassist", "is_super_ai", false)

        /**
         * Needs the wake-up version metadata to be at least 3. An absent key falls back to -1 and
         * fails.
         */
        fun isSupport3rd(ctx: Context): Boolean =
            NavBarEventListener.isMatchAppMetaData(
                ctx, "com.miui.voiceassist",
                NavBarEventListener.XIAOAI_META_DATA_KEY,
                -1,
                NavBarEventListener.XIAOAI_META_DATA_VALUE_V3
            )
    }

    override fun onLongPress(ctx: Context) {
        startXiaoAiService(
            ctx,
            2,
            "long_press_fullscreen_gesture_line"
        )
    }

    override fun onDoubleTap(ctx: Context) {
        startXiaoAiService(
            ctx,
            4,
            "double_click_fullscreen_gesture_line"
        )
    }

    /**
     * Pass triggerType as a single bit: 2 for long press, 4 for double tap. It is matched against
     * the config's bits only when the per-gesture path does not start the service.
     */
    fun startXiaoAiService(ctx: Context, triggerType: Int, fromKey: String) {
        if (isSceneForbid(ctx)) {
            Log.d("NavBarTouchHelper", "startXiaoAi forbid")
            return
        }
        if (!isSupportXiaoAi(ctx)) {
            Log.d("NavBarTouchHelper", "startXiaoAi lower vertion")
            return
        }

        try {
            // Settings returns null when the key is unset. Gson then yields null, which the
            // blank-field check rejects.
            val configStr = Settings.Secure.getString(
                ctx.contentResolver,
                "entity_config_key_voice_assistant"
            )
            Log.d("NavBarTouchHelper", "startXiaoAi configStr=${configStr}")
            val entity = Gson().fromJson(configStr, XiaoAiWakeUpBean::class.java)
            Log.d("NavBarTouchHelper", "startXiaoAi entity=${entity}")
            // All three strings must be non-blank because getIntent dereferences them with !!.
            if (entity == null || entity.pkgName.isNullOrBlank() || entity.clazzName.isNullOrBlank() || entity.startFromKey.isNullOrBlank()) {
                return
            }
            val intent = getIntent(ctx, entity, fromKey)
            // The per-gesture path runs only with version 3 metadata and a matched framework. A
            // null setting falls back to the trigger-bit check below.
            if (isSupport3rd(ctx) && KeyShortcutConfigManager.isFwkVersionMatched()) {
                val voiceAssistFunctionKey = getServiceType(ctx, fromKey)
                voiceAssistFunctionKey?.let {
                    Log.d("NavBarTouchHelper", "getServiceType , fromKey${fromKey}" + ", voice_assist_function_key=" + it)
                    // The value none ends the call without trying the trigger-bit path.
                    if ("none" == it) {
                        Log.d("NavBarTouchHelper", "startXiaoAi 3rd fail:none")
                        return
                    }
                    // start_voice_service is translated to wake_up_voice_assist, and any other
                    // setting value is passed through unchanged.
                    if ("start_voice_service" == it) {
                        intent.putExtra("voice_assist_function_key", "wake_up_voice_assist")
                        Log.d(
                            "NavBarTouchHelper",
                            "startXiaoAi voice_assist_function_key=wake_up_voice_assist"
                        )
                    } else {
                        intent.putExtra("voice_assist_function_key", it)
                    }
                    ContextCompat.startForegroundService(mContext, intent)
                    Log.d("NavBarTouchHelper", "startXiaoAi 3rd ok")
                    return
                }
            }
            // Example: a long press (2) with config triggerType 1 gives 2 and 1 = 0, so nothing
            // starts. A triggerType of 6 accepts both gestures.
            if ((triggerType and entity.triggerType) > 0) {
                ContextCompat.startForegroundService(mContext, intent)
                Log.d("NavBarTouchHelper", "startXiaoAi 2rd ok")
            }
        } catch (e: Exception) {
            // Any parse or start failure is only logged, and the gesture is dropped.
            Log.e("NavBarTouchHelper", "exception: $e")
        }
    }

    /**
     * Reads the secure setting named by the gesture's source key, such as
     * long_press_fullscreen_gesture_line. The result is null when the setting is unset.
     */
    open fun getServiceType(ctx: Context, fromKey: String): String? =
        Settings.Secure.getString(ctx.contentResolver, fromKey)

    /**
     * Builds an ACTION_ASSIST intent aimed at the configured component. The config's startFromKey
     * names the extra, and the gesture's source key is its value.
     */
    open fun getIntent(ctx: Context, bean: XiaoAiWakeUpBean, fromKey: String): Intent {
        val intent = Intent(Intent.ACTION_ASSIST)
        val pkgName = bean.pkgName!!
        intent.setClassName(pkgName, bean.clazzName!!)
        intent.putExtra(bean.startFromKey, fromKey)
        Log.d("NavBarTouchHelper", "getIntent fromKey =$fromKey")
        return intent
    }
}
