/*
 * Spring user callback that holds a launcher and overrides no callback methods.
 */
package com.miui.home.recents.anim

import com.miui.home.launcher.BaseLauncher
import com.miui.home.recents.util.RectFSpringAnim

class RecentLaunchPairAnimListener(private val launcher: BaseLauncher) : RectFSpringAnim.RectFSpringUserCallBack {
}
