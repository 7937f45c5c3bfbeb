/*
 * Turns raw touch coordinates of a recents or home gesture into the task preview's size, position,
 * corner radius, alpha and fullscreen progress, and classifies how the finger is moving.
 * updateScreenData must run before initValue, because the down state, delta and the starting pivot
 * and tail all depend on the screen size. setInitEvent sets a separate origin that only the
 * distance checks use. calculateTaskPosition chains progress, aspect ratio, size and position, and
 * each step reads fields that the step before it wrote, while the shared TaskStackLayoutAlgorithm
 * does the curve math. A pivot point and a lagging tail that chases it feed the fast pull-up,
 * pull-down and sideways checks.
 */
package com.miui.home.recents

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController
import com.miui.home.common.device.DeviceConfigs
import com.miui.home.launcher.Application
import com.miui.home.launcher.util.CoordinateTransforms
import com.miui.home.recents.util.WindowCornerRadiusUtil
import com.miui.home.recents.views.SmallWindowCrop
import com.miui.home.recents.views.TaskStackLayoutAlgorithm
import kotlin.math.max
import kotlin.math.min

/**
 * 上滑进入Recent过程中，TaskView
 * 的手势矫正器：将手势事件坐标转换为TaskView本身的坐标，并保证TaskView处在手势所在的区域
 * 1、需要知道手势放置为底边or侧边，分别如何进行转换
 * 2、坐标系要统一，所有计算都基于TaskView的坐标系的位置和大小进行
 */
class GestureHomeCalculator(private var mGesturePosition: Int) {

    /**
     * Written by updateVelocity. getVelocity hands out this same instance, so a caller that
     * changes it changes the state here.
     */
    private val mVelocityPxPerMs = PointF(0f, 0f)

    /**
     * 屏幕宽度
     */
    private var screenWidth = 0
    /**
     * Both stay 0 until updateScreenData runs, and initValue and the pivot math read them.
     */
    private var screenHeight = 0

    /**
     * 上一次的速度
     */
    private var lastVelocity = 0f

    /**
     * 百分比
     */
    private var per = 0f

    /**
     * 起始点
     */
    private var initX = 0f
    /**
     * Set by setInitEvent and used only as the origin of distanceX, distanceY and
     * isOverDistanceThread, separate from downX and downY.
     */
    private var initY = 0f

    /**
     * 当前位置的坐标
     */
    private var currX = 0f
    /**
     * Raw screen coordinates of the latest event passed to setCurrEvent. updatePivotLoc takes X
     * from its own event but still takes Y from here.
     */
    private var currY = 0f

    // task的大小
    private var curTaskWidth = 0f

    private var curTaskHeight = 0f

    // task的左上角坐标，使用topLeft过渡TaskView显示的rect
    private var curTaskX = 0f
    private var curTaskY = 0f

    fun getCurTaskRadius(): Float {
        return curTaskRadius
    }

    // task的圆角半径
    private var curTaskRadius = 0f
    /**
     * Height divided by width of the preview. Bottom gestures multiply the width by it, and side
     * gestures divide the height by it.
     */
    private var curTaskRatio = 0f

    // 当前是否是竖屏
    private var isVertical = false
    /**
     * Reaches 1 once per hits 0.5.
     */
    private var fullscreenProgress = 0f
    private var alpha = 0f
    /**
     * Touch-down point from initValue. It drives per, the pivot X and the task X.
     */
    private var downX = 0f
    private var downY = 0f
    fun getCurTaskAlpha(): Float {
        return alpha
    }

    fun getPer(): Float {
        return per
    }

    fun getDownTime(): Long {
        return downTime
    }

    fun getCurrY(): Float {
        return currY
    }

    fun getCurrX(): Float {
        return currX
    }

    fun getDownY(): Float {
        return downY
    }

    fun getInitY(): Float {
        return initY
    }

    fun getCurTaskY(): Float {
        return curTaskY
    }

    fun getCurTaskX(): Float {
        return curTaskX
    }

    /**
     * Only written by calculateTaskXHome.
     */
    var taskViewX = 0f
        private set

    // 回到桌面时计算出的TaskView宽度
    private var homeTaskViewWidth = 0f

