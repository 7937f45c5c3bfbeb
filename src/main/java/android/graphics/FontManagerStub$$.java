/*
 * Maps seven graphics stub class names to their providers; the registry reads this manifest to
 * resolve each stub to its implementation.
 */
package android.graphics;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class FontManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.graphics.MutableLayoutStub", new MutableLayoutStubImpl$Provider());
        // FontManagerStub's @MiuiStubHead names this manifest, so its get() is served by the
        // provider registered here.
        outProviders.put("android.graphics.FontManagerStub", new FontManagerStubImpl$Provider());
        outProviders.put("android.graphics.MutablePaintStub", new MutablePaintStubImpl$Provider());
        outProviders.put("android.graphics.ImageDecoderStub", new ImageDecoderImpl$Provider());
        outProviders.put("android.graphics.BitmapFactoryStub", new BitmapFactoryImpl$Provider());
        outProviders.put("android.graphics.LayoutEngineStub", new LayoutEngineStubImpl$Provider());
        outProviders.put("android.graphics.MutableTypefaceBuilderStub", new MutableTypefaceBuilderStubImpl$Provider());
    }
}
