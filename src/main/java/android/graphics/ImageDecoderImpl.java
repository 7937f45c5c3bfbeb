/*
 * Keeps a per-instance flag saying whether bitmap decoding may skip downscaling: initDownscaleOpt
 * turns it on for listed packages, stopDownscaleOpt turns it off, and isNotNeedDownscale reads it.
 */
package android.graphics;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Slog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageDecoderImpl implements ImageDecoderStub {
    private static final String TAG = "ImageDecoderImpl";
    private static final int DENSITY_XXHIGH = 480;
    private AtomicBoolean mEnableDownscaleOpt = new AtomicBoolean(false);
    /**
     * Read once when the object is built; later changes to the property do not affect this
     * instance.
     */
    private final boolean mEnable = SystemProperties.getBoolean("persist.sys.bitmap_scale_opt_enable", false);

    public void initDownscaleOpt(Context context, String packageName ){
        if (mEnable && !android.os.Process.isIsolated()) {

            String packagesData = Settings.System.getString(context.getContentResolver(),
                "bitmap_scale_opt_pkg_list");
            if (!TextUtils.isEmpty(packagesData)) {
                // Entries are matched exactly with no trimming, so a list written as "a, b" does
                // not match package b.
                List<String> packageList = Arrays.asList(packagesData.split(","));
                if (packageList.contains(packageName)) {
                    mEnableDownscaleOpt.set(true);
                    Slog.d(TAG, "enable downscale opt");
                }
            }
        }
    }

    public void stopDownscaleOpt() {
        mEnableDownscaleOpt.compareAndSet(true, false);
    }

    public Boolean isNotNeedDownscale(int density) {
        // Example: with the flag on, density 440 gives true and 560 gives false; with it off, the
        // result is always false.
        return mEnableDownscaleOpt.get() && density <= DENSITY_XXHIGH;
    }

}
