/*
 * Adds provider instances to the registry map, each keyed by the stub class name it is looked up
 * under; put replaces any provider already stored under the same key.
 */
package com.miui.enterprise;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class EnterpriseManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> allProviders) {
        allProviders.put("com.miui.enterprise.RestrictionsHelper$Stub", new com.miui.enterprise.Restrictions$Provider());
        allProviders.put("com.miui.enterprise.ApplicationHelper$Stub", new com.miui.enterprise.MiuiApplicationHelper$Provider());
    }
}
