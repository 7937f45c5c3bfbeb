/*
 * Builds the portrait-mode animations of the launcher's workspace, folder and all-apps views when
 * the split-screen layout changes. Each view gets an animator, and the event's bounds choose
 * whether all of them produce fullscreen, top-bottom or left-right strategies, combined into one
 * set. The same animators built without animation reset the views to fullscreen, both for
 * landscape-shaped bounds and on landscape orientation. It also maps an icon's rect to screen
 * coordinates under container scaling.
 */
package com.miui.home.launcher.sosc.interceptor

import android.content.res.Configuration
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewParent
import androidx.core.view.allViews
import com.miui.creation.logger.MLLog
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.FolderCling
import com.miui.home.launcher.Launcher
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.ShortcutIcon
import com.miui.home.launcher.ShortcutMenuLayer
import com.miui.home.launcher.Workspace
import com.miui.home.launcher.allapps.AllAppsRecyclerView
import com.miui.home.launcher.sosc.anim.AnimationStrategy
import com.miui.home.launcher.view.BaseRecyclerViewFastScroller
import com.miui.launcher.sosc.module.SoscEvent

class PortScreenAnimInterceptor : Interceptor {
    companion object {
        val TAG = "HomeSplit:PortScreenAnimInterceptor main1"

        /**
         * Returns null when the all-apps list or the scrim is absent, or when no fast scroller or
         * work-mode toggle view is found.
         */
        private fun createAllAppAnimator(
            launcher: Launcher,
            event: SoscEvent,
            needAnimation: Boolean
        ): AbsPortAnimator? {
            val container =
                launcher.searchEdgeLayout.findViewById<View>(R.id.all_apps_container)
            if (container.findViewById<View>(R.id.apps_view) == null) {
                return null
            }
            val heavyViews = container.allViews.filter {
                it is BaseRecyclerViewFastScroller || it.id == R.id.work_mode_toggle_off
            }.toList().toTypedArray()
            val scrim = container.findViewById<View>(R.id.scrim_view)
            return if (scrim == null || heavyViews.isEmpty()) {
                null
            } else {
                AllAppAnimator(event, container, scrim, heavyViews, needAnimation)
            }
        }

        fun resetStateOfPortAnimators() {
            createResetStateStrategy()?.execute()
        }

        /**
         * Builds without animation from the launcher's last event, turning all three views back to
         * their fullscreen state; returns null if there is no launcher.
         */
        private fun createResetStateStrategy(): AnimationStrategy? {
            val launcher = Application.getLauncher() ?: return null
            val folder = launcher.folderCling
            val workspace = launcher.workspace
            val event = launcher.mLastEvent
            val animators = arrayOf(
                HomeAnimator(event, workspace, false),
                HomeAnimator(event, folder, false),
                createAllAppAnimator(launcher, event, false),
            )

            val animationStrategies = ArrayList<AnimationStrategy?>(animators.size)
            for (i in animators.indices) {
                animationStrategies.add(animators[i]?.createFullScreenAnimator())
            }
            return AnimationStrategySet(animationStrategies)
        }

        fun createAnimators(soscEvent: SoscEvent, needAnimation: Boolean): AnimationStrategy? {
            val launcher = Application.getLauncher() ?: return null
            // Portrait layouts expect root bounds taller than wide; a root of 2000 by 1200, for
            // example, is rejected and the views are reset to fullscreen instead.
            if (soscEvent.rootBounds.width() > soscEvent.rootBounds.height()) {
                Log.e(TAG, "illegal rootBounds: ${soscEvent.rootBounds}")
                return createResetStateStrategy()
            }

            val folder = launcher.folderCling
            val workspace = launcher.workspace
            val isFolderShowing = launcher.isFolderShowing
            val isAllAppShowing = launcher.isInState(LauncherState.ALL_APPS)
            // Animation runs only when the caller asks for it and the launcher is visible;
            // otherwise each animator is told not to animate.
            val isLauncherVisible = launcher.isVisible && needAnimation
            var needAnimationWorkspace = isLauncherVisible
            // While a folder or all-apps is showing, only that view animates; the workspace and
            // the remaining view are given false.
            if (isFolderShowing || isAllAppShowing) {
                needAnimationWorkspace = false
            }
            val animators = arrayOf(
                HomeAnimator(soscEvent, workspace, needAnimationWorkspace),
                HomeAnimator(soscEvent, folder, isLauncherVisible && isFolderShowing),
                createAllAppAnimator(launcher, soscEvent, isLauncherVisible && isAllAppShowing),
            )

            // Equal bounds mean the launcher fills the whole root, so the fullscreen layout is
            // used; a null animator adds a null entry to the set.
            return if (soscEvent.rootBounds == soscEvent.bounds) {
                val animationStrategies = ArrayList<AnimationStrategy?>(animators.size)
                for (i in animators.indices) {
                    animationStrategies.add(animators[i]?.createFullScreenAnimator())
                }
                AnimationStrategySet(animationStrategies)
            } else if (soscEvent.isTopAndBottomSplit()) {
                val animationStrategies = ArrayList<AnimationStrategy?>(animators.size)
                for (i in animators.indices) {
                    animationStrategies.add(animators[i]?.createTopBottomAnimator())
                }
                AnimationStrategySet(animationStrategies)
            } else {
                val animationStrategies = ArrayList<AnimationStrategy?>(animators.size)
                for (i in animators.indices) {
                    animationStrategies.add(animators[i]?.createLeftRightAnimator())
                }
                AnimationStrategySet(animationStrategies)
            }
        }

        /**
         * Finds the nearest workspace, all-apps list or folder ancestor, resets the shortcut menu
         * layer and fl_container to unit scale, then adjusts the rect in place for that ancestor's
         * scale; returns null if no such ancestor exists.
         */
        fun translateRect(icon: ShortcutIcon, rect: Rect): Rect? {
            var container: View?
            var parent: ViewParent? = icon.parent
            while (parent is View) {
                if (parent is Workspace || parent is AllAppsRecyclerView || parent is FolderCling) {
                    break
                }
                parent = parent.parent
            }

            if (parent !is View) {
                return null
            } else {
                container = parent
            }

            val launcher = Application.getLauncher()
            if (launcher != null) {
                launcher.getShortcutMenuLayer()!!.scaleX = 1f
                launcher.getShortcutMenuLayer()!!.scaleY = 1f
                launcher.findViewById<View>(R.id.fl_container)?.apply {
                    scaleX = 1f
                    scaleY = 1f
                }
            }

            val location = IntArray(2)
            icon.getLocationOnScreen(location)
            val width = rect.width()
            val height = rect.height()
            // dx and dy are half the gap between the icon and its animation target. With an icon
            // 100 wide, a target of 80 and a container scaleX of 0.5, dx is 10, left moves back by
            // 5 and the new width is half the old one.
            val dx = (icon.width - icon.animTargetWidth) / 2.0f
            val dy = (icon.height - icon.animTargetHeight) / 2f
            rect.left -= (dx - container.scaleX * dx).toInt()
            rect.top -= (dy - container.scaleY * dy).toInt()
            rect.right = rect.left + (container.scaleX * width).toInt()
            rect.bottom = rect.top + (container.scaleY * height).toInt()
            rect.offset(location[0], location[1])
            return rect
        }

        /**
         * Work is deferred to the next layout of the shortcut menu layer.
         */
        fun onOrientationChanged(launcher: Launcher, event: SoscEvent, orientation: Int) {
            MLLog.i(
                TAG,
                "onOrientationChanged() mLastEvent: ${event.state}, bounds: ${event.bounds}"
            )
            val shortcutMenuLayer: ShortcutMenuLayer = launcher.getShortcutMenuLayer()!!
            shortcutMenuLayer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // In portrait with a half split state the split layout is reapplied without
                    // animation; in landscape the views are reset to fullscreen; other
                    // orientations do nothing.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT && event.isHalfSoscSplitByState()) {
                        createAnimators(event, false)?.execute()
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        resetStateOfPortAnimators()
                    }
                    // The listener removes itself, so it fires only once per orientation change.
                    shortcutMenuLayer.removeOnLayoutChangeListener(this)
                }
            })
        }
    }

    /**
     * Landscape devices pass the event down the chain; in portrait this interceptor ends the chain
     * with its own strategy set, or returns null when there is no launcher.
     */
    override fun intercept(chain: Interceptor.Chain): AnimationStrategy? {
        val launcher = Application.getLauncher() ?: return null
        if (DeviceConfig.isScreenOrientationLandscape()) {
            return chain.proceed()
        }

        Log.d(TAG, "PortScreenAnimInterceptor intercepted: ")
        val animationStrategies = createAnimators(chain.soscEvent, true)
        return animationStrategies
    }
}
