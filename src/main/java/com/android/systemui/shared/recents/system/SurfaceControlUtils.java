/*
 * Creates child surfaces and paints onto surfaces through a canvas. The builder methods return
 * SurfaceControlCompat wrappers for a color layer, for a sized RGBA_8888 buffer layer, or for the
 * surface behind a view's root. The draw methods lock a hardware canvas on a SurfaceCompat, may
 * rotate it about its centre, paint, and post the canvas. Draw failures are caught and logged, not
 * thrown.
 */
package com.android.systemui.shared.recents.system;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.View;

import miui.view.SurfaceControlExpose;
import miui.view.ViewRootImplExpose;

public class SurfaceControlUtils {
    private static final String TAG = "SurfaceUtils";
    public static SurfaceControlCompat getColorLayer(String name, SurfaceControlCompat parent) {
        // A color layer is built only under an existing parent; without one, null is returned.
        if (parent == null || parent.mSurfaceControl == null) return  null;
        SurfaceControl.Builder builder = new SurfaceControl.Builder(new SurfaceSession());
        // The color-layer flag is set through the exposed builder wrapper, and the unboxed
        // platform builder then takes the name and parent.
        Object unbox = SurfaceControlExpose.Builder.box(builder).setColorLayer().unbox();
        SurfaceControl surfaceControl =
                ((SurfaceControl.Builder) unbox)
                        .setName(name)
                        .setParent(parent.mSurfaceControl).build();
        return new SurfaceControlCompat(surfaceControl);
    }

    public static SurfaceControlCompat getSurfaceControlCompat(View view) {
        // Returns null when the view, its root or the root's surface control is missing.
        if (view == null || view.getViewRootImpl() == null ||
                ViewRootImplExpose.box(view.getViewRootImpl()).getSurfaceControl() == null) return null;
        return new SurfaceControlCompat(ViewRootImplExpose.box(view.getViewRootImpl()).getSurfaceControl());
    }

    public static SurfaceControl getSurfaceControl(View view) {
        if (view == null || view.getViewRootImpl() == null ||
                ViewRootImplExpose.box(view.getViewRootImpl()).getSurfaceControl() == null) return null;
        return ViewRootImplExpose.box(view.getViewRootImpl()).getSurfaceControl();
    }

    /**
     * Unlike getColorLayer, a missing parent still yields a layer, just one with no parent. The
     * buffer is marked non-opaque, so its alpha is honoured.
     */
    public static SurfaceControlCompat getBufferLayer(String name, int width, int height, SurfaceControlCompat parent) {
        SurfaceControl.Builder builder = new SurfaceControl.Builder(new SurfaceSession());
        builder.setBufferSize(width, height);
        builder.setName(name);
        builder.setFormat(PixelFormat.RGBA_8888);
        builder.setOpaque(false);
        if (parent != null && parent.mSurfaceControl != null) builder.setParent(parent.mSurfaceControl);
        return new SurfaceControlCompat(builder.build());
    }

    public static void drawView(SurfaceCompat surfaceCompat, View view, int rotation) {
        try {
            if (surfaceCompat == null || surfaceCompat.mSurface == null) return;
            // The locked canvas must be passed to unlockCanvasAndPost below before the frame
            // appears.
            Canvas c = surfaceCompat.mSurface.lockHardwareCanvas();
            if (view != null) {
                c.save();
                Paint paint = new Paint();
                // CLEAR wipes the buffer to transparent before the view draws; the paint itself is
                // never handed to view.draw.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                c.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                if (rotation != 0) {
                    // rotation counts quarter turns about the canvas centre: 1 rotates by -90
                    // degrees and 3 by -270 degrees, around (540, 1200) for a 1080x2400 canvas.
                    c.rotate(-90 * rotation, c.getWidth() / 2.0f, c.getHeight() / 2.0f);
                }
                view.draw(c);
                c.restore();
            }
            // With a null view the canvas is still posted, with nothing drawn on it.
            surfaceCompat.mSurface.unlockCanvasAndPost(c);
        } catch (Exception e) {
            Log.e(TAG, "scheduleDraw error");
        }
    }

    public static void draw(SurfaceCompat surfaceCompat, int rotation, Rect dst, Drawable... drawables) {
        if (surfaceCompat == null || surfaceCompat.mSurface == null) return;
        try {
            Canvas c = surfaceCompat.mSurface.lockHardwareCanvas();
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            c.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            if (rotation != 0) {
                c.rotate(-90 * rotation, c.getWidth() / 2.0f, c.getHeight() / 2.0f);
            }
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    Rect originRect = new Rect();
                    // Each drawable's own bounds are saved and restored around drawing into dst,
                    // so callers see them unchanged; null entries are skipped.
                    originRect.set(drawable.getBounds());
                    drawable.setBounds(dst);
                    drawable.draw(c);
                    drawable.setBounds(originRect);
                }
            }
            surfaceCompat.mSurface.unlockCanvasAndPost(c);
        } catch (Exception e) {
            Log.e(TAG, "scheduleDraw error", e);
        }
    }

    public static void draw(SurfaceCompat surfaceCompat, int rotation, Rect dst, int color) {
        if (surfaceCompat == null || surfaceCompat.mSurface == null) return;
        try {
            Canvas c = surfaceCompat.mSurface.lockHardwareCanvas();
            Paint paint = new Paint();
            paint.setColor(color);
            // Unlike the other draw methods, nothing is cleared first; the rectangle is blended
            // over the canvas contents.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            if (rotation != 0) {
                c.rotate(-90 * rotation, c.getWidth() / 2.0f, c.getHeight() / 2.0f);
            }
            c.drawRect(dst, paint);
            surfaceCompat.mSurface.unlockCanvasAndPost(c);
        } catch (Exception e) {
            Log.e(TAG, "scheduleDraw error", e);
        }
    }
}