    val taskViewWidth: Float
        get() = curTaskWidth

    val taskViewHeight: Float
        get() = curTaskHeight

    /**
     * A tail point that trails the pivot. initValue places it on the pivot, and updateTail moves
     * it.
     */
    var followTailY = 0f
        private set
    var followTailX = 0f
        private set

    private var followTailDistance = 0f

    private var followTailXDelta = 0f

    private var followTailYDelta = 0f
    fun getFollowTailDistance(): Float {
        return followTailDistance
    }

    fun getFollowTailXDelta(): Float {
        return followTailXDelta
    }

    fun getFollowTailYDelta(): Float {
        return followTailYDelta
    }

    fun getVelocity(): PointF {
        return mVelocityPxPerMs
    }

    private var downTime: Long = 0

    private var pivotLocX = 0f
    private var pivotLocY = 0f
    fun getPivotLocX(): Float {
        return pivotLocX
    }

    fun getPivotLocY(): Float {
        return pivotLocY
    }

    fun setCurrEvent(event: MotionEvent) {
        currX = event.rawX
        currY = event.rawY
    }

    fun setInitEvent(event: MotionEvent) {
        initX = event.rawX
        initY = event.rawY
    }

    fun setLastVelocity(lastVelocity: Float) {
        this.lastVelocity = lastVelocity
    }

    fun calculateTaskPosition(sourceStackBounds: Rect, soscSnapShot: SmallWindowCrop?,
                              displayRotate: Int, launchStyle: Int) {
        // With no layout algorithm available, every task field keeps its previous value.
        val algorithm = taskStackLayoutAlgorithm ?: return
        // Order matters: per feeds every later step, updateRatio must set curTaskRatio before
        // calculateTaskSize uses it, and calculateTaskXY needs the new size.
        calculatePer(algorithm)
        // 计算任务的比例
        updateRatio(algorithm, sourceStackBounds, soscSnapShot)
        // 计算Task的宽高
        calculateTaskSize(algorithm, sourceStackBounds)
        // 计算Task的xy坐标
        calculateTaskXY(algorithm, sourceStackBounds, displayRotate)
        // 全屏进度
        calculateTaskFullscreenProgress()
        // radius
        curTaskRadius = getOriginTaskRadius(launchStyle)
        // alpha
        calculateTaskAlpha()
        Log.i(NavStubView.TAG + this, "AnimTest calculateTaskPosition " +
                "mPer=$per mCurTaskWidth=$curTaskWidth mCurTaskHeight = $curTaskHeight" +
                " mCurTaskX=$curTaskX,mCurTaskY = $curTaskY mCurTaskRadius=$curTaskRadius")
    }

    /**
     * 计算滑动百分比
     */
    private fun calculatePer(algorithm: TaskStackLayoutAlgorithm) {
        // 1=底部、2=左侧、3=右侧
        val gestureData = when (mGesturePosition) {
            // Each case takes the finger's travel from the down point along the axis of the
            // gesture's edge, plus the screen length on that axis. An unknown position falls back
            // to the bottom pair.
            1 -> Pair((currY - downY), screenHeight.toFloat())
            2 -> Pair(downX - currX, screenWidth.toFloat())
            3 -> Pair(currX - downX, screenWidth.toFloat())
            else -> Pair(currY - downY, screenHeight.toFloat())
        }
        per = algorithm.calculatePer(gestureData.first, gestureData.second)
    }

    /**
     * 计算Task的宽高
     */
    private fun calculateTaskSize(algorithm: TaskStackLayoutAlgorithm, appRect: Rect) {
        // The algorithm sizes one side from per and the matching source length, and the other side
        // follows from curTaskRatio. Any other position leaves the previous size in place.
        when (mGesturePosition) {
            1 -> {
                // 底部手势，依据上滑比例获取TaskView的width
                // 计算task的width之后，再乘以ratio获取到height
                curTaskWidth = algorithm.calculateTaskWidth(appRect.width(), per)
                // 根据比例确定任务高度
                curTaskHeight = (curTaskWidth * curTaskRatio)
            }
            2, 3 -> {
                // 左侧右侧手势，依据滑动比例获取TaskView的height，
                // 计算task的height之后，再除以ratio获取到width
                curTaskHeight = algorithm.calculateTaskWidth(appRect.height(), per)
                // 根据比例确定任务宽度
                curTaskWidth = (curTaskHeight / curTaskRatio)
            }
            else -> {}
        }
    }

