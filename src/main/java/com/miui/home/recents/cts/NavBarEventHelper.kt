/*
 * Filters raw touch events down to a bottom-centre navigation bar region and feeds only gestures
 * that start there into a MiGestureDetector. Its long-press and double-tap callbacks become calls
 * on a starter chosen by region. onTouchEvent first rebuilds the region when the rotation given to
 * setDisplayRotation has changed. It then uses isInTouch to forward the rest of a gesture that
 * began inside the region. Owned copies of the latest in-region down event and the latest up event
 * let onDoubleTap recheck timing and distance on its own.
 */
package com.miui.home.recents.cts

import android.content.Context
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import android.view.Surface
import com.miui.home.R
import com.miui.home.launcher.DeviceConfig
import com.miui.home.launcher.common.Utilities
import com.miui.home.recents.util.MiGestureDetector

class NavBarEventHelper(val mContext: Context) :
  MiGestureDetector.SimpleOnGestureListener() {

  private val TAG = "NavBarTouchHelper"
  /**
   * Stays empty, so it contains no point, until the first onTouchEvent builds it. After that it is
   * rebuilt only when the rotation changes.
   */
  private val mNavBarRegion = RectF()
  private var mGestureDetector: MiGestureDetector? = MiGestureDetector(mContext, this)
  val mDeviceScreenHeight: Int by lazy { DeviceConfig.getDeviceRealHeight() }
  val mDeviceScreenWidth: Int by lazy { DeviceConfig.getDeviceRealWidth() }
  val mNavBarExtraWidth: Int by lazy { mContext.resources.getDimensionPixelSize(
    R.dimen.gesture_nav_bar_extra_width)
  }
  private val DOUBLE_TAP_TIMEOUT: Int
  private val DOUBLE_TAP_SLOP_SQUARE: Int
  private val LONGPRESS_TIMEOUT = 800
  private val LONGPRESS_TOUCH_SLOP = 8

  /**
   * Starts at -1, which differs from the initial current rotation of 0, so the first onTouchEvent
   * computes the region.
   */
  private var mLstDisplayRotation = -1
  private var mCurDisplayRotation = 0
  /**
   * Set by an in-region ACTION_DOWN and cleared by UP or CANCEL. Later events are forwarded to the
   * detector only while it is true.
   */
  private var isInTouch = false

  /**
   * Both events are private copies from MotionEvent.obtain, and each is recycled before it is
   * replaced.
   */
  private var mPreviousUpEvent: MotionEvent? = null
  private var mCurretDownEvent: MotionEvent? = null

  private var mAiServiceStarter: NavBarEventListener? = null

  init {
    Log.d(TAG, "init")
    // The slop is a squared pixel distance, so 1600 means a 40 px radius. The timeout is in
    // milliseconds, compared against eventTime differences.
    DOUBLE_TAP_SLOP_SQUARE = 1600
    DOUBLE_TAP_TIMEOUT = 300
    mGestureDetector!!.setLongPressTimeOut(LONGPRESS_TIMEOUT)
    mGestureDetector!!.setLongPressTouchSlop(LONGPRESS_TOUCH_SLOP)
    // Only one starter is created, picked once at construction by region.
    mAiServiceStarter =
      if (NavBarEventListener.isCN()) XiaoAiStarter(mContext) else CircleToSearchStarter(mContext)
  }

  override fun onDown(e: MotionEvent): Boolean {
    return true
  }

  override fun onLongPress(event: MotionEvent) {
    Log.d(TAG, "onLongPress")
    // The region is checked again with the long-press event's own coordinates, so a press whose
    // reported point lies outside the bar does nothing.
    if (mNavBarRegion.contains(event.x, event.y)) {
      mAiServiceStarter?.onLongPress(mContext)
    }
  }

  override fun onDoubleTap(firstDown: MotionEvent): Boolean {
    Log.d(TAG, "onDoubleTap mFirstDown=$firstDown")
    Log.d(TAG, "onDoubleTap mPreviousUp=$mPreviousUpEvent")
    Log.d(TAG, "onDoubleTap mCurretDown=$mCurretDownEvent")
    if (mNavBarRegion.contains(firstDown.x, firstDown.y)) {
      // Both the stored previous up and the current down must fall within 300 ms and 40 px of the
      // event passed in. If either is missing, for example before any up has been recorded,
      // nothing fires.
      if (mPreviousUpEvent != null &&
        isConsideredDoubleTap(mPreviousUpEvent!!, firstDown) &&
        mCurretDownEvent != null && isConsideredDoubleTap(mCurretDownEvent!!, firstDown)
      ) {
        mAiServiceStarter?.onDoubleTap(mContext)
      }
    }
    return super.onDoubleTap(firstDown)
  }

  private fun isConsideredDoubleTap(event: MotionEvent, downEvent: MotionEvent): Boolean {
    // Uses the absolute value, so the order of the two events does not matter.
    val deltaTime = Math.abs(downEvent.eventTime - event.eventTime)
    if (deltaTime > DOUBLE_TAP_TIMEOUT) {
      return false
    }
    // Coordinates are truncated to int before subtracting. Example: dx 30, dy 25 gives 900 + 625 =
    // 1525, below 1600, so true; dy 30 gives 1800, so false.
    val deltaX = downEvent.x.toInt() - event.x.toInt()
    val deltaY = downEvent.y.toInt() - event.y.toInt()
    return deltaX * deltaX + deltaY * deltaY < DOUBLE_TAP_SLOP_SQUARE
  }

  fun setDisplayRotation(mCurRotation: Int) {
    mCurDisplayRotation = mCurRotation
    Log.d(
      TAG,
      "setDisplayRotation mLstDisplayRotation=" +
        mLstDisplayRotation +
        ", mCurDisplayRotation=" +
        mCurDisplayRotation
    )
  }

  private fun updateNavBarRect() {
    if (mLstDisplayRotation != mCurDisplayRotation) {
      Log.d(
        TAG,
        "checkRotationTouchRect mLstRotation=" +
          mLstDisplayRotation +
          ", mCurRotation=" +
          mCurDisplayRotation +
          ", mContext=" +
          mContext
      )
      mLstDisplayRotation = mCurDisplayRotation
      // In rotations 90 and 270 the device width and height swap roles, so the region sits along
      // the bottom of the rotated screen.
      val isVertical = mCurDisplayRotation == Surface.ROTATION_0 || mCurDisplayRotation == Surface.ROTATION_180
      val realScreenHeight = if (isVertical) mDeviceScreenHeight else mDeviceScreenWidth
      val width = if (isVertical) mDeviceScreenWidth else mDeviceScreenHeight
      var height: Int
      val navBarHeight = Utilities.getNavBarHeight(mContext)
      val navBarWidth = Utilities.getNavBarWidth(mContext)
      val regionWidth: Int
      if (navBarHeight <= 0 || navBarWidth <= 0) {
        // Nav bar size unknown: use a third of the screen width and the default gesture bar height
        regionWidth = (width * 0.33).toInt()
        height = mContext.resources.getDimensionPixelSize(R.dimen.gesture_nav_bar_height)
        Log.d(TAG, "Error width=$regionWidth, height=$height")
      } else {
        height = navBarHeight
        regionWidth = navBarWidth + mNavBarExtraWidth
        Log.d(
          TAG,
          "navBar width=$regionWidth, navBarExtraWidth=$mNavBarExtraWidth, height=$height"
        )
      }
      // Centred horizontally and flush with the bottom. Example: width 1080, regionWidth 300,
      // realScreenHeight 2400, height 60 gives left 390, top 2340, right 690, bottom 2400. An odd
      // regionWidth loses a pixel to integer division.
      mNavBarRegion.set(
        (width / 2 - regionWidth / 2).toFloat(),
        (realScreenHeight - height).toFloat(),
        (width / 2 + regionWidth / 2).toFloat(),
        realScreenHeight.toFloat()
      )
      Log.d(
        TAG,
        "mNavBarRegion=" + mNavBarRegion + ", isVertical=" + isVertical +
          ", realScreenHeight=" + mDeviceScreenHeight + ", width=" + mDeviceScreenWidth
      )
    }
  }

  fun onTouchEvent(event: MotionEvent) {
    updateNavBarRect()
    when (event.actionMasked) {
      ACTION_DOWN -> {
        // A down outside the region is dropped entirely, so the detector never sees that gesture.
        if (mNavBarRegion.contains(event.x, event.y)) {
          isInTouch = true
          Log.d(TAG, "mGestureDetector ACTION_DOWN")
          if (mCurretDownEvent != null) {
            mCurretDownEvent!!.recycle()
          }
          mCurretDownEvent = MotionEvent.obtain(event)
          mGestureDetector!!.onTouchEvent(event)
        }
      }
      // A cancel ends tracking without recording an up, so the next double tap check uses the
      // older up event.
      ACTION_CANCEL -> {
        if (isInTouch) {
          isInTouch = false
          mGestureDetector!!.onTouchEvent(event)
        }
      }
      ACTION_POINTER_UP,
      ACTION_MOVE,
      ACTION_POINTER_DOWN -> {
        if (isInTouch) {
          mGestureDetector!!.onTouchEvent(event)
        }
      }
      ACTION_UP ->
        if (isInTouch) {
          isInTouch = false
          mGestureDetector!!.onTouchEvent(event)
          Log.d(TAG, "mGestureDetector ACTION_UP")
          // The stored up becomes the previous up for the next onDoubleTap check.
          mPreviousUpEvent?.recycle()
          mPreviousUpEvent = MotionEvent.obtain(event)
        }
    }
  }
}
