/*
 * Singleton SOSC listener that forwards each call to one implementation, chosen once when the
 * object is initialized: the legacy one below Android V and the high one otherwise.
 */
package com.miui.home.launcher.sosc

import com.android.systemui.shared.recents.utilities.Utilities
import com.miui.launcher.sosc.interfaces.SoscingListener
import com.miui.launcher.sosc.module.SoscEvent

object LauncherSoscManager : SoscingListener {

    private fun isLegacy() = !Utilities.atLeastAndroidV()

    private var logic: LauncherSoscCompat? =
        if (isLegacy()) {
            LegacyLauncherSoscImpl()
        } else {
            HighLauncherSoscImpl()
        }

    override fun onSoscChange(event: SoscEvent?) {
        logic?.onSoscChange(event)
    }

    override fun isInSoscing(): Boolean {
        // Comparing with true makes a null delegate read as not in SOSC.
        return logic?.isInSoscing() == true
    }

    override fun cancelSoscingAnim(cancel: Boolean) {
        logic?.cancelSoscingAnim(cancel)
    }
}
