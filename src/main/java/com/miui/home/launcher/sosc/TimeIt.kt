/*
 * Debuggability, read once, switches on timing logs in cloners and mock manager.
 */
package com.miui.home.launcher.sosc

import miui.os.Build

object TimeIt {
    val isDebug: Boolean = Build.IS_DEBUGGABLE
}
