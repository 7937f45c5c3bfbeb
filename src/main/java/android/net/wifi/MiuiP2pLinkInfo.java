package android.net.wifi;

import android.net.wifi.nl80211.IP2pLinkInfoStub;

/**
 * P2P link info hook registered for IP2pLinkInfoStub; the framework calls no member of it.
 */
public class MiuiP2pLinkInfo implements IP2pLinkInfoStub {
}
