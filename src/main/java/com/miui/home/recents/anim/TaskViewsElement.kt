/*
 * Drives the recents task views during full-screen gestures. It places each task card relative to
 * a gesture window rectangle, and later springs the cards back into their recents layout. A lazily
 * created singleton receives integer-coded modes through animTo. Most modes store the incoming
 * TaskViewParamsInfo as currentTaskViewParams and pass it through applyParams into
 * updateTaskViewNew, which walks the loaded task views outward from a reference index and hands
 * each one to updateTaskView or, for the split single-app touch region, to
 * updateTaskViewTouchSingleApp. Placement is refused until mReLoadTaskFinished is set by one of
 * three one-shot global layout listeners; onGestureAppDown and onGestureHomeDown clear it along
 * with the other per-gesture flags. Reset requests that arrive before layout finishes are parked
 * in mPendingResetTaskView and replayed by those listeners.
 */
package com.miui.home.recents.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.utilities.CornerRadii
import com.miui.home.common.MiuiHomeLog
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.common.utils.BlurUtilities
import com.miui.home.common.utils.DeviceLevelUtils
import com.miui.home.common.utils.SoscUtils
import com.miui.home.launcher.Application
import com.miui.home.launcher.LauncherState
import com.miui.home.launcher.RecentsAndFSGestureUtils
import com.miui.home.launcher.common.BlurUtils
import com.miui.home.launcher.common.BooleanValue
import com.miui.home.launcher.common.StatusBarUtils
import com.miui.home.launcher.util.ScenarioRecognitionUtil
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.TaskStackViewLayoutStyle
import com.miui.home.recents.messages.FsGestureEnterRecentsPrepareEvent
import com.miui.home.recents.messages.FsGestureEnterRecentsZoomEvent
import com.miui.home.recents.util.SpringAnimationUtils
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.recents.views.RecentsView
import com.miui.home.recents.views.TaskStackView
import com.miui.home.recents.views.TaskView
import com.miui.home.recents.views.TaskViewThumbnail
import com.miui.home.recents.views.TaskViewTransform

/**
 * Implements Element with a generic parameter, but animTo casts every event to TaskViewsParams, so
 * only that type may be passed. The internal constructor leaves instance as the usual way in.
 */
