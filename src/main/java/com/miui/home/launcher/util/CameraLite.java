package com.miui.home.launcher.util;

import android.graphics.PointF;

/**
 * A pinhole camera in front of the screen: projects a point that sits z pixels behind the screen
 * plane back onto the screen. The camera looks at the screen center from a distance at which the
 * screen height fills a 60 degree view angle.
 */
public class CameraLite {
    private static final double HALF_VIEW_ANGLE = Math.toRadians(30);

    private static float sScreenWidth = 1;
    private static float sScreenHeight = 1;
    private static float sCameraDistance = cameraDistanceFor(1);

    private static float cameraDistanceFor(float screenHeight) {
        return (float) (screenHeight / 2 / Math.tan(HALF_VIEW_ANGLE));
    }

    public static void setScreen(float height, float width) {
        sScreenHeight = height;
        sScreenWidth = width;
        sCameraDistance = cameraDistanceFor(height);
    }

    public static float getCameraDistance() {
        return sCameraDistance;
    }

    /** Distance from the camera at which a span of the given width fills the screen width. */
    public static float getDistanceByWidth(float width) {
        return width * sCameraDistance / sScreenWidth;
    }

    /** Distance from the camera at which a span of the given height fills the screen height. */
    public static float getDistanceByHeight(float height) {
        return height * sCameraDistance / sScreenHeight;
    }

    /** Screen position of the point (x, y) lying z behind the screen plane. */
    public static PointF to2D(float x, float y, float z) {
        float scale = valueTo2D(1, z);
        float centerX = sScreenWidth / 2;
        float centerY = sScreenHeight / 2;
        return new PointF(centerX + (x - centerX) * scale, centerY + (y - centerY) * scale);
    }

    /** Projected size of a length that lies z behind the screen plane. */
    public static float valueTo2D(float value, float z) {
        return value * sCameraDistance / (sCameraDistance + z);
    }
}
