/*
 * Supplies the default, inactive bounds compat behaviour and one shared instance chosen by the
 * stub registry. Every query here returns false and each adapt method does nothing. The
 * computation methods return an empty Rect or a new Configuration built from the global one, so
 * callers get no compat effect unless a registered implementation overrides them.
 */
package android.app.servertransaction;

import android.annotation.NonNull;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.DisplayInfo;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.MiuiStubUtil;
import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "android.app.servertransaction.BoundsCompatStub$$")
public class BoundsCompatStub {

    private static final BoundsCompatStub sInstance;

    static {
        // The registry must be initialised for this class before the instance is looked up.
        MiuiStubRegistry.init(BoundsCompatStub.class);
        sInstance = MiuiStubUtil.getInstance(BoundsCompatStub.class);
    }

    /**
     * Bits 0 through 3, value 15; in the override, a flag set with any of these bits counts as
     * enabled.
     */
    protected static final int BOUNDS_COMPAT_ENABLED = 1 << 0
            | 1 << 1 | 1 << 2 | 1 << 3;

    public static BoundsCompatStub get() {
        return sInstance;
    }
    public boolean isBoundsCompatEnabled(int bndsCompatFlags) {
        return false;
    }
    public boolean isFixedAspectRatioModeEnabled(int bndsCompatFlags) { return false; }

    public boolean needsCompatBounds(int bndsCompatFlags) { return false; }
    public void adaptDisplayInfo(DisplayInfo info, Configuration config, String packageName) {}
    public void adaptDisplayInfo(DisplayInfo info, Rect bounds, String packageName) {}
    public void adaptDisplayInfo(DisplayInfo info, Rect bounds, Rect appBounds,
            String packageName) {}
    public Rect computeCompatBounds(float aspectRatio, Configuration parentConfiguration,
                                           int requestOrientation, int gravity) {
        return new Rect();
    }

    public void adaptCompatBounds(Configuration config) {
    }

    public Configuration getCompatConfiguration(@NonNull Configuration globalConfig,
            float aspectRatio) {
        return new Configuration(globalConfig);
    }
}
