package android.net.wifi;

import android.net.wifi.nl80211.IWifiScanResultStub;

/**
 * Scan result hook registered for IWifiScanResultStub; the framework calls no member of it.
 */
public class MiuiScanResult implements IWifiScanResultStub {
}
