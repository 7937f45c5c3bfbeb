/*
 * Registers three providers in the caller's map, keyed by the full class names of the stubs they
 * implement, so a lookup by stub name finds the matching provider.
 */
package android.view;

import android.graphics.RenderNodeStubImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ForceDarkHelperStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("android.graphics.RenderNodeStub", new RenderNodeStubImpl$Provider());
        outMap.put("android.view.ForceDarkHelperStub", new ForceDarkHelperStubImpl$Provider());
        outMap.put("android.view.ViewForceDarkStateStub", new ViewForceDarkStateImpl$Provider());
    }
}