    fun updateScreenData(screenWidth: Int, screenHeight: Int, vertical: Boolean) {
        this.screenWidth = screenWidth
        this.screenHeight = screenHeight
        isVertical = vertical
    }

    fun updateVelocity(vx: Float, vy: Float) {
        // Writes both components into the shared PointF instead of replacing it.
        mVelocityPxPerMs[vx] = vy
    }

    /**
     * 尾随点每次向pivot靠近1/4，并更新两者之间的距离
     */
    fun updateTail() {
        val MOVE_RATIO = 4f
        // Example: a pivot at 1000 and a tail at 900 moves the tail to 925, leaving a 75 px gap.
        // With a still pivot, each call shrinks the gap by a quarter.
        followTailX += (pivotLocX - followTailX) / MOVE_RATIO
        followTailY += (pivotLocY - followTailY) / MOVE_RATIO
        followTailXDelta = Math.abs(pivotLocX - followTailX)
        followTailYDelta = Math.abs(pivotLocY - followTailY)
        followTailDistance = Math.sqrt((followTailXDelta * followTailXDelta +
                followTailYDelta * followTailYDelta).toDouble())
                .toFloat()
    }

    /**
     * 计算任务的比例，这里使用的是屏幕的比例与相应的比例相似
     * 如果存在crop参数，则与crop的目标比例进行混合
     */
    private fun updateRatio(algorithm: TaskStackLayoutAlgorithm, rect: Rect, soscSnapshot: SmallWindowCrop?) {
        // The source aspect falls back to 1 for an empty rect, and the algorithm gets it together
        // with the screen's height/width aspect, per and orientation.
        val ratio = algorithm.calculateTaskRatio(
            if (rect.isEmpty) 1f else rect.height().toFloat() / rect.width(),
            screenHeight.toFloat() / screenWidth, per, isVertical)
        curTaskRatio = ratio
        if (soscSnapshot != null) {
            // 与crop的目标比例混合得到最终的比例
            ratio.also {
                // With a crop, the ratio is mixed with the crop's target ratio for that ratio, and
                // the result replaces curTaskRatio.
                curTaskRatio = soscSnapshot.mix(it, soscSnapshot.getTargetRatio(it))
            }
        }
    }

    private fun getPercentsValue(percent: Float, lower: Float, higher: Float): Float {
        // Clamps percent to [0, 1] before interpolating, so values outside that range pin to lower
        // or higher.
        return lower + (higher - lower) * (min(1.0, max(0.0, percent.toDouble()))).toFloat()
    }

    private fun calculateTaskFullscreenProgress(): Float {
        // Example: a per of 0.3 gives 0.6, and any per at or above 0.5 gives 1.
        return getPercentsValue(2 * per, 0f, 1f).also {
            fullscreenProgress = it
        }
    }

    fun getFullscreenProgress(): Float {
        return fullscreenProgress
    }

    private fun calculateTaskAlpha(): Float {
        // Alpha is always 1 here.
        return 1f.also { alpha = it }
    }

