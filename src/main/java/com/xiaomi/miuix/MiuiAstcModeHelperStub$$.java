/*
 * Adds one entry to the given map, keyed by the helper stub's class name, whose provider yields
 * MiuiAstcModeStubImpl objects.
 */
package com.xiaomi.miuix;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiAstcModeHelperStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.xiaomi.miuix.MiuiAstcModeHelperStub", new MiuiAstcModeStubImpl$Provider());
    }
}
