/*
 * Builds BatterySipper records from Android battery-usage data. makeBatterySipperApp copies one
 * UidBatteryConsumer's total power, per-component usage durations, process-state times and, when
 * given, network byte counts into a new sipper. makeBatterySipperMisc wraps a device-level power
 * total and usage time instead. Both return a fresh object and keep no state between calls.
 */
package miui.securitycenter.powercenter;

import android.content.Context;
import android.os.BatteryConsumer;
import android.os.UidBatteryConsumer;
import android.text.TextUtils;

class BatterySipperHelper {
    private static final int NETWORK_MOBILE_RX_DATA = 0;
    private static final int NETWORK_MOBILE_TX_DATA = 1;
    private static final int NETWORK_WIFI_RX_DATA = 2;
    private static final int NETWORK_WIFI_TX_DATA = 3;
    private static final String TAG = "BatteryStatsHelper";

    static BatterySipper makeBatterySipperApp(Context context, int drainType, UidBatteryConsumer uidBatteryConsumer, UidStatsData uidStatsData) {
        // A null consumer still yields a sipper, with uid -1 and zero power, so callers never
        // receive null from this method.
        if (uidBatteryConsumer == null) {
            return new BatterySipper(context, drainType, -1, 0.0d);
        }
        int uid = uidBatteryConsumer.getUid();
        BatterySipper item = new BatterySipper(context, drainType, uid, uidBatteryConsumer.getConsumedPower());
        item.usageTime = uidBatteryConsumer.getUsageDurationMillis(1);
        item.cpuTime = uidBatteryConsumer.getUsageDurationMillis(1);
        item.gpsTime = uidBatteryConsumer.getUsageDurationMillis(10);
        item.wifiRunningTime = uidBatteryConsumer.getUsageDurationMillis(11);
        // getKey may return null; cpuFgTime then keeps whatever value the constructor left, and
        // the same holds for timeCpuBackgroundMs at the second key lookup.
        BatteryConsumer.Key key = uidBatteryConsumer.getKey(1, 1);
        if (key != null) {
            item.cpuFgTime = uidBatteryConsumer.getUsageDurationMillis(key);
        }
        item.wakeLockTime = uidBatteryConsumer.getUsageDurationMillis(12);
        // The package with the highest drain fills the name only when the constructor left it null
        // or empty.
        if (TextUtils.isEmpty(item.name)) {
            item.name = uidBatteryConsumer.getPackageWithHighestDrain();
        }
        // Without stats data, the four network byte fields keep their constructor values.
        if (uidStatsData != null) {
            buildNetworkData(uidStatsData, item);
        }
        item.timeInForegroundMs = uidBatteryConsumer.getTimeInProcessStateMs(1);
        item.timeInBackgroundMs = uidBatteryConsumer.getTimeInProcessStateMs(2);
        BatteryConsumer.Key cpuBgKey = uidBatteryConsumer.getKey(1, 2);
        if (cpuBgKey != null) {
            item.timeCpuBackgroundMs = uidBatteryConsumer.getUsageDurationMillis(cpuBgKey);
        }
        item.timeScreenMs = uidBatteryConsumer.getUsageDurationMillis(0);
        return item;
    }

    private static void buildNetworkData(UidStatsData uidStatsData, BatterySipper item) {
        long[] networkActivityBytes = uidStatsData.getNetworkActivityBytes();
        // Needs at least four entries, ordered mobile rx, mobile tx, wifi rx, wifi tx; a shorter
        // array leaves all four byte fields untouched.
        if (networkActivityBytes.length >= 4) {
            item.mobileRxBytes = networkActivityBytes[NETWORK_MOBILE_RX_DATA];
            item.mobileTxBytes = networkActivityBytes[NETWORK_MOBILE_TX_DATA];
            item.wifiRxBytes = networkActivityBytes[NETWORK_WIFI_RX_DATA];
            item.wifiTxBytes = networkActivityBytes[NETWORK_WIFI_TX_DATA];
        }
    }

    static BatterySipper makeBatterySipperMisc(Context context, int drainType, double deviceConsumerPower, long deviceUsageMills) {
        // Uses uid -1, as the null-consumer path above does, and sets no per-component times
        // beyond usageTime.
        BatterySipper batterySipper = new BatterySipper(context, drainType, -1, deviceConsumerPower);
        batterySipper.usageTime = deviceUsageMills;
        return batterySipper;
    }
}
