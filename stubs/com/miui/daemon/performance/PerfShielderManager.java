package com.miui.daemon.performance;

import miui.util.HardwareInfo;

/** Stand-in for the OS performance daemon's client (not served): reads free memory from the system. */
public final class PerfShielderManager {
    private PerfShielderManager() {
    }

    /** Memory available to new work, in bytes. */
    public static long getFreeMemory() {
        return HardwareInfo.getFreeMemory();
    }
}
