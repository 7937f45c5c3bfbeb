/*
 * This holds one process-wide flag, raised when a no-word mode switch begins.
 */
package com.miui.home.launcher.util.noword

object NoWordSettingHelper {
    var switchingNoWordModel = false
}
