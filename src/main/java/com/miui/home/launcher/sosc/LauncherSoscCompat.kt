/*
 * Base class for the SOSC listener implementations. The launcher is fetched lazily on first use,
 * and every listener method throws NullPointerException, so a subclass has to override each method
 * it serves.
 */
package com.miui.home.launcher.sosc

import com.miui.home.launcher.Application
import com.miui.home.launcher.Launcher
import com.miui.launcher.sosc.interfaces.SoscingListener
import com.miui.launcher.sosc.module.SoscEvent

open class LauncherSoscCompat : SoscingListener {

    val launcher: Launcher by lazy {
        Application.getLauncher()
    }

    override fun onSoscChange(event: SoscEvent?) {
        throw NullPointerException()
    }

    override fun isInSoscing(): Boolean {
        throw NullPointerException()
    }

    override fun cancelSoscingAnim(cancel: Boolean) {
        throw NullPointerException()
    }


}
