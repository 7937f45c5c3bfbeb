package android.perf;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/**
 * Maps each perf stub name to the provider of its implementation, for the registry to look up.
 */
public final class PerfStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.perf.PerfStub", new PerfStubImpl$Provider());
        outProviders.put("android.perf.PerfXRStub", new PerfXRStubImpl$Provider());
    }
}
