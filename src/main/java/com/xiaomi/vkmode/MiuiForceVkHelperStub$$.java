/*
 * Registers, under the vk helper stub's fully qualified name, the provider of its implementation
 * when the stub registry collects implementation providers.
 */
package com.xiaomi.vkmode;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiForceVkHelperStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.xiaomi.vkmode.MiuiForceVkHelperStub", new MiuiForceVkHelperStubImpl$Provider());
    }
}
