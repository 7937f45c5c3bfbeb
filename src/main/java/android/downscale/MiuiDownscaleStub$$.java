/*
 * Registers MiuiDownscaleImpl$Provider under the MiuiDownscaleStub class name, so that the stub
 * resolves to MiuiDownscaleImpl.
 */
package android.downscale;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiDownscaleStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.downscale.MiuiDownscaleStub", new MiuiDownscaleImpl$Provider());
    }
}
