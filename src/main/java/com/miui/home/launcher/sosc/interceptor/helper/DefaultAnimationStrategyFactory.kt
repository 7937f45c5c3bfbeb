/*
 * Maps a strategy key to a new animation strategy object and passes the event and the pre-phase
 * flag on to it.
 */
package com.miui.home.launcher.sosc.interceptor.helper

import android.util.Log
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.sosc.anim.FullScreenToHalfScreenPreAnimator
import com.miui.home.launcher.sosc.anim.HalfScreenToFullScreenPreAnimator
import com.miui.home.launcher.sosc.anim.ReloadDirectlyAnimator
import com.miui.home.launcher.sosc.anim.TmpStrategy
import com.miui.home.launcher.sosc.anim.TranslatePreAnimator
import com.miui.launcher.sosc.module.SoscEvent

class DefaultAnimationStrategyFactory {
    private val TAG = "DefaultAnimationStrategyFactory main1"


    fun createStrategy(
        strategyKey: String,
        soscEvent: SoscEvent,
        isPre: Boolean
    ): AnimationStrategy {
        Log.d(TAG, "createStrategy strategyKey: $strategyKey isPre:$isPre")
        // Keys are matched as exact strings, and each call builds a new object. For example,
        // "translatePre" gives a TranslatePreAnimator and "reloadDirectly" drops isPre. Any
        // unknown key, such as "default", falls back to TmpStrategy.
        return when (strategyKey) {
            "halfToFullPre" -> HalfScreenToFullScreenPreAnimator(soscEvent, isPre)
            "fullToHalfPre" -> FullScreenToHalfScreenPreAnimator(soscEvent, isPre)
            "translatePre" -> TranslatePreAnimator(soscEvent, isPre)
            "reloadDirectly" -> ReloadDirectlyAnimator(soscEvent)
            else -> TmpStrategy(soscEvent, isPre)
        }
    }
}
