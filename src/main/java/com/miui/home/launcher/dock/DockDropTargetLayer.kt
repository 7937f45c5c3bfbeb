/*
 * Acts as the drop target that, while an app icon is dragged, shows a background preview sized for
 * small-window, split-screen or plain launch and makes that preview follow the drag. onDragEnter
 * works out which modes the dragged app and the current foreground task support, picks the preview
 * sizes, then configures and shows the IconDraggingBackgroundView. onDragOver feeds the view the
 * icon center, and onDrop, onDropCompleted and onDragExit use mDropped to decide whether the
 * preview is hidden or finishes its drop animation. The view's animation callbacks move the drag
 * object and are relayed, together with dim changes, to the registered OnDockDropAnimationListener
 * objects.
 */
package com.miui.home.launcher.dock

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.system.ActivityManagerWrapper
import com.miui.home.R
import com.miui.home.launcher.Application
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.DragObject
import com.miui.home.launcher.DragView
import com.miui.home.dragdrop.DropTarget
import com.miui.home.dragdrop.IDragObject
import com.miui.home.customview.FitSystemWindowView
import com.miui.home.model.api.ItemInfo
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.util.SmallWindowConfig
import com.miui.home.recents.RecentsModel
import com.miui.launcher.utils.MiuiFreeformUtils
import java.lang.ref.WeakReference
import kotlin.math.min

open class DockDropTargetLayer : FitSystemWindowView, DropTarget, DropTarget.OnDropAnnounce {
    /**
     * Listeners are called in the order they were added. Because this is an ArrayList, a listener
     * added twice is called twice, and one remove call drops only one of those entries.
     */
    private val mListeners: ArrayList<OnDockDropAnimationListener> = ArrayList()
    lateinit var mBackgroundFullViewContainer: RelativeLayout
    lateinit var mBackgroundHalfViewContainer: LinearLayout
    /**
     * Lazy, so the view can be built from both containers and mAnimationCallback. The constructor
     * forces its creation right away by adding it as a child.
     */
    private val mDockDraggingBackgroundViewDelegate: Lazy<IconDraggingBackgroundView>
    private var mScreenHeight = 0
    private var mScreenWidth = 0
    private var mTargetIntent: Intent? = null
    private val mDockDraggingBackgroundView: IconDraggingBackgroundView
        get() {
            return mDockDraggingBackgroundViewDelegate.value
        }
    /**
     * True from onDrop until the next onDragEnter or onDragExit. While true, onDragExit keeps the
     * preview shown and onDropCompleted is allowed to reach the view.
     */
    private var mDropped = false
    /**
     * Held weakly so this layer does not keep a finished drag alive. The animation callbacks do
     * nothing once the reference is cleared.
     */
    var mDragObject: WeakReference<DragObject>? = null
    /**
     * Smaller side of the drag view in pixels. It converts between the drag position and the icon
     * center in both directions.
     */
    var mIconSize = 0
    var mIsSupportSplitWindow = false
    var mTargetIsSupportSmallWindow = false

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        mBackgroundFullViewContainer =
            LayoutInflater.from(context).inflate(
                R.layout.dock_split_full_backgound_layout,
                null
            ) as RelativeLayout

        mBackgroundHalfViewContainer =
            LayoutInflater.from(context)
                .inflate(
                    R.layout.dock_split_half_background_layout,
                    null
                ) as LinearLayout

        mDockDraggingBackgroundViewDelegate = lazy {
            IconDraggingBackgroundView(
                context,
                mAnimationCallback,
                mBackgroundFullViewContainer,
                mBackgroundHalfViewContainer
            )
        }

