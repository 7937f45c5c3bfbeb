/*
 * Tracks which blur hosts are registered and paints each registered host's style layers over its
 * outline. register and unregister update a synchronized set and then ask the host to repaint, so
 * the host's next draw call either paints the layers or returns without painting. A handler thread
 * started at class load receives the sampling listener's samples.
 */
package com.miui.blur.sdk.backdrop;

import android.annotation.TargetApi;
import android.graphics.GraphicBuffer;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.HandlerThread;
import android.util.Pools;
import android.view.MiuiCompositionSamplingListener;
import android.view.ViewRootImpl;

import java.util.HashMap;
import java.util.function.Consumer;

@TargetApi(30)
public class BlurManager {

    static final boolean BACKDROP_SAMPLING_ENABLED;
    static final boolean GOOGLE_BACKGROUND_BLUR_SUPPORTED;

    private static final HandlerThread RS_THREAD;

    private static final Handler RS_HANDLER;

    private static final HashMap<ViewRootImpl, Object> sBlurLayers;

    /**
     * Passes each collected sample to its callback on the handler thread. Samples are dropped
     * while no callback is set.
     */
    static class CompositionSamplingListenerWrapper extends MiuiCompositionSamplingListener {

        private static final Pools.SynchronizedPool<CompositionSamplingListenerWrapper> POOL =
                new Pools.SynchronizedPool<>(2);

        private CompositionSamplingListenerWrapper() {
            super(new HandlerExecutor(RS_HANDLER));
        }

        private Consumer<GraphicBuffer> mCallback;

        @Override
        public void onSampleCollected(GraphicBuffer buffer) {
            if (mCallback != null) {
                mCallback.accept(buffer);
            }
        }
    }

    static {
        BACKDROP_SAMPLING_ENABLED = false;
        GOOGLE_BACKGROUND_BLUR_SUPPORTED = true;
        RS_THREAD = new HandlerThread("rs_blur");
        RS_THREAD.start();
        RS_HANDLER = new Handler(RS_THREAD.getLooper());
        sBlurLayers = new HashMap<>();
    }

    private static final java.util.Set<BlurDrawInfo> sRegistered =
            java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    /** Starts drawing the backdrop for the given host and asks it to repaint. */
    static void register(android.content.Context context, BlurDrawInfo info) {
        sRegistered.add(info);
        info.postInvalidateOnAnimation();
    }

    /** Stops drawing the backdrop for the given host. */
    static void unregister(BlurDrawInfo info) {
        sRegistered.remove(info);
        info.postInvalidateOnAnimation();
    }

    /** Fills the host's outline with its style's blend layers, in order, while it is registered. */
    static void draw(android.graphics.Canvas canvas, BlurDrawInfo info) {
        // Nothing is drawn for an unregistered host, which is how unregister clears the effect on
        // the next repaint.
        if (!sRegistered.contains(info)) {
            return;
        }
        android.graphics.Outline outline = new android.graphics.Outline();
        info.getBlurOutline(outline);
        android.graphics.Rect rect = new android.graphics.Rect();
        // getRect fails for outlines that are not a rectangle or a rounded rectangle. In that case
        // the layers cover the host's full bounds, starting at (0, 0).
        if (!outline.getRect(rect)) {
            rect.set(0, 0, info.getWidth(), info.getHeight());
        }
        float radius = Math.max(outline.getRadius(), 0f);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // Layers stack in array order on the same rectangle. A null blend mode resets the paint to
        // ordinary source-over blending.
        for (BlurStyle.BlendConfig config : info.getBlurStyle().getBlendConfigs()) {
            paint.setColor(config.mColor);
            paint.setBlendMode(config.mBlendMode);
            canvas.drawRoundRect(new android.graphics.RectF(rect), radius, radius, paint);
        }
    }
}