    /**
     * 计算Task的xy坐标
     */
    private fun calculateTaskXY(algorithm: TaskStackLayoutAlgorithm, appRect: Rect, displayRotate: Int) {
        when (mGesturePosition) {
            1 -> {
                // 底部手势，底部手势时，除了高度会变化之外，宽度也会变化
                curTaskY = algorithm.calculateTaskY(mGesturePosition, appRect.height(), curTaskHeight, per)
                curTaskX = algorithm.calculateTaskX(
                    downX - appRect.left, currX, appRect.width(), curTaskWidth)
            }
            2, 3 -> {
                // 侧方手势，侧方手势时，除了宽度会变化之外，高度也会变化
                curTaskY = algorithm.calculateTaskX(downY, currY, appRect.height(), curTaskHeight)
                curTaskX = algorithm.calculateTaskY(mGesturePosition, appRect.width(), curTaskWidth, per)
            }
            else -> {}
        }
        if (DeviceConfigs.isRotatable()) {
            // 横竖屏状态处理
            var offset = 0
            // offset becomes +1 or -1 only for these display and rotate pairings. Every other
            // pairing leaves the position as computed above.
            if (isPortraitDisplay && displayRotate == Surface.ROTATION_90 ||
                isLandscapeDisplay && displayRotate == Surface.ROTATION_180) {
                offset = 1
            } else if (isPortraitDisplay && displayRotate == Surface.ROTATION_270 ||
                isLandscapeDisplay && displayRotate == Surface.ROTATION_0) {
                offset = -1
            }
            if (offset != 0) {
                // The finger's horizontal travel moves the task along Y, and X is recomputed with
                // downX as both points, so X no longer follows the finger.
                curTaskY += (currX - downX) * offset
                curTaskX = algorithm.calculateTaskX(downX, downX, appRect.width(), curTaskWidth)
            }
        }
    }

    private val isPortraitDisplay: Boolean
        get() {
            val rotation = currentDisplayRotation
            return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
        }
    private val isLandscapeDisplay: Boolean
        get() {
            val rotation = currentDisplayRotation
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        }
    private val currentDisplayRotation: Int
        get() {
            val launcher = Application.getLauncher()
            // Without a launcher, the rotation reads as ROTATION_0, so the display counts as
            // portrait.
            return launcher?.currentDisplayRotation ?: Surface.ROTATION_0
        }

    private fun getOriginTaskRadius(launchStyle: Int): Float {
        // 支持分屏时，launchStyle为2使用系统窗口圆角，否则使用22
        // 不支持分屏时使用系统窗口圆角
        return if (SoscSplitScreenController.getInstance().isSupportSosc) {
            if (launchStyle == 2)
                WindowCornerRadiusUtil.getCornerRadius().toFloat() else 22f
        } else WindowCornerRadiusUtil.getCornerRadius().toFloat()
    }

    private val taskStackLayoutAlgorithm: TaskStackLayoutAlgorithm?
        private get() {
            val recentsImpl = Application.getLauncherApplication().recentsImpl
            // Null when recents or its layout style is missing, and calculateTaskPosition then
            // returns early.
            return if (recentsImpl == null || recentsImpl.taskStackViewLayoutStyle == null) {
                null
            } else {
                recentsImpl.taskStackViewLayoutStyle.mTaskStackLayoutAlgorithm
            }
        }

    /**
     * 根据滑动距离判断是否处于safeArea
     */
    fun isSafeArea(): Boolean {
        // distanceY is the upward travel since the init event, so a bottom gesture leaves the safe
        // area after 250 px up. Side gestures use horizontal travel in either direction.
        return if (isBottomPositionGesture) {
            distanceY < DEFAULT_SAFE_DISTANCE
        } else {
            Math.abs(distanceX) < DEFAULT_SAFE_DISTANCE
        }
    }

    fun isSlideHorizontal(): Boolean {
        return if (isBottomPositionGesture) {
            // For a bottom gesture, horizontal means the x speed is over twice the y speed and the
            // sideways travel exceeds 60 px. Side gestures test the other axis the same way.
            Math.abs(mVelocityPxPerMs.x) > 2 * Math.abs(mVelocityPxPerMs.y) &&
                    Math.abs(distanceX) > TRIGGER_RECENT_MOVE_HORIZONTAL_DISTANCE
        } else {
            Math.abs(mVelocityPxPerMs.y) > 2 * Math.abs(mVelocityPxPerMs.x) &&
                    Math.abs(distanceY) > TRIGGER_RECENT_MOVE_HORIZONTAL_DISTANCE
        }
    }

    /**
     * 没有gesture line时判断是否处于安全区域
     */
    val isSafeAreaWithoutGestureLine: Boolean
        get() = distanceY < DEFAULT_SAFE_DISTANCE_NO_GESTURE_LINE

    fun isOverDistanceThread(): Boolean {
        // Only rightward travel since the init event counts, and it must exceed 200 px.
        return currX - initX > OVER_DISTANCE_THREAD
    }

    val distanceX: Float
        get() = currX - initX

    val distanceY: Float
        get() = initY - currY

