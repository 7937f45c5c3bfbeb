package com.miui.home.recents.util;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.Surface;

import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.BaseLauncher;

/**
 * Maps touches taken from the input consumer (in the display's rotation) into the coordinates of
 * recents when recents stays portrait while the display is turned.
 */
public class TransformEventUtils {
    public static void transformEventIfNeed(MotionEvent event, BaseLauncher launcher, boolean toRecents) {
        if (launcher == null || !toRecents || !DeviceConfig.isKeepRecentsViewPortrait()) {
            return;
        }
        int rotation = launcher.getCurrentDisplayRotation();
        if (rotation == Surface.ROTATION_0 || launcher.getRootView() == null) {
            return;
        }
        float shortSide = Math.min(launcher.getRootView().getWidth(), launcher.getRootView().getHeight());
        float longSide = Math.max(launcher.getRootView().getWidth(), launcher.getRootView().getHeight());
        Matrix matrix = new Matrix();
        switch (rotation) {
            case Surface.ROTATION_90:
                // (x, y) in the turned display becomes (short side - y, x) in portrait.
                matrix.setValues(new float[]{0, -1, shortSide, 1, 0, 0, 0, 0, 1});
                break;
            case Surface.ROTATION_270:
                // (x, y) becomes (y, long side - x).
                matrix.setValues(new float[]{0, 1, 0, -1, 0, longSide, 0, 0, 1});
                break;
            default:
                matrix.setRotate(180, shortSide / 2, longSide / 2);
                break;
        }
        event.transform(matrix);
    }
}
