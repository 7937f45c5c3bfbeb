/*
 * Registers a provider under the TtsEnginesInjectorStub key, so a registry collecting manifests
 * can build TtsEnginesInjector implementations.
 */
package android.speech.tts;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class TtsEnginesInjectorStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        // The key is the stub's fully qualified name.
        map.put("android.speech.tts.TtsEnginesInjectorStub", new TtsEnginesInjector$Provider());
    }
}
