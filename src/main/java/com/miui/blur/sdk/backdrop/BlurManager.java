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

/**
 * Uses hidden framework types such as ViewRootImpl and GraphicBuffer, so it needs API 30.
 */
@TargetApi(30)
public class BlurManager {

    /**
     * Both switches are fixed in the static block below; BlurStyle reads them while its own
     * constants are built.
     */
    static final boolean BACKDROP_SAMPLING_ENABLED;
    static final boolean GOOGLE_BACKGROUND_BLUR_SUPPORTED;

    private static final HandlerThread RS_THREAD;

    private static final Handler RS_HANDLER;

    private static final HashMap<ViewRootImpl, Object> sBlurLayers;

    /**
     * Sample callbacks run on the rs_blur thread through RS_HANDLER, never on the caller's thread.
     */
    static class CompositionSamplingListenerWrapper extends MiuiCompositionSamplingListener {

        /**
         * Keeps at most two idle wrappers for reuse.
         */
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
        // Sampling is off, so BlurStyle support depends only on the second flag being true.
        BACKDROP_SAMPLING_ENABLED = false;
        GOOGLE_BACKGROUND_BLUR_SUPPORTED = true;
        // One background thread is started when the class loads and lives as long as the process.
        RS_THREAD = new HandlerThread("rs_blur");
        RS_THREAD.start();
        RS_HANDLER = new Handler(RS_THREAD.getLooper());
        sBlurLayers = new HashMap<>();
    }
}
