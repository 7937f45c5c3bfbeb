/*
 * Tracks one bottom-edge gesture, decides when it leaves a safe area around the down point, and
 * forwards move and up events to touchEventDispatcher. onStartGesture must run first, because it
 * resets all per-gesture state. dispatchMoveEvent feeds the velocity tracker and updates the
 * safe-area state. Once the finger leaves the safe area, it ends the handling through
 * detachInputEvent. Before that, once the dock has started moving, it forwards raw move
 * coordinates. dispatchUpEvent always ends the handling. Separately, updateInterceptingRegion
 * builds two bottom rectangles beside the home handle that intercepts tests points against.
 */
package com.miui.home.launcher.dock

import android.content.Context
import android.content.res.Configuration
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.MiuiHomeLog
import com.miui.home.launcher.common.Utilities
import com.miui.home.launcher.dock.v3.dependencies.InputMonitor
import com.miui.home.launcher.dock.v3.dependencies.TouchEvent
import com.miui.home.launcher.dock.v3.dependencies.TouchEventDispatcherImpl
import com.miui.home.library.utils.AsyncTaskExecutorHelper
import com.miui.home.recents.GestureOperationHelper
import com.miui.home.recents.GestureTouchEventTracker
import com.miui.home.recents.messages.GestureModeAppStateEvent
import kotlin.math.abs

class DockTouchHelper constructor(context: Context, private val mDockAppearancePosition: Int, private val touchEventDispatcher: TouchEventDispatcherImpl) {

    private val mContext: Context = context
    /**
     * This is in pixels per second and feeds only the log in detachInputEvent.
     */
    private val mMinimumFlingVelocity =
        ViewConfiguration.get(mContext).scaledMinimumFlingVelocity
    /**
     * The down point is truncated to ints, and every offset in this class is measured from it.
     */
    private var mDownX = 0
    private var mDownY = 0
    /**
     * This is recomputed on every update as 1.2 times the absolute vertical offset, and it is the
     * horizontal distance the finger may move before the gesture leaves the safe area sideways.
     */
    private var mSafeAreaOffsetX = 0f
    /**
     * For a sideways exit this holds the absolute vertical distance at the moment of leaving; for
     * a vertical exit it holds mDockAppearancePosition.
     */
    private var mLeaveSafeAreaOffsetY = 0f
    private var mLeaveSafeAreaX = 0f
    /**
     * This only controls whether a log line is written when the dock starts moving.
     */
    private var mNeedDockDoMove = false

    /**
     * 超过安全区是否由纵向位移触发
     */
    private var isLeaveSafeAreaFromY = false
    private val mVelocityTracker = VelocityTracker.obtain()
    private var mDockAppearanceOffset: () -> Int = {
        Utilities.getDockAppearancePosition()
    }

    /**
     * 超过安全区
     */
    private var isLeaveSafeArea = false

    /**
     * Dock 已开始跟随手势移动
     */
    private var mIsDockStartMoving = false

    /**
     * Set once detachInputEvent has sent the up event; after that, later move-driven detaches
     * return early, but up events still go through.
     */
    private var mIsHandleFinished = false

    /**
     * These two rectangles are reused and set in place by updateInterceptingRegion, which writes
     * the right one as a shifted copy of the left.
     */
    private val mInterceptingRectLeft = RectF()
    private val mInterceptingRectRight = RectF()
    private val mInterceptingRects = arrayListOf(mInterceptingRectLeft, mInterceptingRectRight)


    fun onStartGesture(downX: Float, downY: Float, needDockDoMove: Boolean) {
        mDownY = downY.toInt()
        mDownX = downX.toInt()
        mIsHandleFinished = false
        // This starts as true so that isAutoCancelDock stays false until a sideways exit happens.
        isLeaveSafeAreaFromY = true
        mIsDockStartMoving = false
        isLeaveSafeArea = false
        mNeedDockDoMove = needDockDoMove
        mLeaveSafeAreaOffsetY = 0.0f
        mSafeAreaOffsetX = 0.0f
        mLeaveSafeAreaX = 0.0f
        Log.i(TAG, "onStartGesture: NeedMove=$needDockDoMove")
    }


    /**
     * True only when the safe area was left by horizontal motion. A vertical exit sets
     * isLeaveSafeAreaFromY to true and so does not auto-cancel.
     */
    fun isAutoCancelDock(): Boolean = isLeaveSafeArea && !isLeaveSafeAreaFromY



