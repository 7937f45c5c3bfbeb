package android.net.wifi.nl80211;

/** Stand-in for the host framework's scan result hook of the nl80211 layer (no members are called). */
public interface IWifiScanResultStub {
}
