/*
 * Sets the scenario state for a normal app-opening window animation and stops running Folme
 * animations on the icon targets. Start clears scenario 296 for the package StateManager reports
 * and sets 321, and end clears 321. Surface end tells the launcher that the launch process is
 * over.
 */
package com.miui.home.recents.anim

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.launcher.BaseLauncher
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.recents.anim.windowanim.WindowAnimListener
import kotlin.jvm.internal.Ref

class OpeningWindowsAnimListener(
    private val isIgnoreIconAnim: Boolean,
    private val launchAppAndBackHomeAnimTarget: Ref.ObjectRef<LaunchAppAndBackHomeAnimTarget?>,
    private val folmeAnimTarget: LaunchAppAndBackHomeAnimTarget?,
    private val launcher: BaseLauncher
) : WindowAnimListener<RectFParams> {

    override fun onAnimationStart(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(
            296L,
            false,
            StateManager.instance.getNotifyPackage()
        )
        ScenarioRecognitionUtil.setScenarioState(321L, true)

        // The ref's element is read at each call, so a target set after construction is still
        // used. With isIgnoreIconAnim set, neither call is made.
        if (!isIgnoreIconAnim) {
            launchAppAndBackHomeAnimTarget.element?.onLaunchAppAnimStart()
            launchAppAndBackHomeAnimTarget.element?.endFolmeAnim()
        }

        // On devices using the simple open/close animation, the separately passed Folme target is
        // also ended, even when the icon animation is ignored.
        if (DeviceLevelUtils.isUseSimpleOpenCloseAnim()) {
            folmeAnimTarget?.endFolmeAnim()
        }
    }

    override fun onSurfaceEnd(anim: Any?) {
        launcher.onLaunchActivityProcessEnd()
    }

    override fun onAnimationEnd(anim: Any?) {
        ScenarioRecognitionUtil.setScenarioState(321L, false)
    }
}
