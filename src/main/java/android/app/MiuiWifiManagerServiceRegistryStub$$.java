/*
 * Maps string keys to provider objects for a stub registry. collectImplProviders fills the
 * caller's map with four entries: three for nl80211 wifi stub names and one for
 * MiuiWifiManagerServiceRegistryStub.
 */
package android.app;

import android.net.wifi.MiuiP2pLinkInfo$Provider;
import android.net.wifi.MiuiScanResult$Provider;
import android.net.wifi.MiuiWifiRssiFiltering$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiWifiManagerServiceRegistryStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outMap) {
        // Map.put replaces any provider already stored under the same key. Calling this after
        // another manifest has run lets these entries win.
        outMap.put("android.net.wifi.nl80211.IWifiRssiFilteringStub", new MiuiWifiRssiFiltering$Provider());
        outMap.put("android.net.wifi.nl80211.IP2pLinkInfoStub", new MiuiP2pLinkInfo$Provider());
        outMap.put("android.app.MiuiWifiManagerServiceRegistryStub", new MiuiWifiManagerServiceRegistry$Provider());
        outMap.put("android.net.wifi.nl80211.IWifiScanResultStub", new MiuiScanResult$Provider());
    }
}
