/*
 * Moves the home-screen container (fl_container), the wallpaper and the blur dimmer between four
 * visual states: shown, pre-show, pre-hide and hidden. Split-screen events and window-drag events
 * update the volatile mSoscState and mIsInWindowDrag fields. onEventChanged then maps those two
 * fields to a target state and posts a debounced runnable on the main executor. When that runnable
 * runs, startAnim plays the matching animation and records mCurrentState. setStateToDefaultShow
 * and setStateToDefaultHide instead jump to an end state without animation. A delayed pivot
 * refresh re-centres scaling on the shortcut menu layer after transitions that happen outside a
 * drag.
 */
package com.miui.home.launcher.sosc.anim.helper

import android.view.View
import com.miui.creation.logger.MLLog
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.sosc.anim.AnimationConfig
import com.miui.home.recents.anim.BaseWallpaperElement
import com.miui.home.recents.anim.WallpaperParam
import com.miui.home.recents.util.Executors
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.controller.AnimState
import miuix.animation.property.ViewProperty

object HomeSplitScreenAnimController {
    val TAG: String = "LauncherSosc.HomeSplitScreenAnimController"
    private const val DEFAULT_SHOW_SCALE: Float = 1f
    private const val DEFAULT_SHOW_ALPHA: Float = 1f
    private const val DEFAULT_HIDE_SCALE: Float = 0.85f
    private const val DEFAULT_HIDE_ALPHA: Float = 0f
    private const val PRE_SHOW_SCALE: Float = 0.95f
    private const val PRE_SHOW_ALPHA: Float = 0.8f
    private const val PRE_HIDE_SCALE: Float = 0.9f
    private const val PRE_HIDE_ALPHA: Float = 0.3f

    /**
     * A window mode of -1 is also stored into mSoscState during a drag, so onEventChanged treats
     * it like a hiding split-screen state.
     */
    private const val WINDOW_MODE_FULL_APP: Int = -1

    private const val WINDOW_MODE_SMALL_WINDOW: Int = -2

    private const val STATE_SHOW: String = "STATE_SHOW"

    private const val STATE_PRE_SHOW: String = "STATE_PRE_SHOW"

    private const val STATE_HIDE: String = "STATE_HIDE"

    private const val STATE_PRE_HIDE: String = "STATE_PRE_HIDE"

    /**
     * -3 is the reset value written by setStateToDefaultShow and by the restart runnable; like
     * every value other than -1 and 2, it maps to a showing state.
     */
    @Volatile
    private var mSoscState: Int = -3
    @Volatile
    internal var mIsInWindowDrag: Boolean = false

    /**
     * Last applied visual state. It is written only inside main-executor work, and startAnim skips
     * any target equal to it.
     */
    private var mCurrentState: String = STATE_SHOW

    /**
     * While false, onLauncherRestart ignores calls, so at most one restart runnable is queued;
     * launcherRestartRunnable sets it back to true.
     */
    internal var isRestartFinished: Boolean = true

    fun setStateToDefaultShow() {
        mSoscState = -3
        // Removing the pending debounced runnable first stops a hide queued by onEventChanged in
        // the last 200 ms from overriding this reset when it fires.
        mAnimRunnable?.let {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(it)
        }
        Executors.MAIN_EXECUTOR.execute {
            MLLog.i(TAG, "setStateToDefaultShow $mCurrentState")
            if (mCurrentState == STATE_SHOW) return@execute
            mCurrentState = STATE_SHOW
            defaultShow(false)
        }
    }

    /**
     * Its only caller is onCaptionClicked; it jumps to the hidden state without animation unless
     * that state is already recorded.
     */
    private fun setStateToDefaultHide() {
        Executors.MAIN_EXECUTOR.execute {
            MLLog.i(TAG, "setStateToDefaultHide $mCurrentState")
            if (mCurrentState == STATE_HIDE) return@execute
            mCurrentState = STATE_HIDE
            defaultHide(false)
        }
    }

