/*
 * Holds a launcher window snapshot and compares two snapshots by width, orientation and state,
 * ignoring the free-form flag.
 */
package com.miui.home.launcher.sosc.config

data class SoscConfig(val launcherWidth: Int, val isLandscape: Boolean, val state: LauncherWindowState, private val isFreeForm: Boolean) {

    fun compareSoscConfig(config: SoscConfig?): Boolean {
        if (config == null) {
            return false
        }
        return launcherWidth == config.launcherWidth && isLandscape == config.isLandscape && state == config.state
    }
}
