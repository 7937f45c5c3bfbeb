package android.app.servertransaction;

import android.sizecompat.MiuiAppSizeCompatModeImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/**
 * Registers the size compat mode and bounds compat implementations under the names of their stub
 * classes, so the stub registry builds BoundsCompat when BoundsCompatStub is requested.
 */
public final class BoundsCompatStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.sizecompat.MiuiAppSizeCompatModeStub", new MiuiAppSizeCompatModeImpl$Provider());
        outProviders.put("android.app.servertransaction.BoundsCompatStub", new BoundsCompat$Provider());
    }
}