    /**
     * Example: a drag start with windowMode -1 sets mSoscState to -1, and with the drag flag set
     * this leads to STATE_PRE_HIDE. A small-window drag resets the pivot but schedules nothing.
     * Ending a drag always re-evaluates the state.
     */
    fun dispatchDragEvent(isInWindowDrag: Boolean, windowMode: Int) {
        this.mIsInWindowDrag = isInWindowDrag
        if (isInWindowDrag) {
            Executors.MAIN_EXECUTOR.execute {
                Application.getLauncher()?.let {
                    // The pivot is reset so that scaling during the drag centres on the container;
                    // refreshPivotX may move it again after a transition outside a drag.
                    it.findViewById<View>(R.id.fl_container)?.resetPivot()
                }
            }
            if (windowMode == WINDOW_MODE_FULL_APP) {
                mSoscState = WINDOW_MODE_FULL_APP
            }
            if (windowMode == WINDOW_MODE_SMALL_WINDOW) return
        }
        onEventChanged()
    }

    fun dispatchSoscEvent(soscState: Int) {
        this.mSoscState = soscState
        // State 2 is always recorded, but it changes the visuals only while a drag is active;
        // otherwise the current state stays as it is.
        if (soscState == 2 && !mIsInWindowDrag) return
        this.onEventChanged()
    }

    /**
     * For any mode other than small window, if the launcher is not visible, the home screen jumps
     * to hidden without animation.
     */
    fun onCaptionClicked(windowMode: Int) {
        if (windowMode != WINDOW_MODE_SMALL_WINDOW) {
            Application.getLauncher()?.let {
                if (!it.isVisible()) {
                    setStateToDefaultHide()
                }
            }
        }
    }

    fun onLauncherRestart() {
        if (!isRestartFinished) {
            return
        }
        isRestartFinished = false
        // The restart handling runs 100 ms later on the main executor; the guard above keeps
        // repeated calls in that window from queuing more runnables.
        Executors.MAIN_EXECUTOR.executeDelay({ launcherRestartRunnable() }, 100)
    }

    private fun onEventChanged() {
        MLLog.i(TAG, "onEventChanged eventState: $mSoscState , isDrag: $mIsInWindowDrag")
        // Sosc states -1 and 2 hide the home screen; everything else shows it
        val newState: String = when (mSoscState) {
            // Examples: mSoscState 2 during a drag gives STATE_PRE_HIDE, and mSoscState -3 with no
            // drag gives STATE_SHOW.
            WINDOW_MODE_FULL_APP, 2 ->
                if (mIsInWindowDrag) STATE_PRE_HIDE else STATE_HIDE
            else ->
                if (mIsInWindowDrag) STATE_PRE_SHOW else STATE_SHOW
        }

        mAnimRunnable?.let {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(it)
        }
        mAnimRunnable = Runnable {
            startAnim(newState)
        }
        // The previous pending runnable is removed before a new one is posted, so at most one is
        // pending and setStateToDefaultShow can cancel it.
        Executors.MAIN_EXECUTOR.executeDelay(mAnimRunnable, 200)
    }


    private fun startAnim(targetState: String) {
        val launcher = Application.getLauncher()
        // While the launcher is paused but still visible, only a move to STATE_SHOW is allowed;
        // any other target is dropped.
        if (launcher?.isPause() == true
            && launcher.isVisible()
            && targetState != STATE_SHOW
        ) {
            MLLog.i(TAG, "startAnim error: launcher in abnormal state")
            return
        }
        MLLog.i(TAG, "startAnim: $mCurrentState -> $targetState")
        // Repeated events that resolve to the same state do not restart animations or reschedule
        // the pivot refresh.
        if (mCurrentState == targetState) return
        // Each transition cancels the pending pivot refresh. It is rescheduled 800 ms later only
        // outside a drag, so during a drag the pivot keeps the reset from dispatchDragEvent.
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(refreshPivotXRunnable)
        if (!mIsInWindowDrag) {
            Executors.MAIN_EXECUTOR.executeDelay(refreshPivotXRunnable, 800)
        }
        if (targetState == STATE_PRE_SHOW) {
            preShow()
        } else if (targetState == STATE_HIDE) {
            defaultHide()
        } else if (targetState == STATE_PRE_HIDE) {
            preHide()
        } else {
            defaultShow(true)
        }
        // The state is updated only after the animation starts, because preShow reads the previous
        // value of mCurrentState.
        mCurrentState = targetState
    }