    fun isFastPullDown(): Boolean {
        // The gap between pivot and tail is compared with TAIL_GAP, and its sign picks the
        // direction relative to the gesture's edge. An unknown position gives false.
        return if (isBottomPositionGesture) {
            pivotLocY - followTailY > TAIL_GAP
        } else if (isLeftPositionGesture) {
            pivotLocX - followTailX < -TAIL_GAP
        } else if (isRightPositionGesture) {
            pivotLocX - followTailX > TAIL_GAP
        } else {
            false
        }
    }

    fun isPullRight(): Boolean {
        // For side gestures the sideways check runs on Y, with opposite signs for the left and
        // right edges. isPullLeft mirrors each case.
        return if (isBottomPositionGesture) {
            pivotLocX - followTailX > TAIL_GAP
        } else if (isLeftPositionGesture) {
            pivotLocY - followTailY > TAIL_GAP
        } else if (isRightPositionGesture) {
            pivotLocY - followTailY < -TAIL_GAP
        } else {
            false
        }
    }

    fun isPullLeft(): Boolean {
        return if (isBottomPositionGesture) {
            pivotLocX - followTailX < -TAIL_GAP
        } else if (isLeftPositionGesture) {
            pivotLocY - followTailY < -TAIL_GAP
        } else if (isRightPositionGesture) {
            pivotLocY - followTailY > TAIL_GAP
        } else {
            false
        }
    }

    fun getCurrentPositionTaskIndexLeft(): Boolean {
        // Both index checks use travel since the init event, not the down point, beyond 200 px
        // either way.
        return distanceX > OVER_DISTANCE_THREAD
    }

    fun getCurrentPositionTaskIndexRight(): Boolean {
        return distanceX < -OVER_DISTANCE_THREAD
    }

    fun isLeftDirection(): Boolean {
        // Measured from the down point set in initValue.
        return currX - downX > DEFAULT_OVER
    }

    fun isRightDirection(): Boolean {
        // This compares against -200, so it is the mirror of isLeftDirection.
        return currX - downX < -DEFAULT_OVER
    }

    fun useHorizontalStyleToInitTaskView(): Boolean {
        // Uses the same 60 px threshold as isSlideHorizontal but ignores velocity and the gesture
        // edge.
        return Math.abs(distanceX) > TRIGGER_RECENT_MOVE_HORIZONTAL_DISTANCE
    }

    val curRect: RectF
        get() {
            // Fills and returns one reused RectF, so each call overwrites what an earlier caller
            // got. Copy it to keep it.
            mTempCurrentRectF[curTaskX, curTaskY, curTaskX + curTaskWidth] = curTaskY + curTaskHeight
            return mTempCurrentRectF
        }

    /**
     * 尾巴距离足够大且速度方向满足条件时，判定为快速上滑
     */
    fun isFastPullUp(): Boolean {
        Log.d(NavStubView.TAG, "isFastPullUp" +
                "  mPivotLocY=" + pivotLocY + "   mFollowTailY=" + followTailY +
                "   mPivotLocX=" + pivotLocX + "   mFollowTailX=" + followTailX +
                "   TAIL_GAP=" + TAIL_GAP + "   vx=" + mVelocityPxPerMs.x +
                "   vy=" + mVelocityPxPerMs.y)
        val data = when {
            isBottomPositionGesture -> {
                // Each triple holds how far the pivot leads the tail toward the screen interior,
                // the velocity in that direction, and the velocity across it.
                Triple(followTailY - pivotLocY, -mVelocityPxPerMs.y, mVelocityPxPerMs.x)
            }
            isLeftPositionGesture -> {
                Triple(pivotLocX - followTailX, mVelocityPxPerMs.x, mVelocityPxPerMs.y)
            }
            isRightPositionGesture -> {
                Triple(followTailX - pivotLocX, -mVelocityPxPerMs.x, mVelocityPxPerMs.y)
            }
            else -> return false
        }
        return canFastPullUp(data.first, data.second, data.third)
    }

