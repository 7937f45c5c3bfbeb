/*
 * Runs the open and close animation of the all-apps panel by combining two engines. An AnimatorSet
 * holds timed ObjectAnimators: the background alpha, and each cell's alpha on close. A list of
 * delayed spring animations holds the search bar, seek bar, cells, search layout and window blur.
 * startAnimation builds both sets through the prepare methods, then starts the springs before the
 * set. Each finished spring removes itself from springItemAnimList, and the set sets
 * isObjectAnimationEnd. resetParams runs only once both are done, which clears the state and,
 * after a close, tears the panel down.
 */
package com.miui.home.launcher.laptop.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.util.Log
import android.util.Property
import android.view.View
import android.view.ViewParent
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import com.miui.home.launcher.DeviceConfig
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.allapps.LauncherModeController
import com.miui.home.launcher.animate.SpringAnimator
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.laptop.AllAppsBackground
import com.miui.home.launcher.laptop.AllAppsController
import com.miui.home.launcher.laptop.launchpad.AllAppsWorkspace
import com.miui.home.launcher.laptop.search.LaptopSearchBar
import com.miui.home.launcher.laptop.utils.LaptopLogUtils
import com.miui.launcher.utils.BlurUtils

/**
 * This class manages the animation of the allApps panel open/close animation.
 */
class AllAppsAnimController(allAppsController: AllAppsController) {
    companion object

    /**
     * Last blur value reported by the blur spring, kept so the next blur spring starts where the
     * previous one stopped instead of jumping.
     */
    private var curBlurValue: Float = 0f
    /**
     * Set that is being built or is running; it is replaced on each start and set to null by
     * resetParams.
     */
    private var animSet: AnimatorSet? = null
    /**
     * Parent of the workspace root view, used as the target of every BlurUtils.setBlur call.
     */
    private val viewRootImpl: ViewParent?
    private val allAppBackground: AllAppsBackground
    private val searchBar: LaptopSearchBar
    private val seekBar: View?
    private var controller: AllAppsController = allAppsController
    private var workspace: AllAppsWorkspace? = allAppsController.workspace
    /**
     * True until the first animation is built, and set back to true on configuration change; it
     * defers the first start and seeds the translation start values.
     */
    private var isFirst: Boolean = true
    /**
     * Target point set by updateFinalPosition. Closing cells translate by this point minus their
     * cell centre, and opening cells start from that offset.
     */
    private var allAppPosX: Float = 0f
    private var allAppPosY: Float = 0f
    /**
     * Spring animations waiting to start or still running; an empty list is one of the two
     * conditions for resetParams.
     */
    private var springItemAnimList: ArrayList<SpringAnimationWithDelay> =
        ArrayList<SpringAnimationWithDelay>()
    /**
     * 0 means idle, 1 opening and 2 closing, as read by isAnimating, isOpening and isClosing.
     */
    private var animState: Int = 0
    /**
     * Guards the set's end handling so it runs once even when a cancel is followed by the normal
     * end callback.
     */
    private var isObjectAnimationEnd: Boolean = false

    /**
     * Cache of cell centre positions keyed by cellCountX * cellY + cellX. For example, with 4
     * columns cell (1, 2) maps to key 9. It is cleared only by onConfigurationChanged.
     */
    private val cellItemPosMap = HashMap<Int, IntArray>()

    init {
        // Derived once at construction; later changes to the workspace root are not picked up.
        viewRootImpl = workspace?.rootView?.parent
        allAppBackground = controller.getBackground()
        searchBar = controller.getLaptopSearchBar()
        seekBar = workspace?.screenSeekBar
    }

    /**
     * Starts the all apps open or close animation.
     * @param isOpen {@code true} if opening.
     */
    fun startAnimation(isOpen: Boolean){
        // Before an open, the dock window mode and container visibility are switched so the panel
        // is visible while its children animate in.
        if (isOpen) {
            controller.updateDockWindowSizeMode(true)
            controller.updateContainerVisibility(View.VISIBLE)
        }

        doWorkspaceOpenOrCloseAnim(isOpen)
    }