    /**
     * If the shortcut menu layer is as wide as the container, the pivot returns to its default.
     * Otherwise it moves to that layer's horizontal centre and the container's vertical centre.
     * Example: a left of 540 and a width of 540 give pivotX = 540 + 270 = 810.
     */
    private fun refreshPivotX() {
        Application.getLauncher()?.let {
            val flContainer = it.findViewById<View>(R.id.fl_container) ?: return
            val shortcutWidth = it.getShortcutMenuLayer()!!.width
            val flContainerWidth = flContainer.width
            if (shortcutWidth == flContainerWidth) {
                flContainer.resetPivot()
            } else {
                flContainer.pivotX =
                    it.getShortcutMenuLayer()!!.left + it.getShortcutMenuLayer()!!.width / 2f
                flContainer.pivotY = flContainer.height / 2f
            }
        }
    }

    /**
     * With animate true, the wallpaper, the container (scale 1, alpha 1) and the dimmer ease to
     * the shown state; with false, all three are set directly.
     */
    private fun defaultShow(animate: Boolean) {
        MLLog.i(TAG, "defaultShow")
        BaseWallpaperElement.getInstance().let {
            if (animate) {
                it.animTo(WallpaperParam.getHomeStateParams())
            } else {
                it.setTo(WallpaperParam.getHomeStateParams())
            }
        }
        Application.getLauncher()?.let {
            it.findViewById<View>(R.id.fl_container)?.let { container ->
                val showState = AnimState().add(
                    ViewProperty.SCALE_X,
                    DEFAULT_SHOW_SCALE
                ).add(ViewProperty.SCALE_Y, DEFAULT_SHOW_SCALE)
                    .add(ViewProperty.ALPHA, DEFAULT_SHOW_ALPHA)
                if (animate) {
                    Folme.useAt(container).state().to(
                        showState,
                        AnimConfig().setEase(
                            AnimationConfig.scaleInAnimationEase
                        )
                    )
                } else {
                    Folme.useAt(container).state().setTo(showState)
                }
            }
        }
        Application.getLauncher()?.getBlurController()?.let {
            if (animate) {
                it.setDimmerDefaultShow(true)
            } else {
                it.resetDimmerToDefaultShow()
            }
        }
    }

    /**
     * This animated form is the one startAnim uses; the unanimated form is used by
     * setStateToDefaultHide.
     */
    private fun defaultHide() {
        MLLog.i(TAG, "defaultHide")
        defaultHide(true)
    }

    /**
     * The container goes to scale 0.85 and alpha 0. The animated path calls
     * setDimmerPreHide(false), while the direct path calls resetDimmerToDefaultHide.
     */
    private fun defaultHide(animate: Boolean) {
        BaseWallpaperElement.getInstance().let {
            if (animate) {
                it.animTo(WallpaperParam.getHomeHideStateParams())
            } else {
                it.setTo(WallpaperParam.getHomeHideStateParams())
            }
        }
        Application.getLauncher()?.let {
            it.findViewById<View>(R.id.fl_container)?.let { container ->
                val hideState = AnimState().add(
                    ViewProperty.SCALE_X,
                    DEFAULT_HIDE_SCALE
                ).add(ViewProperty.SCALE_Y, DEFAULT_HIDE_SCALE)
                    .add(ViewProperty.ALPHA, DEFAULT_HIDE_ALPHA)
                if (animate) {
                    Folme.useAt(container).state().to(
                        hideState,
                        AnimConfig().setEase(AnimationConfig.scaleInAnimationEase)
                    )
                } else {
                    Folme.useAt(container).state().setTo(hideState)
                }
            }
        }
        Application.getLauncher()?.getBlurController()?.let {
            if (animate) {
                it.setDimmerPreHide(false)
            } else {
                it.resetDimmerToDefaultHide()
            }
        }
    }