    private fun canFastPullUp(distance: Float, velocity: Float, orthogonalVelocity: Float): Boolean {
        val SLOPE = 0.8f

        // Speed is the magnitude of both components in px per ms. density / 2 px per ms equals 0.5
        // dp per ms, so slower moves never count.
        val velocityHorizontalDp = Math.hypot(
            mVelocityPxPerMs.x.toDouble(),
            mVelocityPxPerMs.y.toDouble()).toFloat()
        val minVelocityDpPerMs =
            Application.getInstance().resources.displayMetrics.density / 2f

        // Example: at density 3, vx 0 and vy -2 on a bottom gesture pass the speed check (2 >
        // 1.5), the sign check and the slope check, so only the 25 px gap remains to test.
        return Math.abs(distance) > TAIL_GAP && velocityHorizontalDp > minVelocityDpPerMs
                && velocity > 0 && Math.abs(velocity) > Math.abs(orthogonalVelocity) * SLOPE
    }

    private fun linearToCubic(v: Float, start: Float, end: Float, cubic: Float): Float {
        // Equal bounds return 1 without dividing.
        if (end == start) {
            return 1f
        }
        // np is the fraction of the way from start to end. With cubic 3, the curve 1 - (1 - np)^3
        // rises fast at first, and the result is clamped to [0, 1].
        val np = (v - start) / (end - start)
        val ip = if (cubic == 0f) {
            0f
        } else {
            1 - Math.pow((1 - np).toDouble(), cubic.toDouble()).toFloat()
        }
        val result = Math.max(0f, Math.min(ip, 1f))
        return result
    }

    /**
     * 更新pivot的位置
     * Y方向使用三次缓动曲线
     */
    fun updatePivotLoc(event: MotionEvent, enterRecentCallback: Runnable) {
        val preViewCenterX = event.rawX
        // delta makes this the screen center at the down point. After that, the pivot moves half
        // of the finger's horizontal travel. Example: width 1080, downX 300 and rawX 500 give 400
        // + 240 = 640.
        pivotLocX = (downX + preViewCenterX) / 2 + delta
        // Example: with screenHeight 2400 and currY 1200, np is 0.5, the curve gives 0.875, and
        // pivotLocY becomes 2400 - 0.875 * 444 = 2011.5. A finger below the screen bottom clamps
        // to 0 and keeps the pivot at 2400.
        pivotLocY = screenHeight - linearToCubic(
            currY, screenHeight.toFloat(), 0f, 3f) * PREVIEW_TOP_HEIGHT
        val safeArea = isSafeArea()
        // The callback runs only when leaving the safe area, once per crossing, and coming back
        // only updates the flag. initValue must seed mIsSafeArea first.
        if (mIsSafeArea != safeArea) {
            if (mIsSafeArea && !safeArea) {
                enterRecentCallback.run()
            }
            mIsSafeArea = safeArea
        }
    }

    /**
     * In predicted half split mode, both visible sizes come from the predicted recents bound.
     * Otherwise they come from updateScreenData.
     */
    val visibleScreenWidth: Float
        get() = if (RecentsSoscController.getInstance().recentStateHelp
                        .isPredictHalfSplitMode) {
            RecentsSoscController.getInstance().recentStateHelp
                    .predictRecentsVisibleBound.width().toFloat()
        } else {
            screenWidth.toFloat()
        }
    val visibleScreenHeight: Float
        get() = if (RecentsSoscController.getInstance().recentStateHelp
                        .isPredictHalfSplitMode) {
            RecentsSoscController.getInstance().recentStateHelp
                    .predictRecentsVisibleBound.height().toFloat()
        } else {
            screenHeight.toFloat()
        }

    fun calculateTaskWidthHome(): Float {
        // Caps the width at 80% of the visible width, for example 864 for 1080 px.
        homeTaskViewWidth = min(curTaskWidth, visibleScreenWidth * 0.8f)
        return homeTaskViewWidth
    }

