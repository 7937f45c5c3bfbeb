package miui.securitycenter.powercenter;

/** Stand-in for the OS security center's per-uid statistics: network bytes by kind. */
public class UidStatsData {
    private final long[] mNetworkActivityBytes;

    /** Bytes received and sent on mobile, then received and sent on Wi-Fi. */
    public UidStatsData(long[] networkActivityBytes) {
        mNetworkActivityBytes = networkActivityBytes;
    }

    public long[] getNetworkActivityBytes() {
        return mNetworkActivityBytes;
    }
}
