package android.net.wifi;

import android.net.wifi.nl80211.IWifiRssiFilteringStub;

/**
 * RSSI filtering hook registered for IWifiRssiFilteringStub; the framework calls no member of it.
 */
public class MiuiWifiRssiFiltering implements IWifiRssiFilteringStub {
}
