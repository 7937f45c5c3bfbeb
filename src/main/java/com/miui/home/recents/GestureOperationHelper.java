/*
 * Sorts touch gestures by where on screen they start and which way they move, for gesture
 * navigation. init loads the region sizes from resources. updateDisplayRotation and
 * updateHideGestureLine each store their state and then rebuild the shared static regions. init
 * should therefore run first, or those sizes are still 0. The bottom strip is a GestureTraggeRange
 * that is rebuilt here only in normal mode, while the full-screen and two corner RectFs are
 * recomputed on every update. Each GestureOperation constant pairs one of these region objects,
 * which are edited in place and never reassigned, with a pointer count and a direction.
 */
package com.miui.home.recents;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;

import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;

import java.util.HashMap;

/**
 * 手势操作区域划分及滑动方向判断的辅助类
 */
public class GestureOperationHelper {

    private static final String TAG = "GestureOperationHelper";

    // 操作类型划分
    public static int SWIPE_DIRECTION_DOWN = 2;
    /**
     * INVALID is returned by the multi-pointer getDirection when pointers disagree. NONE is its
     * starting value and comes back only when the map is empty. The two-float getDirection never
     * returns either.
     */
    public static int SWIPE_DIRECTION_INVALID = -1;
    public static int SWIPE_DIRECTION_LEFT = 3;
    public static int SWIPE_DIRECTION_NONE = -10;
    public static int SWIPE_DIRECTION_RIGHT = 4;
    public static int SWIPE_DIRECTION_UP = 1;

    /**
     * Side length in pixels of the square corner regions; getDimensionPixelSize rounds it to a
     * whole pixel.
     */
    public static float sAssistantWidth;
    /**
     * Current strip height, picked by updateRegion from the two values below. It holds the
     * show-gesture-line height from init until updateHideGestureLine says otherwise.
     */
    public static float sBottomRegionHeight;
    public static float sBottomRegionHeightHideGestureLine;
    public static float sBottomRegionHeightShowGestureLine;
    /**
     * Holds a Surface.ROTATION_* value; 90 and 270 make isHorizontal true.
     */
    public static int sDisplayRotation;
    public static boolean sIsHideGestureLine;

    /**
     * Building this instance registers it as a listener with GestureSoscController and
     * RelayIconManager as soon as the class is initialized.
     */
    public static GestureTraggeRange REGION_BOTTOM = new GestureTraggeRange();
    public static RectF REGION_SCREEN = new RectF();
    public static RectF REGION_BOTTOM_LEFT_CORNER = new RectF();
    public static RectF REGION_BOTTOM_RIGHT_CORNER = new RectF();