    fun calculateTaskXHome(sourceStackBounds: Rect): Float {
        val visibleScreenWidth = visibleScreenWidth
        val visibleScreenOffset = if (RecentsSoscController.getInstance().recentStateHelp
                        .isPredictHalfSplitMode) {
            RecentsSoscController.getInstance().recentStateHelp
                    .predictRecentsVisibleBound.left
        } else {
            0
        }.toFloat()
        // damping scales the visible offset by task width over visible width, and is 0 when the
        // visible width is 0, so there is no division by zero.
        val damping = if (visibleScreenWidth == 0f) 0f else curTaskWidth * visibleScreenOffset / visibleScreenWidth
        // The task center is kept no further left than the visible center, then turned into a left
        // edge and moved 200 px right. Example: visible width 1080 at offset 0, width 400,
        // curTaskX 100 and source left 0 give max(540, 300) - 200 + 200 = 540.
        taskViewX = Math.max(visibleScreenWidth / 2 + visibleScreenOffset,
                curTaskX - sourceStackBounds.left + curTaskWidth / 2 + damping) - curTaskWidth / 2 + 200
        return taskViewX
    }

    /**
     * Resets the per-gesture state. The pivot and tail start at the bottom center, which depends
     * on the screen size from updateScreenData.
     */
    fun initValue(event: MotionEvent) {
        downX = event.rawX
        downY = event.rawY
        downTime = SystemClock.uptimeMillis()
        lastVelocity = 0f
        delta = screenWidth / 2.0f - downX
        pivotLocX = screenWidth / 2.0f
        pivotLocY = screenHeight.toFloat()
        followTailX = pivotLocX
        followTailY = pivotLocY
        mIsSafeArea = isSafeArea()
    }

    // 手势位置：1=底部、2=左侧、3=右侧
    val isLeftPositionGesture: Boolean
        get() = mGesturePosition == 2
    val isRightPositionGesture: Boolean
        get() = mGesturePosition == 3
    val isLeftOrRightPositionGesture: Boolean
        get() = isLeftPositionGesture || isRightPositionGesture
    val isBottomPositionGesture: Boolean
        get() = mGesturePosition == 1

    /**
     * 侧边手势时，将TaskView的rect按当前屏幕方向进行坐标变换；底部手势直接返回原rect
     */
    fun getRotateTaskViewRect(originRect: RectF): RectF {
        // Applies only to side gestures. In landscape the rotation picks 1 for ROTATION_90 and 3
        // otherwise, and in portrait the edge picks the second argument. A null transform result
        // throws through !!.
        return if (mGesturePosition == 2 || mGesturePosition == 3) {
            val pair: Pair<Int, Int>
            if (isLandscapeDisplay) {
                val rotation = if (currentDisplayRotation == Surface.ROTATION_90) 1 else 3
                CoordinateTransforms.transformCoordinate2(
                    rotation, 0, originRect)!!
            } else {
                pair = when (mGesturePosition) {
                    2 -> Pair(0, 1)
                    3 -> Pair(0, 3)
                    else -> throw IllegalStateException()
                }
                CoordinateTransforms.transformCoordinate2(
                    pair.first, pair.second, originRect)!!
            }
        } else {
            originRect
        }
    }

    companion object {
        /**
         * pivot在Y方向上的最大偏移
         */
        private const val PREVIEW_TOP_HEIGHT = 444
        /**
         * Pixels, compared with pivot minus tail.
         */
        private const val TAIL_GAP = 25
        private const val DEFAULT_OVER = 200f
        private const val OVER_DISTANCE_THREAD = 200f
        private const val TRIGGER_RECENT_MOVE_HORIZONTAL_DISTANCE = 60f
        private const val TRIGGER_RECENT_SAFE_DISTANCE = 250f
        private const val TRIGGER_RECENT_SAFE_DISTANCE_NO_GESTURE_LINE = 500f
        /**
         * Bottom gestures leave the safe area after 250 px of travel, and without a gesture line
         * the limit is 500 px.
         */
        private const val DEFAULT_SAFE_DISTANCE = TRIGGER_RECENT_SAFE_DISTANCE
        private const val DEFAULT_SAFE_DISTANCE_NO_GESTURE_LINE: Float =
            TRIGGER_RECENT_SAFE_DISTANCE_NO_GESTURE_LINE
    }

    /**
     * Whether the last check was inside the safe area, so updatePivotLoc can detect the crossing.
     */
    private var mIsSafeArea = false
    private val mTempCurrentRectF = RectF()

    /**
     * 按下位置相对屏幕中心的偏移
     */
    private var delta = 0f

}
