/*
 * Maps the MiSightHelperStub name to MiSightHelperImpl$Provider so the stub registry can find the
 * implementation.
 */
package android.window;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiSightHelperStub$$  implements MiuiStubRegistry.ImplProviderManifest{
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> map) {
        map.put("android.window.MiSightHelperStub", new MiSightHelperImpl$Provider());
    }
}
