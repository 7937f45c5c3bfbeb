/*
 * At surface end of a window opened from recents, resets the wallpaper to home-state params and
 * lets the current launcher, if any, adapt to the top activity. When the launch did not come from
 * home, it also exits overview, with the recent-launch flag raised only for that call.
 */
package com.miui.home.recents.anim

import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.recents.anim.windowanim.WindowAnimListener

class RecentOpeningWindowListener(private val clickFromHome: Boolean): WindowAnimListener<RectFParams> {

    override fun onSurfaceEnd(anim: Any?) {
        BaseWallpaperElement.getInstance().setTo(WallpaperParam.getHomeStateParams())

        val launcher = Application.getLauncher()
        launcher?.adaptToTopActivityWhenPause()

        if (!clickFromHome) {
            LauncherState.OVERVIEW.mIsFromRecentLaunchAnimEnd = true
            launcher?.stateManager?.exitOverviewStateIfNeed(false, false)
            LauncherState.OVERVIEW.mIsFromRecentLaunchAnimEnd = false
        }
    }
}
