/*
 * Bundles a nullable launcher, an intent, optional options and a flag for widget launches.
 */
package com.miui.home.recents.event

import android.content.Intent
import android.os.Bundle
import com.miui.home.launcher.BaseLauncher

data class SuperStartActivityInfo(val launcher: BaseLauncher?, val intent: Intent,
                                  val options: Bundle?, val isWidget: Boolean)
