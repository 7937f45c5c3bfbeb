/*
 * Registers, under the screen projection stub's fully qualified name, a provider of its
 * implementation when the stub registry collects implementation providers.
 */
package com.xiaomi.screenprojection;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class IMiuiScreenProjectionStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.xiaomi.screenprojection.IMiuiScreenProjectionStub", new MiuiScreenProjectionStubImpl$Provider());
    }
}
