/*
 * Manifest that maps the ApplicationCompatUtilsStub class name to an ApplicationCompatUtilsImpl
 * provider when the stub registry collects implementation providers.
 */
package android.appcompat;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ApplicationCompatUtilsStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.appcompat.ApplicationCompatUtilsStub", new ApplicationCompatUtilsImpl$Provider());
    }
}
