/*
 * Registry manifest that links the InputMethodServiceStub interface name to a provider of
 * InputMethodServiceInjector, matching the manifest named in that class's annotation.
 */
package android.inputmethodservice;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

/** @hide */
public final class InputMethodServiceStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        // The key must be the interface's fully qualified name so that stub lookups resolve to
        // this implementation.
        outMap.put("android.inputmethodservice.InputMethodServiceStub", new InputMethodServiceInjector$Provider());
    }
}
