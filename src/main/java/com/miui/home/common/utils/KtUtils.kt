/*
 * Creates a Throwable only when the persist property was true at class load; otherwise it returns
 * null.
 */
package com.miui.home.common.utils

import com.miui.launcher.utils.SystemProperties

private val shouldNewThrowable = SystemProperties.getBoolean("persist.miui.home_throwable", false)

fun newThrowableIfDebug() = if (shouldNewThrowable) Throwable() else null
