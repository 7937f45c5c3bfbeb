package android.net.wifi;

/** Stand-in for the host framework's Passpoint release 1 provider: a hotspot operator found in scan results. */
public class PasspointR1Provider {
}
