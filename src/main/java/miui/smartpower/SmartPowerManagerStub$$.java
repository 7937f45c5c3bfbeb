/*
 * Registers SmartPowerManager$Provider under the SmartPowerManagerStub key so MiuiStubRegistry can
 * resolve that stub to an implementation.
 */
package miui.smartpower;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class SmartPowerManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        outMap.put("miui.smartpower.SmartPowerManagerStub", new SmartPowerManager$Provider());
    }
}
