package miui.securitycenter.powercenter;

import android.content.Context;

/** Stand-in for the OS security center's battery usage entry: the drain of one app or device part. */
public class BatterySipper {
    public final int drainType;
    public final int uid;
    public final double value;
    /** The owning app's first package, empty when the uid has none. */
    public String name;
    public long usageTime;
    public long cpuTime;
    public long cpuFgTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long wakeLockTime;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxBytes;
    public long wifiTxBytes;
    public long timeInForegroundMs;
    public long timeInBackgroundMs;
    public long timeCpuBackgroundMs;
    public long timeScreenMs;

    public BatterySipper(Context context, int drainType, int uid, double value) {
        this.drainType = drainType;
        this.uid = uid;
        this.value = value;
        String[] packages = uid >= 0 ? context.getPackageManager().getPackagesForUid(uid) : null;
        name = packages != null && packages.length > 0 ? packages[0] : "";
    }
}