    fun isLeaveSafeArea(): Boolean {
        return isLeaveSafeArea
    }

    fun getLeaveSafeAreaPosY(): Float {
        return mLeaveSafeAreaOffsetY
    }

    fun getLeaveSafeAreaX(): Float {
        return mLeaveSafeAreaX
    }

    fun addMovement(event: MotionEvent) {
        mVelocityTracker.addMovement(event)
    }

    /**
     * Forwards every call as a MoveEvent from the down point to the given coordinates without
     * consulting the safe-area state, and always returns true; the offsets it computes are only
     * logged.
     */
    fun transitionDockEvent(x: Float, y: Float): Boolean {
        val yPos = y.toInt()
        val yOffset: Int = yPos - mDownY
        val xOffset: Float = abs(x - mDownX)
        MiuiHomeLog.log(
            TAG,
            "transitionDockEvent: isLeaveSafeArea = $isLeaveSafeArea， yOffset = $yOffset mIsDockStartMoving = $mIsDockStartMoving"
        )
        touchEventDispatcher.dispatchTouchEvent(
            TouchEvent.MoveEvent(
                InputMonitor, mDownX, mDownY,
                x.toInt(),
                yPos
            )
        )
        return true
    }

    /**
     * The safe-area test uses the view-local event.x and event.y, but the forwarded move uses rawX
     * and rawY. After the exit, each move calls detachInputEvent again, which returns early once
     * handling is finished.
     */
    fun dispatchMoveEvent(event: MotionEvent): Boolean {
        mVelocityTracker.addMovement(event)
        val yOffset = event.y
        val xOffset = abs(event.x - mDownX)
        updateLeaveSafeAreaStatus(event.x, event.y, true)
        if (isLeaveSafeArea) {
            detachInputEvent(event.y, isAutoCancelDock(), false)
        } else if (mIsDockStartMoving) {
            touchEventDispatcher.dispatchTouchEvent(
                TouchEvent.MoveEvent(
                    InputMonitor, mDownX, mDownY,
                    event.rawX.toInt(),
                    event.rawY.toInt()
                )
            )
        }
        return true
    }

    /**
     * Passes isUpEvent as true, so the up event is dispatched even if a move already finished the
     * handling.
     */
    fun dispatchUpEvent(event: MotionEvent, upType: Int) {
        mVelocityTracker.addMovement(event)
        Log.i(TAG, "dispatchUpEvent: upType=$upType, mIsHandleFinished=$mIsHandleFinished")
        detachInputEvent(event.y, isAutoCancelDock(), true, upType)
    }

    /**
     * Example: down at (500,1000) and a move to (540,980) gives yOffset -20 and an allowed x of
     * 24; since 40 > 24, this is a sideways exit with mLeaveSafeAreaOffsetY 20. A move to
     * (505,800) gives an allowed x of 240, so the gesture can only leave vertically, once 200
     * exceeds the appearance position plus the safe-area height.
     */
    fun updateLeaveSafeAreaStatus(x: Float, y: Float, allowDockStart: Boolean) {
        val yOffset = y.toInt() - mDownY
        val xOffset = abs(x - mDownX)
        mSafeAreaOffsetX = 1.2f * abs(yOffset)
        // The state is sticky: after the first exit, nothing changes until the next
        // onStartGesture.
        if (!isLeaveSafeArea) {
            // The horizontal check runs first, so it wins when both limits are crossed. With no
            // vertical movement the limit is 0, so any horizontal movement leaves the safe area.
            if (abs(xOffset) > mSafeAreaOffsetX) {
                isLeaveSafeArea = true
                mLeaveSafeAreaOffsetY = abs(mDownY - y)
                mLeaveSafeAreaX = x
                isLeaveSafeAreaFromY = false
                Log.i(TAG, "updateLeaveSafeAreaStatus: isLeaveSafeAreaFromY=$isLeaveSafeAreaFromY")
                return
            }
            if (abs(yOffset) > mDockAppearancePosition + DeviceConfig.getGestureSafeAreaHeightForPadWidthDock(
                    mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                )
            ) {
                isLeaveSafeArea = true
                mLeaveSafeAreaOffsetY = mDockAppearancePosition.toFloat()
                mLeaveSafeAreaX = x
                isLeaveSafeAreaFromY = true
                Log.i(TAG, "updateLeaveSafeAreaStatus: isLeaveSafeAreaFromY=$isLeaveSafeAreaFromY")
                return
            }
            // Once the vertical distance passes 40 px, the dock counts as moving, and it stays
            // that way for the rest of the gesture.
            if (allowDockStart && !isLeaveSafeArea && !mIsDockStartMoving && abs(yOffset) > 40) {
                if (mNeedDockDoMove) {
                    Log.i(TAG, "updateLeaveSafeAreaStatus: MSG_START_GESTURE")
                }
                mIsDockStartMoving = true
            }
        }
    }

