/*
 * Process-wide static state for where the gesture bar should stay after an open/close animation.
 * updateAnimOpenedRotation records the rotation after an animation, and getAnimOpenedRotation
 * reads it back. postDelayClearGestureProxy schedules a main-thread reset of the rotation and the
 * kept position 300 ms later. setMaintainGestureProxyPosition cancels that pending reset. The
 * reset is skipped while setIsAnimationRunning(true) is in effect.
 */
package com.android.systemui.shared.recents.system;

import android.util.Log;
import android.view.Surface;

import com.miui.home.common.MainThreadExecutor;
import com.miui.launcher.utils.DisplayManagerGlobalUtils;

public class UserGestureProxyPositionHelper {
    private static final String TAG = "UserGestureProxyPositionHelper";

    public static final int ANIM_OPENED_ROTATION_NONE = -1;
    /**
     * Chooses the rotation: the recorded value when an activity was opened, ROTATION_0 when only
     * the launcher was opened, otherwise ANIM_OPENED_ROTATION_NONE (-1).
     */
    public static int getAnimOpenedRotation(boolean hasOpenedActivity, boolean isOpenedLauncher) {
        if (hasOpenedActivity) {
            return mAnimOpenedRotation;
        } else if (isOpenedLauncher) {
            return Surface.ROTATION_0;
        } else {
            return ANIM_OPENED_ROTATION_NONE;
        }
    }

    private static final int GESTURE_STUB_NONE = -1;
    private static final int GESTURE_POSITION_BOTTOM = 1;
    private static final int GESTURE_POSITION_LEFT = 2;
    private static final int GESTURE_POSITION_RIGHT = 3;

    /**
     * 上次动画打开时记录的角度
     */
    private static int mAnimOpenedRotation;


    /**
     * 重置手势区域角度前的延迟
     */
    private static final long MSG_LANDSCAPE_BREAKE_GESTURE_PROXY_DELAY = 300;

    private static final MainThreadExecutor mMainThreadExecutor = new MainThreadExecutor();

    public static void postDelayClearGestureProxy(boolean isApp) {
        // 如果是apps，角度翻转180度
        if (isApp) {
            // Surface rotations run 0 to 3, so adding 2 modulo 4 turns by 180 degrees, e.g.
            // ROTATION_90 (1) becomes ROTATION_270 (3).
            mAnimOpenedRotation = (mAnimOpenedRotation + 2) % 4;
        }
        // Removing the pending reset first means repeated calls restart the 300 ms delay rather
        // than stacking resets.
        mMainThreadExecutor.getHandler().removeCallbacks(resetGestureProxyRotationRunnable);
        // 启动延迟操作
        mMainThreadExecutor.getHandler().postDelayed(resetGestureProxyRotationRunnable, MSG_LANDSCAPE_BREAKE_GESTURE_PROXY_DELAY);
    }

    /**
     * 启动重置的回调
     */
    private static final Runnable resetGestureProxyRotationRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果有动画正在执行，则不做任何处理
            if (!getIsAnimationRunning()) {
                // 所有position相关都解除
                mAnimOpenedRotation = Surface.ROTATION_0;
                mMaintainGestureProxyPosition = GESTURE_STUB_NONE;
            }
        }
    };

    /**
     * 当前动画后的角度
     */
    public static void updateAnimOpenedRotation(int rotation) {
        // Example: with rotation 0 and the display at ROTATION_270 (3), (3 + 2) % 4 = 1 is stored.
        // With rotation 0 on a portrait display, the previous value stays.
        int displayRotation = DisplayManagerGlobalUtils.getRotation();
        if (rotation != Surface.ROTATION_0) {
            Log.d(TAG, "updateAnimOpenedRotation " + rotation);
            // 非默认角度就直接记录
            mAnimOpenedRotation = rotation;
        } else if (isLandscapeDisplay(displayRotation)) {
            // 如果当前是横屏下返回了默认角度，则记录翻转后的屏幕角度
            mAnimOpenedRotation = (displayRotation + 2) % 4;
        }
    }

    /**
     * 需要保持的手势条位置
     */
    private static int mMaintainGestureProxyPosition = GESTURE_STUB_NONE;

    public static int getMaintainGestureProxyPosition() {
        return mMaintainGestureProxyPosition;
    }

    /**
     * 设置手势条位置
     */
    public static void setMaintainGestureProxyPosition(int mMaintainGestureProxyPosition) {
        // Cancels any pending reset so the new position is not cleared by a reset scheduled before
        // it was set.
        mMainThreadExecutor.getHandler().removeCallbacks(resetGestureProxyRotationRunnable);
        UserGestureProxyPositionHelper.mMaintainGestureProxyPosition = mMaintainGestureProxyPosition;
    }

    private static boolean mIsAnimationRunning;

    public static void setIsAnimationRunning(Boolean isAnimationRunning) {
        UserGestureProxyPositionHelper.mIsAnimationRunning = isAnimationRunning;
    }

    public static boolean getIsAnimationRunning() {
        return mIsAnimationRunning;
    }

    public static boolean isLeftOrRightPositionGesture(int position) {
        return isLeftPositionGesture(position) || isRightPositionGesture(position);
    }

    public static boolean isBottomPositionGesture(int position) {
        return position == GESTURE_POSITION_BOTTOM;
    }

    private static boolean isLandscapeDisplay(int rotation) {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public static boolean isLeftPositionGesture(int position) {
        return position == GESTURE_POSITION_LEFT;
    }

    public static boolean isRightPositionGesture(int position) {
        return position == GESTURE_POSITION_RIGHT;
    }
}