        this.addView(mBackgroundFullViewContainer)
        this.addView(mBackgroundHalfViewContainer)
        // Reading the property creates the lazy view here. Property initializers such as
        // mAnimationCallback run before a secondary constructor body, so the callback passed to
        // the view is already set.
        this.addView(mDockDraggingBackgroundView)
    }

    /**
     * Always accepts the drop. Setting mDropped here stops the following onDragExit from hiding
     * the preview.
     */
    override fun onDrop(iDragObject: IDragObject?): Boolean {
        val dragObject = iDragObject as? DragObject
        mDropped = true
        dragObject?.dragView?.let {
            // delay the drop animation by 300 ms
            (it as DragView).dropAnimationStartDelay = 300
        }
        return true
    }

    /**
     * Forwards completion only when this layer received the drop in the current drag.
     */
    override fun onDropCompleted() {
        if (mDropped) {
            mDockDraggingBackgroundView.onDropCompleted()
        }
    }

    override fun onDragEnter(iDragObject: IDragObject?) {
        val dragObject = iDragObject as? DragObject

        mDragObject = WeakReference(dragObject)
        mDropped = false
        // Set one unit above the stub elevation so the dragged icon draws over the preview.
        dragObject?.dragView?.elevation =
            resources.getDimension(R.dimen.dock_dragging_freeform_stub_elevation) + 1;
        val dragInfo: ItemInfo? = dragObject?.dragInfo
        // With no target component the method returns here and the preview is not configured or
        // shown. mDragObject and mDropped have already been updated at this point.
        val targetComponent: ComponentName =
            dragInfo?.targetComponent ?: return

        with(mDockDraggingBackgroundView) {
            updateBackgroundColor()
            val dragView: DragView = dragObject.dragView as DragView
            val packageName: String = targetComponent.packageName
            mTargetIsSupportSmallWindow = supportSmallWindow(packageName)
            setSupportSmallWindow(mTargetIsSupportSmallWindow)
            mTargetIntent = dragInfo.intent
            mIconSize = min(dragView.width, dragView.height)

            // This task is the currently visible non-home task found through getTask. It does not
            // come from the dragged item.
            val taskFromLaunchIntent: Task? = getTask()
            taskFromLaunchIntent?.let {
                setBackgroundTask(it)
            }

            val isSplitScreen = ActivityManagerWrapper
                .getInstance()
                .isSupportSplitScreen(targetComponent)

            val backgroundHasMultiWindow: Boolean = taskFromLaunchIntent?.hasMultipleTasks() ?: false
            // Split mode needs the dragged component to support split screen, and the foreground
            // task must also be dockable or already hold multiple tasks. With no visible task this
            // is false, even for a component that supports split screen.
            val isSupportSplitScreen =
                isSplitScreen && ((taskFromLaunchIntent?.isDockable == true) || backgroundHasMultiWindow)
            mIsSupportSplitWindow = isSupportSplitScreen
            setSupportSplitWindow(mIsSupportSplitWindow)
            setBackgroundHasMultipleTasks(backgroundHasMultiWindow)
            mScreenWidth = ScreenSizeForWindowDock.getScreenWidth()
            mScreenHeight = ScreenSizeForWindowDock.getScreenHeight()

            // Picks one of four size sets. For example, small window on and split off uses
            // resolveBackgroundSizeForMiniWindow, and both off falls to the normal-window sizes.
            val quadInt: QuadInt = when {
                mTargetIsSupportSmallWindow && mIsSupportSplitWindow -> resolveBackgroundSizeForMiniAndSplitWindow()
                mTargetIsSupportSmallWindow && !mIsSupportSplitWindow -> resolveBackgroundSizeForMiniWindow()
                !mTargetIsSupportSmallWindow && mIsSupportSplitWindow -> resolveBackgroundSizeForSplitWindow()
                else -> resolveBackgroundSizeForNormalWindow()
            }

            val (
                bgWidth,
                bgHeight,
                fullAnimStartWidth,
                fullAnimStartHeight,
                halfAnimWidth,
                halfAnimHeight,
            ) = quadInt

            // Each target gets a 100 ms hide delay only when its mode is supported, otherwise 0.
            setSmallWindowTargetAnimationHideDelay(if (mTargetIsSupportSmallWindow) 100L else 0L)
            setSplitWindowTargetAnimationHideDelay(if (mIsSupportSplitWindow) 100L else 0L)
            setSize(
                mIconSize, bgWidth, bgHeight, fullAnimStartWidth, fullAnimStartHeight, halfAnimWidth, halfAnimHeight
            )
            setScreenSize(mScreenWidth, mScreenHeight)
            // Places the preview at the current icon center before it is shown.
            onDragOver(dragObject)
            show()
            // Without small-window support the layer is dimmed to 0.6 as soon as the drag enters.
            // In the split-only case, onTargetStateChange later changes this dim.
            if (!mTargetIsSupportSmallWindow) {
                updateDimAmount(0.6f)
            }
            Log.d(
                "DockDropTargetLayer",
                "onDragEnter: task =  ${taskFromLaunchIntent?.baseComponent?.packageName}" +
                        ", mTargetIsSupportSmallWindow = $mTargetIsSupportSmallWindow" +
                        ", targetIsSupportSplitWindow = $isSplitScreen" +
                        ", backgroundIsSupportSplitWindow = $isSupportSplitScreen"
            )
        }
    }

    override fun onDragOver(iDragObject: IDragObject?) {
        val dragObject = iDragObject as? DragObject
        dragObject?.let {
            // Turns the touch point into the icon center. With x=500, registrationX=30 and
            // mIconSize=80, moveX is 500-30+40=510.
            val moveX: Int = it.x - it.dragView.registrationX + (mIconSize / 2)
            val moveY: Int = it.y - it.dragView.registrationY + (mIconSize / 2)
            onDragMove(moveX, moveY)
        }
    }

    override fun onDragExit(dragObject: IDragObject?) {
        // After a drop the preview stays visible for its drop animation, so it is hidden only when
        // nothing was dropped.
        if (!mDropped) {
            mDockDraggingBackgroundView.hide()
        }
        // Always clears the dim and resets mDropped, whether or not a drop happened.
        updateDimAmount(0f)
        mDropped = false
    }

    private fun getTaskList(): MutableList<Task?> {
        return RecentsModel.getInstance(mContext).taskList
    }

    /**
     * Looks up the visible non-home task by its id in the RecentsModel task list. Returns null
     * when there is no visible task or no entry matches that id.
     */
    private fun getTask(): Task? {
        val context: Context = getContext()
        val visibleTaskIgnoreHome: ActivityManager.RunningTaskInfo? =
            RecentsModel.getInstance(context).visibleTaskIgnoreHome
        if (visibleTaskIgnoreHome != null) {
            val taskId: Int =
                ActivityManagerWrapper.getInstance().getTaskId(visibleTaskIgnoreHome)
            getTaskList().forEach { task ->
                if (task?.isSameTaskFromId(taskId) == true) {
                    return task
                }
            }
        }
        return null
    }

    /**
     * Small window plus split: the background and the full-animation start come from the stub or
     * the scaled freeform rect. The half-animation size is 0.6 of half the screen width and 0.6 of
     * the screen height, so a 1080x2400 screen gives 324x1440.
     */
    private fun resolveBackgroundSizeForMiniAndSplitWindow(): QuadInt {
        val backgroundWidth =
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_width)
        val backgroundHeight =
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_height)
        val scaleFreeformRect: Rect? = MiuiFreeformUtils.getScaledFreeformRect(mContext)
        // Uses the scaled freeform rect when there is one, otherwise falls back to the stub
        // dimensions.
        val animInitWidth = scaleFreeformRect?.width() ?: backgroundWidth
        val animInitHeight = scaleFreeformRect?.height() ?: backgroundHeight
        val animEndWidth = ((mScreenWidth / 2) * 0.6f).toInt()
        val animEndHeight = (mScreenHeight * 0.6f).toInt()
        return QuadInt(
            backgroundWidth,
            backgroundHeight,
            animInitWidth,
            animInitHeight,
            animEndWidth,
            animEndHeight,
        )
    }

    private fun resolveBackgroundSizeForMiniWindow(): QuadInt {
        val backgroundWidth =
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_width)
        val backgroundHeight =
            resources.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_height)
        val scaleFreeformRect: Rect? = MiuiFreeformUtils.getScaledFreeformRect(mContext)
        val animInitWidth = scaleFreeformRect?.width() ?: backgroundWidth
        val animInitHeight = scaleFreeformRect?.height() ?: backgroundHeight
        // The half-animation size equals the stub size, so no half-screen target is sized here.
        val animEndWidth = backgroundWidth
        val animEndHeight = backgroundHeight
        return QuadInt(
            backgroundWidth,
            backgroundHeight,
            animInitWidth,
            animInitHeight,
            animEndWidth,
            animEndHeight,
        )
    }

    private fun resolveBackgroundSizeForSplitWindow(): QuadInt {
        // A third of the screen in each direction, so 1080x2400 gives 360x800. The full-animation
        // start uses the same size.
        val backgroundWidth = (mScreenWidth / 3.0f).toInt()
        val backgroundHeight = (mScreenHeight / 3.0f).toInt()
        val animInitWidth = backgroundWidth
        val animInitHeight = backgroundHeight
        val animEndWidth = ((mScreenWidth / 2) * 0.6f).toInt()
        val animEndHeight = (mScreenHeight * 0.6f).toInt()
        return QuadInt(
            backgroundWidth,
            backgroundHeight,
            animInitWidth,
            animInitHeight,
            animEndWidth,
            animEndHeight,
        )
    }

    /**
     * All three pairs are the same third-of-screen size, for example 360x800 on a 1080x2400
     * screen.
     */
    private fun resolveBackgroundSizeForNormalWindow(): QuadInt {
        val backgroundWidth = (mScreenWidth / 3.0f).toInt()
        val backgroundHeight = (mScreenHeight / 3.0f).toInt()
        val animInitWidth = backgroundWidth
        val animInitHeight = backgroundHeight
        val animEndWidth = backgroundWidth
        val animEndHeight = backgroundHeight
        return QuadInt(
            backgroundWidth,
            backgroundHeight,
            animInitWidth,
            animInitHeight,
            animEndWidth,
            animEndHeight,
        )
    }

    private fun onDragMove(x: Int, y: Int) {
        mDockDraggingBackgroundView.move(x, y)
    }

    /**
     * Checks run in this order and the first match refuses the drop: no multi-window support, no
     * small-window support, a progress app, the item already running in split screen, the item in
     * a small window, or the launcher visible in overview.
     */
    override fun acceptDrop(iDragObject: IDragObject): Boolean {
        val dragObject = iDragObject as DragObject
        if (!DeviceConfig.isSupportMultiWindow()) {
            return false
        }
        if (!SmallWindowConfig.isSupportSmallWindow()) {
            return false
        }
        val dragInfo = dragObject.dragInfo
        val launcher = Application.getLauncher()
        val dragController = launcher?.getDragController()
        if (Utilities.isProgressApp(dragInfo)) {
            return false
        }
        // A missing launcher or drag controller counts as running in split screen, so the drop is
        // refused.
        if (dragController?.isInfoRunningInSplitScreen ?: true) {
            return false
        }
        if (dragInfo.isInSmallWindowApp) {
            return false
        }
        val currentLauncher = Application.getLauncher()
        // A missing launcher counts as both visible and in overview, so the drop is refused.
        if ((currentLauncher?.isVisible ?: true) && (currentLauncher?.isInState(LauncherState.OVERVIEW) ?: true)) {
            return false
        }
        // dragController is non-null here because the check above returned otherwise. The drop is
        // accepted unless the top running task has the same package and the same user id as the
        // dragged item.
        if (!TextUtils.equals(
                dragController?.topRunningTaskPackageName,
                dragInfo.targetComponent?.packageName
            ) || !(dragController != null && dragController.topRunningTaskUserId == dragInfo.userId)
        ) {
            return true
        }
        return false
    }

    override fun getDropAnnounceForAccessibility(dragObject: IDragObject?) = ""

    /**
     * Relays the small-window drop-animation result to every listener, together with the view that
     * ran it.
     */
    internal fun onSmallWindowTargetDropAnimationFinished(
        view: View,
        info: ItemInfo,
        targetIsSupportSmallWindow: Boolean,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ) {
        mListeners.forEach {
            it.onDockDropSmallWindowTargetAnimationFinished(view, info, targetIsSupportSmallWindow, x, y, width, height)
        }
    }

    internal fun onSplitWindowTargetDropAnimationFinisher(info: ItemInfo, position: Int) {
        mListeners.forEach {
            it.onDockDropSplitWindowTargetAnimationFinished(info, position)
        }
    }

    internal fun onDockTargetSplitWindowTargetHide() {
        mListeners.forEach {
            it.onDockTargetSplitWindowHide()
        }
    }

    internal fun updateDimAmount(amount: Float) {
        mListeners.forEach {
            it.onDockDragLayerDimAmountChanged(amount)
        }
    }

    /**
     * Receives the animation events of the background view. It moves the drag object and relays
     * finish and hide events to the listeners.
     */
    internal val mAnimationCallback: InternalDockDraggingAnimationListener =
        object : InternalDockDraggingAnimationListener {
            override fun onDockFrameCenterChanged(centerX: Int, centerY: Int) {
                mDragObject?.get()?.let {
                    // Reverses the onDragOver mapping: center 510 with mIconSize 80 and
                    // registrationX 30 gives x=510-40+30=500.
                    it.move(
                        centerX - (mIconSize / 2) + it.dragView.registrationX,
                        centerY - (mIconSize / 2) + it.dragView.registrationY
                    )
                }
            }

            override fun onDockTargetSmallWindowAnimationFinished(x: Int, y: Int, width: Int, height: Int) {
                mDragObject?.get()?.dragInfo?.let {
                    onSmallWindowTargetDropAnimationFinished(
                        mDockDraggingBackgroundView,
                        it,
                        mTargetIsSupportSmallWindow,
                        x,
                        y,
                        width,
                        height
                    )
                }
            }

            override fun onDockTargetSplitWindowAnimationFinished(position: Int) {
                mDragObject?.get()?.dragInfo?.let {
                    onSplitWindowTargetDropAnimationFinisher(it, position)
                }
            }

            override fun onDockTargetSplitWindowHide() {
                onDockTargetSplitWindowTargetHide()
            }

            override fun onTargetStateChange(state: Int) {
                // Only in split-only mode is the dim driven by the target state: 0.6 for state 3,
                // otherwise 0.
                if (!mTargetIsSupportSmallWindow && mIsSupportSplitWindow) {
                    if (state == 3) {
                        updateDimAmount(0.6f)
                    } else {
                        updateDimAmount(0f)
                    }
                }
            }
        }

    fun addOnDockDropAnimationListener(listener: OnDockDropAnimationListener) {
        mListeners.add(listener)
    }

    fun removeOnDockDropAnimationListener(listener: OnDockDropAnimationListener) {
        mListeners.remove(listener)
    }

    /**
     * This layer acts as its own delegate and hit view, and it has no drop announcer.
     */
    override fun getDropTargetDelegate(dragObject: IDragObject?): DropTarget {
        return this
    }

    override fun getHitView(): View {
        return this
    }

    override fun getOnDropAnnounce(): DropTarget.OnDropAnnounce? {
        return null
    }

    override fun isDropEnabled(): Boolean {
        return true
    }

    override fun onDropStart(dragObject: IDragObject?) {
    }

    companion object {

    }
}
