/*
 * Bundles the arguments needed to send a widget's IntentSender (the sender, its fill-in intent,
 * flag mask and values, extra flags and options) together with an optional launcher, and gives
 * them value semantics. The equals and hashCode methods cover the same seven fields, so equal
 * instances also hash alike.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import com.miui.home.launcher.BaseLauncher

class WidgetIntentSenderInfo(
    val launcher: BaseLauncher?,
    val intent: IntentSender,
    val fillInIntent: Intent,
    val flagsMask: Int,
    val flagsValues: Int,
    val extraFlags: Int,
    val options: Bundle
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check also rejects null, so the cast below cannot fail.
        if (javaClass != other?.javaClass) return false

        other as WidgetIntentSenderInfo

        if (launcher != other.launcher) return false
        if (intent != other.intent) return false
        if (fillInIntent != other.fillInIntent) return false
        if (flagsMask != other.flagsMask) return false
        if (flagsValues != other.flagsValues) return false
        if (extraFlags != other.extraFlags) return false
        if (options != other.options) return false

        return true
    }

    override fun hashCode(): Int {
        // A null launcher hashes to 0, which matches equals treating two null launchers as equal.
        var result = launcher?.hashCode() ?: 0
        result = 31 * result + intent.hashCode()
        result = 31 * result + fillInIntent.hashCode()
        // Int fields act as their own hash and are folded in directly.
        result = 31 * result + flagsMask
        result = 31 * result + flagsValues
        result = 31 * result + extraFlags
        result = 31 * result + options.hashCode()
        return result
    }

    override fun toString(): String {
        return "WidgetIntentSenderInfo(launcher=$launcher, intent=$intent, fillInIntent=$fillInIntent, flagsMask=$flagsMask, flagsValues=$flagsValues, extraFlags=$extraFlags, options=$options)"
    }
}
