/*
 * Holds fixed device-name sets filled once in a static initializer. It decides from one of them,
 * plus a device-level check, whether a device shares a transaction queue.
 */
package com.miui.home.common.utils;

import android.util.ArraySet;

public class PhoneDeviceUtils {
    public final static ArraySet<String> DANDELION_SERIES = new ArraySet<>();
    public final static ArraySet<String> FOG_SERIES = new ArraySet<>();
    public final static ArraySet<String> TRANSACTION_QUEUE_SHARE = new ArraySet<>();

    static {

        DANDELION_SERIES.add("dandelion");
        DANDELION_SERIES.add("angelica");
        DANDELION_SERIES.add("angelican");
        DANDELION_SERIES.add("cattail");
        DANDELION_SERIES.add("angelicain");

        FOG_SERIES.add("3811727de5b0ddf6ae30defe2ca4d2c2");
        FOG_SERIES.add("7e25b972e192b01004b62346ee9975a5");
        FOG_SERIES.add("23678db5efde9ab46bce8c23a6d91b50");
        FOG_SERIES.add("2b82477bcccc369d9d8ed30bb1200803");

        TRANSACTION_QUEUE_SHARE.add("dash");
        TRANSACTION_QUEUE_SHARE.add("klee");
        TRANSACTION_QUEUE_SHARE.add("pandora");
        TRANSACTION_QUEUE_SHARE.add("popsicle");
        TRANSACTION_QUEUE_SHARE.add("pudding");
        TRANSACTION_QUEUE_SHARE.add("nezha");
    }

    public static boolean shouldShareTransactionQueue(String deviceId){
        // The device-level check runs first and short-circuits, so the set is consulted only when
        // that check returns false. For example, "klee" yields true either way, while an id not in
        // the set yields the device-level result.
        return DeviceLevelUtils.isHighLevelDeviceFromFolme() || TRANSACTION_QUEUE_SHARE.contains(deviceId);
    }
}
