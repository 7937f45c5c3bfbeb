/*
 * Fills the registry's map with one implementation provider per stub type, keyed by that stub's
 * fully qualified name.
 */
package com.miui.misight;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiSightStub$$ implements MiuiStubRegistry.ImplProviderManifest{
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        map.put("com.miui.misight.MiEventStub", new MiEventImpl$Provider());
        map.put("com.miui.misight.MiSightStub", new MiSightImpl$Provider());
    }
}
