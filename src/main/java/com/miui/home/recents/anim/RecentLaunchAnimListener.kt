/*
 * Handles launching a task from recents. Start hides the task view's blur thumbnail and sets
 * scenario 265. Surface end restores both, resets the recents content, leaves overview, resets the
 * wallpaper and ends the launch process. If the animation was canceled first, cancel has already
 * reset the recents content and surface end does nothing.
 */
package com.miui.home.recents.anim

import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import com.miui.home.recents.views.TaskView

class RecentLaunchAnimListener(private val taskView: TaskView, private val launcher: BaseLauncher?) :
    WindowAnimListener<RectFParams> {

    /**
     * Set only by onAnimationCancel and never cleared, so after a cancel every later onSurfaceEnd
     * on this instance returns at once.
     */
    private var isCanceled = false

    override fun onAnimationStart(anim: Any?) {
        taskView.setShowBlurThumbnail(false)
        ScenarioRecognitionUtil.setScenarioState(265L, true)
    }

    override fun onSurfaceEnd(anim: Any?) {
        if (isCanceled) return
        
        ScenarioRecognitionUtil.setScenarioState(265L, false)
        taskView.setShowBlurThumbnail(true)
        TaskViewsElement.instance.resetRecentsContentView()

        // The overview flag is raised only for the exit call and lowered right after, so it reads
        // true just while exitOverviewStateIfNeed runs.
        LauncherState.OVERVIEW.mIsFromRecentLaunchAnimEnd = true
        launcher?.stateManager?.exitOverviewStateIfNeed(false, false)
        LauncherState.OVERVIEW.mIsFromRecentLaunchAnimEnd = false

        BaseWallpaperElement.getInstance().setTo(WallpaperParam.getHomeStateParams())

        launcher?.onLaunchActivityProcessEnd()
    }

    override fun onAnimationCancel(anim: Any?) {
        isCanceled = true
        TaskViewsElement.instance.resetRecentsContentView()
    }
}