    /**
     * Sends the up event, marks handling as finished, and, for a cancel, posts a
     * GestureModeAppStateEvent. It then reads the velocity and clears the tracker so the next
     * gesture starts with no old samples.
     */
    private fun detachInputEvent(
        yPos: Float,
        isCancel: Boolean = false,
        isUpEvent: Boolean = false,
        upType: Int = 10
    ) {
        if (mIsHandleFinished && !isUpEvent) {
            return
        }
        if (isCancel) {
            AsyncTaskExecutorHelper.getEventBus()
                .post(GestureModeAppStateEvent(true, false))
        }
        touchEventDispatcher.dispatchTouchEvent(TouchEvent.UpEvent(InputMonitor))
        mIsHandleFinished = true
        val yOffset: Int = (yPos - mDownY).toInt()
        // Units of 1000 ms give the velocity in pixels per second.
        mVelocityTracker.computeCurrentVelocity(1000)
        val yVelocity: Float = mVelocityTracker.yVelocity
        var result = -1
        mVelocityTracker.clear()
        if (DeviceConfig.isUseNewDock()) {
            // Type 5 sets isPullFast; 8 or 9 set isFastPullOri; 4, 6 or 7 set isUpHide, but only
            // on up events. These flags are only logged here.
            val isPullFast = (upType == 5)
            val isFastPullOri =
                (upType == 8
                        ) || (upType == 9)
            val isUpHide =
                if (isUpEvent) (upType == 4 || upType == 6 || upType == 7) else false
                Log.w(
                    TAG, "DockTouchHelper#detachInputEvent: sendMessage, msg.what=MSG_UP"
                            + ", yOffset=" + yOffset + ", result=" + result + ", \nmMinimumFlingVelocity=" + mMinimumFlingVelocity + ", isFastPullOri=" + isFastPullOri + ", isPullFast=" + isPullFast + ", isUpHide=" + isUpHide + ", isCancel=" + isCancel + ", upType=" + GestureTouchEventTracker.gestureToString(upType)
                )

        }
        Log.d(TAG, "detachInputEvent: send MSG_UP, yOffset = $yOffset")
    }

    /**
     * Before updateInterceptingRegion runs, both rectangles are empty, and RectF.contains returns
     * false for an empty rectangle.
     */
    internal fun intercepts(x: Float, y: Float): Boolean =
        mInterceptingRects.any { it.contains(x, y) }

    internal fun updateInterceptingRegion() {
        val (screenWidth, screenHeight) = resolveFinalScreenSize()
        val homeHandleWidth = getHomeHandleWidth(mContext)
        val indicatorWidth = getDockIndicatorHandleWidth(mContext)
        val bottom = screenHeight.toFloat()
        val top = bottom - GestureOperationHelper.getBottomRegionHeight()
        // Example: a width of 1080, a handle width of 200 and an indicator width of 40 give a left
        // rectangle from 400 to 440 and a right rectangle from 640 to 680, which leaves the handle
        // span from 440 to 640 between them.
        val left = (screenWidth - homeHandleWidth - indicatorWidth * 2) / 2.0f
        val right = indicatorWidth + left
        mInterceptingRectLeft.set(
            left,
            top,
            right,
            1 + bottom
        )
        mInterceptingRectRight.set(mInterceptingRectLeft)
        mInterceptingRectRight.offset((homeHandleWidth + indicatorWidth).toFloat(), 0f)
        Log.d(
            TAG,
            "updateInterceptingRegion: left = $left, top = $top, right = $right, bottom = $bottom, homeHandleWidth = $homeHandleWidth, dockIndicatorWidth = $indicatorWidth"
        )
    }

    /**
     * This overload ignores all its arguments and returns true.
     */
    fun transitionDockEvent(dockedWindowOffset: Float, dockCornerRadius: Float, dockingAlpha: Float): Boolean {
        return true
    }

    companion object {
        private const val TAG = "DockTouchHelper"
    }
}
