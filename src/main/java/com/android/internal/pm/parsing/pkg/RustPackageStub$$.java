/*
 * Registers a RustPackageImpl$Provider under the RustPackageStub class name in the given map, so
 * registry lookups for that stub resolve to RustPackageImpl.
 */
package com.android.internal.pm.parsing.pkg;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class RustPackageStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outAllProviders) {
        outAllProviders.put("com.android.internal.pm.parsing.pkg.RustPackageStub", new RustPackageImpl$Provider());
    }
}
