/*
 * Registers implementation providers with the stub registry, mapping each stub interface's fully
 * qualified name to the provider that builds its implementation.
 */
package android.media;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/** @hide */
public final class RingtoneManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMapping) {
        // Five entries are added; under the Map contract, putting a key already present replaces
        // its earlier provider.
        outMapping.put("android.media.MediaFunctionStub", new MediaFunctionStubImpl$Provider());
        outMapping.put("android.media.MediaCodecStub", new MediaCodecStubImpl$Provider());
        outMapping.put("android.media.RingtoneManagerStub", new RingtoneManagerStubImpl$Provider());
        outMapping.put("android.media.FloatingVideoDetectorStub", new FloatingVideoDetectorImpl$Provider());
        outMapping.put("android.media.MediaPlayerStub", new MediaPlayerStubImpl$Provider());
    }
}
