/*
 * Registers a provider under the name "miui.turbosched.TurboSchedMonitor" so the stub registry can
 * build TurboSchedMonitorImpl on request.
 */
package miui.turbosched;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class TurboSchedMonitorStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override // com.miui.base.MiuiStubRegistry.ImplProviderManifest
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("miui.turbosched.TurboSchedMonitor", new TurboSchedMonitorImpl$Provider());
    }
}
