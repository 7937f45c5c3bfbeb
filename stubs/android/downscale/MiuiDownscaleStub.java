package android.downscale;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.MergedConfiguration;

/** Stand-in for the host framework's MiuiDownscaleStub. */
public class MiuiDownscaleStub {
    public boolean isDownscaleEnable() { return false; }

    public void setOverrideInvertedScale( float invertedOverrideScale, float densityInvertScale) { }

    public void applyOverrideScaleIfNeeded(Configuration config) { }

    public float applyMotionEventScaleIfNeeded(float position) { return 0; }

    public int applyDimensionScaleIfNeeded(int origin) { return 0; }

    public void updateDensityIfNeeded(boolean fromContentProvider, MergedConfiguration inoutConfig) { }

    public void updateDensityIfNeeded(boolean fromContentProvider, Configuration configuration) { }

    public void updateDensityIfNeeded(boolean fromContentProvider, DisplayMetrics inoutMetrics) { }

    public String updateSettingsAccelRotationIfNeeded(String name, String value) { return null; }
}