    private fun preShow() {
        MLLog.i(TAG, "preShow")
        BaseWallpaperElement.getInstance().animTo(WallpaperParam.getRecentStateParams())
        // Coming straight from shown, alpha stays at 1 and the dimmer is left alone, so only the
        // scale shrinks to 0.95. From any other state, alpha eases to 0.8 and the dimmer moves to
        // pre-show.
        var alpha = PRE_SHOW_ALPHA
        if (mCurrentState == STATE_SHOW) {
            alpha = 1f
        }
        Application.getLauncher()?.let {
            it.findViewById<View>(R.id.fl_container)?.let { container ->
                Folme.useAt(container).state().to(
                    AnimState().add(ViewProperty.SCALE_X, PRE_SHOW_SCALE)
                        .add(ViewProperty.SCALE_Y, PRE_SHOW_SCALE)
                        .add(ViewProperty.ALPHA, alpha),
                    AnimConfig().setEase(AnimationConfig.scaleInAnimationEase)
                )
            }
        }
        if (mCurrentState != STATE_SHOW) {
            Application.getLauncher()?.getBlurController()?.setDimmerPreShow(false)
        }
    }

    /**
     * The wallpaper eases to app-state params, the container to scale 0.9 and alpha 0.3, and the
     * dimmer to its pre-hide state, whatever the previous state was.
     */
    private fun preHide() {
        MLLog.i(TAG, "preHide")
        BaseWallpaperElement.getInstance().animTo(WallpaperParam.getAppStateParams())
        Application.getLauncher()?.let {
            it.findViewById<View>(R.id.fl_container)?.let { container ->
                Folme.useAt(container).state().to(
                    AnimState().add(ViewProperty.SCALE_X, PRE_HIDE_SCALE)
                        .add(ViewProperty.SCALE_Y, PRE_HIDE_SCALE)
                        .add(ViewProperty.ALPHA, PRE_HIDE_ALPHA),
                    AnimConfig().setEase(AnimationConfig.scaleInAnimationEase)
                )
            }
        }
        Application.getLauncher()?.getBlurController()?.setDimmerPreHide(false)
    }

    /**
     * Holds the most recently posted debounced runnable so that onEventChanged and
     * setStateToDefaultShow can remove it from the main handler.
     */
    private var mAnimRunnable: Runnable? = null
    /**
     * After a restart, split-screen state -3 is dispatched only when no drag is active, which
     * leads to STATE_SHOW; the guard flag is then released in either case.
     */
    private val launcherRestartRunnable: () -> Unit = {
        MLLog.i(TAG, "onLauncherStart isDrag:$mIsInWindowDrag")
        if (!mIsInWindowDrag) {
            dispatchSoscEvent(-3)
        }
        isRestartFinished = true
    }
    /**
     * A single stored instance lets removeCallbacks in startAnim match and cancel the pending
     * refresh.
     */
    private val refreshPivotXRunnable: Runnable = Runnable { refreshPivotX() }

    /**
     * Returns true only when the container's alpha is exactly 1, which also holds in pre-show
     * entered from shown; it returns false when the launcher or the container cannot be found.
     */
    fun isDefaultShow(): Boolean {
        return Application.getLauncher()?.findViewById<View>(R.id.fl_container)
            ?.let {
                it.alpha == 1f
            } ?: false
    }
}
