/*
 * Applies a per-process downscale factor to touch coordinates and pixel dimensions, and can
 * rewrite a 450 dpi density to 448 in configurations and display metrics. setOverrideInvertedScale
 * stores the factors that the scaling methods read, and isDownscaleEnable also requires the
 * system-wide switch from MiuiDownscaleManager. The density methods act only when the call does
 * not come from a content provider, the argument is not null, and needUpdateDensity returns true.
 */
package android.downscale;

import android.content.res.Configuration;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.MergedConfiguration;
import android.util.TypedValue;

import java.util.ArrayList;

public class MiuiDownscaleImpl extends MiuiDownscaleStub {
    private static final String TAG = "MiuiDownscaleImpl";
    private static final boolean DEBUG = false;
    private static final int MODE_UPDATE_DENSITY = 1;
    private static final int MODE_UPDATE_SETTINGS_ACCEL_ROTATION = 1 << 1;
    private static final String YOUKU_PACKAGE = "com.youku.phone";
    private static final String QQ_VIDEO_PACKAGE = "com.tencent.mobileqq:video";
    private static final int DENSITY_DPI_450 = 450;
    private static final int DENSITY_DPI_448 = 448;
    private static final String PRODUCT_NAME =
            SystemProperties.get("ro.product.name");
    private static final ArrayList<String> mUpateAccelRotationList =
            new ArrayList<String>();

    /**
     * Factor multiplied into positions and pixel sizes; 1.0 means no downscale, which
     * isDownscaleEnable treats as off.
     */
    private float mOverrideInvertedScale = 1.0f;
    private float mOverrideDensityInvertScale = 1.0f;

    static {
        mUpateAccelRotationList.add("uke");
        mUpateAccelRotationList.add("muyu");
    }

    @Override
    public boolean isDownscaleEnable() {
        // The local factor is checked first, so the manager and its one-time service query are
        // reached only after a factor other than 1.0 has been set.
        return mOverrideInvertedScale != 1.0f &&
               MiuiDownscaleManager.getInstance().isDownscaleEnable();
    }

    @Override
    public void setOverrideInvertedScale(
            float invertedOverrideScale, float densityInvertScale) {
        mOverrideInvertedScale = invertedOverrideScale;
        mOverrideDensityInvertScale = densityInvertScale;
    }

    @Override
    public void applyOverrideScaleIfNeeded(Configuration config) {}

    @Override
    public float applyMotionEventScaleIfNeeded(float position) {
        // Example: with a factor of 0.5, a touch at x 800 becomes 400.
        return position * mOverrideInvertedScale;
    }

    @Override
    public int applyDimensionScaleIfNeeded(int origin) {
        // Zero means no dimension and is returned as is, skipping the decode and re-encode.
        if (origin == 0) {
            return origin;
        }

        final int unit = TypedValue.getUnitFromComplexDimension(origin);
        // Only pixel units are scaled; dp, sp and other units pass through unchanged. Example:
        // 100px with a factor of 0.8 is re-encoded as 80px.
        if (unit == TypedValue.COMPLEX_UNIT_PX) {
            final float value = TypedValue.complexToFloat(origin);
            int ret = TypedValue.createComplexDimension(value * mOverrideInvertedScale,
                    TypedValue.COMPLEX_UNIT_PX);
            return ret;
        }
        return origin;
    }

    private boolean needUpdateDensity() {
        return false;
    }


    @Override
    public void updateDensityIfNeeded(boolean fromContentProvider, MergedConfiguration inoutConfig) {
        if (fromContentProvider || inoutConfig == null ||
                !needUpdateDensity()) {
            return;
        }

        // All three views of the configuration are adjusted so that they stay consistent with each
        // other.
        updateConfigurationDensityInternal(inoutConfig.getGlobalConfiguration());
        updateConfigurationDensityInternal(inoutConfig.getOverrideConfiguration());
        updateConfigurationDensityInternal(inoutConfig.getMergedConfiguration());
    }

    @Override
    public void updateDensityIfNeeded(boolean fromContentProvider, Configuration configuration) {
        if (fromContentProvider || configuration == null ||
                !needUpdateDensity()) {
            return;
        }

        updateConfigurationDensityInternal(configuration);
    }

    @Override
    public void updateDensityIfNeeded(boolean fromContentProvider, DisplayMetrics inoutMetrics) {
        if (fromContentProvider || inoutMetrics == null ||
                !needUpdateDensity()) {
            return;
        }

        // Example: 450 dpi becomes 448, and density is recomputed from it as 448 / 160 = 2.8
        // instead of keeping the old 450 / 160 = 2.8125.
        if (inoutMetrics.densityDpi == DENSITY_DPI_450) {
            inoutMetrics.densityDpi = DENSITY_DPI_448;
            // avoid float num accuracy
            inoutMetrics.density = inoutMetrics.densityDpi * (1.0f /
                    DisplayMetrics.DENSITY_DEFAULT);
        }
    }

    private void updateConfigurationDensityInternal(Configuration inoutConfig) {
        if (inoutConfig == null) {
            // do nothing
        } else if (inoutConfig.densityDpi == DENSITY_DPI_450) {
            inoutConfig.densityDpi = DENSITY_DPI_448;
        }
    }

    @Override
    public String updateSettingsAccelRotationIfNeeded(String name, String value) {
        // Returns the setting value unchanged for every name.
        return value;
    }
}