class TaskViewsElement<T> internal constructor() : Element<T> {
    companion object {
        private const val TAG = "TaskViewsElement"
        /**
         * Single shared instance, created once under a lock on first access; all the gesture state
         * below lives in it.
         */
        val instance: TaskViewsElement<TaskViewsParams?> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TaskViewsElement()
        }
        /**
         * One prepare event object is reused for every post from showRecents rather than built per
         * call.
         */
        private val mPrepareEvent = FsGestureEnterRecentsPrepareEvent()
    }

    /**
     * Set through bindRecentsView; nearly every method reads it through null-checked calls and
     * does nothing when it is null.
     */
    internal var recentView: RecentsView? = null
    /**
     * Snapshot of the stack tasks taken by updateCurrentTaskTransforms; mCurrentTaskTransforms is
     * filled from it and read by the alpha, dimming, header and shadow getters by stack index.
     */
    private var mCurrentTasks: ArrayList<Task> = ArrayList()
    private val mCurrentTaskTransforms: ArrayList<TaskViewTransform> = ArrayList()
    /**
     * Stack index of the running task, with -1 meaning none. It is recomputed from mRunningTaskId
     * in showRecents and in the task stack layout listener, and cleared on home down.
     */
    private var mRunningTaskIndex = -1
    private var mRunningTaskId = -1
    /**
     * Reused target rectangle for hiding, refilled by updateHideTaskViewRectF before each hide.
     */
    private val mHideTaskViewRectF: RectF = RectF()

    // 是否需要动画，false时直接设置属性到位
    private var isNeedAnim: Boolean = true
    /**
     * Last parameters received. updateTaskViewToInitPosition and resetTaskViewFullscreenProgress
     * write into this same object, so later applyParams calls see their changes.
     */
    private var currentTaskViewParams: TaskViewParamsInfo? = null
    private var mPendingResetTaskView = false // 标记是否需要执行resetTaskView
    private var mReLoadTaskFinished: Boolean = false // 标记taskview重新布局是否完成,布局完成再重设布局
    /**
     * True once recents has been shown for the current gesture. It guards showRecents and mode 7
     * so their listeners are added only once, and when it is false hideTaskView only finishes.
     */
    private var isShowRecents : Boolean = false
    /**
     * Set to true by mode 17 and cleared on each gesture down; outside code can only read it.
     */
    var isInGestureTopWindowHoldState : Boolean = false
        private set
    /**
     * One-shot: removes itself on the first layout of the recents view, then marks reload
     * finished. Otherwise it lays all views around the source stack bounds and then re-places only
     * the reference view at the current window rect, because the reset flag makes updateTaskView
     * skip every other index.
     */
    private val mRecentsViewLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.w(TAG, "onGlobalLayout mRecentsViewLayoutListener")
                recentView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                mReLoadTaskFinished = true
                // Example: stack layout, running index 2 and a reset already requested takes this
                // branch and snaps the reference view to the window rect; running index 0 does
                // not, since isNeedNewEffect needs an index above 0.
                if (mPendingResetTaskView && isNeedNewEffect(mRunningTaskIndex)) {
                    getCurrentWindowRect()?.let {
                        updateTaskViewToInitPosition(it, mRunningTaskIndex, false, false)
                    }
                    return
                }
                getSourceStackBounds()?.let {
                    updateTaskViewToInitPosition(it, mRunningTaskIndex, false, false)
                }
                getCurrentWindowRect()?.let {
                    updateTaskViewToInitPosition(it, mRunningTaskIndex, false, true)
                }
            }
        }

    /**
     * One-shot listener armed by showRecents. It runs after the task stack relays out, so the
     * running task's stack index is read again here instead of relying on the value taken before
     * the layout.
     */
    private val mTaskStackViewLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.w(TAG, "onGlobalLayout mTaskStackViewLayoutListener")
                recentView?.taskStackView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                mReLoadTaskFinished = true
                val launcher = Application.getLauncher()
                val recentsContainer = launcher?.recentsContainer
                // Makes the recents container fully opaque once the stack has laid out, and keeps
                // the running task's card hidden.
                recentsContainer?.alpha = 1f
                recentView?.setRunningTaskHidden(mRunningTaskId, true)
                mRunningTaskIndex = recentView?.taskStackView?.getStackIndexFromTaskId(mRunningTaskId) ?: -1
                // A reset requested by mode 4 or 5 before layout finished is carried out now,
                // after the stack scroll is recentred on the target view.
                if (mPendingResetTaskView) {
                    updateTaskTransY()
                    resetTaskView(true)
                }
            }
        }

    /**
     * One-shot listener armed by mode 7. With no running task, every view is laid out around a
     * full-screen rectangle with reference index -1, then any pending reset runs.
     */
    private val mHomeModeTaskStackViewLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.w(TAG, "onGlobalLayout mHomeModeTaskStackViewLayoutListener")
                mReLoadTaskFinished = true
                recentView?.taskStackView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                var rectF = RectF(
                    0f, 0f,
                    DeviceConfigs.getDeviceWidth().toFloat(), DeviceConfigs.getDeviceHeight().toFloat()
                )
                updateTaskViewToInitPosition(rectF, -1, false,false)
                if (mPendingResetTaskView) {
                    resetTaskView(true)
                }
            }
        }

    private fun setMRunningTaskId(mRunningTaskId: Int) {
        this.mRunningTaskId = mRunningTaskId
        Log.d(TAG, "set mRunningTaskId=$mRunningTaskId")
    }

    fun isReloadTaskFinished(): Boolean {
        return mReLoadTaskFinished
    }

    fun setIsInGestureTopWindowHoldState(isInGestureTopWindowHoldState: Boolean) {
        this.isInGestureTopWindowHoldState = isInGestureTopWindowHoldState
    }

    /**
     * Reads the gesture window rectangle from the nav stub view; returns null when that view is
     * missing.
     */
    private fun getCurrentWindowRect(): RectF? {
        return Application.getInstance().recentsImpl.navStubView?.currentWindowRect
    }

    /**
     * Copies the nav stub's source bounds into a new RectF; returns null when either the view or
     * its bounds are missing.
     */
    private fun getSourceStackBounds(): RectF? {
        return Application.getInstance().recentsImpl.navStubView?.let {
            it.getSourceStackBounds()?.let { rect ->
                RectF(rect)
            }
        }
    }

    /**
     * Every layout listener and placement reads the view bound here, so this must happen before
     * gestures arrive.
     */
    fun bindRecentsView(recentView: RecentsView?) {
        this.recentView = recentView
    }

    /**
     * Requests a layout right after adding the listener, so its callback fires even if nothing
     * else changes.
     */
    private fun addHomeModeLayoutListener() {
        recentView?.taskStackView?.viewTreeObserver?.addOnGlobalLayoutListener(
            mHomeModeTaskStackViewLayoutListener
        )
        recentView?.taskStackView?.requestLayout()
        Log.w(TAG, "addOnGlobalLayoutListener mHomeModeTaskStackViewLayoutListener")
    }

    /**
     * Unlike the other two, this adds the listener without requesting a layout, so it fires on
     * whatever layout of the recents view happens next.
     */
    private fun addRecentsLayoutListener() {
        recentView?.viewTreeObserver?.addOnGlobalLayoutListener(mRecentsViewLayoutListener)
        Log.w(TAG, "addOnGlobalLayoutListener mRecentsViewLayoutListener")
    }

    private fun addTaskViewLayoutListener() {
        recentView?.taskStackView?.viewTreeObserver?.addOnGlobalLayoutListener(mTaskStackViewLayoutListener)
        Log.w(TAG, "addOnGlobalLayoutListener mTaskStackViewLayoutListener")
    }

    /**
     * True only in stack layout with a reference index above 0; for example, index 0 or the -1 of
     * a home gesture gives false.
     */
    fun isNeedNewEffect(taskViewIndex: Int): Boolean {
        return TaskStackViewLayoutStyle.isStackLayout() && taskViewIndex > 0
    }

    /**
     * Replays a requested reset. In stack layout with an index above 0 it first reveals the
     * running task's card and, when alignCenter is set, snaps the reference view to the current
     * window rect; then every view springs back through resetTaskView(Int).
     */
    private fun resetTaskView(alignCenter: Boolean) {
        if (isNeedNewEffect(quickSwitchOrRunningTaskIndex)) {
            recentView?.setRunningTaskHidden(mRunningTaskId, false)
            if (alignCenter) {
                getCurrentWindowRect()?.let {
                    updateTaskViewToInitPosition(it, mRunningTaskIndex, false, true)
                }
            }
        }
        resetTaskView(quickSwitchOrRunningTaskIndex)
    }


    /** Task views have no separate jump: each mode of the event decides whether it animates. */
    override fun setTo(targetStatusParams: T) {
        animTo(targetStatusParams)
    }

    /**
     * Dispatches on event.mode, and modes without a branch do nothing. isNeedAnim is re-armed by
     * modes 1, 8 and 17 because checkNeedAnim can turn it off in the middle of a gesture.
     */
    override fun animTo(event: T) {
        val event = event as TaskViewsParams
        val mode = event.mode
        Log.e(TAG, "animTo,mode=$mode")
        when (mode) {
            // Mode 1 re-arms spring animation, applies any params, and hides the empty-state view
            // even when no params were sent.
            1 -> {
                isNeedAnim = true
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                    applyParams(it, false)
                }
                hideEmptyView()
            }
            // Unlike mode 1, this keeps whatever isNeedAnim value the last placement left.
            2 -> {
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                    MiuiHomeLog.debug(TAG, "applyParams isShowRecents = $isShowRecents")
                    applyParams(it, false)
                }
            }
            3 -> {
                resetTaskViewFullscreenProgress()
            }
            // Mode 4 recentres the stack scroll and stores new params before resetting, while mode
            // 5 resets with the params already stored. Both defer to the layout listeners while
            // reload is unfinished.
            4 -> {
                updateTaskTransY()
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                }
                if (mReLoadTaskFinished) {
                    resetTaskView(false)
                } else {
                    mPendingResetTaskView = true
                }
            }
            5 -> {
                if (mReLoadTaskFinished) {
                    resetTaskView(false)
                } else {
                    mPendingResetTaskView = true
                }
            }
            6 -> hideTaskView()
            // Mode 7 arms the home-mode layout listener the first time only; later calls just
            // replace the params. Nothing happens when no params are sent.
            7 -> {
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                    if (!isShowRecents) {
                        addHomeModeLayoutListener()
                    }
                    isShowRecents = true
                }
            }
            // Mode 8 places all views around a full-screen rectangle with reference -1 and
            // animation on, then halts any stack scroll.
            8 -> {
                isNeedAnim = true
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                    val rectF = RectF(
                        0f, 0f,
                        DeviceConfigs.getDeviceWidth().toFloat(), DeviceConfigs.getDeviceHeight().toFloat()
                    )
                    updateTaskViewToInitPosition(rectF, -1, true, false)
                }
                stopTaskStackScroll()
            }
            9 -> {
                recentView?.let {
                    SpringAnimationUtils.getInstance().startFsRecentsMoveAnim(it)
                }
            }
            10 -> {
                recentView?.let {
                    SpringAnimationUtils.getInstance().startFsRecentsResetAnim(it)
                }
            }
            // Runs only when the event carries a target view.
            11 -> event.targetView?.also {
                onTaskOpening(it)
            }
            12 -> {
                event.taskViewParamsInfo?.also {
                    currentTaskViewParams = it
                    applyParams(it, false)
                }
            }
            13 -> exitRecent()
            // Modes 14 and 15 behave the same.
            14 -> {
                enterRecent()
            }
            15 -> {
                enterRecent()
            }
            16 -> {
                recentView?.let {
                    SpringAnimationUtils.getInstance().startClosingWindowToRecentsAnim(
                        it,
                        event.targetView?.task,
                        null
                    )
                }
            }
            // Mode 17 shows recents first so mRunningTaskIndex is current, then forces the
            // reference index to it, overriding the index sent in the params.
            17 -> {
                isNeedAnim = true
                event.taskViewParamsInfo?.also {
                    showRecents()
                    isInGestureTopWindowHoldState = true
                    it.referenceIndex = mRunningTaskIndex
                    currentTaskViewParams = it
                    applyParams(it, false)
                }
            }
            18 -> {
                Application.getLauncher()?.stateManager?.exitOverviewStateIfNeed(true,false)
            }
        }
    }

    /**
     * Always passes false for ignoreQuickSwitchingTask, so the quick-switch task view is
     * positioned too; only hideTaskView and the public updateTaskViewNew overload can make the
     * walk skip it.
     */
    private fun applyParams(info: TaskViewParamsInfo, resetTaskView: Boolean) {
        updateTaskViewNew(
            info.rectF,
            info.referenceIndex,
            info.gap,
            info.initHorizontalStyle,
            info.useAnim,
            info.damping,
            info.response,
            false,
            info.endRunnable,
            info.curTaskRadii,
            info.curFullScreenProgress,
            info.isQuickSwitchMode,
            info.quickSwitchTaskIndex,
            info.mPer,
            info.windowMode,
            resetTaskView
        )
    }

    /**
     * The split path scales thumbnails horizontally, so both are brought back to 1 before a plain
     * placement.
     */
    private fun resetTaskViewThumbnailScaleX(view: TaskView) {
        view.thumbnailView.scaleX = 1f
        view.secondThumbnailView.scaleX = 1f
    }

    /**
     * False when recentsImpl is not available.
     */
    private val isTaskStackLayoutStyleVertical: Boolean
        private get() {
            val recentsImpl = Application.getLauncherApplication().recentsImpl
            return recentsImpl != null && recentsImpl.isTaskStackViewLayoutStyleVertical
        }

    /**
     * Clamps per into 0..1 and interpolates linearly: per 0.5 between 0 and 150 gives 75, and per
     * 1.4 gives 150.
     */
    private fun getPercentsValue(per: Float, start: Float, end: Float): Float {
        return start + (end - start) * 1f.coerceAtMost(0f.coerceAtLeast(per))
    }

    /**
     * Counts tasks strictly between A and B that are flagged isNeedHide; both ends are excluded
     * and their order does not matter. Example: A 4 and B 1 check indices 2 and 3. Returns 0 for
     * null tasks, equal ends, or an end past the list.
     */
    private fun getFgSmallWindowCountBetweenA_B(
        tasks: List<Task>?,
        A: Int,
        B: Int
    ): Int {
        var count = 0
        if (tasks != null && A < tasks.size && B < tasks.size && A != B) {
            for (i in A.coerceAtMost(B) + 1 until A.coerceAtLeast(B)) {
                val task = tasks[i]
                if (task != null && task.isNeedHide) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Rejects a rect whose width or height is NaN before any scale or offset math uses it.
     */
    private fun isInvalidRectF(rectF: RectF?): Boolean {
        return rectF == null || rectF.width().isNaN() || rectF.height().isNaN()
    }

    /**
     * Checks through the launcher rather than through the bound recentView.
     */
    private fun isRecentsLoaded(): Boolean {
        return Application.getLauncher() != null && Application.getLauncher()
            .recentsView != null && Application.getLauncher()
            .recentsView.taskStackView != null
    }

    fun setTaskViewParamsInfo(params: TaskViewParamsInfo) {
        currentTaskViewParams = params
    }

    /**
     * 底部手势判断
     * @return : true : 底部手势
     */
    private val isBottomGesture: Boolean
        /**
         * True when there is no nav stub view, or when the rotation matches and the calculator is
         * missing or reports a bottom-position gesture; a differing rotation always gives false.
         */
        private get() {
            val navStubView = Application.getInstance()?.recentsImpl?.navStubView
            if (navStubView == null || !navStubView.isDifferentRotation) {
                val calculator = navStubView?.calculator
                var is_bottom_position = true
                if (navStubView == null || calculator == null) {
                    is_bottom_position = true
                } else {
                    is_bottom_position = calculator.isBottomPositionGesture
                }
                if (is_bottom_position) {
                    return true
                }
            }
            return false
        }

    /**
     * Public entry for callers that only have a new rect and radii. Every other argument comes
     * from currentTaskViewParams, and nothing happens when none are stored.
     */
    fun updateTaskViewNew(currentRect: RectF, radii: CornerRadii, useAnim: Boolean) {
        currentTaskViewParams?.let { params ->
            updateTaskViewNew(
                currentRect, params.referenceIndex,
                params.gap, params.initHorizontalStyle, useAnim,
                params.damping, params.response,
                params.ignoreQuickSwitchingTask,
                params.endRunnable,
                radii,
                params.curFullScreenProgress,
                params.isQuickSwitchMode,
                params.quickSwitchTaskIndex,
                params.mPer,
                params.windowMode,
                false)
        }
    }

    /**
     * Core placement pass. It updates the reference view first, then walks down to the lowest
     * loaded stack index, then up to the last one, so the per-pass state in exeRunnable and
     * pairCounts accumulates outward from the reference.
     */
    private fun updateTaskViewNew(
        rectF: RectF, referenceIndex: Int, gap: Float,
        initHorizontalStyle: Boolean, useAnim: Boolean, damping: Float, response: Float,
        ignoreQuickSwitchingTask: Boolean, endRunnable: Runnable?,
        cornerRadii: CornerRadii,
        curFullScreenProgress: Float,
        isQuickSwitchMode: Boolean,
        quickSwitchTaskIndex: Int,
        per: Float,
        windowingMode: Int,
        resetTaskView: Boolean
    ) {
        MiuiHomeLog.debug(TAG, "updateTaskViewNew mReLoadTaskFinished = $mReLoadTaskFinished rectF = $rectF")
        // Until a layout listener marks reload finished the pass is skipped, but the end runnable
        // still runs so a caller waiting on it can continue.
        if (!mReLoadTaskFinished) {
            endRunnable?.run()
            Log.w(TAG,"updateTaskViewNew error: reload task is not finished")
            return
        }
        val sourceStackBounds = Application.getInstance()?.recentsImpl?.navStubView?.getSourceStackBounds()
        if (isInvalidRectF(rectF) || sourceStackBounds == null) {
            endRunnable?.run()
            Log.w(TAG,"updateTaskViewNew error: rectF=$rectF")
            return
        }
        // Mutates the caller's rect, shrinking it by 45% of the source bounds in total. Example: a
        // 1000 x 2000 source insets 225 px on each side horizontally and 450 px vertically.
        if (initHorizontalStyle) {
            rectF.inset(sourceStackBounds.width() * 0.45f / 2, sourceStackBounds.height() * 0.45f / 2)
        }
        val taskStackView = recentView?.taskStackView
        if (taskStackView == null) {
            Log.w(TAG, "updateTaskViewNew error: taskStackView is null")
            return
        }
        val stack = taskStackView.stack
        if (stack == null) {
            Log.w(TAG, "updateTaskViewNew error: stack is null")
            return
        }
        val size = taskStackView.taskViews?.size ?: 0
        // Shared flag, so the end runnable is handed to at most one task view in this pass.
        val exeRunnable = BooleanValue(endRunnable != null)
        // basicX and alignTranslateX both keep the original left edge, because
        // callUpdateTaskViewMethods may move rectF itself with offsetTo.
        val alignTranslateX = rectF.left
        var basicX = alignTranslateX
        val tasks: List<Task> = stack.stackTasks
        // Task view indices map to stack indices; the last view's stack index is the upper bound
        // of the walk.
        val lastTaskIndex = taskStackView.getStackIndexFromTaskViewIndex(size - 1)
        // 成对应用左右分布相关逻辑
        val pairCounts = PairCounts()
        callUpdateTaskViewMethods(
            tasks,
            referenceIndex,
            exeRunnable,
            rectF,
            basicX,
            referenceIndex,
            gap,
            initHorizontalStyle,
            useAnim,
            damping,
            response,
            ignoreQuickSwitchingTask,
            endRunnable,
            cornerRadii,
            curFullScreenProgress,
            isQuickSwitchMode,
            quickSwitchTaskIndex,
            per,
            windowingMode,
            sourceStackBounds,
            pairCounts,
            resetTaskView
        )
        var i = referenceIndex - 1
        // tasks.size - 1不一定是最末端的taskview
        // 只需要更新当前已有的taskview即可
        val topIndex = lastTaskIndex - size + 1
        while (i >= topIndex) {
            callUpdateTaskViewMethods(
                tasks,
                i,
                exeRunnable,
                rectF,
                alignTranslateX,
                referenceIndex,
                gap,
                initHorizontalStyle,
                useAnim,
                damping,
                response,
                ignoreQuickSwitchingTask,
                endRunnable,
                cornerRadii,
                curFullScreenProgress,
                isQuickSwitchMode,
                quickSwitchTaskIndex,
                per,
                windowingMode,
                sourceStackBounds,
                pairCounts,
                resetTaskView
            )
            i--
        }
        i = referenceIndex + 1
        while (i <= lastTaskIndex) {
            callUpdateTaskViewMethods(
                tasks,
                i,
                exeRunnable,
                rectF,
                alignTranslateX,
                referenceIndex,
                gap,
                initHorizontalStyle,
                useAnim,
                damping,
                response,
                ignoreQuickSwitchingTask,
                endRunnable,
                cornerRadii,
                curFullScreenProgress,
                isQuickSwitchMode,
                quickSwitchTaskIndex,
                per,
                windowingMode,
                sourceStackBounds,
                pairCounts,
                resetTaskView
            )
            if (i == lastTaskIndex) {
                break
            }
            i++
        }
    }

    /**
     * Works only in stack layout. It copies the tasks and asks the stack view for each task's
     * layout transform at the current scroll; the getters below use these as end values.
     */
    private fun updateCurrentTaskTransforms(
        tasks: List<Task>,
        taskStackView: TaskStackView
    ) {
        if (!TaskStackViewLayoutStyle.isStackLayout()) {
            return
        }
        mCurrentTasks = ArrayList(tasks)
        val stackScroller = taskStackView.stackScroller
        taskStackView.getLayoutTaskTransforms(stackScroller.stackScroll, mCurrentTasks, mCurrentTaskTransforms, false)
    }

    /*
    * 优化 updateTaskViewNew 重复计算量
     */
    private fun callUpdateTaskViewMethods(
        tasks: List<Task>,
        index: Int,
        exeRunnable: BooleanValue,
        rectF: RectF,
        basicX: Float,
        referenceIndex: Int,
        gap: Float,
        initHorizontalStyle: Boolean,
        withAnim: Boolean,
        damping: Float,
        response: Float,
        ignoreQuickSwitchingTask: Boolean,
        endRunnable: Runnable?,
        cornerRadii: CornerRadii,
        curFullScreenProgress: Float,
        isQuickSwitchMode: Boolean,
        quickSwitchTaskIndex: Int,
        per: Float,
        windowingMode: Int,
        sourceStackBounds: Rect,
        pairCounts: PairCounts,
        resetTaskView: Boolean
    ) {
        // Resolves the view for one stack index. Indices with no loaded view are skipped and do
        // not use up the end runnable.
        val recentView = recentView
        val taskStackView = recentView?.getTaskStackView()
        val taskView: TaskView? = taskStackView?.getTaskViewFromStackIndex(index)
        if (taskView == null) {
            return
        }
        // 快速切换模式下忽略正在切换的任务
        if (isQuickSwitchMode && ignoreQuickSwitchingTask && index == quickSwitchTaskIndex) {
            // 只有一个任务窗口，直接执行endRunnable
            if (tasks.size == 1) {
                endRunnable?.run()
            }
            return
        }
        // Hidden tasks between this view and the reference are counted, so the horizontal offset
        // can close their gaps.
        val fgSmallWindowCountBetweenA_B = getFgSmallWindowCountBetweenA_B(tasks, index, referenceIndex)
        var basicScaleX = 1f
        // Under the initial horizontal style, the rect is moved 45% of the source width to one
        // side of the original left edge: right for views below the reference, left otherwise. The
        // alpha on the direct path becomes 0.
        if (initHorizontalStyle) {
            rectF.offsetTo(
                basicX + (if (index < referenceIndex) 1 else -1) * sourceStackBounds.width() * 0.45f,
                rectF.top
            )
            basicScaleX = 0f
        }

        // In stack layout with several tasks, the runnable goes to the first loaded view after the
        // reference in walk order. Otherwise it goes to the first view processed, which is the
        // reference itself.
        val currentEndRunnable: Runnable? = if (tasks.size > 1 && TaskStackViewLayoutStyle.isStackLayout()) {
            if (exeRunnable.value && index != referenceIndex) {
                exeRunnable.value = false
                endRunnable
            } else {
                null
            }
        } else {
            if (exeRunnable.value) {
                exeRunnable.value = false
                endRunnable
            } else {
                null
            }
        }
        // touchRegion == sosc
        if (SoscUtils.isSoscTouchSingleApp(currentTaskViewParams?.touchRegion ?: 0)) {
            updateTaskViewTouchSingleApp(
                taskView,
                index,
                rectF,
                referenceIndex,
                fgSmallWindowCountBetweenA_B,
                gap,
                basicScaleX,
                withAnim,
                damping,
                response,
                currentEndRunnable,
                pairCounts,
                cornerRadii,
                curFullScreenProgress,
                isQuickSwitchMode,
                quickSwitchTaskIndex,
                per,
                windowingMode,
                sourceStackBounds,
                resetTaskView
            )
        } else {
            updateTaskView(
                taskView,
                index,
                rectF,
                referenceIndex,
                fgSmallWindowCountBetweenA_B,
                gap,
                basicScaleX,
                withAnim,
                damping,
                response,
                currentEndRunnable,
                cornerRadii,
                curFullScreenProgress,
                isQuickSwitchMode,
                quickSwitchTaskIndex,
                per,
                sourceStackBounds,
                resetTaskView
            )
        }
    }

    /**
     * Places one view so its content matches rectF, shifted by whole slots of rect width plus gap
     * for each index step away from the reference. It then either springs there or sets the values
     * at once.
     */
    private fun updateTaskView(
        taskView: TaskView,
        index: Int,
        rectF: RectF,
        referenceIndex: Int,
        fgSmallWindowCountBtwTo: Int,
        gap: Float,
        basicScaleX: Float,
        useAnim: Boolean,
        damping: Float,
        response: Float,
        endRunnable: Runnable?,
        cornerRadii: CornerRadii,
        curFullScreenProgress: Float,
        isQuickSwitchMode: Boolean,
        quickSwitchTaskIndex: Int,
        per: Float,
        sourceStackBounds: Rect,
        resetTaskView: Boolean
    ) {
        if (recentView == null) {
            return
        }
        // 手势恢复原taskview大小动画，只更新参考位置的taskview
        if (resetTaskView && index != referenceIndex) {
            return
        }
        // In stack layout the reference view is never sprung here; it is always set directly.
        val needBias = (TaskStackViewLayoutStyle.isStackLayout() && referenceIndex == index)
        val curRectF = RectF(rectF)
        // Header height of a task view, subtracted so that the thumbnail, not the header, lines up
        // with the rect.
        val thumbnailTopInset = recentView!!.taskStackView
                .stackAlgorithm.recentsTaskViewHeaderHeight
        setupTaskViewRadii(cornerRadii, taskView, sourceStackBounds)
        if (taskView.thumbnailView != null) {
            taskView.thumbnailView.setSpaceAlpha(1f)
        }
        taskView.setFullscreenProgress(1 - curFullScreenProgress)
        val mLastRect = RectF()
        var tmpX = 0f
        var tmpY = 0f
        val width = curRectF.width()
        var scaleX = 1f
        // A view that has not been measured, or a NaN width, leaves translation at 0 and scale at
        // 1.
        if (taskView.width != 0 && taskView.height != 0 && !width.isNaN()) {
            val w = taskView.contentWidth
            // Uniform scale from content width: a 540 px rect over 1080 px of content gives 0.5,
            // and the same value is used for both axes.
            scaleX = width / w
            mLastRect.set(curRectF)
            val insets = taskView.thumbnailView.insets
            val rectWidth = mLastRect.width()
            val curRectCenterX = mLastRect.centerX()
            val offset = index - referenceIndex
            // Example: rect width 300, gap 20, index 4, reference 1, one hidden task between them.
            // Offset 3 gives -(320) * (3 - 1) = -640, so higher indices sit to the left. Adjacent
            // views ignore the hidden count.
            val offsetX = if (Math.abs(offset) > 1) {
                // 非相邻时需要排除中间隐藏的小窗
                if (index > referenceIndex) {
                    -(rectWidth + gap) * (offset - fgSmallWindowCountBtwTo)
                } else {
                    -(rectWidth + gap) * (offset + fgSmallWindowCountBtwTo)
                }
            } else {
                -(rectWidth + gap) * offset
            }
            // Translation moves the view's centre to the rect centre plus the slot offset, and is
            // then capped at 100000.
            tmpX = curRectCenterX - (taskView.left + taskView.right) / 2f + offsetX
            if (tmpX > 100000f) {
                tmpX = 100000f
            }
            resetTaskViewThumbnailScaleX(taskView)
            val deviceScale = DeviceConfigs.getDeviceWidth() * 1f / taskView.width
            val curRectCenterY: Float
            val biasY: Float
            // The quick-switch task, the stack-layout reference, and any multi-window case follow
            // the rect centre with no bias.
            if (isQuickSwitchMode && index == quickSwitchTaskIndex
                || TaskStackViewLayoutStyle.isStackLayout() && index == referenceIndex
                || DeviceConfigs.isInMultiWindowMode()) {
                curRectCenterY = mLastRect.centerY()
                biasY = 0f
            } else if (isBottomGesture && TaskStackViewLayoutStyle.isStackLayout()) {
                curRectCenterY = mLastRect.centerY()
                // In stack layout the bias grows with distance and progress: at per 1, offset 2
                // gives 250 px.
                biasY = getPercentsValue(per, 0f, (Math.abs(offset) * 100 + 50).toFloat())
            } else if (isBottomGesture && isTaskStackLayoutStyleVertical) {
                // Vertical style: as per goes from 0 to 1, the centre slides from the screen
                // middle above the bottom inset toward the rect centre. The bias reaches 25 plus
                // 50 per index step at per 1.
                curRectCenterY = getPercentsValue(
                    per, (DeviceConfigs.getDeviceHeight() - insets.bottom * deviceScale) / 2f,
                    mLastRect.centerY()
                )
                biasY = getPercentsValue(per, 0f, (Math.abs(offset) * 50 + 25).toFloat())
            } else {
                curRectCenterY = mLastRect.centerY()
                // Otherwise the bias is 300 times per cubed, so per 0.5 gives 37.5 px.
                biasY = per * (300 * per * per)
            }
            // Half the scaled header height is removed so that the thumbnail body centres on
            // curRectCenterY.
            tmpY = curRectCenterY - thumbnailTopInset * taskView.contentScaleX * scaleX / 2f -
                    (taskView.top + taskView.bottom) / 2f + biasY
            if (tmpY > 100000f) {
                tmpY = 100000f
            }
        }
        // Springs only while isNeedAnim is still set. When a target lies within 0.9 px of the
        // current translation, checkNeedAnim clears the flag, and every later call sets values
        // directly until a mode or a gesture down re-arms it.
        if (useAnim && isNeedAnim && !needBias) {
            isNeedAnim = (checkNeedAnim(tmpX, tmpY, taskView))
            // The response gains 0.025 per unit of |index - scaleX|, capped at 4 units, so it
            // rises by at most 0.1.
            val currentResponse = response + 4f.coerceAtMost(Math.abs(index - scaleX)) * 0.025f
            SpringAnimationUtils.getInstance()
                .startTaskViewSpringAnim(
                    taskView, index,
                    (if (taskView.task.isNeedHide) 0f else 1f), scaleX, scaleX, tmpX, tmpY,
                    damping, currentResponse, endRunnable
                )
        } else {
            // Direct path: pending springs are cancelled first so they cannot overwrite the values
            // set here, and the end runnable runs at once.
            Application.getInstance().recentsImpl.navStubView.setSyncTransactionApplier()
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.springAnimationImpl)
            taskView.translationX = tmpX
            taskView.translationY = tmpY
            taskView.pivotX = taskView.width / 2f
            taskView.pivotY = taskView.height / 2f
            taskView.scaleX = scaleX
            taskView.scaleY = scaleX
            // basicScaleX is 0 under the initial horizontal style, so the direct path leaves such
            // views transparent.
            taskView.alpha = if (taskView.task.isNeedHide) 0f else basicScaleX
            endRunnable?.run()
        }
    }

    /**
     * Pair-aware variant for split single-app touch. Split tasks take two slots' width, and the
     * extra space is counted in half steps through PairCounts.
     */
    private fun updateTaskViewTouchSingleApp(
        taskView: TaskView,
        index: Int,
        rectF: RectF,
        referenceIndex: Int,
        fgSmallWindowCountBtwTo: Int,
        gap: Float,
        basicScaleX: Float,
        useAnim: Boolean,
        damping: Float,
        response: Float,
        endRunnable: Runnable?,
        pairCounts: PairCounts,
        cornerRadii: CornerRadii,
        curFullScreenProgress: Float,
        isQuickSwitchMode: Boolean,
        quickSwitchTaskIndex: Int,
        per: Float,
        windowingMode: Int,
        sourceStackBounds: Rect,
        resetTaskView: Boolean
    ) {
        // 手势恢复原taskview大小动画，只更新参考位置的taskview
        if (resetTaskView && index != referenceIndex) {
            return
        }
        // Reads the recents view through the launcher instead of the bound recentView; a missing
        // algorithm gives a header height of 0.
        val launcher = Application.getLauncher()
        val curRectF = RectF(rectF)
        val recentView = launcher?.recentsView
        val taskStackView = recentView?.taskStackView
        val algorithm = taskStackView?.stackAlgorithm
        val rescentTaskHeaderHeight = algorithm?.recentsTaskViewHeaderHeight?.toFloat() ?: 0f

        var tmpX = 0f
        var tmpY = 0f

        val primaryTaskView: TaskViewThumbnail = taskView.thumbnailView
        val secondaryTaskView: TaskViewThumbnail? = taskView.secondThumbnailView
        setupTaskViewRadii(cornerRadii, taskView, sourceStackBounds)
        taskView.setFullscreenProgress(1 - curFullScreenProgress)

        pairCounts.pairCount
        var pairCountLeft = pairCounts.pairCountLeft
        var pairCountRight = pairCounts.pairCountRight

        // Views that have not been measured are logged with a stack trace and left untouched.
        if (taskView.width <= 0 || taskView.height <= 0) {
            Log.e(
                TAG,
                Log.getStackTraceString(
                    Throwable(
                        "updateTaskViewTouchSingleApp: taskView width = " + taskView.width +
                                ", height = " + taskView.height
                    )
                )
            )
            return
        } else {
            // 按照从现窗口矩阵size转换到标准最近任务taskView的表面size
            val sx = curRectF.width() / taskView.contentWidth
            // The vertical scale comes from content height minus the scaled header. splitWidth
            // then covers two scaled widths plus the gap as a fraction of the view width.
            val sy =
                curRectF.height() / (taskView.contentHeight - taskView.contentScaleY * rescentTaskHeaderHeight)
            // Example: sx 0.4, gap 20 and view width 1000 give 0.82.
            val splitWidth = 2 * sx + gap / taskView.width
            val mRectF = RectF(curRectF)
            val insets = taskView.thumbnailView.insets
            val rectWidth = mRectF.width()
            val curRectCenterX = mRectF.centerX()
            val offset = index - referenceIndex
            val pairCount: Float
            // Split tasks other than the running one add half a slot on their side. The first such
            // view above the reference raises pairCountLeft to 1 and uses 0.5; the next one uses
            // 1.5.
            if (offset > 0) {
                if (taskView.task.hasMultipleTasks() && index != mRunningTaskIndex) {
                    // 左方应用是成对分屏应用
                    pairCountLeft += 1f
                    pairCount = pairCountLeft - 0.5f
                } else {
                    pairCount = pairCountLeft
                }
            } else if (offset < 0) {
                if (taskView.task.hasMultipleTasks() && index != mRunningTaskIndex) {
                    // 右方应用是成对分屏应用
                    pairCountRight += 1f
                    pairCount = pairCountRight - 0.5f
                } else {
                    pairCount = pairCountRight
                }
            } else {
                // offset == 0 代表当前参考位置的taskView
                val navStubView = Application.getInstance()?.recentsImpl?.navStubView
                // startSingleAppBounds decides which side the reference pair counts toward; a
                // missing value treats the reference as not split.
                val splitPoint = navStubView?.startSingleAppBounds
                if (taskView.task.hasMultipleTasks() && splitPoint != null) {
                    if (splitPoint.left == 0 && splitPoint.top == 0) {
                        // 算作右侧分屏窗口
                        pairCountRight += 1f
                        pairCount = pairCountRight - 0.5f
                    } else {
                        // 算作左侧分屏窗口
                        pairCountLeft += 1f
                        pairCount = pairCountLeft - 0.5f
                    }
                } else {
                    // 不是分屏应用，不用设置成对应用的标识
                    pairCount = 0f
                }
            }

            val screenWidth = Application.getInstance()?.recentsImpl?.navStubView?.screenWidth ?: 0
            val screenHeight = Application.getInstance()?.recentsImpl?.navStubView?.screenHeight ?: 0
            // Stored back, so the next view in the walk starts from these totals.
            pairCounts.setPairCounts(pairCount, pairCountLeft, pairCountRight)
            // Example: rect width 300, gap 20, offset 2, no hidden tasks, pairCount 0.5 gives
            // -(320) * 2.5 = -800.
            if (index > referenceIndex) {
                tmpX = -(rectWidth + gap) * (offset - fgSmallWindowCountBtwTo + pairCount)
            } else if (index < referenceIndex) {
                tmpX = -(rectWidth + gap) * (offset + fgSmallWindowCountBtwTo - pairCount)
            } else {
                // Reference view: a pair counted on the left shifts it by -(w + gap) * 0.5, a pair
                // counted on the right by +(w + gap) * 0.5, and a plain task stays centred.
                if (pairCountRight == 0f) {
                    tmpX = if (pairCountLeft == 0f) 0f else -(rectWidth + gap) * pairCount
                } else {
                   tmpX =  -(rectWidth + gap) * (0 - pairCount)
                }
            }

            tmpX = curRectCenterX - (taskView.right + taskView.left) / 2f + tmpX
            if (tmpX > 100000f) {
                tmpX = 100000f
            }
            // Screen size comes from the nav stub; when the stub is missing, both values fall back
            // to 0.
            val screenScale = screenWidth * 1f / taskView.width
            val curRectCenterY: Float
            val biasY: Float
            // The vertical style mirrors updateTaskView, with a bias of 25 plus 50 per index step
            // at per 1; otherwise the bias is 300 times per cubed.
            if (isTaskStackLayoutStyleVertical) {
                curRectCenterY = getPercentsValue(
                    per, (screenHeight - insets.bottom * screenScale) / 2f,
                    mRectF.centerY()
                )
                biasY = getPercentsValue(per, 0f, (25 + Math.abs(offset.toDouble()) * 50).toFloat())
            } else {
                curRectCenterY = mRectF.centerY()
                biasY = 300 * per * per * per
            }
            tmpY = curRectCenterY - rescentTaskHeaderHeight * taskView.contentScaleY * sy / 2f -
                    (taskView.top + taskView.bottom) / 2f + biasY
            if (tmpY > 100000f) {
                tmpY = 100000f
            }
            val scaleY = sy
            val scaleX = sx
            // Thumbnail insets are recalculated for the new vertical scale before any spring or
            // direct set.
            primaryTaskView.calculateInsets(scaleY, curRectF)
            if (secondaryTaskView != null) {
                secondaryTaskView.calculateInsets(scaleY, curRectF)
            }
            if (useAnim) {
                // The response grows by 0.05 per unit of |index - scaleX|, capped at 4 units, so
                // it rises by at most 0.2.
                val currentResponse = (response + Math.min(4.0, Math.abs((index - scaleX).toDouble())) * 0.05f).toFloat()
                // Split tasks get a spring on the whole view plus a separate thumbnail spring, and
                // both share the end runnable.
                if (taskView.task.hasMultipleTasks()) {
                    // 主taskview
                    SpringAnimationUtils.getInstance().startTaskViewSpringAnim(
                        taskView, index, if (taskView.task.isNeedHide) 0f else 1f, splitWidth, sy, tmpX, tmpY,
                        damping, currentResponse, endRunnable
                    )
                    // 单独为secondary thumbnail创建动画
                    SpringAnimationUtils.getInstance().startTaskViewThumbnailSpringAnim(
                        taskView, splitWidth, sy, damping, currentResponse, endRunnable,
                        RectF(curRectF)
                    )
                } else {
                    SpringAnimationUtils.getInstance().startTaskViewSpringAnim(
                        taskView, index, if (taskView.task.isNeedHide) 0f else 1f, scaleX, scaleY, tmpX, tmpY,
                        damping, currentResponse, endRunnable
                    )
                }
            } else {
                SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.springAnimationImpl)
                if (taskView.task.hasMultipleTasks()) {
                    taskView.translationX  = tmpX
                    taskView.translationY  = tmpY
                    taskView.pivotX  = taskView.width / 2f
                    taskView.pivotY  = taskView.height / 2f
                    // The parent is stretched horizontally by splitWidth; the thumbnail scales
                    // below divide that back out. Example: rectWidth 400, realWidth 1000,
                    // splitWidth 0.82 gives about 0.488.
                    taskView.scaleX  = splitWidth
                    taskView.scaleY  = sy
                    taskView.alpha  = if (taskView.task.isNeedHide) 0f else basicScaleX

                    // 主taskview
                    primaryTaskView.pivotX  = 0f
                    primaryTaskView.pivotY  = primaryTaskView.realWidth / 2f
                    try {
                        primaryTaskView.scaleX = (rectWidth / (primaryTaskView.realWidth * splitWidth))
                    } catch (e: Exception) {
                        primaryTaskView.scaleX = (1f)
                        Log.d(TAG, "attr error:  width = " + primaryTaskView.realWidth + " scaleX: " + splitWidth)
                    }
                    // 次taskview
                    secondaryTaskView!!.pivotX = (taskView.width.toFloat())
                    secondaryTaskView.pivotY =(taskView.height / 2f)
                    try {
                        secondaryTaskView.scaleX = (rectWidth / (secondaryTaskView.realWidth * splitWidth))
                    } catch (e: Exception) {
                        secondaryTaskView.scaleX = (1f)
                        Log.d(TAG, "attr error:  width = " + secondaryTaskView.realWidth + " scaleX: " + splitWidth)
                    }
                } else {
                    taskView.translationX  = tmpX
                    taskView.translationY  = tmpY
                    taskView.pivotX  = taskView.width / 2f
                    taskView.pivotY  = taskView.height / 2f
                    taskView.scaleX  = scaleX
                    taskView.scaleY  = scaleY
                    taskView.alpha  = if (taskView.task.isNeedHide) 0f else basicScaleX
                }
                endRunnable?.run()
            }
        }
    }

    /**
     * Reports whether either axis would move by more than 0.9 px; used to stop springing once
     * targets stop changing.
     */
    private fun checkNeedAnim(toX: Float, toY: Float, view: TaskView): Boolean {
        return Math.abs(toX - view.translationX) > 0.9f || Math.abs(toY - view.translationY) > 0.9f
    }

    /**
     * In stack layout, returns the snapshot transform's alpha for a stack index, or the default.
     * An empty snapshot or an out-of-range index also gives the default. The dimming, header and
     * shadow getters below follow the same rule.
     */
    private fun getTaskViewAlpha(index: Int, defaultAlpha: Float): Float {
        return if (TaskStackViewLayoutStyle.isStackLayout()) {
            if (!mCurrentTaskTransforms.isEmpty() && index >= 0 && index < mCurrentTaskTransforms.size) {
                mCurrentTaskTransforms[index].alpha
            } else {
                defaultAlpha
            }
        } else {
            defaultAlpha
        }
    }

    private fun getTaskViewDimming(index: Int, defaultDimming: Float): Float {
        return if (TaskStackViewLayoutStyle.isStackLayout()) {
            if (!mCurrentTaskTransforms.isEmpty() && index >= 0 && index < mCurrentTaskTransforms.size) {
                mCurrentTaskTransforms[index].dimming
            } else {
                defaultDimming
            }
        } else {
            defaultDimming
        }
    }

    private fun getTaskViewHeaderAlpha(index: Int, defaultHeaderAlpha: Float): Float {
        return if (TaskStackViewLayoutStyle.isStackLayout()) {
            if (!mCurrentTaskTransforms.isEmpty() && index >= 0 && index < mCurrentTaskTransforms.size) {
                mCurrentTaskTransforms[index].headerAlpha
            } else {
                defaultHeaderAlpha
            }
        } else {
            defaultHeaderAlpha
        }
    }

    private fun getTaskViewHeaderShadow(index: Int, defaultHeaderAlpha: Float): Float {
        return if (TaskStackViewLayoutStyle.isStackLayout()) {
            if (!mCurrentTaskTransforms.isEmpty() && index >= 0 && index < mCurrentTaskTransforms.size) {
                mCurrentTaskTransforms[index].shadowAlpha
            } else {
                defaultHeaderAlpha
            }
        } else {
            defaultHeaderAlpha
        }
    }

    /**
     * Gestures from the left or right edge measure along the height; all others measure along the
     * width.
     */
    private fun getTaskViewLength(rect: Rect): Int {
        val launcherApplication = Application.getLauncherApplication()
        val recentsImpl = launcherApplication?.recentsImpl
        val navStubView = recentsImpl?.navStubView
        val calculator = navStubView?.calculator
        val leftOrRightPositionGesture = calculator?.isLeftOrRightPositionGesture ?: false
        return if (leftOrRightPositionGesture) rect.height() else rect.width()
    }

    /**
     * Scales screen-space radii into task view space by view width over source length. A 540 px
     * view over a 1080 px source gives 0.5, so a radius of 40 becomes 20. A zero source width
     * returns the input unchanged.
     */
    private fun getCurrentTaskViewRadius(
        taskView: TaskView,
        radius: FloatArray,
        sourceStackBounds: Rect
    ): FloatArray {
        if (sourceStackBounds.width() == 0) {
            return radius
        }
        val viewWidth = taskView.width.toFloat()
        val screenWidth = getTaskViewLength(sourceStackBounds)
        val ratio = viewWidth / screenWidth
        val fsWindowRadii = ArrayList<Float>(radius.size)
        for (r in radius) {
            fsWindowRadii.add(r * ratio)
        }
        return fsWindowRadii.toFloatArray()
    }

    /**
     * Uses elements 0 and 2 of the scaled array as the thumbnail's two radii, so the array needs
     * at least three entries.
     */
    private fun getThumbnailRadiusArray(fsRadii: FloatArray): IntArray {
        return intArrayOf(
            fsRadii[0].toInt(),
            fsRadii[2].toInt()
        )
    }

    /**
     * Recentres the stack scroll on the target view from centerTaskViewIndex; does nothing unless
     * recents is loaded and a scroll value is available.
     */
    private fun updateTaskTransY() {
        val centerIndex: Int = centerTaskViewIndex
        val taskStackView: TaskStackView? = recentView?.taskStackView
        var defaultTranslation: Float? = taskStackView?.getScrollForTaskView(centerIndex)
        if (isRecentsLoaded() && defaultTranslation != null) {
            taskStackView?.changeTaskStackViewScrollAndTaskViewTranslation(
                taskStackView.stackScroll,
                defaultTranslation
            )
        } else {
            isRecentsLoaded()
        }
    }

    /**
     * Asks the layout algorithm for the target index from the quick-switch flag, the reference
     * index and the running index. With no stored params it passes false and -1; with no stack
     * view it returns 0.
     */
    private val centerTaskViewIndex: Int
        get() {
            val taskStackView: TaskStackView? = recentView?.getTaskStackView()
            return taskStackView?.stackAlgorithm?.getTargetTaskViewIndex(
                currentTaskViewParams?.isQuickSwitchMode ?: false,
                currentTaskViewParams?.referenceIndex ?: -1,
                mRunningTaskIndex
            ) ?: 0
        }

    /**
     * Split tasks keep their own corner layout, while single tasks use one uniform outer radius.
     * The result is scaled into view space and applied to both thumbnails.
     */
    private fun setupTaskViewRadii(
        currentRadii: CornerRadii,
        taskView: TaskView,
        rect: Rect
    ) {
        val radii = if (taskView.getTask().hasMultipleTasks()) {
            if (!taskView.getThumbnailView().isVerticalSplit()) {
                // 横向分屏需要调换radiusTop与radiusBottom
                CornerRadii(
                    currentRadii.getRadiusTL(), currentRadii.getRadiusBR(),
                    currentRadii.getRadiusBR(), currentRadii.getRadiusTL()
                )
            } else {
                currentRadii
            }
        } else {
            CornerRadii(currentRadii.getOuterCornerRadius())
        }
        val mCurrentRadii = radii.convertToAnimCornerRadii()!!
        val fsRadii = getCurrentTaskViewRadius(taskView, mCurrentRadii, rect)
        val thumbnailRadiusArray = getThumbnailRadiusArray(fsRadii)
        taskView.thumbnailView.cornerRadii = thumbnailRadiusArray
        taskView.secondThumbnailView?.cornerRadii = thumbnailRadiusArray
    }

    /**
     * 重置退出quickSwitch最近任务状态，恢复taskView的fullScreenProgress
     */
    private fun resetTaskViewFullscreenProgress() {
        val recentView = recentView
        val taskStackView = recentView?.taskStackView
        val size = taskStackView?.taskViews?.size ?: 0
        // Nothing animates without stored params, because the animation writes mPer and the
        // progress back into them.
        if (currentTaskViewParams == null) {
            Log.d(TAG, "currentTaskViewParams is null", Exception())
            return
        }
        for (i in 0 until size) {

            val view = taskStackView!!.taskViews[i] as TaskView
            val fromPer = view.fullscreenProgress
            val mPer = currentTaskViewParams?.mPer!!
            // Over 200 ms, progress moves from its current value to 1 and mPer moves toward 0.
            // Example: from 0.6 at half time gives 0.8, stored as a curFullScreenProgress of 0.2
            // for later applyParams calls.
            val taskViewFullscreenProgressResetAnim = view.animate()
                .setDuration(200)
                .setUpdateListener { animation ->
                    val per = animation.animatedFraction
                    val curScalePer: Float = fromPer + (1 - fromPer) * per
                    val curAnimPer = mPer + (0 - mPer) * per
                    currentTaskViewParams?.run { this.curFullScreenProgress = 1-curScalePer }
                    currentTaskViewParams?.run { this.mPer = curAnimPer }
                    view.setFullscreenProgress(curScalePer)
                }.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.clearAnimation()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        view.clearAnimation()
                    }
                })
            taskViewFullscreenProgressResetAnim.start()
        }
    }

    /**
     * 将taskView恢复到最近任务中的位置
     */
    private fun resetTaskView(targetIndex: Int) {
        // Springs every loaded view back to its resting place in recents, with the view at
        // targetIndex on top. A zoom event is posted and the status bar shown first; a fast blur
        // is applied when three-layer blur is unsupported.
        MiuiHomeLog.debug(TAG,"resetTaskView", Exception())
        val recentView = recentView
        val taskStackView = recentView?.taskStackView
        val stack = taskStackView?.stack
        val tasks = stack?.stackTasks
        val launcher = Application.getLauncher()
        Log.w(TAG, "resetTaskView $targetIndex")
        AsyncTaskExecutorHelper.getEventBus().post(FsGestureEnterRecentsZoomEvent())
        StatusBarUtils.showStatusBar(launcher, false, 800)
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            BlurUtils.fastBlurWhenGestureResetTaskView(launcher, true)
        }
        if (taskStackView != null && tasks != null && !tasks.isEmpty()) {
            // In stack layout this snapshots the layout transforms that supply end alpha, dimming,
            // header and shadow values below.
            updateCurrentTaskTransforms(tasks, taskStackView)
        }
        val size = taskStackView?.taskViews?.size ?: 0
        var resetFinalSpringAnimEndRunnable: Runnable? = null
        if (size > 0) {
            taskStackView?.setForceDisableClipWidth(true)
            // Runs only after the last view's spring ends. It clears the z boost and the
            // touch-translation override on all views, and re-enables width clipping only when
            // targetIndex is -1.
            resetFinalSpringAnimEndRunnable = Runnable {
                taskStackView
                    ?.taskViews
                    ?.forEach{
                        it.resetTranslationZIfNeeded()
                        it.setIgnoreTranslationWhenFindTouchView(false)
                    }
                if (targetIndex == -1) {
                    taskStackView?.setForceDisableClipWidth(false)
                }
            }
            ScenarioRecognitionUtil.setScenarioState(316L, true)
        }
        for (i in 0 until size) {
            val index = taskStackView!!.getStackIndexFromTaskViewIndex(i)
            val taskView = taskStackView.taskViews[i] as TaskView

            // Views nearer targetIndex get a higher z: with 5 views and target 2, index 2 gets 5
            // and index 0 gets 3.
            taskView.updateTranslationZIfNeeded(size - Math.abs(index - targetIndex))

            val a = taskView.fullscreenProgress
            val startRadiusArray = taskView.thumbnailView.cornerRadii
            val ratio = taskView.thumbnailView.taskRatio
            val endFullScreenProgress = 0f
            val endRadiusArray = WindowCornerRadiusUtil.getTaskViewCornerRadii()
            val startDim = 0f
            val endDim =  getTaskViewDimming(index, 0f)
            taskView.setThumbnailDimming(0f)
            val startHeaderAlpha = 0f
            val endHeaderAlpha =  getTaskViewHeaderAlpha(index, 0f)
            val startShadowAlpha = 0f
            val endShadowAlpha =  getTaskViewHeaderShadow(index, 0f)
            // Alongside the spring, a 200 ms animation takes fullscreen progress to 0, radii to
            // the window-derived task radii, task ratio to 1 and space alpha to 0. In stack
            // layout, dimming, header alpha and shadow alpha rise from 0 to the snapshot values.
            val taskViewFullscreenProgressResetAnim = taskView.animate()
                .setDuration(200)
                .setUpdateListener { animation ->
                    val percent = animation.animatedFraction
                    val curScalePer = a + (endFullScreenProgress - a) * percent
                    taskView.fullscreenProgress = curScalePer
                    val curRadius = IntArray(2)
                    for (k in 0 until 2) {
                        curRadius[k] = (startRadiusArray[k]
                                + (endRadiusArray[k] - startRadiusArray[k]) * percent).toInt()
                    }
                    taskView.thumbnailView.setCornerRadii(curRadius)
                    taskView.thumbnailView.taskRatio = ratio + (1f - ratio) * percent
                    taskView.secondThumbnailView.setCornerRadii(curRadius)
                    taskView.thumbnailView.setSpaceAlpha(1 - percent)
                    taskView.thumbnailView.scaleX = 1f
                    taskView.secondThumbnailView.scaleX = 1f
                    if (TaskStackViewLayoutStyle.isStackLayout()) {
                        val d = (endDim - startDim) * percent + startDim
                        taskView.setThumbnailDimming(d)
                        taskView.setHeaderAlpha(
                            startHeaderAlpha
                                    + (endHeaderAlpha - startHeaderAlpha) * percent
                        )
                        taskView.setShadowAlpha(
                            startShadowAlpha
                                    + (endShadowAlpha - startShadowAlpha) * percent
                        )
                    }
                }.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        taskView.clearAnimation()
                    }
                })
            taskViewFullscreenProgressResetAnim.start()
            // Farther views use larger spring values: offset 3 adds 0.075, giving 0.875 and 0.455
            // as the damping and response arguments. Beyond 4 steps the values stop growing.
            val offset = Math.abs(index - targetIndex)
            val response = 4.coerceAtMost(offset) * 0.025f
            val response1 = response + 0.38f
            // Touch hit-testing ignores translation while the view moves back; the final runnable
            // turns this off again.
            taskView.setIgnoreTranslationWhenFindTouchView(true)
            // Start velocity is reset to 0 before springing toward scale 1, translation 0 and the
            // snapshot alpha.
            SpringAnimationUtils.getInstance().setStartVelocity(taskView.mSpringAnimationImpl, 0f)
            SpringAnimationUtils.getInstance()
                .startTaskViewSpringAnim(
                    taskView,
                    i,
                    getTaskViewAlpha(index, 1f),
                    1f, 1f,
                    0f, 0f,
                    response + 0.8f, response1,
                    if (i == size - 1) resetFinalSpringAnimEndRunnable else null,
                    false
                )
            var endTaskRatio = 0.88f
            if (taskView.isNeedAdjustTaskRatio1_1To9_1) {
                SpringAnimationUtils.getInstance().startTaskViewThumbnailResetSpringAnim(taskView, endTaskRatio, response1)
            }
        }
    }

    /**
     * Runs once per gesture, since isShowRecents blocks repeats. The recents listener is added
     * before the state change, mIsFromFsGesture is set only around that change, and the task stack
     * listener is added before the requestLayout that fires it. Without a launcher it returns
     * after adding the recents listener, leaving isShowRecents false.
     */
    fun showRecents() {
        if (!isShowRecents) {
            MiuiHomeLog.debug(TAG,"showRecents")
            addRecentsLayoutListener()

            val launcher = Application.getLauncher()?: return

            AsyncTaskExecutorHelper.getEventBus().post(mPrepareEvent)
            val overviewState = LauncherState.OVERVIEW
            overviewState.mIsFromFsGesture = true

            // When already in overview, this re-runs the state's enable step and shows the
            // container instead of switching state.
            if (launcher.isInState(overviewState)) {
                overviewState.onStateEnabled(launcher)
                launcher.recentsContainer.visibility = View.VISIBLE
            } else{
                launcher.stateManager.goToState(overviewState,false/* animated */)
            }

            Application.getInstance()?.recentsImpl?.navStubView?.updateRunningTaskIndexByTaskId()

            overviewState.mIsFromFsGesture = false

            addTaskViewLayoutListener()

            // requestLayout,使layout listener回调
            recentView?.taskStackView?.requestLayout()

            recentView?.setRunningTaskHidden(mRunningTaskId, true)
            recentView?.setCurrentTaskId(mRunningTaskId)

            // Requires a bound recents view with a task stack. The index is read before the
            // requested layout runs, and the task stack listener reads it again afterwards.
            mRunningTaskIndex = recentView?.taskStackView?.getStackIndexFromTaskId(mRunningTaskId)!!

            isShowRecents = true

            launcher.stateManager.setUserControlled(true)
        }
    }

    /**
     * 隐藏taskView动画结束后设置最近任务不可见
     */
    fun finishHideTaskView() {
        Log.d(TAG,"finishHideTaskView")

        val launcher = Application.getLauncher()
        if (launcher?.recentsContainer != null) {
            launcher.recentsContainer.visibility = View.GONE
            recentView?.setRunningTaskHidden(mRunningTaskId, false)
        }
        // Cleared even when there is no container, so the next showRecents starts over.
        isShowRecents = false
    }

    /**
     * Builds a full-screen rect for the current orientation: landscape uses the max size as width
     * and the min as height, portrait the reverse. Example: a 1080 x 2400 device gives 0, 0, 2400,
     * 1080 in landscape.
     */
    private fun updateHideTaskViewRectF() {
        val launcher = Application.getLauncher()
        val recentsContainer = launcher?.recentsContainer
        val isLandscape = launcher.run {
            recentsContainer != null && recentsContainer.isLandscapeVisually
        }
        Log.d(TAG,"updateHideTaskViewRectF, isLandscape=$isLandscape")
        var deviceMinWidth = 0f
        var deviceMaxWidth: Float
        deviceMinWidth = DeviceConfigs.getDeviceMinSize().toFloat()
        deviceMaxWidth = DeviceConfigs.getDeviceMaxSize().toFloat()
        mHideTaskViewRectF[0f, 0f, if (isLandscape) deviceMaxWidth else deviceMinWidth] =
            if (!isLandscape) deviceMaxWidth else deviceMinWidth
    }

    /**
     * Moves every view toward the full-screen hide rect from the quick-switch or running index.
     * Without loaded recents, a shown state, or stored params, it just finishes at once.
     */
    private fun hideTaskView() {
        MiuiHomeLog.debug(TAG, "hideTaskView")
        if (!isRecentsLoaded() || !isShowRecents || currentTaskViewParams == null) {
            finishHideTaskView()
            return
        }
        updateHideTaskViewRectF()
        isNeedAnim = true
        val isQuickSwitchResetAction = currentTaskViewParams?.isQuickSwitchMode == true
        // In quick-switch mode no finishing runnable is passed, so the container stays visible
        // after the move. Otherwise finishHideTaskView runs from the one view that receives the
        // end runnable.
        val runnable: Runnable? = if (isQuickSwitchResetAction) {
            null
        } else { Runnable { finishHideTaskView() } }
        Log.d(
            TAG, "hideTaskView: isQuickSwitchMode= " + currentTaskViewParams!!.isQuickSwitchMode
                    + ", quickIndex=" + currentTaskViewParams!!.quickSwitchTaskIndex
                    + ", mHideTaskViewRectF=" + mHideTaskViewRectF
        )
        // Passing true for ignoreQuickSwitchingTask leaves the quick-switch task's view where it
        // is during this move.
        updateTaskViewNew(
            mHideTaskViewRectF,
            quickSwitchOrRunningTaskIndex,
            currentTaskViewParams!!.gap,
            false, true,
            currentTaskViewParams!!.damping,
            currentTaskViewParams!!.response,
            true, runnable,
            currentTaskViewParams!!.curTaskRadii,
            currentTaskViewParams!!.curFullScreenProgress,
            currentTaskViewParams!!.isQuickSwitchMode,
            currentTaskViewParams!!.quickSwitchTaskIndex,
            currentTaskViewParams!!.mPer,
            currentTaskViewParams!!.windowMode,
            false
        )
    }

    /**
     * Overwrites the rect, reference index and animation flag in the stored params and applies
     * them; does nothing when no params are stored.
     */
    private fun updateTaskViewToInitPosition(rectF: RectF, referenceIndex: Int, useAnim: Boolean, isResetTaskView: Boolean) {
        MiuiHomeLog.debug(TAG, "updateTaskViewToInitPosition")
        currentTaskViewParams?.also {
            it.rectF = rectF
            it.referenceIndex = referenceIndex
            it.useAnim = useAnim
            applyParams(it, isResetTaskView)
        }
    }

    /**
     * True only for windowMode 5 or 15; no stored params gives false.
     */
    val isQuickSwitchMode: Boolean
        get() {
            val windowMode = currentTaskViewParams?.windowMode
            return windowMode == 5 || windowMode == 15
        }

    /**
     * In quick-switch mode this is the stored quick-switch index, defaulting to 0; otherwise it is
     * the running task's index.
     */
    val quickSwitchOrRunningTaskIndex: Int get() =
        if (isQuickSwitchMode) currentTaskViewParams?.quickSwitchTaskIndex ?: 0 else mRunningTaskIndex


    private fun stopTaskStackScroll() {
        recentView?.taskStackView?.stopScroll()
    }

    /**
     * Stops the stack scroll, then starts the spring toward home with no end action.
     */
    private fun exitRecent() {
        val recentView = recentView
        if (recentView != null) {
            recentView.taskStackView?.stopScroll()
            SpringAnimationUtils.getInstance().startToHomeAnim(recentView, null /* anim end runnable */)
        }
    }

    private fun enterRecent() {
        val recentView = recentView
        if (recentView != null) {
            SpringAnimationUtils.getInstance()
                .startToRecentsAnim(recentView, null /* anim end runnable */)
        }
    }

    /**
     * Fades out the recents container. It then either starts the launch spring for the target task
     * or, in the horizontal-animation case, cancels springs on all task views. A missing launcher
     * or recents view ends it early.
     */
    private fun onTaskOpening(targetTaskView: TaskView?) {
        val launcher = Application.getLauncher()
        if (launcher == null || recentView == null) {
            return
        }
        val recentsContainer = launcher.recentsContainer
        recentsContainer?.startRecentsContainerFadeOutAnim(0, 180)
        // The value is height below width, passed on as it stands.
        val isPortraitOrInLittleWindow =
            launcher.run {
                recentView!!.height < recentView!!.width
            }

        if (!RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(isPortraitOrInLittleWindow)) {
            SpringAnimationUtils.getInstance().startLaunchTaskSucceededAnim(
                recentView, targetTaskView?.task, null /* anim end runnable */
            )
        } else {
            // 取消所有动画，防止启动任务恢复taskView动画再次执行
            try {
                recentView?.taskViews?.forEach {
                    SpringAnimationUtils.getInstance().cancelAllSpringAnimation(it?.springAnimationImpl)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG,"onTaskOpening: $ex")
            }

        }
    }

    /**
     *  应用回到最近任务过程中更新taskView位置
     */
    fun onTaskCloseToRecentUpdateTaskView(
        taskView: TaskView?,
        currentRect: RectF,
        currentFullScreenProgress: Float, currentTaskAlpha: Float, currentDimAlpha: Float,
        index: Int, radii: CornerRadii
    ) {
        // Needs the header-less rect at the given index, and moves nothing without it.
        // Horizontal-animation and stack layouts align the single returning view; other layouts
        // re-place every view through the stored params, with animation.
        val recentView = recentView
        val taskStackView = recentView?.taskStackView
        val taskViewWithoutHeaderRectF = taskStackView?.getTaskViewWithoutHeaderRectF(index)
            ?: return
        val isPortraitOrInLittleWindow = recentView?.run { getHeight() < getWidth() } ?: false
        if (RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(isPortraitOrInLittleWindow)
            || TaskStackViewLayoutStyle.isStackLayout()) {
            recentView?.alignTaskViewWhenAppToRecent(
                taskView,
                currentRect,
                taskViewWithoutHeaderRectF,
                currentFullScreenProgress,
                currentTaskAlpha,
                currentDimAlpha
            )
        } else {
            updateTaskViewNew(currentRect, radii, true)
        }
    }
    /*
     * 获取快速切换模式下的taskview
     */
    fun getQuickModeTaskView() : TaskView? {
        // Looks up the view at the stored quick-switch index, or 0 when no params are stored;
        // returns null if that index has no loaded view.
        var targetTaskView: TaskView? = null
        val quickSwitchTaskIndex = currentTaskViewParams?.quickSwitchTaskIndex ?: 0
        val recentView = recentView
        val taskStackView = recentView?.taskStackView
        targetTaskView = taskStackView?.getTaskViewFromStackIndex(quickSwitchTaskIndex)
        return targetTaskView
    }
    /*
     * 最近任务进应用动画
     */
    fun onTaskOpeningUpdateTaskView(
        targetTaskView: TaskView?,
        percent: Float,
        currentFullScreenProgress: Float,
        startRectF: RectF,
        currentRect: RectF,
        forceToFullscreen: Boolean,
        surfaceRadii: CornerRadii
    ) {
        // Hides the target's child views and fades its header. Only the horizontal-animation
        // layout for the current landscape state also aligns the view to the launch rect.
        if (targetTaskView == null || recentView == null) return
        // percent 0 - 0.4 转化为 header alpha 1 - 0，限制在0-1之间
        targetTaskView.setChildrenViewAlpha(0f)
        // Example: percent 0.1 gives 0.75, 0.2 gives 0.5, and 0.4 or more gives 0.
        val headerAlpha = (1f).coerceAtMost((0f).coerceAtLeast((0.4f - percent) / 0.4f))
        targetTaskView.
        setHeaderTranslationAndAlpha(0f, 0f, headerAlpha)
        // 横向模式需要填充TaskView位置
        if (RecentsAndFSGestureUtils.isUseTaskStackLayoutStyleHorizontalAnim(DeviceConfigs.isScreenOrientationLandscape())) {
            recentView!!.alignTaskViewWhenTaskLaunch(
                targetTaskView,
                startRectF,
                currentRect,
                percent,
                currentFullScreenProgress,
                headerAlpha,
                forceToFullscreen,
                surfaceRadii
            )
        }
    }

    /**
     * Cancels springs and restores identity transform, full alpha and no hardware layer on each
     * task view.
     */
    fun resetRecentsContentView() {
        val recentView = recentView
        val taskViews = recentView?.taskViews ?: return
        taskViews.forEach { tv ->
            if (tv == null) {
                Log.d(TAG, "resetRecentsContentView tv is null")
                return
            }
            SpringAnimationUtils.getInstance()
                .cancelAllSpringAnimation(tv.springAnimationImpl)
            tv.scaleX = 1f
            tv.scaleY = 1f
            tv.translationX = 0f
            tv.translationY = 0f
            tv.alpha = 1f
            tv.setChildrenViewAlpha(1f)
            DeviceLevelUtils.setTaskViewLayerType(tv, View.LAYER_TYPE_NONE)
        }
    }

    /**
     * Start of a gesture over an app. It clears the per-gesture flags, so no placement happens
     * until a layout listener marks reload finished, and records the running task id; the matching
     * stack index is found later in showRecents.
     */
    fun onGestureAppDown(id: Int) { // app down
        isShowRecents = false
        mPendingResetTaskView = false
        mReLoadTaskFinished = false
        setMRunningTaskId(id)
        isNeedAnim = true
        isInGestureTopWindowHoldState = false
        // 暂停硬件加速操作
        recentView?.taskStackView?.setAllThumbnailViewHardware(false)
    }

    /**
     * Start of a gesture from home: the same resets, with no running task, so both the index and
     * the id become -1.
     */
    fun onGestureHomeDown() { // home down
        isShowRecents = false
        mPendingResetTaskView = false
        mReLoadTaskFinished = false
        isNeedAnim = true
        isInGestureTopWindowHoldState = false
        mRunningTaskIndex = -1
        setMRunningTaskId(-1)
        // 暂停硬件加速操作
        recentView?.taskStackView?.setAllThumbnailViewHardware(false)
    }

    /**
     * Reads the overview panel from the launcher, not from the bound recentView.
     */
    private fun hideEmptyView() {
        val launcher = Application.getLauncher()
        val recentView = launcher?.getOverviewPanel<RecentsView>()
        if (recentView != null) {
            recentView.hideEmptyView()
        }
    }
}
