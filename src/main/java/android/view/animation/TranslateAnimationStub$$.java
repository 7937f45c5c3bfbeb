/*
 * Registers the provider under the TranslateAnimationStub interface name, so the registry resolves
 * that stub to TranslateAnimationImpl.
 */
package android.view.animation;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class TranslateAnimationStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        map.put("android.view.animation.TranslateAnimationStub", new TranslateAnimationImpl$Provider());
    }
}
