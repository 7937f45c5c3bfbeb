/*
 * Draws the rounded frame that follows an app icon dragged out of the dock, and grows it into a
 * stub and then into a small-window or split-screen target. The frame is rebuilt from several
 * rectangles and animation fractions each time it updates. The host sets sizes, screen size,
 * support flags and the background task, calls show(), feeds pointer positions through move() and
 * finally calls onDropCompleted() or hide(). Each move() works out a left-split, right-split or
 * center state and starts the stub and background-container animations for that state. Drop
 * animations report frame centers and finished targets back through
 * InternalDockDraggingAnimationListener.
 */
package com.miui.home.launcher.dock

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.system.ViewWrapper
import com.miui.home.R
import com.miui.home.launcher.common.messages.DropItemToStartSplitMessage
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import miuix.animation.Folme
import miuix.animation.base.AnimConfig
import miuix.animation.listener.TransitionListener
import miuix.animation.listener.UpdateInfo

/**
 * The two containers are hosted by the caller: the full one holds a SplitWindowBackgroundView used
 * when the background is a single task, and the half one is laid out over one child task's bounds
 * when the background has multiple tasks.
 */
@SuppressLint("ViewConstructor")
internal class IconDraggingBackgroundView(
    context: Context,
    listener: InternalDockDraggingAnimationListener,
    fullBackgroundContainer: ViewGroup,
    halfBackgroundContainer: ViewGroup,
) : View(context), NotTouchable {

    private val mInternalListener: InternalDockDraggingAnimationListener = listener
    /**
     * Inset screen area set by setupBoundary() on every show(); the small-window target rect is
     * offset against it in updateFrameRect().
     */
    private val mTargetBoundary: Rect = Rect()

    private var mFullBackgroundContainer: ViewGroup
    private var mHalfBackgroundContainer: ViewGroup
    /**
     * Child-task bounds copied from the task in setBackgroundTask(); they stay empty rects when
     * the task has no multiple tasks.
     */
    private var mBackgroundChildrenTaskInfo1Bound = Rect()
    private var mBackgroundChildrenTaskInfo2Bound = Rect()
    /**
     * Chooses between the half and full background containers on a split change. It is set
     * separately from mTask, so the caller has to keep it consistent with the task.
     */
    private var mBackgroundHasMultipleTasks: Boolean = false

    /**
     * Peak elevation, scaled by the stub fraction in updateFrame().
     */
    private val mStubElevation: Float = resources.getDimension(R.dimen.dock_dragging_freeform_stub_elevation)

    private var mIconSize = 0
    private var mStubWidth = 0
    private var mStubHeight = 0
    private var mStubSplitWindowWidth = 0
    private var mStubSplitWindowHeight = 0
    private var mTargetWidth = 0
    private var mTargetHeight = 0
    private var mIsSupportSmallWindow = false
    private var mIsSupportSplitWindow = false
    private var mScreenWidth = 0
    private var mScreenHeight = 0

    /**
     * Last pointer position from move(); every rect built in updateFrameRect() is set up around
     * it.
     */
    private var mX = 0
    private var mY = 0
    /**
     * Each fraction is written only by its Folme listener below and runs from 0 to 1.
     * updateFrameRect() uses it to weight one step from one rect to the next.
     */
    private var mStubAnimationFraction = 0F
    private var mStubSplitAnimationFraction = 0F
    private var mSmallWindowTargetAnimationFraction = 0F
    private var mSplitWindowTargetAnimationFraction = 0F

    /**
     * Scratch rects rebuilt on every updateFrameRect(); mSplitWindowTargetRect is the exception,
     * because it is set only on a split-state change.
     */
    private val mIconRect: Rect = Rect()
    private val mStubRect: Rect = Rect()
    private val mStubSplitRect: Rect = Rect()
    private val mSmallWindowTargetRect: Rect = Rect()
    private val mSplitWindowTargetRect: Rect = Rect()
    private val mFrameRect: RectF = RectF()

    /**
     * Horizontal distance from either screen edge within which a drag counts as a split drop.
     */
    private val mDockDraggingSplitBoundary: Int = resources.getDimensionPixelSize(R.dimen.dock_dragging_split_boundary)
    private val mSplitLineWidth: Int = resources.getDimensionPixelSize(R.dimen.miui_split_drag_line_width)

    /**
     * Must be set through setBackgroundTask() before the drag reaches a split state, since the
     * split paths read it.
     */
    private lateinit var mTask: Task
    private lateinit var mBackgroundAppView: SplitWindowBackgroundView

    // 1: split left, 2: split right, 3: center (small window)
    private var mStubState = 3

    /**
     * Drives the icon-to-stub step; show() animates it 0 to 1 and hide() back to 0.
     */
    private val mStubAnimationConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mStubAnimationFraction = UpdateInfo.findByName(update, "defaultProperty").floatValue
                updateFrame()
            }
        })
    }

    /**
     * Drives the stub-to-split-stub step; it restarts from 0 on entering a split state and returns
     * to 0 from its current value on going back to the center.
     */
    private val mStubSplitAnimationConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mStubSplitAnimationFraction = UpdateInfo.findByName(update, "defaultProperty").floatValue
                updateFrame()
            }
        })
    }

    /**
     * Drop animation toward the small-window target. Each frame also reports the frame center to
     * the listener, and completion hands off to onSmallWindowTargetAnimationComplete().
     */
    private val mTargetAnimationConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mSmallWindowTargetAnimationFraction = UpdateInfo.findByName(update, "defaultProperty").floatValue
                updateFrame()
                mInternalListener.onDockFrameCenterChanged(
                    mFrameRect.centerX().toInt(),
                    mFrameRect.centerY().toInt()
                )
            }

            override fun onComplete(toTag: Any?) {
                onSmallWindowTargetAnimationComplete()
            }
        })
    }

    /**
     * Drop animation toward the split target rect chosen in initSplitWindowTargetRect().
     */
    private val mTargetSplitAnimationConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onBegin(toTag: Any?) {
                super.onBegin(toTag)
                // Posted once, when the animation starts, so subscribers on the event bus learn
                // that a drop into split has begun.
                AsyncTaskExecutorHelper.getEventBus()
                    .post(DropItemToStartSplitMessage(true))
            }

            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mSplitWindowTargetAnimationFraction = UpdateInfo.findByName(update, "defaultProperty").floatValue
                updateFrame()
                mInternalListener.onDockFrameCenterChanged(
                    mFrameRect.centerX().toInt(),
                    mFrameRect.centerY().toInt()
                )
            }

            // Completion reports the split result and schedules the fade-out. The full container
            // is hidden directly because the split drop path never fades it through a hide
            // animation.
            override fun onComplete(toTag: Any?) {
                onSplitWindowTargetAnimationComplete()
                mFullBackgroundContainer.visibility = INVISIBLE
            }
        })
    }

    /**
     * Container fade configs only mirror the animated value into the container's alpha. Only the
     * hide configs also make the container INVISIBLE once the fade ends.
     */
    private val mFullBackgroundShowAnimConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mFullBackgroundContainer.alpha = UpdateInfo.findByName(update, "defaultProperty").floatValue
            }
        })
    }

    private val mFullBackgroundHideAnimConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mFullBackgroundContainer.alpha = UpdateInfo.findByName(update, "defaultProperty").floatValue
            }

            override fun onComplete(toTag: Any?) {
                mFullBackgroundContainer.visibility = INVISIBLE
            }
        })
    }

    private val mHalfBackgroundShowAnimConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mHalfBackgroundContainer.alpha = UpdateInfo.findByName(update, "defaultProperty").floatValue
            }
        })
    }

    private val mHalfBackgroundHideAnimConfig: AnimConfig = AnimConfig().apply {
        addListeners(object : TransitionListener() {
            override fun onUpdate(toTag: Any?, update: MutableCollection<UpdateInfo>?) {
                super.onUpdate(toTag, update)
                mHalfBackgroundContainer.alpha = UpdateInfo.findByName(update, "defaultProperty").floatValue
            }

            override fun onComplete(toTag: Any?) {
                mHalfBackgroundContainer.visibility = INVISIBLE
            }
        })
    }

    /**
     * Seeded from the current configuration in init, so onConfigurationChanged() can skip any
     * change that leaves night mode as it was.
     */
    private var mIsDarkMode = false

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig == null) {
            Log.e(TAG, "onConfigurationChanged: newConfig is null, return")
            return
        }
        val isNightModeActive = newConfig.isNightModeActive
        // Only a flip of night mode recolors; other configuration changes are ignored.
        if (isNightModeActive == mIsDarkMode) {
            return
        }
        mIsDarkMode = isNightModeActive
        updateBackgroundColor()
        updateBackgroundAppViewColor()
    }

    /**
     * The view starts fully transparent and show() fades it in. init does not call
     * updateBackgroundColor(), so the background drawable is set only when the caller or a
     * night-mode change calls it.
     */
    init {
        mFullBackgroundContainer = fullBackgroundContainer
        mHalfBackgroundContainer = halfBackgroundContainer
        isClickable = false
        mIsDarkMode = context.resources.configuration.isNightModeActive
        alpha = 0F
        initFullBackgroundView()
        initHalfBackgroundView()
    }

    /**
     * The full container is built once, holding a SplitWindowBackgroundView sized MATCH_PARENT,
     * and starts hidden until a split state shows it.
     */
    private fun initFullBackgroundView() {
        mBackgroundAppView = createSplitWindowBackgroundView()
        updateBackgroundAppViewColor()
        mFullBackgroundContainer.addView(mBackgroundAppView)
        mFullBackgroundContainer.visibility = INVISIBLE
    }

    private fun updateBackgroundAppViewColor() {
        mBackgroundAppView.setBgDrawable(ColorDrawable(resources.getColor(R.color.split_switch_app_background)))
    }

    private fun createSplitWindowBackgroundView(): SplitWindowBackgroundView {
        return SplitWindowBackgroundView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
    }

    private fun initHalfBackgroundView() {
        mHalfBackgroundContainer.visibility = INVISIBLE
    }

    /**
     * Delay between the small-window drop finishing and the fade-out; it stays 0 unless set.
     */
    fun setSmallWindowTargetAnimationHideDelay(delay: Long) {
        mSmallWindowTargetAnimateHideDelay = delay
    }

    private var mSmallWindowTargetAnimateHideDelay = 0L

    /**
     * Delay before the split-drop fade-out; it stays 0 unless set.
     */
    fun setSplitWindowTargetAnimationHideDelay(delay: Long) {
        mSplitWindowTargetAnimateHideDelay = delay
    }

    private var mSplitWindowTargetAnimateHideDelay = 0L

    /**
     * Stores sizes only. They take effect at the next updateFrame(), which happens on the next
     * move() or animation frame.
     */
    fun setSize(
        iconSize: Int,
        stubWidth: Int,
        stubHeight: Int,
        targetWidth: Int,
        targetHeight: Int,
        stubSplitWindowWidth: Int,
        stubSplitWindowHeight: Int
    ) {
        mIconSize = iconSize
        mStubWidth = stubWidth
        mStubHeight = stubHeight

        mTargetWidth = targetWidth
        mTargetHeight = targetHeight

        mStubSplitWindowWidth = stubSplitWindowWidth
        mStubSplitWindowHeight = stubSplitWindowHeight
    }

    /**
     * Sets the position, lets the state switch start its animations, then redraws the frame at the
     * new position.
     */
    fun move(x: Int, y: Int) {
        mX = x
        mY = y

        val newStubState: Int = calculateDraggingBgViewState(x, y)
        updateDraggingViewState(newStubState)
        updateFrame()
    }

    /**
     * For example, with a boundary of 100 px on a 1080 px screen, x = 50 gives 1, x = 1000 gives 2
     * (980 < 1000) and x = 500 gives 3. With split unsupported, the result is always 3.
     */
    private fun calculateDraggingBgViewState(x: Int, y: Int): Int {
        val screenWidth = ScreenSizeForWindowDock.getScreenWidth()
        return if (mIsSupportSplitWindow && mDockDraggingSplitBoundary > x) {
            1
        } else {
            if (mIsSupportSplitWindow && screenWidth - mDockDraggingSplitBoundary < x) {
                2
            } else {
                3
            }
        }
    }

    private fun updateDraggingViewState(newStubState: Int) {
        // mStubState starts at 3, so drags that stay in the center start no animations and send no
        // onTargetStateChange.
        if (mStubState == newStubState) {
            return
        }
        when (newStubState) {
            3 -> {
                doStubChangeToSmallWindowState()
                doBackgroundChangeToSmallWindowState()
            }
            1 -> {
                doStubChangeToSplitState(newStubState)
                doBackgroundChangeToSplitState(newStubState)
            }
            2 -> {
                doStubChangeToSplitState(newStubState)
                doBackgroundChangeToSplitState(newStubState)
            }
        }
        // The listener hears about the new state before mStubState changes; during the callback
        // the field still holds the old state.
        mInternalListener.onTargetStateChange(newStubState)
        mStubState = newStubState
    }

    /**
     * The split target rect is fixed here, at the moment of entering the state, and not on every
     * move. A drop therefore animates toward the half chosen last.
     */
    private fun doStubChangeToSplitState(newStubState: Int) {
        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_STUB_FOR_SPLIT)
            .setTo(0F)
            .to(1F, mStubSplitAnimationConfig)
        initSplitWindowTargetRect(newStubState)
    }

    /**
     * With multiple tasks only the half container over the chosen child task fades in. Otherwise
     * the full container fades in and the app view plays its pre-push, background and icon
     * animations for that side.
     */
    private fun doBackgroundChangeToSplitState(newStubState: Int) {
        if (mBackgroundHasMultipleTasks) {
            doHalfBgContainerShowAnination(newStubState)
        } else {
            doContainerShowAnimation(mFullBackgroundContainer, ANIM_TAG_FULL_BACKGROUND_CONTAINER, mFullBackgroundShowAnimConfig)
            mBackgroundAppView.playPrePushAnimation(newStubState)
            mBackgroundAppView.playBgShowAnimation()
            mBackgroundAppView.playIconShowAnimation()
        }
    }

    /**
     * Animates the split fraction back to 0 from its current value, with no setTo, so a partly
     * finished entry reverses smoothly.
     */
    private fun doStubChangeToSmallWindowState() {
        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_STUB_FOR_SPLIT)
            .to(0F, mStubSplitAnimationConfig)
    }

    private fun doBackgroundChangeToSmallWindowState() {
        // The pre-push toward the center runs only when the app view is fully opaque.
        if (mBackgroundAppView.alpha >= 1F) {
            mBackgroundAppView.playPrePushAnimation(3)
        }
        doContainerHideAnimation(mHalfBackgroundContainer, ANIM_TAG_HALF_BACKGROUND_CONTAINER, mHalfBackgroundHideAnimConfig)
    }

    /**
     * Multi-task backgrounds target the child task's own bounds. Otherwise the target is a screen
     * half minus the split line width: on 1080×2400 with a 10 px line, left is (0,0,530,2400) and
     * right is (550,0,1080,2400).
     */
    private fun initSplitWindowTargetRect(newStubState: Int) {
        when (newStubState) {
            1 -> {
                if (mTask.hasMultipleTasks()) {
                    mSplitWindowTargetRect.set(mBackgroundChildrenTaskInfo1Bound)
                } else {
                    mSplitWindowTargetRect.set(0, 0, mScreenWidth / 2 - mSplitLineWidth, mScreenHeight)
                }
            }
            2 -> {
                if (mTask.hasMultipleTasks()) {
                    mSplitWindowTargetRect.set(mBackgroundChildrenTaskInfo2Bound)
                } else {
                    mSplitWindowTargetRect.set(
                        mScreenWidth / 2 + mSplitLineWidth, 0, mScreenWidth, mScreenHeight
                    )
                }
            }
        }
    }

    /**
     * The target fractions are reset to 0 so that a previous drop does not carry over into the new
     * frame.
     */
    fun show() {
        setupBoundary()
        mSmallWindowTargetAnimationFraction = 0F
        mSplitWindowTargetAnimationFraction = 0F
        animateShow()

        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_STUB)
            .setTo(0F)
            .to(1F, mStubAnimationConfig)
    }

    /**
     * Fades the view, shrinks the stub fraction to 0 and fades out whichever containers are
     * VISIBLE.
     */
    fun hide() {
        animateHide()

        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_STUB)
            .to(0F, mStubAnimationConfig)

        doContainerHideAnimation(mFullBackgroundContainer, ANIM_TAG_FULL_BACKGROUND_CONTAINER, mFullBackgroundHideAnimConfig)
        doContainerHideAnimation(mHalfBackgroundContainer, ANIM_TAG_HALF_BACKGROUND_CONTAINER, mHalfBackgroundHideAnimConfig)
    }

    /**
     * Uses the first child task's bounds for state 1 and the second for any other state. The
     * container is laid out at once and given matching layout params, e.g. (0,0,530,2400) gives
     * width 530 and height 2400, so a later layout pass keeps that size.
     */
    private fun doHalfBgContainerShowAnination(newStubState: Int) {
        var bounds = mTask.cti2Bounds
        if (newStubState == 1) {
            bounds = mTask.cti1Bounds
        }
        mHalfBackgroundContainer.layout(
            bounds.left, bounds.top, bounds.right, bounds.bottom
        )
        mHalfBackgroundContainer.layoutParams.width = bounds.right - bounds.left
        mHalfBackgroundContainer.layoutParams.height = bounds.bottom - bounds.top
        doContainerShowAnimation(mHalfBackgroundContainer, ANIM_TAG_HALF_BACKGROUND_CONTAINER, mHalfBackgroundShowAnimConfig)
        Log.d(TAG, "doHalfBgContainerShowAnination: bounds = $bounds")
    }

    /**
     * Makes the container VISIBLE first and fades it from its current alpha. A container already
     * at alpha 1 starts no animation.
     */
    private fun doContainerShowAnimation(container: ViewGroup, animTag: String, animConfig: AnimConfig) {
        val visibility = container.visibility
        if (visibility == INVISIBLE || visibility == GONE) {
            container.visibility = VISIBLE
        }

        val alpha = container.alpha
        if (alpha < 1F) {
            Folme.useValue(animTag)
                    .setTo(alpha)
                    .to(1F, animConfig)
        }
    }

    /**
     * Containers that are not VISIBLE are left alone. Otherwise the fade starts from the current
     * alpha, and the config's onComplete sets INVISIBLE.
     */
    private fun doContainerHideAnimation(container: ViewGroup, animTag: String, animConfig: AnimConfig) {
        if (container.visibility != VISIBLE) {
            return;
        }
        val alpha = container.alpha
        Folme.useValue(animTag)
            .setTo(alpha)
            .to(0F, animConfig)
    }

    /**
     * Acts on the state of the last move(); a drop with no move() so far takes the center path,
     * because mStubState starts at 3.
     */
    fun onDropCompleted() {
        when (mStubState) {
            3 -> {
                dropCompletedInCenterState()
            }
            1 -> {
                dropCompletedInLeftState()
            }
            2 -> {
                dropCompletedInRightState()
            }
        }
    }

    /**
     * Without small-window support no target animation runs, and the finished callback fires at
     * once with the rect last computed.
     */
    private fun dropCompletedInCenterState() {
        if (mIsSupportSmallWindow) {
            Folme.useValue(ANIM_TAG_DOCK_DRAGGING_TARGET)
                .setTo(0F)
                .to(1F, mTargetAnimationConfig)
        } else {
            onNormalWindowTargetAnimationComplete()
        }
        doBackgroundHideInCenterState()
    }

    /**
     * The left and right drops differ only in the state passed to the background.
     */
    private fun dropCompletedInLeftState() {
        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_TARGET_SPLIT)
            .setTo(0F)
            .to(1F, mTargetSplitAnimationConfig)
        doBackgroundHideInSplit(1)
    }

    private fun dropCompletedInRightState() {
        Folme.useValue(ANIM_TAG_DOCK_DRAGGING_TARGET_SPLIT)
            .setTo(0F)
            .to(1F, mTargetSplitAnimationConfig)
        doBackgroundHideInSplit(2)
    }

    /**
     * Multi-task backgrounds hide the half container at once with no fade; the single-task path
     * leaves the app view to play its final push toward that side.
     */
    private fun doBackgroundHideInSplit(newStubState: Int) {
        if (mBackgroundHasMultipleTasks) {
            mHalfBackgroundContainer.visibility = INVISIBLE
        } else {
            mBackgroundAppView.playFinalPushAnimation(newStubState)
        }
    }

    /**
     * Does nothing unless the full container has some alpha, that is, unless a split state showed
     * it during this drag.
     */
    private fun doBackgroundHideInCenterState() {
        if (mFullBackgroundContainer.alpha > 0F) {
            mBackgroundAppView.playFinalPushAnimation(3)
            mBackgroundAppView.playIconDisMissAnimation()
            doContainerHideAnimation(mFullBackgroundContainer, ANIM_TAG_FULL_BACKGROUND_CONTAINER, mFullBackgroundHideAnimConfig)
        }
    }

    /**
     * For example, a width of 1080 and a right inset of 40 px give a right edge of 1040. The
     * insets come from four freeform-boundary dimens.
     */
    private fun setupBoundary() {
        val (width, height) = resolveFinalScreenSize()
        mTargetBoundary.set(
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_boundary_left),
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_boundary_top),
            width - resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_boundary_right),
            height - resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_boundary_bottom)
        )
    }

    /**
     * Uses the View property animator on the whole view's alpha: 300 ms to show, 150 ms to hide.
     */
    private fun animateShow() {
        animate()
            .setInterpolator(ALPHA_INTERPOLATOR)
            .setDuration(300)
            .alpha(1F)
    }

    private fun animateHide() {
        animate()
            .setInterpolator(ALPHA_INTERPOLATOR)
            .setDuration(150)
            .alpha(0F)
    }

    /**
     * Animates alpha with a ValueAnimator so that onAnimationEnd can tell the listener when the
     * split-drop fade is done.
     */
    private fun animateHideSplitWindowAnimationComplete() {
        ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("alpha", alpha, 0F))
            .apply {
                duration = 150
                interpolator = ALPHA_INTERPOLATOR
                addUpdateListener {
                    alpha = it.getAnimatedValue("alpha") as Float
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        mInternalListener.onDockTargetSplitWindowHide()
                    }
                })
                start()
            }
    }

    /**
     * The fade-out is posted after the delay, but the listener gets the target rect right away.
     */
    private fun onSmallWindowTargetAnimationComplete() {
        postDelayed({
            animateHide()
        }, mSmallWindowTargetAnimateHideDelay)
        val (left, top, right, bottom) = mSmallWindowTargetRect
        mInternalListener.onDockTargetSmallWindowAnimationFinished(left, top, right, bottom)
    }

    /**
     * Passes mStubState (1 or 2) so the listener knows which side was dropped on.
     */
    private fun onSplitWindowTargetAnimationComplete() {
        postDelayed({
            animateHideSplitWindowAnimationComplete()
        }, mSplitWindowTargetAnimateHideDelay)

        mInternalListener.onDockTargetSplitWindowAnimationFinished(mStubState)
    }

    /**
     * Same report as the small-window path, minus the delay and target animation; the rect is the
     * one last computed around the pointer.
     */
    private fun onNormalWindowTargetAnimationComplete() {
        animateHide()
        val (left, top, right, bottom) = mSmallWindowTargetRect
        mInternalListener.onDockTargetSmallWindowAnimationFinished(left, top, right, bottom)
    }

    /**
     * The four target rects are re-centered each time on (mX, mY) with their own sizes.
     * mSmallWindowTargetRect is then offset against mTargetBoundary.
     */
    private fun updateFrameRect() {
        setup(mIconRect, mIconSize, mIconSize, mX, mY)
        setup(mStubRect, mStubWidth, mStubHeight, mX, mY)
        setup(mStubSplitRect, mStubSplitWindowWidth, mStubSplitWindowHeight, mX, mY)
        setup(mSmallWindowTargetRect, mTargetWidth, mTargetHeight, mX, mY)

        mSmallWindowTargetRect.offsetInsideAllowInsets(mTargetBoundary)

        // mFrameRect starts from the icon rect, and the four steps are applied in drag order: icon
        // to stub, stub to split stub, stub to small-window target, and split stub to split
        // target. Each step is weighted by its own fraction.
        mFrameRect.set(mIconRect)
        lerpStep(mFrameRect, mIconRect, mStubRect, mStubAnimationFraction)
        lerpStep(mFrameRect, mStubRect, mStubSplitRect, mStubSplitAnimationFraction)
        lerpStep(mFrameRect, mStubRect, mSmallWindowTargetRect, mSmallWindowTargetAnimationFraction)
        lerpStep(mFrameRect, mStubSplitRect, mSplitWindowTargetRect, mSplitWindowTargetAnimationFraction)
    }

    /**
     * Moves the view with translation instead of layout, and resizes it through ViewWrapper and
     * layout params. layoutParams must already be assigned, since it is read without a null check.
     */
    private fun updateFrame() {
        updateFrameRect()
        val width = mFrameRect.width()
        val height = mFrameRect.height()
        val translateX = mFrameRect.left
        val translateY = mFrameRect.top
        setTranslationX(translateX)
        setTranslationY(translateY)
        val widthInt = width.toInt()
        val heightInt = height.toInt()
        ViewWrapper.set(this, 0, 0, widthInt, heightInt)
        // Elevation tracks the stub fraction, e.g. an 8 px dimen at fraction 0.5 gives 4 px.
        elevation = mStubElevation * mStubAnimationFraction
        layoutParams.width = widthInt
        layoutParams.height = heightInt
    }

    fun setSupportSplitWindow(supportSplitWindow: Boolean) {
        mIsSupportSplitWindow = supportSplitWindow
    }

    fun setSupportSmallWindow(supportSmallWindow: Boolean) {
        mIsSupportSmallWindow = supportSmallWindow
    }

    /**
     * Used only for the single-task split target halves.
     */
    fun setScreenSize(screenWidth: Int, screenHeight: Int) {
        mScreenWidth = screenWidth
        mScreenHeight = screenHeight
    }

    /**
     * Also sets the app view's icon and caches the child-task bounds. It must run before any split
     * state is reached, because mTask is lateinit.
     */
    fun setBackgroundTask(task: Task) {
        mTask = task
        mBackgroundAppView.setIcon(task.icon)
        initBackgroundChildTasksBound(task)
    }

    private fun initBackgroundChildTasksBound(task: Task) {
        if (task.hasMultipleTasks()) {
            mBackgroundChildrenTaskInfo1Bound = task.cti1Bounds
            mBackgroundChildrenTaskInfo2Bound = task.cti2Bounds
        } else {
            mBackgroundChildrenTaskInfo1Bound = Rect()
            mBackgroundChildrenTaskInfo2Bound = Rect()
        }
    }

    fun setBackgroundHasMultipleTasks(hasMultipleTasks: Boolean) {
        mBackgroundHasMultipleTasks = hasMultipleTasks
    }

    /**
     * Picks the light or dark drawable from mIsDarkMode. Callers use it for the first coloring,
     * and onConfigurationChanged() calls it again when night mode flips.
     */
    fun updateBackgroundColor() {
        val resId = if (mIsDarkMode) R.drawable.dock_icon_dragging_bg_dark else R.drawable.dock_icon_dragging_bg_light
        setBackgroundResource(resId)
    }

    /**
     * Each Folme tag names one animated value. Reusing a tag in useValue() drives that same value,
     * which is how the show and hide calls for one container act on a shared value.
     */
    companion object {
        private const val TAG = "IconDraggingBackgroundView"
        private const val ANIM_TAG_DOCK_DRAGGING_STUB = "DOCK_DRAGGING_STUB"
        private const val ANIM_TAG_DOCK_DRAGGING_STUB_FOR_SPLIT = "DOCK_DRAGGING_STUB_SPLIT"
        private const val ANIM_TAG_DOCK_DRAGGING_TARGET = "DOCK_DRAGGING_TARGET"
        private const val ANIM_TAG_DOCK_DRAGGING_TARGET_SPLIT = "DOCK_DRAGGING_SPLIT_TARGET"
        private const val ANIM_TAG_FULL_BACKGROUND_CONTAINER = "FULL_BACKGROUND_CONTAINER_ANIM"
        private const val ANIM_TAG_HALF_BACKGROUND_CONTAINER = "HALF_BACKGROUND_CONTAINER_ANIM"
        private val ALPHA_INTERPOLATOR = DecelerateInterpolator()
    }
}
