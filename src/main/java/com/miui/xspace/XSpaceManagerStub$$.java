/*
 * Registers the XSpace manager implementation by putting the stub's fully qualified name and a new
 * provider into the supplied map.
 */
package com.miui.xspace;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class XSpaceManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {

        outMap.put("com.miui.xspace.XSpaceManagerStub", new XSpaceManagerImpl$Provider());
    }
}
