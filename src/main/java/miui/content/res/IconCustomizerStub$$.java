/*
 * Registers, under the key miui.content.res.IconCustomizerStub, a provider of
 * IconCustomizerStubImpl in the map the stub registry passes in.
 */
package miui.content.res;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class IconCustomizerStub$$ implements MiuiStubRegistry.ImplProviderManifest {

    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("miui.content.res.IconCustomizerStub", new IconCustomizerStubImpl.Provider());
    }
}
