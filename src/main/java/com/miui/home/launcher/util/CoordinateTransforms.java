package com.miui.home.launcher.util;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.Surface;

import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;

/**
 * Maps rects between the screen coordinates of two display rotations, for window animations that
 * start in one orientation (an app) and end in another (the home screen).
 */
public final class CoordinateTransforms {

    private CoordinateTransforms() {
    }

    private static int delta(int fromRotation, int toRotation) {
        return ((toRotation - fromRotation) % 4 + 4) % 4;
    }

    /** The screen size as seen in the given rotation. */
    private static Point screenSize(int rotation) {
        Display display = Application.getInstance().getDisplay();
        Point size = new Point();
        display.getRealSize(size);
        boolean sizeRotated = (display.getRotation() % 2) != (rotation % 2);
        return sizeRotated ? new Point(size.y, size.x) : size;
    }

    /** Sets {@code out} to map points of a w by h screen in {@code fromRotation} to {@code toRotation}. */
    public static void transformToRotation(int fromRotation, int toRotation, int width, int height, Matrix out) {
        out.reset();
        switch (delta(fromRotation, toRotation)) {
            case Surface.ROTATION_90:
                out.setRotate(-90);
                out.postTranslate(0, width);
                break;
            case Surface.ROTATION_180:
                out.setRotate(180);
                out.postTranslate(width, height);
                break;
            case Surface.ROTATION_270:
                out.setRotate(90);
                out.postTranslate(height, 0);
                break;
            default:
                break;
        }
    }

    /** Maps {@code rect} through the matrix, into {@code out} or, when null, in place. */
    public static void transformRect(Matrix matrix, Rect rect, Rect out) {
        RectF tmp = new RectF(rect);
        matrix.mapRect(tmp);
        Rect target = out != null ? out : rect;
        target.set(Math.round(tmp.left), Math.round(tmp.top), Math.round(tmp.right), Math.round(tmp.bottom));
    }

    /** A new rect: {@code rect} in the coordinates of {@code fromRotation}, moved to {@code toRotation}. */
    public static RectF transformCoordinate(int fromRotation, int toRotation, RectF rect) {
        RectF result = new RectF(rect);
        if (fromRotation == toRotation) {
            return result;
        }
        Point size = screenSize(fromRotation);
        Matrix matrix = new Matrix();
        transformToRotation(fromRotation, toRotation, size.x, size.y, matrix);
        matrix.mapRect(result);
        return result;
    }

    public static Rect transformCoordinate(int fromRotation, int toRotation, Rect rect) {
        RectF result = transformCoordinate(fromRotation, toRotation, new RectF(rect));
        return new Rect(Math.round(result.left), Math.round(result.top), Math.round(result.right), Math.round(result.bottom));
    }

    /** Like {@link #transformCoordinate(int, int, RectF)}; answers null for a null rect. */
    public static RectF transformCoordinate2(int fromRotation, int toRotation, RectF rect) {
        return rect == null ? null : transformCoordinate(fromRotation, toRotation, rect);
    }

    private static int homeRotation(BaseLauncher launcher) {
        return launcher.getWindowManager().getDefaultDisplay().getRotation();
    }

    /** From the current display rotation into the home screen's rotation. */
    public static RectF transformCoordinateFromCurrentToHome(BaseLauncher launcher, RectF rect) {
        if (launcher == null) {
            return new RectF(rect);
        }
        return transformCoordinate(launcher.getCurrentDisplayRotation(), homeRotation(launcher), rect);
    }

    /** From the home screen's rotation into the current display rotation. */
    public static RectF transformCoordinateOpenFromHome(BaseLauncher launcher, RectF rect) {
        if (launcher == null) {
            return new RectF(rect);
        }
        return transformCoordinateOpenFromHome(launcher, rect, launcher.getCurrentDisplayRotation());
    }

    /** From the home screen's rotation into {@code displayRotation}. */
    public static RectF transformCoordinateOpenFromHome(BaseLauncher launcher, RectF rect, int displayRotation) {
        if (launcher == null) {
            return new RectF(rect);
        }
        return transformCoordinate(homeRotation(launcher), displayRotation, rect);
    }

    /**
     * Moves {@code rect} in place by an offset measured in the home screen's rotation, scaled,
     * turned into the current display rotation.
     */
    public static void transformCoordinatePositionByOffset(BaseLauncher launcher, RectF rect, float dx, float dy, float scale) {
        float sx = dx * scale;
        float sy = dy * scale;
        int turn = launcher == null ? 0 : delta(homeRotation(launcher), launcher.getCurrentDisplayRotation());
        switch (turn) {
            case Surface.ROTATION_90:
                rect.offset(sy, -sx);
                break;
            case Surface.ROTATION_180:
                rect.offset(-sx, -sy);
                break;
            case Surface.ROTATION_270:
                rect.offset(-sy, sx);
                break;
            default:
                rect.offset(sx, sy);
                break;
        }
    }
}