    /**
     * Only stores the point; it takes effect for animations prepared afterwards and for the cached
     * offsets used by ensureCellLayoutState.
     */
    fun updateFinalPosition(translationX: Float, translationY: Float) {
        Log.d(
            "AllAppsAnimController",
            " old translationX: $allAppPosX , new translationX: $translationX , old translationY: $allAppPosY , new translationY: $translationY"
        )
        this.allAppPosX = translationX
        this.allAppPosY = translationY
    }

    @SuppressLint("Recycle")
    private fun doWorkspaceOpenOrCloseAnim(isOpen: Boolean) {
        // With no workspace, index -1 is passed and cl is expected to be null, which skips all
        // cell work.
        val currentScreenIndex = workspace?.getCurrentScreenIndex() ?: -1
        val cl = workspace?.getCellLayout(currentScreenIndex)

        // A fresh set for every run; the listener closes over isOpen, so each set reports the
        // direction it was built for.
        animSet = AnimatorSet()
        animSet?.apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    Log.d(
                        "AllAppsAnimController",
                        "onAnimationStart, isOpen: $isOpen"
                                + " animation:" + animSetToString(animation)
                    )
                    // Reset here so the guard in onAnimationEnd accepts the end of this run.
                    isObjectAnimationEnd = false
                    animState = if (isOpen) {
                        1
                    } else {
                        2
                    }

                    // A scroll or slide still in progress is finished so it does not fight the
                    // cell animations.
                    if (workspace?.isScrollingOrSlidingState() == true) {
                        workspace?.finishCurrentGesture()
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    Log.d(
                        "AllAppsAnimController",
                        "onAnimationEnd, isOpen: $isOpen"
                                + " animation:" + animSetToString(animation)
                    )
                    // Animator.cancel calls onAnimationCancel and then onAnimationEnd, and the
                    // cancel handler below already routes into this method, so the second call
                    // returns here.
                    if (isObjectAnimationEnd) {
                        return
                    }
                    isObjectAnimationEnd = true
                    onAnimationEnd(isOpen)

                    // After a close, the current screen is set again to its own index.
                    if (!isOpen) {
                        workspace?.setCurrentScreen(workspace!!.getCurrentScreenIndex())
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    super.onAnimationCancel(animation)
                    Log.d(
                        "AllAppsAnimController",
                        "onAnimationCancel, isOpen: $isOpen"
                                + " animation:" + animSetToString(animation)
                    )
                    // Resolves to this listener's own onAnimationEnd(Animator), so a cancel
                    // finishes the object part exactly like a normal end.
                    onAnimationEnd(animation)
                }
            })
        }

        // Runs before the cells' animations are prepared. On open it puts every cell into its
        // starting pose (alpha 0, scale 0.1, cached offset) so nothing flashes at full size before
        // the springs start.
        ensureLayoutState(isOpen, true)

        val background: AllAppsBackground = allAppBackground
        val alpha: Float = allAppBackground.getAlpha()
        val isShowSearchAllApps: Boolean = controller.isShowSearchAllApps()
        val isFirst: Boolean = isFirst
        Log.d(
            "AllAppsAnimController",
            "doWorkspaceOpenOrCloseAnim background:$background alpha:$alpha isOpen:$isOpen isShowSearchAllApps:$isShowSearchAllApps isFirst:$isFirst"
        )

        // Background alpha runs from its current value. On open it reaches 1 with no delay over
        // 250 ms; on close it reaches 0 after 100 ms over 300 ms.
        prepareDecorateAnimation(
            isOpen,
            background,
            View.ALPHA,
            alpha,
            0f,
            1f,
            250L,
            100L,
            300L
        )
        prepareSearchBarAnim(isOpen)

        // The cells animate only when the search results are not shown. Either way the blur
        // follows the direction.
        if (!controller.isShowSearchAllApps()) {
            // With no cell layout on the current screen, only the cell animations are skipped.
            if (cl != null) {
                for (i in 0 until cl.childCount) {
                    val child = cl.getChildAt(i)
                    prepareCellItemAnimation(child, isOpen)
                }
            }
            prepareBlurFollowAnim(isOpen)
        } else {
            // Search apps are showing, so animate the search layout instead of the cells.
            Log.d("AllAppsAnimController", "Do close Search Layout Animation")
            prepareItemViewAnimation(
                isOpen,
                controller.searchLayout,
                DynamicAnimation.ALPHA,
                1f,
                0.3f,
                1f,
                0,
                1f,
                0.3f,
                0f
            )
            prepareBlurFollowAnim(isOpen)
        }

        // The first run posts startAnims to the launcher handler so it starts on a later message;
        // later runs start at once.
        if (this.isFirst) {
            controller.getLauncher().getHandler().post(Runnable { this.startAnims(isOpen) })
            this.isFirst = false
        } else {
            startAnims(isOpen)
        }
    }

    /**
     * Springs are started first, each with its own delay, then the object animators in the set.
     */
    private fun startAnims(isOpen: Boolean) {
        Log.d(
            "AllAppsAnimController",
            "startAnims animSet:" + animSetToString(animSet) + " isOpen:" + isOpen
        )

        for (animWithDelay in springItemAnimList) {
            animWithDelay.start()
        }

        animSet?.start()
    }

    /**
     * Search bar alpha, scale and translation, plus seek bar alpha, share one spring profile. Open
     * springs to alpha 1, scale 1 and translationY 0 with damping 1.0, stiffness 0.3 and a 150 ms
     * delay. Close springs to alpha 0, scale 0.96 and 30 dp down with damping 0.95 and stiffness
     * 0.25. The delay is dropped on close by prepareItemViewAnimation.
     */
    private fun prepareSearchBarAnim(isOpen: Boolean) {
        prepareItemViewAnimation(
            isOpen,
            searchBar,
            DynamicAnimation.ALPHA,
            1.0f,
            0.3f,
            1.0f,
            150,
            0.95f,
            0.25f,
            0.0f
        )

        prepareItemViewAnimation(
            isOpen,
            searchBar,
            DynamicAnimation.SCALE_X,
            1.0f,
            0.3f,
            1.0f,
            150,
            0.95f,
            0.25f,
            0.96f
        )

        prepareItemViewAnimation(
            isOpen,
            searchBar,
            DynamicAnimation.SCALE_Y,
            1.0f,
            0.3f,
            1.0f,
            150,
            0.95f,
            0.25f,
            0.96f
        )

        prepareItemViewAnimation(
            isOpen, searchBar, DynamicAnimation.TRANSLATION_Y, 1.0f,
            0.3f, 0.0f, 150,
            0.95f, 0.25f, Utilities.dp2px(30.0f).toFloat()
        )

        // seekBar may be null; the spring is still created for it and added to the list.
        prepareItemViewAnimation(
            isOpen,
            seekBar,
            DynamicAnimation.ALPHA,
            1.0f,
            0.3f,
            1.0f,
            150,
            0.95f,
            0.25f,
            0.0f
        )
    }

    /**
     * Each cell springs between its place in the grid and the point (allAppPosX, allAppPosY).
     * Lower rows start later on open, so the grid fills from top to bottom.
     */
    private fun prepareCellItemAnimation(child: View, isOpen: Boolean) {
        val iteminfo = child.getTag()

        var targetX = 0
        var targetY = 0
        if (iteminfo is ItemInfo) {
            targetX = iteminfo.cellX
            targetY = iteminfo.cellY
        }

        // The delay grows linearly from 100 ms on the top row to 200 ms on the bottom row. For
        // example, with 5 rows, row 2 gives 1000 * (2 / 4 * 0.1 + 0.1) = 150 ms. A tag that is not
        // an ItemInfo counts as cell (0, 0).
        val itemDelay =
            (1000 * (targetY / (DeviceConfig.getCellCountY() - 1.0f) * 0.1f + 0.1f)).toInt()

        val cellItemLocation = getCellItemLocation(targetX, targetY)
        val stiffnessFactor = if (DeviceConfig.isScreenOrientationLandscape()) 0.28f else 0.3f
        if (isOpen) {
            prepareItemViewAnimation(
                true, child,
                DynamicAnimation.ALPHA,
                0.95f, stiffnessFactor,
                1.0f, itemDelay, 0.95f, 0.3f, 0f
            )
        } else {
            // Closing alpha is a 100 ms ObjectAnimator in the set rather than a spring, so the
            // set's end also waits for every cell to fade.
            prepareObjectAnimation(
                child, View.ALPHA, child.getAlpha(), 0f,
                0L, 100L
            )
        }
        prepareItemViewAnimation(
            isOpen,
            child,
            DynamicAnimation.SCALE_X,
            0.95f,
            stiffnessFactor,
            1f,
            itemDelay,
            0.95f,
            0.3f,
            0.3f
        )
        prepareItemViewAnimation(
            isOpen,
            child,
            DynamicAnimation.SCALE_Y,
            0.95f,
            stiffnessFactor,
            1f,
            itemDelay,
            0.95f,
            0.3f,
            0.3f
        )
        // On close the cell moves by target minus cell centre. For example, with a target x of 100
        // and a centre x of 540, it springs to -440, so its centre lands on the target.
        prepareItemViewAnimation(
            isOpen,
            child,
            DynamicAnimation.TRANSLATION_X,
            0.95f,
            stiffnessFactor,
            0f,
            itemDelay,
            0.95f,
            0.3f,
            allAppPosX - cellItemLocation[0]
        )
        prepareItemViewAnimation(
            isOpen,
            child,
            DynamicAnimation.TRANSLATION_Y,
            0.95f,
            stiffnessFactor,
            0f,
            itemDelay,
            0.95f,
            0.3f,
            allAppPosY - cellItemLocation[1]
        )
    }

    /**
     * Returns the on-screen centre of a grid cell and caches it. The x value is side padding plus
     * targetX cell widths plus half a width. For example, with padding 40, width 200 and targetX
     * 2, x is 40 + 400 + 100 = 540. The y value uses the status bar height plus the top padding,
     * then whole cell heights and half a height.
     */
    private fun getCellItemLocation(targetX: Int, targetY: Int): IntArray {
        val index = DeviceConfig.getCellCountX() * targetY + targetX
        if (cellItemPosMap.containsKey(index)) {
            return cellItemPosMap[index]!!
        }

        val pos = IntArray(2)
        val top = DeviceConfig.getStatusBarHeight() + DeviceConfig.getWorkspaceCellPaddingTop()
        pos[0] = (DeviceConfig.getWorkspaceCellPaddingSide() + targetX * DeviceConfig.getCellWidth()
                + DeviceConfig.getCellWidth() / 2)
        pos[1] = top + targetY * DeviceConfig.getCellHeight() + DeviceConfig.getCellHeight() / 2

        cellItemPosMap[index] = pos
        return pos
    }

    /**
     * The blur follows a spring on a plain float from the last blur value to 1 (open) or 0
     * (close). It is kept in springItemAnimList like the view springs so it also holds back
     * resetParams.
     */
    private fun prepareBlurFollowAnim(isOpen: Boolean) {
        val endValue = if (isOpen) 1.0f else 0.0f

        val vp = FloatValueHolder(curBlurValue)
        val blurAnimation = SpringAnimation(vp)
        blurAnimation.setSpring(
            SpringAnimator.getSpringForce(
                endValue, 1.0f, SpringAnimator.stiffnessConvert(
                    0.25f
                )
            )
        )
        // The float runs over 0..1, so a 0.004 step limits how many blur updates are sent.
        blurAnimation.setMinimumVisibleChange(0.004f)
        val animWithDelay = SpringAnimationWithDelay(blurAnimation, 0)
        blurAnimation.addUpdateListener(object : DynamicAnimation.OnAnimationUpdateListener {
            override fun onAnimationUpdate(
                animation: DynamicAnimation<*>?,
                value: Float,
                velocity: Float
            ) {
                curBlurValue = value
                LaptopLogUtils.printLaptopBlurRelatedLog("Current Blur: $value" + "Target: $viewRootImpl")

                // The spring value is scaled by 0.4, so a fully open panel blurs at 0.4, the same
                // level ensureBackgroundState uses.
                BlurUtils.setBlur(viewRootImpl, value * 0.4f, null)
            }
        })
        blurAnimation.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                springItemAnimList.remove(animWithDelay)
                onAnimationEnd(isOpen)
            }
        })
        springItemAnimList.add(animWithDelay)
    }

    @SuppressLint("Recycle")
    private fun prepareDecorateAnimation(
        isOpen: Boolean,
        target: View,
        property: Property<View?, Float?>,
        start: Float,
        startEnd: Float,
        endTo: Float,
        duration0: Long,
        duration1: Long,
        duration2: Long
    ) {
        // Only the background gets no delay on open and a delay on close. Any other target gets
        // the opposite, duration1 on open and none on close.
        if (isOpen) {
            prepareObjectAnimation(
                target,
                property,
                start,
                endTo,
                if (target is AllAppsBackground) 0L else duration1,
                duration0
            )
        } else {
            prepareObjectAnimation(
                target, property, start, startEnd,
                if (target is AllAppsBackground) duration1 else 0L, duration2
            )
        }
        val animSetInfo = animSetToString(animSet)
        Log.d(
            "AllAppsAnimController",
            "prepareDecorateAnimation target:$target animSet:$animSetInfo isOpen:$isOpen"
        )
    }

    private fun prepareObjectAnimation(
        target: View,
        property: Property<View?, Float?>,
        start: Float,
        endTo: Float,
        startDelay: Long,
        duration: Long
    ) {
        // Each animator runs from an explicit start value to endTo and is added to the shared set,
        // so the set's end covers all of them.
        val objAnimation = ObjectAnimator.ofFloat(
            target, property,
            *floatArrayOf(start, endTo)
        ).setDuration(duration)
        objAnimation.setStartDelay(startDelay)
        animSet?.play(objAnimation)
    }

    /**
     * Builds one spring per property from the open or close parameters, sets a delay of 0 on
     * close, and registers it in springItemAnimList. The end listener removes it again on both
     * finish and cancel. The stiffness arguments go through SpringAnimator.stiffnessConvert before
     * use.
     */
    private fun prepareItemViewAnimation(
        isOpen: Boolean,
        child: View?,
        property: DynamicAnimation.ViewProperty,
        dampRatioOpen: Float,
        stiffnessOpen: Float,
        finalPositionOpen: Float,
        delay: Int,
        dampRatioClose: Float,
        stiffnessClose: Float,
        finalPositionClose: Float
    ): SpringAnimation {
        val itemAnimation = SpringAnimation(child, property)
        if (isOpen) {
            itemAnimation.setSpring(
                SpringAnimator.getSpringForce(
                    finalPositionOpen,
                    dampRatioOpen,
                    SpringAnimator.stiffnessConvert(stiffnessOpen)
                )
            )
        } else {
            itemAnimation.setSpring(
                SpringAnimator.getSpringForce(
                    finalPositionClose,
                    dampRatioClose,
                    SpringAnimator.stiffnessConvert(stiffnessClose)
                )
            )
        }
        // While isFirst is true the cached offsets may not have existed when ensureCellLayoutState
        // ran. Translations therefore start from the close position, so opening cells still fly in
        // from the target point.
        if (isFirst && (property == DynamicAnimation.TRANSLATION_X || property == DynamicAnimation.TRANSLATION_Y)) {
            itemAnimation.setStartValue(finalPositionClose)
        }

        val animWithDelay = SpringAnimationWithDelay(
            itemAnimation, (if (!isOpen) 0 else delay)
        )
        // The listener does not check canceled, so a cancelled spring also counts as finished for
        // the reset check.
        itemAnimation.addEndListener(object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>?,
                canceled: Boolean,
                value: Float,
                velocity: Float
            ) {
                springItemAnimList.remove(animWithDelay)
                onAnimationEnd(isOpen)
            }
        })
        springItemAnimList.add(animWithDelay)
        return itemAnimation
    }

    /**
     * Called from the set and from every spring, and it resets only when both parts are done.
     * Whichever of them finishes last triggers resetParams.
     */
    private fun onAnimationEnd(isOpen: Boolean) {
        if (this.isObjectAnimationEnd && springItemAnimList.isEmpty()) {
            resetParams(isOpen)
        }
    }

    /**
     * Returns the controller to idle. After a close in laptop mode, while the views still exist,
     * it hides and releases the panel, closes search results, restores the cells and zeroes the
     * stored blur so the next open starts unblurred.
     */
    private fun resetParams(isOpen: Boolean) {
        val animSetInfo = animSetToString(animSet)
        Log.d("AllAppsAnimController", "resetParams animSet:$animSetInfo")

        animState = 0
        animSet = null

        if (!isOpen && LauncherModeController.isLaptopMode() && !controller.isAllViewsReleased) {
            controller.hideSearchCancel()
            // The dock window mode follows whether a drag is still active, rather than being
            // forced off.
            controller.updateDockWindowSizeMode(controller.getDragController().isDragging)
            controller.updateContainerVisibility(View.GONE)
            allAppBackground.release()
            if (controller.isShowSearchAllApps()) {
                controller.closeSearchApps()
            }

            resetLayoutParams()
            curBlurValue = 0.0f
        }

        // Runs after every reset. A container left visible with a transparent background is forced
        // to alpha 1 and marked opened.
        checkAllAppBackgroundViewState()
    }

    /**
     * Restores every cell on the current screen to alpha 1, scale 1 and no translation after a
     * close.
     */
    private fun resetLayoutParams() {
        val currentScreenIndex = workspace?.getCurrentScreenIndex() ?: -1
        val cl = workspace?.getCellLayout(currentScreenIndex)

        if (cl != null) {
            for (i in 0 until cl.childCount) {
                val child = cl.getChildAt(i)
                child.alpha = 1.0f
                child.scaleX = 1.0f
                child.scaleY = 1.0f
                child.translationX = 0.0f
                child.translationY = 0.0f
            }
        }
    }

    private fun checkAllAppBackgroundViewState() {
        val mAllapps: View? = controller.getAllAppsContainerView()
        if (mAllapps != null) {
            Log.d(
                "AllAppsAnimController",
                "checkAllAppBackgroundViewState mAllapps visibility:" + mAllapps.getVisibility() + " allAppBackground.alpha:" + allAppBackground.getAlpha()
            )
            if (mAllapps.getVisibility() == View.VISIBLE && allAppBackground.getAlpha() == 0.0f) {
                allAppBackground.setAlpha(1.0f)
                controller.mAllAppsOpened = true
            }
        }
    }

    /**
     * Builds a log label from the identity hash in hex; null is printed when there is no animator.
     */
    private fun animSetToString(animation: Animator?): String {
        return "AnimatorSet@" + (if (animation != null) Integer.toHexString(animation.hashCode()) else null)
    }

    fun isAnimating(): Boolean {
        return animState != 0
    }

    fun isClosing(): Boolean {
        return animState == 2
    }

    fun isOpening(): Boolean {
        return animState == 1
    }

    /**
     * Snaps the background and blur to their end state; nothing is done when animate is true,
     * because the animations set these values.
     */
    private fun ensureBackgroundState(isOpen: Boolean, animate: Boolean) {
        if (animate) {
            return
        }
        Log.d("AllAppsAnimController", "Current State: $isOpen")
        if (!isOpen) {
            allAppBackground.setAlpha(0f)
            BlurUtils.setBlur(viewRootImpl, 0f, null)
        } else {
            allAppBackground.setAlpha(1f)
            BlurUtils.setBlur(viewRootImpl, 0.4f, null)
        }
    }

    /**
     * Snaps the search bar and seek bar alpha to 1 or 0 without animation; nothing is done when
     * animate is true.
     */
    private fun ensureDecorateState(isOpen: Boolean, animate: Boolean) {
        if (animate) {
            return
        }
        searchBar.setAlpha(if (isOpen) 1f else 0f)
        seekBar?.setAlpha(if (isOpen) 1f else 0f)
    }

    /**
     * The cell state is set only on open, while the search layout pivot is updated in both
     * directions.
     */
    private fun ensureLayoutState(isOpen: Boolean, animate: Boolean) {
        ensureCellLayoutState(isOpen, animate)
        ensureSearchLayoutState(isOpen)
    }

    private fun ensureCellLayoutState(isOpen: Boolean, animate: Boolean) {
        if (!isOpen) {
            return
        }

        val currentScreenIndex = workspace?.getCurrentScreenIndex() ?: -1
        val cl = workspace?.getCellLayout(currentScreenIndex)
        if (cl != null) {
            for (i in 0 until cl.childCount) {
                val child = cl.getChildAt(i)
                // With animate true, cells are placed at the open start pose; with false, they are
                // placed at their final resting pose.
                child.alpha = if (animate) 0f else 1f
                child.scaleX = if (animate) 0.1f else 1f
                child.scaleY = if (animate) 0.1f else 1f

                val iteminfo = child.getTag()
                var translationX = 0f
                var translationY = 0f

                // The offset is applied only when the cell's centre is already cached; otherwise
                // the translation stays 0 and prepareItemViewAnimation supplies the start value on
                // the first run.
                if (iteminfo is ItemInfo) {
                    val index =
                        DeviceConfig.getCellCountX() * iteminfo.cellY + iteminfo.cellX
                    if (cellItemPosMap.containsKey(index)) {
                        val pos = cellItemPosMap[index]
                        translationX = allAppPosX - pos!![0]
                        translationY = allAppPosY - pos[1]
                    }
                }

                child.translationX = if (animate) translationX else 0f
                child.translationY = if (animate) translationY else 0f
            }
        }
    }

    /**
     * The search bar pivot is refreshed before its scale springs are built. On open, search
     * results are closed and the search layout is made fully opaque.
     */
    private fun ensureSearchLayoutState(isOpen: Boolean) {
        searchBar.updatePivot()

        if (isOpen) {
            controller.searchLayout.alpha = 1f
            if (controller.isShowSearchAllApps()) {
                controller.closeSearchApps()
            }
        }
    }

    /**
     * Cancelling the set routes through its listener into the end handling. Running springs are
     * copied out first, so the loop does not walk springItemAnimList while the end listeners
     * registered here remove entries from it. The list is then cleared. With isFinish true, the
     * background's blur effect is shown.
     */
    fun cancelAnimation(isFinish: Boolean) {
        Log.d("AllAppsAnimController", "cancelAnimation animSet:" + animSetToString(animSet))
        if (isAnimating()) {
            animSet?.cancel()
        }

        val animatingWithDelays = ArrayList<SpringAnimationWithDelay>()
        for (animWithDelay in springItemAnimList) {
            if (animWithDelay.isRunning) {
                animatingWithDelays.add(animWithDelay)
            }
        }
        for (animWithDelay in animatingWithDelays) {
            animWithDelay.cancel()
        }
        springItemAnimList.clear()
        if (isFinish) {
            allAppBackground.showBlurEffect()
        }
    }

    /**
     * With animate false this snaps decorations, background, blur and cells to the final state of
     * the given direction; with true only the open start pose of the cells is applied.
     */
    fun ensureViewState(isOpen: Boolean, animate: Boolean) {
        ensureDecorateState(isOpen, animate)
        ensureBackgroundState(isOpen, animate)
        ensureLayoutState(isOpen, animate)
    }

    /**
     * Running springs are copied before skipping, for the same reason as in cancelAnimation;
     * springs that have not started are left alone.
     */
    fun skipLayoutAnimToEnd() {
        val animatingWithDelays = ArrayList<SpringAnimationWithDelay>()
        for (animWithDelay in springItemAnimList) {
            if (animWithDelay.isRunning) {
                animatingWithDelays.add(animWithDelay)
            }
        }
        for (animWithDelay in animatingWithDelays) {
            animWithDelay.skipToEnd()
        }
    }

    /**
     * Cell sizes may change with the configuration, so cached centres are dropped and the next run
     * is treated as a first run.
     */
    fun onConfigurationChanged() {
        cellItemPosMap.clear()
        this.isFirst = true
    }

    fun isObjectAnimationEnd(): Boolean {
        return isObjectAnimationEnd
    }
}
