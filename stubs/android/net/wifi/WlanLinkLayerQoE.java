package android.net.wifi;

/** Stand-in for the host framework's Wi-Fi link-layer quality report of one interface. */
public class WlanLinkLayerQoE {
}
