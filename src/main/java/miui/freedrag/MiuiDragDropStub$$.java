/*
 * Maps the name "miui.freedrag.MiuiDragDropStub" to the provider for MiuiDragDropStubImpl whenever
 * the registry collects providers from this manifest.
 */
package miui.freedrag;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiDragDropStub$$ implements MiuiStubRegistry.ImplProviderManifest {
	@Override
	public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> providers) {
		providers.put("miui.freedrag.MiuiDragDropStub", new MiuiDragDropStubImpl$Provider());
	}
}
