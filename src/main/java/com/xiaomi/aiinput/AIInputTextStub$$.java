/*
 * Maps the AIInputTextStub class name to a new AIInputTextStubImpl$Provider in the map the stub
 * registry passes in.
 */
package com.xiaomi.aiinput;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class AIInputTextStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("com.xiaomi.aiinput.AIInputTextStub", new AIInputTextStubImpl$Provider());
    }
}
