/*
 * Wraps a platform CompositionSamplingListener so that subclasses receive sampled pixel colors
 * through one abstract callback, gated by a system property read once when the class loads. The
 * constructor builds an anonymous inner listener bound to the given executor; it ignores mean-luma
 * samples and forwards each pixel color array to this object's onPixelColorCollected. The static
 * register and unregister helpers hand that same inner listener to the platform statics, so a
 * wrapper must be unregistered through the same instance that was registered.
 */
package android.view;

import android.os.SystemProperties;
import android.util.Log;

import java.util.concurrent.Executor;

public abstract class HyperCompositionSamplingListener {

    private static final String TAG = "MiuiColorSample";
    /**
     * Read once during class initialization, so later changes to the property are not seen by this
     * class.
     */
    private static final boolean COLOR_SAMPLE_ENABLE = SystemProperties.getBoolean("persist.sys.color_sample_enabled", false);

    public abstract void onPixelColorCollected(int[] pixelColor);

    final CompositionSamplingListener mCompositionSamplingListener;

    public HyperCompositionSamplingListener(Executor executor) {
        mCompositionSamplingListener = new CompositionSamplingListener(executor) {
            @Override
            public void onSampleCollected(float meanLuma) {

            }

            public void onPixelColorCollected(int[] pixelColor) {
                HyperCompositionSamplingListener.this.onPixelColorCollected(pixelColor);
            }
        };
    }

    public static void registerPixelColorListener(HyperCompositionSamplingListener listener, int displayId, int[] samplingPixels) {
        if (!COLOR_SAMPLE_ENABLE) {
            Log.e(TAG, "The device does not support color sampling.");
            return;
        }
        // The array length must be a multiple of four: a length of 8 passes and registers, while a
        // length of 6 logs and returns without registering.
        if (samplingPixels.length % 4 != 0) {
            Log.e(TAG, "There is a problem with the number of coordinates in samplingPixels");
            return;
        }
        CompositionSamplingListener.registerPixelColorListener(listener.mCompositionSamplingListener, displayId, samplingPixels);
    }

    public static void unregisterPixelColorListener(HyperCompositionSamplingListener listener) {
        if (listener.mCompositionSamplingListener == null) {
            return;
        }
        CompositionSamplingListener.unregisterPixelColorListener(listener.mCompositionSamplingListener);
    }

    /**
     * Reports the same property gate that registerPixelColorListener checks, without registering
     * anything.
     */
    public static boolean isPixelColorAllow() {
        if (!COLOR_SAMPLE_ENABLE) {
            Log.e(TAG, "The device does not support color sampling.");
            return false;
        }
        return true;
    }
}
