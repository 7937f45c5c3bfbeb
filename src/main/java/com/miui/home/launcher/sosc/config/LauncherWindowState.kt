/*
 * Enumerates launcher window layouts, each paired with an integer code.
 */
package com.miui.home.launcher.sosc.config

enum class LauncherWindowState(val value: Int) {
    FULLSCREEN(-1),
    SPLIT_LEFT(0),
    SPLIT_RIGHT(1),
    SPLIT_FULL(2),
    FREEFORM(3),
    APP_FULL(4);

    companion object
}