    /**
     * 第一个参数表示该操作所在的操作分区域
     * 第二个参数表示手势操作是几个手指的操作
     * 第三个参数表示手势操作的滑动方向
     */
    public static GestureOperation BOTTOM_LEFT_CORNER_1_UP =
            new GestureOperation(REGION_BOTTOM_LEFT_CORNER, 1, SWIPE_DIRECTION_UP);
    public static GestureOperation BOTTOM_LEFT_CORNER_1_RIGHT =
            new GestureOperation(REGION_BOTTOM_LEFT_CORNER, 1, SWIPE_DIRECTION_RIGHT);
    public static GestureOperation BOTTOM_RIGHT_CORNER_1_UP =
            new GestureOperation(REGION_BOTTOM_RIGHT_CORNER, 1, SWIPE_DIRECTION_UP);
    public static GestureOperation BOTTOM_RIGHT_CORNER_1_LEFT =
            new GestureOperation(REGION_BOTTOM_RIGHT_CORNER, 1, SWIPE_DIRECTION_LEFT);
    public static GestureOperation BOTTOM_1_UP =
            new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_UP);
    public static GestureOperation BOTTOM_1_DOWN =
            new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_DOWN);
    public static GestureOperation BOTTOM_1_LEFT =
            new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_LEFT);
    public static GestureOperation BOTTOM_1_RIGHT =
            new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_RIGHT);
    public static GestureOperation BOTTOM_2_UP =
            new GestureOperation(REGION_BOTTOM, 2, SWIPE_DIRECTION_UP);

    public static GestureOperation SCREEN_3_UP =
            new GestureOperation(REGION_SCREEN, 3, SWIPE_DIRECTION_UP);
    public static GestureOperation SCREEN_3_DOWN =
            new GestureOperation(REGION_SCREEN, 3, SWIPE_DIRECTION_DOWN);
    public static GestureOperation SCREEN_3_LEFT =
            new GestureOperation(REGION_SCREEN, 3, SWIPE_DIRECTION_LEFT);
    public static GestureOperation SCREEN_3_RIGHT =
            new GestureOperation(REGION_SCREEN, 3, SWIPE_DIRECTION_RIGHT);
    public static GestureOperation SCREEN_3_UP_MOUSE =
            new GestureOperation(REGION_SCREEN, 3, SWIPE_DIRECTION_UP,
                    InputDevice.SOURCE_MOUSE);
    public static GestureOperation SCREEN_4_UP =
            new GestureOperation(REGION_SCREEN, 4, SWIPE_DIRECTION_UP);
    public static GestureOperation SCREEN_4_DOWN =
            new GestureOperation(REGION_SCREEN, 4, SWIPE_DIRECTION_DOWN);
    public static GestureOperation SCREEN_4_LEFT =
            new GestureOperation(REGION_SCREEN, 4, SWIPE_DIRECTION_LEFT);
    public static GestureOperation SCREEN_4_RIGHT =
            new GestureOperation(REGION_SCREEN, 4, SWIPE_DIRECTION_RIGHT);
    public static GestureOperation SCREEN_4_UP_MOUSE =
            new GestureOperation(REGION_SCREEN, 4, SWIPE_DIRECTION_UP,
                    InputDevice.SOURCE_MOUSE);


    /**
     * Until this runs, all three sizes are 0, so updates would produce zero-height strips and
     * zero-size corners.
     */
    public static void init(Context context) {
        sBottomRegionHeightHideGestureLine = context.getResources().getDimension(
                R.dimen.gesture_bottom_region_height_hide_gesture_line);
        sBottomRegionHeight = sBottomRegionHeightShowGestureLine = context.getResources()
                .getDimension(R.dimen.gesture_bottom_region_height_show_gesture_line);
        sAssistantWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.gestures_assistant_width);
    }

    /**
     * Each update call stores one value and then recomputes every region, so the regions always
     * reflect the latest rotation and gesture-line state together.
     */
    public static void updateDisplayRotation(int displayRotation) {
        sDisplayRotation = displayRotation;
        updateRegion();
    }

    public static void updateHideGestureLine(boolean isHideGestureLine) {
        sIsHideGestureLine = isHideGestureLine;
        updateRegion();
    }

    public static float getBottomRegionHeight() {
        return sBottomRegionHeight;
    }

    /**
     * sBottomRegionHeight must be chosen before REGION_BOTTOM.updateRegion runs, because that
     * method reads it. Outside normal mode the bottom strip is left to the controller callbacks in
     * GestureTraggeRange.
     */
    private static void updateRegion() {
        int realScreenHeight = DeviceConfig.getDeviceRealHeight();
        int realScreenWidth = DeviceConfig.getDeviceRealWidth();
        sBottomRegionHeight = sIsHideGestureLine ? sBottomRegionHeightHideGestureLine : sBottomRegionHeightShowGestureLine;

        if (GestureSoscController.getInstance().isNormalMode()) {
            REGION_BOTTOM.updateRegion();
        }
        updateOtherRegion(realScreenHeight, realScreenWidth);

        Log.d(TAG, "updateRegion " + "  realScreenHeight=" + realScreenHeight + "   realScreenWidth="
                + realScreenWidth + "   sDisplayRotation=" + sDisplayRotation + "   bottomRegionHeight="
                + sBottomRegionHeight + "   REGION_BOTTOM=" + REGION_BOTTOM + "   REGION_SCREEN="
                + REGION_SCREEN + "   REGION_BOTTOM_LEFT_CORNER=" + REGION_BOTTOM_LEFT_CORNER
                + "   REGION_BOTTOM_RIGHT_CORNER=" + REGION_BOTTOM_RIGHT_CORNER);
    }

    /**
     * In landscape the height and width swap roles. Example with 1080x2400 from DeviceConfig, a 50
     * px strip and a 100 px assistant width: portrait gives screen (0,0,1080,2350) and corners
     * (0,2300,100,2401) and (980,2300,1080,2401). Landscape gives screen (0,0,2400,1030) and
     * corners (0,980,100,1081) and (2300,980,2400,1081). The +1 on each bottom edge lets a point
     * with y equal to the height still pass RectF.contains, which excludes the bottom edge.
     */
    private static void updateOtherRegion(int realScreenHeight, int realScreenWidth) {
        if (isHorizontal()) {
            REGION_SCREEN.set(0, 0, realScreenHeight,
                    realScreenWidth - sBottomRegionHeight);
            REGION_BOTTOM_LEFT_CORNER.set(0, realScreenWidth - sAssistantWidth,
                    sAssistantWidth, realScreenWidth + 1);
            REGION_BOTTOM_RIGHT_CORNER.set(realScreenHeight - sAssistantWidth,
                    realScreenWidth - sAssistantWidth, realScreenHeight, realScreenWidth + 1);
        } else {
            REGION_SCREEN.set(0, 0, realScreenWidth,
                    realScreenHeight - sBottomRegionHeight);
            REGION_BOTTOM_LEFT_CORNER.set(0, realScreenHeight - sAssistantWidth,
                    sAssistantWidth, realScreenHeight + 1);
            REGION_BOTTOM_RIGHT_CORNER.set(realScreenWidth - sAssistantWidth,
                    realScreenHeight - sAssistantWidth, realScreenWidth, realScreenHeight + 1);
        }
    }

    public static boolean isHorizontal() {
        return sDisplayRotation == Surface.ROTATION_90 || sDisplayRotation == Surface.ROTATION_270;
    }

    /**
     * Each key's current raw position is compared with its stored down point. The first result is
     * kept, and any later pointer that differs ends the loop with INVALID. Example: moves (+30,-5)
     * and (+20,+2) both give RIGHT, so the result is RIGHT; if the second were (0,-40) it would
     * give UP and the result would be INVALID. MotionEvent.getRawX(int) takes a pointer index, so
     * every key must be a valid index into event.
     */
    public static int getDirection(HashMap<Integer, PointF> touchDownArray, MotionEvent event) {
        int result = SWIPE_DIRECTION_NONE;
        for (int id : touchDownArray.keySet()) {
            PointF tempPoint = touchDownArray.get(id);
            float x = event.getRawX(id);
            float y = event.getRawY(id);

            int temp = getDirection(x - tempPoint.x, y - tempPoint.y);

            if (result == SWIPE_DIRECTION_NONE) {
                result = temp;
            } else if (result != temp) {
                return SWIPE_DIRECTION_INVALID;
            }
        }

        return result;
    }

    /**
     * Vertical wins only when it is strictly larger. Ties, including (0,0), fall to the horizontal
     * branch, and a deltaX of 0 gives LEFT. Screen y grows downward, so a negative deltaY means
     * UP. Examples: (10,-10) gives RIGHT, and (-3,-10) gives UP.
     */
    public static int getDirection(float deltaX, float deltaY) {
        if (Math.abs(deltaY) > Math.abs(deltaX)) {
            if (deltaY < 0) {
                return SWIPE_DIRECTION_UP;
            } else {
                return SWIPE_DIRECTION_DOWN;
            }

        } else {
            if (deltaX > 0) {
                return SWIPE_DIRECTION_RIGHT;
            } else {
                return SWIPE_DIRECTION_LEFT;
            }
        }
    }

    /**
     * Returns true only when Utilities.ATLEAST_T is set, the event counts as touchscreen input,
     * direction is LEFT or RIGHT, and the event holds exactly three pointers.
     */
    public static boolean isThreePointerSwipeLeftOrRightInScreen(MotionEvent event,
            int direction) {
        boolean fromTouchScreen;
        InputDevice device = event.getDevice();
        // An event with no device is treated as touchscreen input, so the source check does not
        // reject it.
        if (device == null) {
            Log.d(TAG, "isThreePointerSwipeLeftOrRightInScreen: event.getDevice is null");
            fromTouchScreen = true;
        } else {
            // All SOURCE_TOUCHSCREEN bits must be present in the device's sources.
            fromTouchScreen =
                    ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) ==
                            InputDevice.SOURCE_TOUCHSCREEN) ? true : false;
        }
        if (Utilities.ATLEAST_T && fromTouchScreen) {
            if (direction == GestureOperationHelper.SWIPE_DIRECTION_RIGHT ||
                    direction == GestureOperationHelper.SWIPE_DIRECTION_LEFT) {
                if (event.getPointerCount() == 3) {
                    Log.d(TAG, "isThreePointerSwipeLeftOrRightInScreen");
                    return true;
                }
            }
        }
        return false;
    }
}
