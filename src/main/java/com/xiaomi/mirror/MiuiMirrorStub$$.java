/*
 * Registers a MiuiMirrorImpl$Provider under the MiuiMirrorStub class name key in the map that the
 * registry passes in.
 */
package com.xiaomi.mirror;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiMirrorStub$$ implements MiuiStubRegistry.ImplProviderManifest {
	@Override
	public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
		outProviders.put("com.xiaomi.mirror.MiuiMirrorStub", new MiuiMirrorImpl$Provider());
	}
}
