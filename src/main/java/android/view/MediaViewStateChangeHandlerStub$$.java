/*
 * Adds one entry to the registry's provider map, keyed by the stub interface's class name,
 * pointing to the Impl provider.
 */
package android.view;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MediaViewStateChangeHandlerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(final Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.view.MediaViewStateChangeHandlerStub", new MediaViewStateChangeHandlerImpl$Provider());
    }
}
