/*
 * Follows the regular opening listener's scenario steps without its ignore-icon, simple-animation
 * or launcher hooks. Start clears 296 for the notify package, sets 321 and ends the icon target's
 * Folme animation, and end clears 321.
 */
package com.miui.home.recents.anim

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import kotlin.jvm.internal.Ref

class QuickOpeningWindowsAnimListener(private val launchAppAndBackHomeAnimTarget: Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>) :
    WindowAnimListener<RectFParams> {

    override fun onAnimationStart(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(296L, false, StateManager.instance.getNotifyPackage())
        ScenarioRecognitionUtil.setScenarioState(321L, true)

        // The element is read from the ref at call time and may be null, in which case both calls
        // are skipped.
        launchAppAndBackHomeAnimTarget.element?.onLaunchAppAnimStart()
        launchAppAndBackHomeAnimTarget.element?.endFolmeAnim()
    }

    override fun onAnimationEnd(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(321L, false)
    }
}
