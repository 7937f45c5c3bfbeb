/*
 * Holds one app entry from either source: a launcher activity with its user, or a resolve result.
 */
package com.miui.home.safemode.model

import android.content.pm.LauncherActivityInfo
import android.content.pm.ResolveInfo
import android.os.UserHandle

data class SafeAppInfo(
    val info: LauncherActivityInfo?,
    val resolveInfo: ResolveInfo?,
    val user: UserHandle?
)
