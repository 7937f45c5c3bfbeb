package com.android.systemui.shared.recents.system;

import android.content.res.Configuration;
import android.view.Surface;

/**
 * Turns recents to the side the user swiped from: a gesture from the device's left edge (1 bottom,
 * 2 left, 3 right, in the natural orientation) means the device is held with that edge down. The
 * position holds from the gesture's touch-down until its animation ends.
 */
public class RecentsRotationByUserGesturePositionHelper {
    private static final int GESTURE_POSITION_NONE = -1;
    private static final int GESTURE_POSITION_BOTTOM = 1;
    private static final int GESTURE_POSITION_LEFT = 2;
    private static final int GESTURE_POSITION_RIGHT = 3;

    private static volatile int sGesturePosition = GESTURE_POSITION_NONE;

    public static void updateRecentsOrientationByGesturePosition(int gesturePosition) {
        sGesturePosition = gesturePosition;
    }

    public static void clearRecentsOrientationByGesturePosition() {
        sGesturePosition = GESTURE_POSITION_NONE;
    }

    /** The orientation for recents: landscape after a side-edge gesture, else the configuration's. */
    public int getRecentsOrientationByGesturePosition(int configurationOrientation) {
        switch (sGesturePosition) {
            case GESTURE_POSITION_BOTTOM:
                return Configuration.ORIENTATION_PORTRAIT;
            case GESTURE_POSITION_LEFT:
            case GESTURE_POSITION_RIGHT:
                return Configuration.ORIENTATION_LANDSCAPE;
            default:
                return configurationOrientation;
        }
    }

    /** The rotation for the recents container: by the gesture's edge, else the display's. */
    public int obtainRecentsContainerRotation(int displayRotation) {
        switch (sGesturePosition) {
            case GESTURE_POSITION_BOTTOM:
                return Surface.ROTATION_0;
            case GESTURE_POSITION_LEFT:
                return Surface.ROTATION_90;
            case GESTURE_POSITION_RIGHT:
                return Surface.ROTATION_270;
            default:
                return displayRotation;
        }
    }
}
